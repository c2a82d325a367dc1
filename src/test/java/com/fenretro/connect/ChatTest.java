/*
 * Exercises conversations and chat against a live server API and a realtime database under
 * Robolectric. send posts a message through the API, and announce pushes the matching record into
 * the realtime Chat node as a sender's app would. waiting and conversation read back the realtime
 * node and the server copy. Each test seeds messages, signs in as one user, and opens
 * PersonActivity or ChatActivity. It then polls with waitFor until the screen, the server or the
 * local SQLite cache reaches the expected state, and only then asserts, so no step depends on
 * timing.
 */
package com.fenretro.connect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenretro.connect.Providor.PrefManager;
import com.fenretro.connect.chatting.ChatActivity;
import com.fenretro.connect.chatting.PersonActivity;
import com.fenretro.connect.helper.UrlHolder;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Conversations and chat, with the realtime database carrying messages and status. */
public class ChatTest extends AppTest {

    /**
     * Returns the chatting_id of the first object in the API reply; announce needs that id so the
     * realtime record and the server row describe the same message.
     */
    static String send(String from, String to, String text) throws Exception {
        return api(UrlHolder.CONNECT_SEND_MESSAGE, "user_id", from, "connect_chatting_user_to", to, "connect_chatting_message", text)
                .getJSONObject(0).getString("chatting_id");
    }

    /** What the other user's app puts in the realtime database after sending a message. */
    static void announce(String id, String from, String to, String text) {
        // The date is fixed and message_seen is set to "1" in every record; tests only read the
        // id, the message text and the two user ids back.
        Map<String, String> record = new HashMap<>();
        record.put("id", id);
        record.put("message", text);
        record.put("date", "17-12-2026 10:00:00");
        record.put("fromID", from);
        record.put("toID", to);
        record.put("message_seen", "1");
        // push() adds a child with a generated key, so announcing the same text twice creates two
        // records instead of overwriting one.
        new Firebase("https://chat-db.example/Chat/").push().setValue(record);
    }

    /** The texts of the messages waiting in the realtime database for their readers. */
    static List<String> waiting() {
        List<String> texts = new ArrayList<>();
        // Only onChildAdded collects anything: it fires once for each child already in the node
        // and then for each new one, so texts lists every waiting message in key order.
        ChildEventListener reader = new ChildEventListener() {
            public void onChildAdded(DataSnapshot snapshot, String previous) {
                texts.add(String.valueOf(snapshot.getValue(Map.class).get("message")));
            }
            public void onChildChanged(DataSnapshot snapshot, String previous) { }
            public void onChildRemoved(DataSnapshot snapshot) { }
            public void onChildMoved(DataSnapshot snapshot, String previous) { }
            public void onCancelled(FirebaseError error) { }
        };
        Firebase chat = new Firebase("https://chat-db.example/Chat/");
        chat.addChildEventListener(reader);
        // The condition holds at once; the listener is removed right after, so texts holds only
        // what was delivered by then and later pushes never reach this list.
        waitFor(() -> true);
        chat.removeEventListener(reader);
        return texts;
    }

    static JSONArray conversation(String me, String other) {
        try {
            // Offset "0" fetches from the first message. The checked exception is rethrown
            // unchecked so that waitFor lambdas can call this without a try block.
            return api(UrlHolder.CONNECT_CHATTING_FETCH, "user_id", me, "connect_chatting_user_to", other, "offset", "0");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void conversationsSplitIntoMessagesAndRequestsAndRefreshAndDelete() throws Exception {
        // Users 2 and 4 write to user 1, and user 1 writes to user 3. User 1 has never written to
        // user 4, so the Messages tab should list the conversations with users 2 and 3.
        send("2", "1", "Hi Asha");
        send("4", "1", "Hello from John");
        send("1", "3", "Are you coming?");
        signIn("1");
        PersonActivity people = open(PersonActivity.class, new Intent());
        waitFor(() -> count(people, R.id.recyclerView) == 2);
        // Row 1 is user 2's conversation. It has one unread message, and my_message is hidden
        // because the last message came from user 2. Row 0, the conversation user 1 wrote last,
        // shows my_message.
        View ravi = row(people, R.id.recyclerView, 1);
        assertEquals("Ravi Kumar", text(ravi, R.id.name));
        assertEquals("Hi Asha", text(ravi, R.id.description));
        assertEquals("1", text(ravi, R.id.un_read));
        assertEquals(View.GONE, ravi.findViewById(R.id.my_message).getVisibility());
        assertEquals(View.VISIBLE, row(people, R.id.recyclerView, 0).findViewById(R.id.my_message).getVisibility());
        ((TabLayout) people.findViewById(R.id.label_tab)).getTabAt(1).select();
        waitFor(() -> count(people, R.id.recyclerView) == 1);
        assertEquals("John Dsouza", text(row(people, R.id.recyclerView, 0), R.id.name));

        PersonActivity cached = open(PersonActivity.class, new Intent());
        // Checked with no wait: two rows in the same order must be present as soon as the second
        // screen opens. The progress-bar wait then lets its own fetch finish before new messages
        // arrive.
        assertEquals(2, count(cached, R.id.recyclerView));
        assertEquals(View.VISIBLE, row(cached, R.id.recyclerView, 0).findViewById(R.id.my_message).getVisibility());
        assertEquals(View.GONE, row(cached, R.id.recyclerView, 1).findViewById(R.id.my_message).getVisibility());
        waitFor(() -> cached.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        settle();

        // A new message from user 2, both sent and announced, moves that conversation to row 0
        // with the new text while the count stays at 2.
        String id = send("2", "1", "Are you there?");
        announce(id, "2", "1", "Are you there?");
        waitFor(() -> count(cached, R.id.recyclerView) == 2 && text(row(cached, R.id.recyclerView, 0), R.id.description).equals("Are you there?"));

        row(cached, R.id.recyclerView, 0).performClick();
        Intent chat = next(cached);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The id extra carries the other user's id, not a message id.
        assertEquals("2", chat.getStringExtra("id"));

        row(cached, R.id.recyclerView, 0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete must empty the conversation on the server and drop the row, which
        // leaves only user 3's conversation.
        waitFor(() -> conversation("1", "2").length() == 0 && count(cached, R.id.recyclerView) == 1);
        assertEquals("Meera Nair", text(row(cached, R.id.recyclerView, 0), R.id.name));
    }

    @Test
    public void chatSendsReceivesDeletesAndShowsStatus() throws Exception {
        // One message each way. Row 0 is the oldest, and the action bar title switches to user 2's
        // name once the profile loads.
        send("2", "1", "Hi Asha");
        send("1", "2", "Long time");
        signIn("1");
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("id", "2"));
        waitFor(() -> count(chat, R.id.recyclerView) == 2 && "Ravi Kumar".equals(chat.getSupportActionBar().getTitle()));
        settle();
        assertEquals("Hi Asha", text(row(chat, R.id.recyclerView, 0), R.id.text_content));

        ((EditText) ((View) chat.findViewById(R.id.btn_send).getParent()).findViewById(R.id.text_content)).setText("Hello Ravi");
        chat.findViewById(R.id.btn_send).performClick();
        // The server is read from user 2's side; the typed message is appended as index 2.
        waitFor(() -> conversation("2", "1").length() == 3);
        assertEquals("Hello Ravi", conversation("2", "1").getJSONObject(2).getString("connect_chatting_message"));
        // A second click without typing anything new stores a fixed string as the fourth message.
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> conversation("2", "1").length() == 4);
        assertEquals("\uD83D\uDC4D", conversation("2", "1").getJSONObject(3).getString("connect_chatting_message"));
        SQLiteDatabase db = chat.openOrCreateDatabase("JJJH", 0, null);
        // The local CHAT table, keyed by myID and hisID, must catch up to all four messages that
        // the server holds.
        waitFor(() -> {
            Cursor local = db.rawQuery("SELECT * FROM CHAT where myID='1' and hisID='2'", null);
            int rows = local.getCount();
            local.close();
            return rows == 4;
        });

        String id = send("2", "1", "Got it");
        announce(id, "2", "1", "Got it");
        // Only the realtime announcement can bring the fifth row in while the screen is open; the
        // subtitle reads Online at this point.
        waitFor(() -> count(chat, R.id.recyclerView) == 5);
        assertEquals("Got it", text(row(chat, R.id.recyclerView, 4), R.id.text_content));
        assertEquals("Online", chat.getSupportActionBar().getSubtitle());

        Map<String, String> status = new HashMap<>();
        status.put("status", "Offline");
        status.put("date", "17/12/2026 10:00:00 AM");
        // A status record pushed under user 2's node with Offline switches the subtitle to a
        // last-seen line.
        new Firebase("https://chat-db.example/2/").push().setValue(status);
        waitFor(() -> String.valueOf(chat.getSupportActionBar().getSubtitle()).startsWith("Last seen at"));

        // Row 1 is user 1's own message. After deletion the server copy reads "User deleted this
        // message" while the sender's row reads "You deleted this message".
        row(chat, R.id.recyclerView, 1).findViewById(R.id.lyt_parent).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> {
            try {
                return conversation("2", "1").getJSONObject(1).getString("connect_chatting_message").equals("User deleted this message");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("You deleted this message", text(row(chat, R.id.recyclerView, 1), R.id.text_content));

        // Row 2 is the typed message user 1 sent earlier, also deleted in place at the same index
        // on the server.
        row(chat, R.id.recyclerView, 2).findViewById(R.id.lyt_parent).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> {
            try {
                return conversation("2", "1").getJSONObject(2).getString("connect_chatting_message").equals("User deleted this message");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        shadowOf(chat).clickMenuItem(R.id.action_profile);
        assertEquals("2", next(chat).getStringExtra("userID"));
    }

    @Test
    public void eachMessageWaitsInTheRealtimeDatabaseUntilItsReaderTakesIt() throws Exception {
        // Clears the Chat node so that waiting sees only the records this test announces.
        new Firebase("https://chat-db.example/Chat/").removeValue();
        announce(send("2", "4", "Before you came"), "2", "4", "Before you came");
        announce(send("3", "2", "For Ravi"), "3", "2", "For Ravi");
        signIn("4");
        // The controller is kept so the activity can be paused, stopped and destroyed later on.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("id", "2")).setup();
        waitFor(() -> count(chat.get(), R.id.recyclerView) == 1);
        // Once user 4 has loaded the chat with user 2, the record for user 4 is gone and only the
        // one for user 2 remains.
        assertEquals(List.of("For Ravi"), waiting());

        chat.pause().stop().destroy();
        // With the chat screen destroyed, a new message for user 4 must stay in the Chat node.
        announce(send("2", "4", "Still there?"), "2", "4", "Still there?");
        settle();
        assertEquals(List.of("For Ravi", "Still there?"), waiting());
        // PersonActivity then takes user 4's waiting message as well, which leaves only user 2's
        // record.
        open(PersonActivity.class, new Intent());
        waitFor(() -> waiting().equals(List.of("For Ravi")));
    }

    @Test
    public void aRefusedListEndsTheSpinner() {
        signIn("1");
        // Overwriting the token after sign-in makes the server refuse the list, yet the spinner
        // must still be hidden.
        new PrefManager(context()).setString("security_token", "expired");
        PersonActivity people = open(PersonActivity.class, new Intent());
        waitFor(() -> people.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void pullingLoadsOlderMessages() throws Exception {
        for (int i = 1; i <= 25; i++) {
            send("2", "1", "Message " + i);
        }
        signIn("1");
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("id", "2"));
        // Twenty-five messages exist but the first page shows 20, the newest ones: 25 − 20 + 1
        // gives Message 6 as row 0.
        waitFor(() -> count(chat, R.id.recyclerView) == 20);
        settle();
        assertEquals("Message 6", text(row(chat, R.id.recyclerView, 0), R.id.text_content));
        SwipeRefreshLayout swipe = chat.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field so
        // onRefresh can be called directly without a simulated swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Refreshing prepends the 5 older messages: 20 + 5 gives 25 rows, with Message 1 first.
        waitFor(() -> count(chat, R.id.recyclerView) == 25);
        assertEquals("Message 1", text(row(chat, R.id.recyclerView, 0), R.id.text_content));
    }
}
