/*
 * Checks the home feed, adding posts and stories, and the story viewer against a live server. home
 * signs a user in, builds MainActivity and waits until stories and two pages of posts are on
 * screen. Small helpers read story views, like counts and whether post liked state comes from the
 * server or the activity's model lists. Tests act on rows, menu items and dialogs, capture the
 * started intents, and then check the server, the homeModals and storiesModals lists, or the local
 * SQLite cache.
 */
package com.fenretro.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenretro.connect.Providor.PrefManager;
import com.fenretro.connect.blogs.BlogDetailsAvctivity;
import com.fenretro.connect.helper.UrlHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenretro.connect.modal.homeModal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/** Feed actions, adding posts and stories, and the story viewer. */
public class FeedTest extends AppTest {

    MainActivity home(String userID) {
        signIn(userID);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first page holds 10 posts, and the stories list must show more than one row.
        waitFor(() -> count(main, R.id.rvStories) > 1 && count(main, R.id.rvPosts) == 10);
        // After row 0 is fetched, the list must grow from 10 to 13, so every test starting here
        // sees the second page too.
        row(main, R.id.rvPosts, 0);
        waitFor(() -> count(main, R.id.rvPosts) == 13);
        return main;
    }

    static int views(String storyID) {
        // Counts the viewer rows the server returns for a story, requested as user 1.
        return api(UrlHolder.CONNECT_STORY_VIEW, "user_id", "1", "connect_story_id", storyID).length();
    }

    static int likes(MainActivity main, int position) {
        // Likes are kept as a string in the model and parsed here; a non-numeric value would throw
        // NumberFormatException.
        return Integer.parseInt(main.homeModals.get(position).getLikes());
    }

    /** Whether the server holds the post liked by the signed-in user 1. */
    static boolean liked(String postID) {
        try {
            // Reads the per-user like flag from the post details requested as user 1; the checked
            // exception is wrapped so the waitFor lambdas can use this.
            return api(UrlHolder.CONNECT_POST_DETAILS, "user_id", "1", "connect_post_id", postID).getJSONObject(0)
                    .getString("fenretro_connect_post_user_like").equals("1");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void likeUnlikeByIconAndDoubleTap() {
        MainActivity main = home("1");
        View post = row(main, R.id.rvPosts, 0);
        // Row 0 is post 50. Its like count is hidden while it has no likes and shows "1 Likes"
        // once liked.
        assertEquals(View.GONE, post.findViewById(R.id.txtLikes).getVisibility());
        post.findViewById(R.id.like).performClick();
        waitFor(() -> liked("50"));
        post = row(main, R.id.rvPosts, 0);
        assertEquals("1", main.homeModals.get(0).getIsLike());
        assertEquals("1 Likes", text(post, R.id.txtLikes));
        assertEquals(View.VISIBLE, post.findViewById(R.id.txtLikes).getVisibility());

        post.findViewById(R.id.like).performClick();
        waitFor(() -> !liked("50"));
        assertEquals(0, likes(main, 0));

        View image = row(main, R.id.rvPosts, 1).findViewById(R.id.images_1);
        // Two clicks on the image of row 1 (post 49) count as a double tap and like it.
        image.performClick();
        image.performClick();
        waitFor(() -> liked("49"));
        assertEquals(1, likes(main, 1));
        image = row(main, R.id.rvPosts, 1).findViewById(R.id.images_1);
        // A second double tap leaves the post liked with one like, so a double tap only likes and
        // never unlikes.
        image.performClick();
        image.performClick();
        assertEquals("1", main.homeModals.get(1).getIsLike());
        assertEquals(1, likes(main, 1));
    }

    @Test
    public void rowsOpenCommentsProfileAndBlog() {
        MainActivity main = home("1");
        homeModal first = main.homeModals.get(0);
        row(main, R.id.rvPosts, 0).findViewById(R.id.comment).performClick();
        Intent comments = next(main);
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(first.getPostID(), comments.getStringExtra("id"));
        assertEquals("1", comments.getStringExtra("post"));
        // Both the comment icon and the row body open CommentsActivity; the comment extras carry
        // the post id and post "1".
        row(main, R.id.rvPosts, 0).findViewById(R.id.lyt_parent).performClick();
        assertEquals(CommentsActivity.class.getName(), next(main).getComponent().getClassName());

        row(main, R.id.rvPosts, 0).findViewById(R.id.viewProfile).performClick();
        Intent profile = next(main);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(first.getUserID(), profile.getStringExtra("userID"));

        // Row 11 has type blog; its button opens blog 1.
        View blogPost = row(main, R.id.rvPosts, 11);
        assertEquals("blog", main.homeModals.get(11).getType());
        assertEquals(View.VISIBLE, blogPost.findViewById(R.id.viewBlog).getVisibility());
        blogPost.findViewById(R.id.btnViewBLog).performClick();
        Intent blog = next(main);
        assertEquals(BlogDetailsAvctivity.class.getName(), blog.getComponent().getClassName());
        assertEquals("1", blog.getStringExtra("id"));
    }

    @Test
    public void onlyTheAuthorDeletesAPostAndTheNextPageSkipsNone() {
        signIn("2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView posts = main.findViewById(R.id.rvPosts);
        waitFor(() -> count(main, R.id.rvPosts) == 10 && posts.findViewHolderForAdapterPosition(0) != null);
        // User 2's newest post, post 50, sits at row 0.
        assertEquals("Photo walk 10", main.homeModals.get(0).getText());
        new PrefManager(context()).setString("security_token", "expired");
        // With the token broken, the confirmed delete shows the "Please try sometime later" toast
        // and all 10 rows stay.
        posts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ic_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Please try sometime later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, count(main, R.id.rvPosts));
        new PrefManager(context()).setString("security_token", "YOUR_SECURITY_TOKEN");
        posts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ic_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With the token restored, the delete removes the row and the post on the server: 10 − 1
        // gives 9 rows.
        waitFor(() -> count(main, R.id.rvPosts) == 9
                && api(UrlHolder.CONNECT_POST_DETAILS, "user_id", "2", "connect_post_id", "50").length() == 0);
        row(main, R.id.rvPosts, 8);
        // The next page must start right after the 9 remaining posts. Of 12 left in all it brings
        // 3, giving 12 rows; an offset of 10 would give 11 and skip one.
        waitFor(() -> count(main, R.id.rvPosts) == 12);
        assertEquals("Morning at the lake", main.homeModals.get(9).getText());
        // Delete shows only on rows whose post user 2 wrote: hidden on row 0 and shown on row 1.
        assertEquals(View.GONE, row(main, R.id.rvPosts, 0).findViewById(R.id.ic_delete).getVisibility());
        assertEquals(View.VISIBLE, row(main, R.id.rvPosts, 1).findViewById(R.id.ic_delete).getVisibility());
    }

    @Test
    public void addPostAndStoryThroughThePreview() throws Exception {
        MainActivity main = home("1");
        shadowOf(main).clickMenuItem(R.id.action_add_post);
        pick(main);
        // The preview is a DialogFragment tagged show_image; for a post it is titled Add Post and
        // shows the caption field.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("show_image") != null);
        DialogFragment preview = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("show_image");
        View dialog = preview.getView();
        assertEquals("Add Post", text(dialog, R.id.txtAdd));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.commentLayout).getVisibility());
        ((EditText) dialog.findViewById(R.id.edComment)).setText("Fresh from the app");
        dialog.findViewById(R.id.txtPost).performClick();
        waitFor(() -> count(main, R.id.rvPosts) > 0 && main.homeModals.get(0).getText().equals("Fresh from the app"));
        // The stored image is fetched back and must match the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(PICTURE.toPath()), fetch(main.homeModals.get(0).getImage()));

        // The story preview reuses the same tag but is titled Add Status and hides the caption
        // field.
        row(main, R.id.rvStories, 0).findViewById(R.id.ivAdd).performClick();
        pick(main);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("show_image") != null
                && main.getSupportFragmentManager().findFragmentByTag("show_image").getView() != null);
        dialog = main.getSupportFragmentManager().findFragmentByTag("show_image").getView();
        assertEquals("Add Status", text(dialog, R.id.txtAdd));
        assertEquals(View.GONE, dialog.findViewById(R.id.commentLayout).getVisibility());
        dialog.findViewById(R.id.txtPost).performClick();
        // The story list at index 1 must grow to two stories, and the second one's image must
        // match the picture.
        waitFor(() -> main.storiesModals.size() > 1 && main.storiesModals.get(1).getStories().size() == 2);
        assertArrayEquals(Files.readAllBytes(PICTURE.toPath()), fetch(main.storiesModals.get(1).getStories().get(1).getConnect_story_image()));
    }

    @Test
    public void anotherUsersStoryIsMarkedSeenAndTheOwnerSeesViewersAndDeletes() throws Exception {
        // Users 3 and 4 view story 32 first, so it starts with two viewers.
        api(UrlHolder.CONNECT_STORY_SEEN, "user_id", "3", "connect_story_id", "32");
        api(UrlHolder.CONNECT_STORY_SEEN, "user_id", "4", "connect_story_id", "32");
        MainActivity main = home("1");
        assertEquals("2", main.storiesModals.get(2).getUser_id());
        row(main, R.id.rvStories, 2).findViewById(R.id.image_1).performClick();
        Intent intent = next(main);
        assertEquals(StatusViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("stories", intent.getStringExtra("type"));
        assertEquals("2", intent.getStringExtra("id"));
        SQLiteDatabase db = main.openOrCreateDatabase("JJJH", 0, null);
        Cursor stories = db.rawQuery("SELECT * FROM STORIES", null);
        // The local STORIES table already holds four rows once the feed has loaded.
        assertEquals(4, stories.getCount());
        stories.close();

        // Ravi's two stories are rows 1 and 2 of the table: the viewer opens at his first.
        StatusViewActivity other = open(StatusViewActivity.class, intent);
        assertEquals("Ravi Kumar", text(other.getWindow().getDecorView(), R.id.name));
        assertEquals(1, ((ViewPager) other.findViewById(R.id.view_pager)).getCurrentItem());
        // lyt_view stays hidden for a viewer who does not own the story.
        assertEquals(View.GONE, other.findViewById(R.id.lyt_view).getVisibility());
        // Opening the viewer records user 1's view of story 31 only; story 32 keeps its two
        // viewers.
        waitFor(() -> views("31") == 1);
        assertEquals(2, views("32"));

        MainActivity own = home("2");
        // Story row 1 on user 2's own feed is their own story.
        row(own, R.id.rvStories, 1).findViewById(R.id.image_1).performClick();
        Intent ownStory = next(own);
        new PrefManager(context()).setString("security_token", "expired");
        StatusViewActivity refused = open(StatusViewActivity.class, ownStory);
        // Even with the token refused, the viewer must reach its loaded state.
        waitFor(() -> refused.loaded);
        new PrefManager(context()).setString("security_token", "YOUR_SECURITY_TOKEN");
        StatusViewActivity mine = open(StatusViewActivity.class, ownStory);
        assertEquals(0, ((ViewPager) mine.findViewById(R.id.view_pager)).getCurrentItem());
        // The owner's viewer opens at item 0 and shows lyt_view with a seen count of 1.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.lyt_view).getVisibility());
        waitFor(() -> text(mine.getWindow().getDecorView(), R.id.txtSeen).equals("1"));
        mine.findViewById(R.id.lyt_view).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.rvItems);
        assertEquals("Viewed by 1", text(ShadowDialog.getLatestDialog().findViewById(R.id.name).getRootView(), R.id.name));
        RecyclerView viewers = (RecyclerView) sheet;
        // A RecyclerView creates its child views only during layout, so the sheet's list is
        // measured and laid out by hand before row 0 is read.
        viewers.measure(0, 0);
        viewers.layout(0, 0, 1000, 1000);
        View viewer = viewers.getChildAt(0);
        assertEquals("Asha Verma", text(viewer, R.id.txtName));
        viewer.performClick();
        Intent profile = next(mine);
        assertEquals("1", profile.getStringExtra("userID"));

        mine.findViewById(R.id.lyt_view).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_remove).performClick();
        // Removing through the sheet and confirming finishes the viewer and starts MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(mine::isFinishing);
        assertEquals(MainActivity.class.getName(), next(mine).getComponent().getClassName());
        // User 2 is left with one story, and story 32 still has two views, so only the story on
        // screen was removed.
        assertEquals(1, api(UrlHolder.CONNECT_ALL_STORIES, "user_id", "2").getJSONObject(0).getJSONArray("stories").length());
        assertEquals(2, views("32"));
    }
}
