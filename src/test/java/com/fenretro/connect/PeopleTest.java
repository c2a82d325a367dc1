/*
 * Drives the search, likers-list, profile and notification screens under Robolectric against the
 * test server and checks both what each screen shows and what the server then holds. Each test
 * signs in as a seed user, opens a screen, acts on its views and waits until the server reports
 * the change before checking the view again. The follows helper reads one user's follow state from
 * the server so that a click's effect can be awaited. Seed users used here are 1 (Asha Verma), 2
 * (Ravi Kumar) and 4 (John Dsouza).
 */
package com.fenretro.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenretro.connect.Providor.PrefManager;
import com.fenretro.connect.blogs.Channels.BlogChannelActivity;
import com.fenretro.connect.chatting.ChatActivity;
import com.fenretro.connect.adapter.UsersAdapter;
import com.fenretro.connect.helper.UrlHolder;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.NetworkDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Search, the likers' list and profiles; notifications. */
public class PeopleTest extends AppTest {

    /**
     * Asks the user-details endpoint about user other as seen by me and returns do_i_follow from
     * the first object; the tests read "1" after a follow and "0" after an unfollow.
     */
    static String follows(String me, String other) {
        try {
            return api(UrlHolder.CONNECT_USER_DETAILS, "user_id", other, "my_user_id", me).getJSONObject(0).getString("do_i_follow");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void searchFollowsUnfollowsAndOpensProfiles() throws Exception {
        signIn("1");
        SearchActivity search = open(SearchActivity.class, new Intent());
        // Typed a letter at a time: each earlier answer waits on the main looper until the last
        // search is sent, and only the last one's rows are shown.
        for (String typed : new String[]{"r", "ra", "rav", "ravi"}) {
            ((EditText) search.findViewById(R.id.txtSearch)).setText(typed);
            // Spaces the keystrokes out so the searches for the earlier prefixes are under way
            // when later ones are typed, the case the comment above describes.
            Thread.sleep(300);
        }
        waitFor(() -> count(search, R.id.rvNotice) == 1);
        // Lets any late answers for "r", "ra" and "rav" arrive before the count is checked again,
        // so the assert below shows they did not replace the single "ravi" row.
        settle();
        assertEquals(1, count(search, R.id.rvNotice));
        View ravi = row(search, R.id.rvNotice, 0);
        assertEquals("Ravi Kumar", text(ravi, R.id.txtName));
        // The seed data has user 1 already following user 2, so the first click unfollows and the
        // second follows again.
        assertEquals("Following", text(ravi, R.id.btnFollow));
        ravi.findViewById(R.id.btnFollow).performClick();
        waitFor(() -> follows("1", "2").equals("0"));
        assertEquals("Follow", text(row(search, R.id.rvNotice, 0), R.id.btnFollow));
        row(search, R.id.rvNotice, 0).findViewById(R.id.btnFollow).performClick();
        waitFor(() -> follows("1", "2").equals("1"));
        row(search, R.id.rvNotice, 0).performClick();
        // Clicking the row itself, not its button, starts a screen for user 2's profile.
        assertEquals("2", next(search).getStringExtra("userID"));

        ((EditText) search.findViewById(R.id.txtSearch)).setText("nobody");
        // A query that matches nobody is shown by the empty-list image rather than by rows.
        waitFor(() -> search.findViewById(R.id.image_view_empty_list).getVisibility() == View.VISIBLE);
        // Every request went through the app's one queue, whose four network threads are all.
        assertEquals(4, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }

    @Test
    public void likersListFollowsSomeone() throws Exception {
        // User 2 comments on post 13, then users 4 and 1 like it in that order, so the likers list
        // holds John at position 0 and the signed-in user 1 at position 1.
        String commentID = CommentsTest.comment("2", "13", "Nice");
        api(UrlHolder.CONNECT_COMMENT_LIKE, "user_id", "4", "connect_post_comment_id", commentID, "connect_post_comment_type", "like");
        api(UrlHolder.CONNECT_COMMENT_LIKE, "user_id", "1", "connect_post_comment_id", commentID, "connect_post_comment_type", "like");
        signIn("1");
        CommentsActivity comments = CommentsTest.comments("13");
        waitFor(() -> count(comments, R.id.rvComments) == 1);
        row(comments, R.id.rvComments, 0).findViewById(R.id.txtLikes).performClick();
        UsersActivity users = open(UsersActivity.class, next(comments));
        // A row that showed the user's own "Profile", bound again to John as scrolling does, can
        // follow him.
        RecyclerView list = users.findViewById(R.id.rvUsers);
        UsersAdapter adapter = (UsersAdapter) list.getAdapter();
        UsersAdapter.ActorHolder recycled = adapter.onCreateViewHolder(list, 0);
        // Binds the holder first to position 1, the signed-in user's own row, then to John at
        // position 0; the follow button must be enabled again after the rebind.
        adapter.onBindViewHolder(recycled, 1);
        adapter.onBindViewHolder(recycled, 0);
        assertTrue(recycled.itemView.findViewById(R.id.btnFollow).isEnabled());
        View john = row(users, R.id.rvUsers, 0);
        assertEquals("John Dsouza", text(john, R.id.txtName));
        assertEquals("Follow", text(john, R.id.btnFollow));
        john.findViewById(R.id.btnFollow).performClick();
        // The button text is checked only after the server reports the follow, so the row is read
        // in its final state.
        waitFor(() -> follows("1", "4").equals("1"));
        assertEquals("Following", text(row(users, R.id.rvUsers, 0), R.id.btnFollow));
    }

    @Test
    public void anotherProfileFollowsAndMessages() {
        signIn("1");
        // Opening another user's profile (4, not the signed-in 1) hides the change-picture button
        // and shows follow and message.
        ProfileActivity profile = open(ProfileActivity.class, new Intent().putExtra("userID", "4"));
        waitFor(() -> text(profile.getWindow().getDecorView(), R.id.txtName).equals("John Dsouza"));
        assertEquals(View.GONE, profile.findViewById(R.id.btnChange).getVisibility());
        assertEquals("Follow", text(profile.getWindow().getDecorView(), R.id.btnFollow));
        profile.findViewById(R.id.btnFollow).performClick();
        waitFor(() -> follows("1", "4").equals("1"));
        assertEquals("Following", text(profile.getWindow().getDecorView(), R.id.btnFollow));
        profile.findViewById(R.id.btnMessage).performClick();
        Intent chat = next(profile);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen gets the other user's id under the "id" extra, not "userID" as the
        // profile screen does.
        assertEquals("4", chat.getStringExtra("id"));
    }

    @Test
    public void ownProfileChangesThePicture() throws Exception {
        signIn("1");
        // The signed-in user's own profile hides follow and message and offers btnChange instead.
        ProfileActivity profile = open(ProfileActivity.class, new Intent().putExtra("userID", "1"));
        waitFor(() -> text(profile.getWindow().getDecorView(), R.id.txtName).equals("Asha Verma"));
        assertEquals(View.GONE, profile.findViewById(R.id.btnFollow).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.btnMessage).getVisibility());
        profile.findViewById(R.id.btnChange).performClick();
        pick(profile);
        // The picked image is shown in a fragment tagged "show_image" whose txtPost button uploads
        // it.
        waitFor(() -> profile.getSupportFragmentManager().findFragmentByTag("show_image") != null);
        View dialog = profile.getSupportFragmentManager().findFragmentByTag("show_image").getView();
        assertEquals("Update Profile", text(dialog, R.id.txtAdd));
        dialog.findViewById(R.id.txtPost).performClick();
        PrefManager prf = new PrefManager(context());
        // The stored picture leaves default.png once the upload's answer is saved.
        waitFor(() -> !prf.getString("pref_image").endsWith("default.png"));
        // The uploaded file must come back byte for byte, and the server's user_profile_pic must
        // match the URL kept in preferences.
        assertArrayEquals(Files.readAllBytes(PICTURE.toPath()), fetch(prf.getString("pref_image")));
        assertEquals(prf.getString("pref_image"), api(UrlHolder.CONNECT_USER_DETAILS, "user_id", "1", "my_user_id", "1")
                .getJSONObject(0).getString("user_profile_pic"));
    }

    @Test
    public void notificationsListMarkReadAndOpenTheirScreens() throws Exception {
        // Builds four notices for user 1: user 2 likes post 41, user 3 comments on it, user 2
        // likes user 1's comment on post 13, and user 4 follows user 1, unfollowing first so the
        // follow starts from not following.
        api(UrlHolder.CONNECT_POST_LIKE, "user_id", "2", "connect_post_id", "41", "connect_post_like_type", "like");
        CommentsTest.comment("3", "41", "Great walk");
        String mine = CommentsTest.comment("1", "13", "Mine");
        api(UrlHolder.CONNECT_COMMENT_LIKE, "user_id", "2", "connect_post_comment_id", mine, "connect_post_comment_type", "like");
        api(UrlHolder.CONNECT_UNFOLLOW, "user_id", "4", "following_user_id", "1");
        api(UrlHolder.CONNECT_FOLLOW, "user_id", "4", "following_user_id", "1");
        signIn("1");
        NotificationActivity screen = open(NotificationActivity.class, new Intent());
        // Five rows are awaited, the four above plus a blog notice not made here, and the server
        // must hold no unseen notice, so opening the screen marks them all read.
        waitFor(() -> count(screen, R.id.rvNotice) == 5
                && !api(UrlHolder.CONNECT_NOTIFICATION, "user_id", "1").toString().contains("\"seen\":\"0\""));
        JSONArray read = api(UrlHolder.CONNECT_NOTIFICATION, "user_id", "1");
        Map<String, String> targets = new HashMap<>();
        // Row i is compared with the server's notice i, so the screen must keep the server's
        // order.
        for (int i = 0; i < 5; i++) {
            View row = row(screen, R.id.rvNotice, i);
            JSONObject notice = read.getJSONObject(i);
            assertEquals(notice.getString("title"), text(row, R.id.txtTittle));
            row.performClick();
            Intent opened = next(screen);
            // Profile screens carry the user under "userID" and the others under "id".
            String id = opened.hasExtra("userID") ? opened.getStringExtra("userID") : opened.getStringExtra("id");
            targets.put(notice.getString("landing_page"), opened.getComponent().getShortClassName() + " " + id);
        }
        // Both the like and the comment on post 41 land on that post's comments.
        assertEquals(".CommentsActivity 41", targets.get("connect_like"));
        assertEquals(".CommentsActivity 41", targets.get("connect_comment"));
        // A like on a comment lands on the replies of that comment.
        assertEquals(".CommentReply " + mine, targets.get("connect_comment_like"));
        assertEquals(".ProfileActivity 4", targets.get("connect_follow"));
        assertEquals(".blogs.BlogDetailsAvctivity 1", targets.get("blog"));

        // The action_cart menu item leads to the blog channels, not to a cart.
        shadowOf(screen).clickMenuItem(R.id.action_cart);
        assertEquals(BlogChannelActivity.class.getName(), next(screen).getComponent().getClassName());
    }
}
