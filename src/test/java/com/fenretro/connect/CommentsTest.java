/*
 * Checks the comment and reply screens and the likers list against a live server. Helpers add
 * comments through the API, read them back as user 1, and open CommentsActivity only after its
 * header and list have finished loading. Each test then acts on the screen and polls waitFor until
 * both the rows and the server agree. This covers liking, deleting, who may delete, links out to
 * profiles, replies and a blog, and how a refused token is handled.
 */
package com.fenretro.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenretro.connect.Providor.PrefManager;
import com.fenretro.connect.blogs.BlogDetailsAvctivity;
import com.fenretro.connect.helper.UrlHolder;

import org.json.JSONArray;
import org.junit.Test;

/** Comments (with likers in UsersActivity) and replies. */
public class CommentsTest extends AppTest {

    static CommentsActivity comments(String postID) {
        // The post extra is "1" here, the same value the feed passes when it opens comments.
        CommentsActivity screen = open(CommentsActivity.class, new Intent().putExtra("id", postID).putExtra("post", "1"));
        // The screen counts as ready once the comment2 header is visible and the spinner is gone;
        // tests rely on that before they read rows.
        waitFor(() -> screen.findViewById(R.id.comment2).getVisibility() == View.VISIBLE && screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return screen;
    }

    static String comment(String userID, String postID, String text) throws Exception {
        // Returns the new comment's id from the first object of the reply, which the reply tests
        // pass on as the id extra.
        return api(UrlHolder.CONNECT_ADD_COMMENTS, "user_id", userID, "connect_post_id", postID, "connect_post_comment", text)
                .getJSONObject(0).getString("fenretro_connect_post_comment_id");
    }

    static JSONArray serverComments(String postID) throws Exception {
        // Always reads as user 1, so per-user fields in the reply reflect user 1.
        return api(UrlHolder.CONNECT_COMMENT_COMMENTS, "user_id", "1", "connect_post_id", postID);
    }

    @Test
    public void aRefusedCommentGivesTheSendButtonBack() {
        signIn("1");
        CommentsActivity screen = comments("13");
        // The token is broken only after the screen has loaded, so just the submit request is
        // refused.
        new PrefManager(context()).setString("security_token", "expired");
        ((EditText) screen.findViewById(R.id.edComment)).setText("Lovely light");
        screen.findViewById(R.id.button_submit).performClick();
        // The button is disabled at the moment of the click and must come back enabled once the
        // refusal arrives.
        assertFalse(screen.findViewById(R.id.button_submit).isEnabled());
        waitFor(() -> screen.findViewById(R.id.button_submit).isEnabled());
    }

    @Test
    public void commentLikeShowLikersAndDelete() throws Exception {
        signIn("1");
        CommentsActivity screen = comments("13");
        assertEquals("Ravi Kumar", text(screen.getWindow().getDecorView(), R.id.txtUserName));
        assertEquals("Morning at the lake", text(screen.getWindow().getDecorView(), R.id.txtDetails));
        // Post 13 starts with no comments, so the empty-list image shows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.image_view_empty_list).getVisibility());

        ((EditText) screen.findViewById(R.id.edComment)).setText("Lovely light");
        screen.findViewById(R.id.button_submit).performClick();
        waitFor(() -> count(screen, R.id.rvComments) == 1);
        assertEquals("Lovely light", serverComments("13").getJSONObject(0).getString("fenretro_connect_post_comments"));
        View row = row(screen, R.id.rvComments, 0);
        assertEquals("Lovely light", text(row, R.id.txtComments));
        assertEquals("0 likes", text(row, R.id.txtLikes));

        row.findViewById(R.id.imgLike).performClick();
        waitFor(() -> text(row(screen, R.id.rvComments, 0), R.id.txtLikes).equals("1 likes"));
        // Three views of one like must agree: the server's total_likes, the single comment in the
        // model, and that comment's likes list of size 1.
        waitFor(() -> serverValue("13", "total_likes").equals("1") && screen.commentsArrayList.size() == 1
                && screen.commentsArrayList.get(0).getCommentsLikes().size() == 1);
        settle();

        // Tapping the like count opens UsersActivity titled Likes.
        row(screen, R.id.rvComments, 0).findViewById(R.id.txtLikes).performClick();
        Intent likers = next(screen);
        assertEquals(UsersActivity.class.getName(), likers.getComponent().getClassName());
        assertEquals("Likes", likers.getStringExtra("toolbar"));
        UsersActivity users = open(UsersActivity.class, likers);
        assertEquals("Likes", users.getSupportActionBar().getTitle());
        assertEquals(1, count(users, R.id.rvUsers));
        View liker = row(users, R.id.rvUsers, 0);
        assertEquals("Asha Verma", text(liker, R.id.txtName));
        // The only liker is user 1, the signed-in user, and that row shows a disabled Profile
        // button.
        assertEquals("Profile", text(liker, R.id.btnFollow));
        assertFalse(liker.findViewById(R.id.btnFollow).isEnabled());
        liker.performClick();
        assertEquals("1", next(users).getStringExtra("userID"));

        row(screen, R.id.rvComments, 0).findViewById(R.id.txtReply).performClick();
        Intent reply = next(screen);
        assertEquals(CommentReply.class.getName(), reply.getComponent().getClassName());
        // The reply screen receives the comment's own id, not the post id.
        assertEquals(screen.commentsArrayList.get(0).getId(), reply.getStringExtra("id"));
        row(screen, R.id.rvComments, 0).findViewById(R.id.txtName).performClick();
        assertEquals("1", next(screen).getStringExtra("userID"));

        // A second tap on the like icon unlikes: total_likes returns to 0 and the label to "0
        // likes".
        row(screen, R.id.rvComments, 0).findViewById(R.id.imgLike).performClick();
        waitFor(() -> serverValue("13", "total_likes").equals("0") && screen.commentsArrayList.size() == 1);
        settle();
        assertEquals("0 likes", text(row(screen, R.id.rvComments, 0), R.id.txtLikes));

        row(screen, R.id.rvComments, 0).findViewById(R.id.txtDelete).performClick();
        // Deleting must clear the row on screen and the comment on the server.
        waitFor(() -> count(screen, R.id.rvComments) == 0);
        waitFor(() -> {
            try {
                return serverComments("13").length() == 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    static String serverValue(String postID, String key) {
        try {
            // Reads a field of the first comment on the post; the checked exception is wrapped so
            // waitFor lambdas can use this.
            return serverComments(postID).getJSONObject(0).getString(key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void deleteIsOfferedToTheCommentsAuthorAndThePostsOwnerOnly() throws Exception {
        // Users 2 and 3 each comment on post 41; the rows come back in that order.
        comment("2", "41", "From Ravi");
        comment("3", "41", "From Meera");
        signIn("1");
        CommentsActivity owner = comments("41");
        waitFor(() -> count(owner, R.id.rvComments) == 2);
        // User 1 sees delete on both rows, as the test name expects for the post's owner.
        assertEquals(View.VISIBLE, row(owner, R.id.rvComments, 0).findViewById(R.id.txtDelete).getVisibility());
        assertEquals(View.VISIBLE, row(owner, R.id.rvComments, 1).findViewById(R.id.txtDelete).getVisibility());

        signIn("3");
        CommentsActivity other = comments("41");
        waitFor(() -> count(other, R.id.rvComments) == 2);
        // User 3 sees delete only on row 1, their own comment.
        assertEquals(View.GONE, row(other, R.id.rvComments, 0).findViewById(R.id.txtDelete).getVisibility());
        assertEquals(View.VISIBLE, row(other, R.id.rvComments, 1).findViewById(R.id.txtDelete).getVisibility());
    }

    @Test
    public void aBlogPostLinksToItsBlog() {
        signIn("1");
        // Post 12 is a blog post: its image and viewBlog link show, and the link opens blog 1.
        CommentsActivity screen = comments("12");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.viewBlog).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.images_1).getVisibility());
        screen.findViewById(R.id.viewBlog).performClick();
        Intent blog = next(screen);
        assertEquals(BlogDetailsAvctivity.class.getName(), blog.getComponent().getClassName());
        assertEquals("1", blog.getStringExtra("id"));
    }

    @Test
    public void repliesAreAddedAndOnlyTheirAuthorDeletesThem() throws Exception {
        String commentID = comment("2", "13", "Where is this?");
        // User 3 replies under user 2's comment; user 1 then opens the reply screen.
        api(UrlHolder.CONNECT_ADD_COMMENTS_REPLY, "user_id", "3", "connect_post_comment_id", commentID, "connect_post_comment", "Looks like the north lake");
        signIn("1");
        CommentReply screen = open(CommentReply.class, new Intent().putExtra("id", commentID));
        waitFor(() -> count(screen, R.id.rvComments) == 1 && screen.findViewById(R.id.comment2).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Ravi Kumar", text(screen.getWindow().getDecorView(), R.id.txtUserName));
        assertEquals("Where is this?", text(screen.getWindow().getDecorView(), R.id.txtDetails));
        View theirs = row(screen, R.id.rvComments, 0);
        // Another user's reply hides delete, and reply rows hide like and reply whoever wrote
        // them.
        assertEquals(View.GONE, theirs.findViewById(R.id.txtDelete).getVisibility());
        assertEquals(View.GONE, theirs.findViewById(R.id.imgLike).getVisibility());
        assertEquals(View.GONE, theirs.findViewById(R.id.txtReply).getVisibility());

        ((EditText) screen.findViewById(R.id.edComment)).setText("North lake, at dawn");
        screen.findViewById(R.id.button_submit).performClick();
        // User 1's reply is appended as row 1 and offers delete.
        waitFor(() -> count(screen, R.id.rvComments) == 2);
        View mine = row(screen, R.id.rvComments, 1);
        assertEquals("North lake, at dawn", text(mine, R.id.txtComments));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.txtDelete).getVisibility());
        mine.findViewById(R.id.txtDelete).performClick();
        // After the delete, one reply must remain both on screen and on the server.
        waitFor(() -> count(screen, R.id.rvComments) == 1
                && api(UrlHolder.CONNECT_COMMENT_REPLY, "user_id", "1", "connect_post_comment_id", commentID).length() == 1);

        // The header name opens the comment's author (user 2), while a row's avatar opens that
        // reply's author (user 3).
        screen.findViewById(R.id.txtUserName).performClick();
        assertEquals("2", next(screen).getStringExtra("userID"));
        theirs = row(screen, R.id.rvComments, 0);
        theirs.findViewById(R.id.userIMG).performClick();
        assertEquals("3", next(screen).getStringExtra("userID"));
        assertTrue(screen.findViewById(R.id.viewBlog).getVisibility() == View.GONE);
    }
}
