/*
 * Runs a one-to-one chat screen between the signed-in user and the partner whose id arrives in the
 * intent extras. Messages are cached in a local SQLite table and drawn from it first. They are
 * then fetched page by page from an HTTP backend through Volley, stored locally when new, and the
 * list is rebuilt from the table. New incoming messages, deletions and online status travel
 * through Firebase nodes: the partner's node drives the toolbar subtitle, and the user's own node
 * receives Online/Offline records from the lifecycle callbacks. Sending posts to the server first,
 * and only the returned id is stored locally and pushed to Firebase.
 */
package com.fenretro.connect.chatting;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.fenretro.connect.ProfileActivity;
import com.fenretro.connect.Providor.PrefManager;
import com.fenretro.connect.R;
import com.fenretro.connect.chatting.adapter.AdapterChat;
import com.fenretro.connect.chatting.modal.ChatModal;
import com.fenretro.connect.chatting.modal.Message;
import com.fenretro.connect.helper.DB_Helper;
import com.fenretro.connect.helper.Tools;
import com.fenretro.connect.helper.UrlHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared mutable fields link the network callbacks, the SQLite cache and the adapter, and all of
 * them are touched from main-thread callbacks.
 */
public class ChatActivity extends AppCompatActivity {
    Toolbar toolbar;
    private ActionBar actionBar;
    private EditText et_content;
    private ImageView btn_send;
    private RecyclerView recycler_view;
    private AdapterChat adapter;
    /**
     * Messages parsed from the server and from Firebase; loadChatting and loadUser replace it with
     * a new list before each fetch.
     */
    ArrayList<ChatModal> chatModals = new ArrayList<>();
    /**
     * Cleared to empty strings so equals checks work before preferences or responses fill them;
     * lastMessage holds the oldest cached message id during a pull-to-refresh.
     */
    String userID = "", chat_with_id = "", userName = "", lastMessage = "";
    private PrefManager prf;
    /**
     * 12-hour pattern with an AM/PM marker, used only for the date in status records written by
     * saveStatus.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.getDefault());
    String doIFollow = "";
    String userPic = "";
    /**
     * c counts consecutive incoming messages in a run and showImage is true only for the first of
     * them. For example, me, him, him, me, him gives true, false, true for the three incoming
     * rows. The counter is a field, so it carries over between calls.
     */
    int c = 0;
    boolean showImage = false;
    /**
     * Checked by allreadyInArray before a server row is written to SQLite.
     */
    ArrayList<ChatModal> chatModalsFromLocal = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Paging offset sent to the chat fetch; starts at 0 and grows by 20 on each pull-to-refresh.
     */
    int count = 0;
    /**
     * Sent in place of an empty input when the send button is pressed.
     */
    String thumbsUp = "\uD83D\uDC4D";
    SQLiteDatabase db;
    /**
     * Text of the last send, read from the input box in sendChat.
     */
    String msg="";
    /**
     * reference1 carries messages, reference2 carries deletion notices, reference3 is the
     * partner's status node and reference4 is the user's own status node.
     */
    Firebase reference1, reference2, reference3,reference4;
    /**
     * Kept so onDestroy can detach exactly the listeners attached to reference1 and reference3.
     */
    ChildEventListener messageListener, lastSeenListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // getExtras() is dereferenced directly, so the launching intent must carry an "id" extra.
        chat_with_id = getIntent().getExtras().getString("id");
        prf = new PrefManager(getApplicationContext());
        userID = prf.getString(getResources().getString(R.string.pref_userID));
        // The table is created here before any query, and loadChat runs the same statement again;
        // this relies on the DB_Helper statement tolerating an existing table.
        db = openOrCreateDatabase("JJJH", Context.MODE_PRIVATE, null);
        db.execSQL(DB_Helper.CHAT_TABLE_CREATE);
        // The legacy Firebase client needs a context before any Firebase reference is built.
        Firebase.setAndroidContext(this);
        reference1 = new Firebase("https://chat-db.example/Chat/");
        reference2 = new Firebase("https://chat-db.example/ChatDelete/");

        // initToolbar must run before anything touches actionBar, and iniComponent must run before
        // loadChat, because loadChat uses recycler_view.
        initToolbar();
        iniComponent();
        // Shows the cached conversation at once with op 1, scrolled to the newest message, before
        // any network reply arrives.
        loadChat(chat_with_id,userID,1);
        AddRealTimeMessage();
        // Title and subtitle are first taken from preferences cached per partner under keys
        // prefixed by the partner id; loadUser and loadLastSeen overwrite them when their
        // responses land.
        String last_seen = prf.getString(chat_with_id + "last_seen");
        userPic = prf.getString(chat_with_id + "userPic");
        prf.getString(chat_with_id + "do_i_follow");
        userName = prf.getString(chat_with_id + "userName");
        actionBar.setSubtitle(last_seen);
        if (!userPic.equals(""))
            actionBar.setSubtitle(last_seen);
        if (!userName.equals(""))
            actionBar.setTitle(userName);

        // loadUser ends by calling loadChatting, so the server fetch of messages starts only after
        // the profile request finishes or fails.
        loadUser(chat_with_id);
        loadLastSeen();
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Advances the server offset by one page of 20 before the fetch below uses
                        // it.
                        count=count+20;
                        // Finds the oldest locally stored message for this pair; column 0 is used
                        // as its id.
                        Cursor cur=db.rawQuery("SELECT * FROM CHAT  where myID=? and hisID=? order by connect_chatting_id asc limit 1",
                                new String[]{String.valueOf(userID), String.valueOf(chat_with_id)});
                        if(cur.getCount()>0){
                            while (cur.moveToNext()){
                                lastMessage=cur.getString(0);
                            }
                        }
                        cur.close();
                        // op 0 tells loadChatting to scroll near the previously oldest message and
                        // not to the bottom.
                        loadChatting(0);
                    }
                }
        );
        // Both calls announce presence: one to the HTTP backend and one as an Online record in the
        // user's Firebase node.
        updateLastSeen();
        saveStatus("Online");
    }

    /**
     * Rebuilds the list from SQLite alone. It creates a fresh adapter, adds every stored row for
     * the (userID, chat_with_id) pair in ascending id order, and reattaches the long-press delete
     * handler to the new adapter. op 1 scrolls to the bottom after each insert; op 0 leaves
     * scrolling to the caller.
     */
    private void loadChat(final String chat_with_id, final String userID, final int op) {
        // Columns are read below by position, so the select must return id, message, status,
        // my_message, date and message_seen in that order.
        String SQLQUERY = DB_Helper.SELECT_CHAT_TABLE + " where myID=? and hisID=? order by connect_chatting_id asc";
        db.execSQL(DB_Helper.CHAT_TABLE_CREATE);
        adapter = new AdapterChat(ChatActivity.this);
        // Replacing the adapter drops rows added since the last rebuild, including live Firebase
        // and just-sent messages; everything shown after this comes from the table.
        recycler_view.setAdapter(adapter);
        Cursor cur = db.rawQuery(SQLQUERY, new String[]{String.valueOf(userID), String.valueOf(chat_with_id)});
        if (cur.getCount() != 0) {
            while (cur.moveToNext()) {
                int id = cur.getInt(0);
                String content = cur.getString(1);
                String status = cur.getString(2);
                String my_message = cur.getString(3);
                boolean fromMe;
                String dateTime = cur.getString(4);
                String message_seen = cur.getString(5);
                // "1" marks a row written by this user; such a row resets the incoming-run
                // counter, so the next incoming message shows the picture again.
                if (my_message.equals("1")) {
                    fromMe = true;
                    c = 0;
                } else {
                    fromMe = false;
                    c = c + 1;
                    if (c == 1) {
                        showImage = true;
                    } else
                        showImage = false;
                }
                // The fourth argument is true when the row lands at position 0, 5, 10 and so on of
                // the adapter.
                Message message = new Message(
                        id,
                        content,
                        fromMe,
                        adapter.getItemCount() % 5 == 0,
                        dateTime,
                        message_seen,
                        true,
                        userPic,
                        showImage
                );
                adapter.insertItem(message);
                if(op==1) {
                    recycler_view.scrollToPosition(adapter.getItemCount() - 1);
                }

            }
        }
        cur.close();
        // The listener must be set again because the adapter it belonged to was just replaced.
        adapter.setOnClickListener(new AdapterChat.OnClickListener() {
            @Override
            public void onItemLongClick(View view, final Message obj, int position) {
                if (obj.isFromMe()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                    builder.setMessage("Do you want to delete this message")
                            .setIcon(R.drawable.ic_delete)
                            .setCancelable(true)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The delete runs in three places: the server request, the
                                    // in-memory text with a notifyDataSetChanged, and the SQLite
                                    // row, so that a later rebuild from the table also shows the
                                    // deleted text.
                                    deleteMessage(obj.getId());
                                    obj.setContent("You deleted this message");
                                    db.execSQL("update " + DB_Helper.CHAT + " set connect_chatting_message='You deleted this message' where connect_chatting_id='" + obj.getId() + "'");

                                    Map<String, String> record = new HashMap<String, String>();
                                    record.put("id", obj.getId()+"");
                                    record.put("message", "User deleted this message");
                                    record.put("fromID", userID);
                                    record.put("toID", chat_with_id);

                                    // A record under the deletion node carries the message id plus
                                    // both user ids.
                                    reference2.push().setValue(record);

                                    adapter.notifyDataSetChanged();

                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            }

            @Override
            public void onItemClick(View view, Message obj, int pos) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Presence is written as Offline on back, stop and destroy, and as Online on restart, so
        // backgrounding the screen flips the status.
        saveStatus("Offline");
    }

    @Override
    protected void onStop() {
        super.onStop();
        saveStatus("Offline");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveStatus("Offline");
        // Detaching here stops Firebase callbacks from reaching views of a destroyed activity;
        // reference3 exists only after a successful last-seen response.
        reference1.removeEventListener(messageListener);
        if (reference3 != null)
            reference3.removeEventListener(lastSeenListener);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        saveStatus("Online");

    }

    /**
     * Writes one status record into the user's own Firebase node. It clears the node first through
     * DeleteFireBaseMessage(null), which leaves messages alone, and then pushes an id, user id,
     * timestamp and the given status.
     */
    private void saveStatus(String online) {
        reference4 = new Firebase("https://chat-db.example/" + userID + "/");

        DeleteFireBaseMessage(null);
        String date = sdf.format(new Date());
        // push().getKey() only creates a unique key locally without writing to the deletion node;
        // the key becomes the record id.
        String uind = reference2.push().getKey();
        Map<String, String> record = new HashMap<String, String>();
        record.put("id", uind);
        record.put("empID", userID);
        record.put("date", date);
        record.put("status", online);

        reference4.push().setValue(record);

    }

    /**
     * Tells the HTTP backend the user is active; the reply is only logged and nothing in the UI
     * depends on it.
     */
    private void updateLastSeen() {
        RequestQueue postRequestQueue = Tools.requestQueue(getApplicationContext());
        final StringRequest postRequest = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_LAST_SEEN_UPD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("LAST_SEEN_UPD", response.toString());
                        try {
                            JSONArray mJsonArray = new JSONArray(response);
                            Log.d("LAST_SEEN_UPD", "SUCCESS");
                        } catch (JSONException exp) {
                            Log.d("LAST_SEEN_UPD", exp.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("LAST_SEEN_UPD", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                return params;
            }
        };
        // Every request here uses the same policy: a 50000 ms timeout, and retry rethrows the
        // error, so Volley hands the first failure straight to the error listener with no retry.
        postRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        postRequestQueue.add(postRequest);
    }


    /**
     * Listens to every child under the message node. Firebase calls onChildAdded once for each
     * child already present and then for each new one. Only messages from the partner to this user
     * are shown, but every message addressed to this user is removed afterwards, whichever partner
     * sent it.
     */
    void AddRealTimeMessage() {
        reference1.addChildEventListener(messageListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Each child must hold all six keys; a missing one makes its toString call throw.
                Map map = dataSnapshot.getValue(Map.class);
                String id = map.get("id").toString();
                String message = map.get("message").toString();
                String date = map.get("date").toString();
                String fromID = map.get("fromID").toString();
                String toID = map.get("toID").toString();
                String message_seen = map.get("message_seen").toString();

                if (toID.equalsIgnoreCase(userID) && fromID.equalsIgnoreCase(chat_with_id)) {

                    // Receiving a reply marks every loaded message of the conversation as seen in
                    // memory.
                    for (int i = 0; i < chatModals.size(); i++) {
                        chatModals.get(i).setMessage_seen("1");
                    }

                    ChatModal chatModal = new ChatModal(
                            id,
                            message,
                            "1",
                            "0",
                            date,
                            "1"
                    );
                    chatModals.add(chatModal);
                    // Marks the row seen only if it is already cached; a live message that is not
                    // yet in SQLite is not inserted here.
                    db.execSQL("UPDATE CHAT SET message_seen='1' where connect_chatting_id=?", new Object[]{id});
                    // Long.parseLong requires a numeric id string; the picture flag is always true
                    // for live messages, unlike the run logic used when loading.
                    Message m = new Message(Long.parseLong(id), message, false, adapter.getItemCount() % 5 == 0, date, "1", true, userPic, true);
                    adapter.insertItem(m);

                    recycler_view.scrollToPosition(adapter.getItemCount() - 1);
                    // A live message from the partner also refreshes this user's Online record and
                    // sets the subtitle to Online without waiting for the status listener.
                    saveStatus("Online");
                    actionBar.setSubtitle("Online");
                }
                // Passing null clears only the user's own status node and keeps the message;
                // passing the snapshot key also removes this message and any deletion record under
                // the same key.
                DeleteFireBaseMessage(toID.equalsIgnoreCase(userID) ? dataSnapshot.getKey() : null);

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    // Clears the user's own status node and, given the key of a message delivered to the user,
    // that message; the other users' messages stay until their own apps take them.
    private void DeleteFireBaseMessage(String key) {
        DatabaseReference firebase = FirebaseDatabase.getInstance().getReference("Chat/" + key);
        DatabaseReference firebaseDelete = FirebaseDatabase.getInstance().getReference("ChatDelete/" + key);
        DatabaseReference firebaseLastSeen = FirebaseDatabase.getInstance().getReference(userID);

        if (key != null) {
            firebase.removeValue();
            firebaseDelete.removeValue();
        }
        firebaseLastSeen.removeValue();

    }

    /**
     * Fetches the partner's profile, sets the title, caches picture, follow flag and name under
     * partner-prefixed preference keys, then starts the message fetch. Because the finally block
     * and the error listener both call loadChatting(1), the fetch starts on success, on bad JSON
     * and on network failure alike.
     */
    private void loadUser(final String chat_with_id) {
        RequestQueue postRequestQueue = Tools.requestQueue(getApplicationContext());
        final StringRequest postRequest = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_USER_DETAILS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("JSONOBJSTC_COMMENT", response.toString());
                        try {
                            JSONArray mJsonArray = new JSONArray(response);
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                JSONObject obj = mJsonArray.getJSONObject(i);
                                userPic = obj.getString("user_profile_pic");
                                userName = obj.getString("user_name");
                                doIFollow = obj.getString("do_i_follow");
                                // If the array holds several objects, the values from the last one
                                // remain.
                                actionBar.setTitle(userName.trim());

                                prf.setString(chat_with_id + "userPic", userPic);
                                prf.setString(chat_with_id + "do_i_follow", doIFollow);
                                prf.setString(chat_with_id + "userName", userName.trim());

                            }

                        } catch (JSONException exp) {
                        }finally {
                            // Also cleared inside loadChatting; here it runs first so the list is
                            // empty before the fetch is even queued.
                            chatModals=new ArrayList<>();
                            loadChatting(1);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadChatting(1);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                // user_id names the partner being looked up and my_user_id names the viewer, as
                // opposed to the other requests where user_id is the viewer.
                params.put("user_id", chat_with_id);
                params.put("my_user_id", userID);
                return params;
            }
        };
        postRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        postRequestQueue.add(postRequest);
    }

    /**
     * Asks the backend when the partner was last seen, shows it as the subtitle and caches it for
     * the next opening of the screen. The first successful response also attaches the live status
     * listener; the null check keeps it to a single listener even though the listener calls back
     * into this method.
     */
    void loadLastSeen() {
        RequestQueue queue = Tools.requestQueue(this);  // this = context
        StringRequest postReq = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_LAST_SEEN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("LASTSEEN", response.toString());
                        try {
                            JSONArray mJsonArray = new JSONArray(response);
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                JSONObject obj = mJsonArray.getJSONObject(i);
                                String last_seen = obj.getString("last_seen");
                                // Tools.getTime formats the raw server value; the same text is
                                // stored in preferences so onCreate can show it before the network
                                // answers.
                                actionBar.setSubtitle("Last seen at " + Tools.getTime(last_seen));
                                prf.setString(chat_with_id + "last_seen", "Last seen at " + Tools.getTime(last_seen));
                                if (reference3 == null)
                                    loadLastSeenFromFirebase();

                            }

                        } catch (JSONException exp) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                params.put("connect_chatting_user_to", chat_with_id);
                return params;
            }
        };
        postReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        queue.add(postReq);

    }

    /**
     * Follows the partner's status node. An Offline record triggers a fresh server lookup so the
     * subtitle becomes a last-seen time, and any other status text is shown as is.
     */
    void loadLastSeenFromFirebase(){
         reference3 = new Firebase("https://chat-db.example/" + chat_with_id + "/");

        reference3.addChildEventListener(lastSeenListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Map map = dataSnapshot.getValue(Map.class);
                String status = map.get("status").toString();
                String date = map.get("date").toString();

                // The comparison ignores case, so "offline" or "OFFLINE" also triggers the lookup.
                if(status.equalsIgnoreCase("Offline")){
                    loadLastSeen();
                }
                else
                    actionBar.setSubtitle(status);

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {


            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    /**
     * Fetches one page of messages at the current offset and inserts into SQLite every row whose
     * id is not yet stored. Then, in the finally block, it rebuilds the list from the table
     * through loadChat, so the screen always reflects the table and not the response directly. op
     * is passed through: 1 for the first load and 0 for pull-to-refresh.
     */
    private void loadChatting(final int op) {
        chatModals = new ArrayList<>();
        RequestQueue postRequestQueue = Tools.requestQueue(getApplicationContext());
        final StringRequest postRequest = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_CHATTING_FETCH,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("JSONOBJSTC_CHATING", response.toString());
                        try {

                            // The spinner is stopped before parsing, so a malformed response still
                            // ends the refresh animation.
                            swipeRefreshLayout.setRefreshing(false);
                            JSONArray mJsonArray = new JSONArray(response);
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                JSONObject obj = mJsonArray.getJSONObject(i);
                                String id = obj.getString("connect_chatting_id");
                                String message = obj.getString("connect_chatting_message");
                                String status = obj.getString("connect_chatting_status");
                                String my_message = obj.getString("my_message");
                                String date = obj.getString("connect_chatting_date");
                                String message_seen = obj.getString("message_seen");

                                // Applies the same run logic as loadChat to the shared counter, so
                                // the value of c after this loop carries into the loadChat that
                                // follows.
                                if (my_message.equals("1")) {
                                    c = 0;
                                } else {
                                    c = c + 1;
                                    if (c == 1) {
                                        showImage = true;
                                    } else
                                        showImage = false;
                                }

                                ChatModal chatModal = new ChatModal(
                                        id,
                                        message,
                                        status,
                                        my_message,
                                        date,
                                        message_seen
                                );
                                chatModals.add(chatModal);
                                // A row is written only when its id is missing both from the
                                // in-memory list and from the table, which keeps repeated or
                                // overlapping pages from creating duplicates.
                                if(!allreadyInArray(chatModalsFromLocal,id)) {
                                    Cursor cur = db.rawQuery(DB_Helper.SELECT_CHAT_TABLE + " where connect_chatting_id=?", new String[]{id});
                                    if (cur.getCount() == 0) {
                                        ContentValues values = new ContentValues();
                                        // Integer.parseInt requires a numeric id that fits in an
                                        // int.
                                        values.put("connect_chatting_id", Integer.parseInt(id));
                                        values.put("connect_chatting_message", message);
                                        values.put("connect_chatting_status", status);
                                        values.put("my_message", my_message);
                                        values.put("connect_chatting_date", date);
                                        values.put("message_seen", message_seen);
                                        values.put("myID", userID);
                                        values.put("hisID", chat_with_id);
                                        db.insert(DB_Helper.CHAT, null, values);

                                    }
                                    cur.close();
                                }
                            }

                        } catch (JSONException exp) {

                        } finally {

                            // For a refresh, scrolls to one above the position of the previously
                            // oldest message as reported by the current adapter; a position of 0
                            // or less leaves the view in place.
                            if(op==0) {
                                int pos = adapter.getLastMessage(lastMessage);
                                if (pos > 0) {
                                    recycler_view.scrollToPosition(pos-1);
                                }

                            }
                            // Runs whether parsing succeeded or not, so the list is always rebuilt
                            // from whatever the table now holds.
                            loadChat(chat_with_id,userID,op);

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only the spinner stops; the list keeps its cached
                        // contents and the offset keeps its advanced value.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                params.put("connect_chatting_user_to", chat_with_id);
                // With count at 40 after two pulls, the server is asked for rows starting at
                // offset 40.
                params.put("offset", String.valueOf(count));
                return params;
            }
        };
        postRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        postRequestQueue.add(postRequest);
    }

    /**
     * Linear scan by id with String.equals; an empty list returns false, and the first match stops
     * the loop.
     */
    public static boolean allreadyInArray(ArrayList<ChatModal> chatModals,String message_id){
        for (ChatModal c:
                chatModals ) {
            if(c.getId().equals(message_id))
                return true;

        }
        return false;
    }

    /**
     * Makes the toolbar the action bar with an up arrow; onOptionsItemSelected handles that arrow
     * as finish.
     */
    public void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        Tools.setSystemBarColor(this, R.color.chetting);
    }

    /**
     * Sets up the list, the send button and the input watcher. The delete handler attached here
     * applies only until loadChat swaps in a new adapter with its own copy of the same handler.
     */
    public void iniComponent() {
        recycler_view = findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(mLayoutManager);
        // Fixed size tells RecyclerView that item changes do not resize the list view itself.
        recycler_view.setHasFixedSize(true);
        adapter = new AdapterChat(ChatActivity.this);
        recycler_view.setAdapter(adapter);
        adapter.setOnClickListener(new AdapterChat.OnClickListener() {
            @Override
            public void onItemLongClick(View view, final Message obj, int position) {
                if (obj.isFromMe()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                    builder.setMessage("Do you want to delete this message")
                            .setIcon(R.drawable.ic_delete)
                            .setCancelable(true)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    deleteMessage(obj.getId());
                                    obj.setContent("You deleted this message");
                                    db.execSQL("update " + DB_Helper.CHAT + " set connect_chatting_message='You deleted this message' where connect_chatting_id='" + obj.getId() + "'");

                                    Map<String, String> record = new HashMap<String, String>();
                                    record.put("id", obj.getId()+"");
                                    record.put("message", "User deleted this message");
                                    record.put("fromID", userID);
                                    record.put("toID", chat_with_id);

                                    reference2.push().setValue(record);

                                    adapter.notifyDataSetChanged();

                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    final AlertDialog alert = builder.create();
                    alert.show();
                }

            }

            @Override
            public void onItemClick(View view, Message obj, int pos) {

            }
        });

        btn_send = findViewById(R.id.btn_send);
        et_content = findViewById(R.id.text_content);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendChat();
            }
        });
        // Keeps the send icon in step with the input from the first keystroke.
        et_content.addTextChangedListener(contentWatcher);
    }

    /**
     * Asks the backend to delete one message by server id on behalf of this user; the reply is
     * parsed but not acted on, and errors are ignored.
     */
    private void deleteMessage(final long id) {
        // Logs the same parameters as a query string for debugging; the request itself sends them
        // as POST form fields.
        Log.d("delete_message",UrlHolder.CONNECT_DELETE_MESSAGE+"?user_id="+userID+"&chatting_id="+id);
        RequestQueue postRequestQueue = Tools.requestQueue(getApplicationContext());
        final StringRequest postRequest = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_DELETE_MESSAGE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("JSONOBJSTC_COMMENT", response.toString());
                        try {
                            JSONArray mJsonArray = new JSONArray(response);

                        } catch (JSONException exp) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                params.put("chatting_id",id+"");
                return params;
            }
        };
        postRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        postRequestQueue.add(postRequest);

    }

    /**
     * The icon reflects trimmed text, so input made only of spaces shows the thumb icon.
     */
    private TextWatcher contentWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().trim().length() == 0) {
                btn_send.setImageResource(R.drawable.ic_thumb_up);
            } else {
                btn_send.setImageResource(R.drawable.ic_send);
            }
        }

    };

    /**
     * Adds the message to the list at once, before the server answers, using the current item
     * count as a provisional id; sendMessage later replaces that id with the server's. Empty input
     * sends the thumbs-up text.
     */
    private void sendChat() {
        msg = et_content.getText().toString();
        if (msg.isEmpty()) {
            // Seen is "0" and the seventh argument is false for a just-sent message, whereas rows
            // loaded from storage or Firebase pass true.
            Message m = new Message(adapter.getItemCount(), thumbsUp, true, adapter.getItemCount() % 5 == 0, Tools.getFormattedTimeEvent(System.currentTimeMillis()), "0", false, userPic, false);
            sendMessage(thumbsUp, m);
            adapter.insertItem(m);
        } else {
            Message m = new Message(adapter.getItemCount(), msg, true, adapter.getItemCount() % 5 == 0, Tools.getFormattedTimeEvent(System.currentTimeMillis()), "0", false, userPic, false);
            sendMessage(msg, m);
            adapter.insertItem(m);
        }
        // Clearing the input fires contentWatcher, which switches the button back to the thumb
        // icon.
        et_content.setText("");
        recycler_view.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Posts the text to the backend and, on a reply, finishes the send. It takes the server id
     * from the first array element, updates the pending Message, caches the row in SQLite and
     * pushes a record to the Firebase message node for the partner's listener. On an error or a
     * bad reply nothing is stored or pushed, and the message keeps its provisional id.
     */
    private void sendMessage(final String messgae, final Message sent) {
        RequestQueue postRequestQueue = Tools.requestQueue(getApplicationContext());
        final StringRequest postRequest = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_SEND_MESSAGE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("JSONOBJSTC_COMMENT", response.toString());
                        try {
                            JSONArray mJsonArray = new JSONArray(response);
                            // The reply must be a JSON array whose first object has chatting_id,
                            // or the JSONException ends the send here.
                            JSONObject obj = mJsonArray.getJSONObject(0);
                            String id = obj.getString("chatting_id");
                            sent.setId(Long.parseLong(id));
                            // A 24-hour pattern with dashes is used for this date, unlike the
                            // pattern in sdf and the device-formatted time shown in the pending
                            // Message.
                            String date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
                            Map<String, String> record = new HashMap<String, String>();
                            record.put("id", id);
                            record.put("message", messgae);
                            record.put("date", date);
                            record.put("fromID", userID);
                            record.put("toID", chat_with_id);
                            // The Firebase copy is marked seen for the receiving side, while the
                            // local row below starts unseen.
                            record.put("message_seen", "1");
                            ContentValues values = new ContentValues();
                            values.put("connect_chatting_id", Integer.parseInt(id));
                            values.put("connect_chatting_message", messgae);
                            values.put("connect_chatting_status", "");
                            values.put("my_message", "1");
                            values.put("connect_chatting_date", date);
                            values.put("message_seen", "0");
                            values.put("myID", userID);
                            values.put("hisID", chat_with_id);
                            db.insert(DB_Helper.CHAT, null, values);

                            // Pushed only after the local insert, so the receiver is notified only
                            // of messages that have a server id.
                            reference1.push().setValue(record);
                        } catch (JSONException exp) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                params.put("connect_chatting_user_to", chat_with_id);
                params.put("connect_chatting_message", messgae);

                return params;
            }
        };
        postRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        postRequestQueue.add(postRequest);

    }


    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        // Closes the soft keyboard once the activity has finished being created, if any view holds
        // focus.
        hideKeyboard();
    }

    /**
     * Needs a focused view for its window token; without one, nothing happens.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat_facebook, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow closes the screen; any other menu item opens the partner's profile, passing
        // the partner id as "userID".
        if (id == android.R.id.home) {
            finish();
        } else {
            Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
            intent.putExtra("userID", chat_with_id);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }


}
