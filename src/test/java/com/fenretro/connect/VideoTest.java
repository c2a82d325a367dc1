/*
 * Follows the video path from the home menu: VideoLoadActivity fetches a page and finishes,
 * handing its first video to VideoOldActivity, whose next button steps through that page. After
 * the page's last video the player finishes and starts VideoLoadActivity again for the next page.
 * The helpers check each intent's target before opening it, so a wrong screen fails there.
 */
package com.fenretro.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fenretro.connect.Providor.PrefManager;
import com.fenretro.connect.helper.Tools;
import com.fenretro.connect.video.VideoLoadActivity;
import com.fenretro.connect.video.VideoOldActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Videos: from the home menu through VideoLoadActivity to the player, page by page. */
public class VideoTest extends AppTest {

    static VideoOldActivity player(Intent intent) {
        assertEquals(VideoOldActivity.class.getName(), intent.getComponent().getClassName());
        return open(VideoOldActivity.class, intent);
    }

    static VideoOldActivity load(Intent intent) {
        assertEquals(VideoLoadActivity.class.getName(), intent.getComponent().getClassName());
        VideoLoadActivity loader = open(VideoLoadActivity.class, intent);
        // The loader's only visible result is finishing and starting the player, so the test waits
        // for that.
        waitFor(loader::isFinishing);
        return player(next(loader));
    }

    static String name(VideoOldActivity player) {
        // The player shows the user name and the video title joined by two spaces.
        return text(player.getWindow().getDecorView(), R.id.txtName);
    }

    @Test
    public void aRefusedPageIsTold() {
        signIn("1");
        // An expired token makes the page request fail, which the screen reports with a toast;
        // send_po is set to "1" as the home screen leaves it.
        new PrefManager(context()).setString("security_token", "expired");
        new PrefManager(context()).setString("send_po", "1");
        open(VideoLoadActivity.class, new Intent());
        waitFor(() -> "Please try sometime later".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void videosPlayInOrderAndLoadTheNextPage() {
        signIn("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_videos);
        VideoOldActivity player = load(next(main));
        assertEquals("Meera Nair  Temple bells", name(player));
        assertEquals("0 Likes", text(player.getWindow().getDecorView(), R.id.txtLikes));
        assertEquals(server.origin + "/images/sample.mp4", player.getIntent().getStringExtra("url"));
        assertEquals("1", player.getIntent().getStringExtra("count"));
        assertNotEquals("", text(player.getWindow().getDecorView(), R.id.date));
        assertEquals(Tools.getTime(player.getIntent().getStringExtra("date")), text(player.getWindow().getDecorView(), R.id.date));

        player.findViewById(R.id.like).performClick();
        // The like count rises on screen at once, before the server has recorded the like awaited
        // below.
        assertEquals("1 Likes", text(player.getWindow().getDecorView(), R.id.txtLikes));
        waitFor(() -> FeedTest.liked("25"));
        player.findViewById(R.id.comment).performClick();
        Intent comments = next(player);
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("25", comments.getStringExtra("id"));
        // Comments for a video are opened with post "0", and that screen hides the image block and
        // shows comment2.
        assertEquals("0", comments.getStringExtra("post"));
        CommentsActivity screen = open(CommentsActivity.class, comments);
        waitFor(() -> screen.findViewById(R.id.comment2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.images_1).getVisibility());
        player.findViewById(R.id.userImage).performClick();
        // Tapping the user's picture opens the profile of user 3, Meera Nair.
        assertEquals("3", next(player).getStringExtra("userID"));

        player.findViewById(R.id.btnNext).performClick();
        assertEquals("Ravi Kumar  Kite festival", name(player));
        player.findViewById(R.id.btnNext).performClick();
        assertEquals("John Dsouza  Guitar cover", name(player));
        player.findViewById(R.id.btnNext).performClick();
        // Pressing next on the third and last video of the page finishes the player.
        assertTrue(player.isFinishing());

        // The finished player's next intent loads the second page, which starts again from Meera
        // Nair.
        VideoOldActivity nextPage = load(next(player));
        assertEquals("Meera Nair  Monsoon drive", name(nextPage));
        nextPage.findViewById(R.id.btnNext).performClick();
        assertEquals("Ravi Kumar  Street food tour", name(nextPage));
    }
}
