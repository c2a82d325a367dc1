/*
 * Drives the blog screens against the server seed: the category list and its paging, and a blog
 * opened from the list or from a bare id. It also covers the channel list with its search filter.
 * Subscription state is checked by asking the server through subscribed() rather than reading the
 * screen, which shows that each tap reached the server.
 */
package com.fenretro.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretro.connect.Providor.PrefManager;
import com.fenretro.connect.blogs.BlogActivity;
import com.fenretro.connect.blogs.BlogDetailsAvctivity;
import com.fenretro.connect.blogs.Channels.BlogChannelActivity;
import com.fenretro.connect.helper.UrlHolder;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Blogs, blog details and channels. */
public class BlogTest extends AppTest {

    /**
     * Reads is_subscribed from the channel's first blog as user 1, so the channel needs at least
     * one blog in the seed. Any failure becomes a RuntimeException that fails the test.
     */
    static String subscribed(String channelID) {
        try {
            return api(UrlHolder.LOAD_BLOG_BY_CHANNEL, "user_id", "1", "channel_partner_id", channelID, "offset", "0")
                    .getJSONObject(0).getString("is_subscribed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void categoriesPageAndOpenABlog() {
        signIn("1");
        BlogActivity blogs = open(BlogActivity.class, new Intent());
        TabLayout tabs = blogs.findViewById(R.id.label_tab);
        // Waits for three tabs and a first page of ten rows; the title shows the first tab's
        // category.
        waitFor(() -> tabs.getTabCount() == 3 && count(blogs, R.id.recyclerView) == 10);
        assertEquals("Travel", blogs.getSupportActionBar().getTitle());
        RecyclerView list = blogs.findViewById(R.id.recyclerView);
        // Scrolling to the tenth row brings the end into view and asks for the next page, which
        // adds two rows.
        list.scrollToPosition(9);
        waitFor(() -> count(blogs, R.id.recyclerView) == 12);
        // The next page keeps the list where it was scrolled to.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        assertEquals("Travel story 12", text(row(blogs, R.id.recyclerView, 11), R.id.title));
        settle(); // the next page that laying out the end of the list asked for lands before the tab changes

        // Selecting the second tab replaces the list with that category's five rows and changes
        // the title.
        tabs.getTabAt(1).select();
        waitFor(() -> count(blogs, R.id.recyclerView) == 5 && "Food".equals(blogs.getSupportActionBar().getTitle()));
        View recipe = row(blogs, R.id.recyclerView, 0);
        assertEquals("Recipe 1", text(recipe, R.id.title));
        assertEquals("by Kitchen Notes", text(recipe, R.id.subtitle));
        recipe.performClick();
        // The row passes the blog's id, title and channel id, the extras the details screen starts
        // from.
        Intent details = next(blogs);
        assertEquals(BlogDetailsAvctivity.class.getName(), details.getComponent().getClassName());
        assertEquals("13", details.getStringExtra("id"));
        assertEquals("Recipe 1", details.getStringExtra("head"));
        assertEquals("2", details.getStringExtra("channel_partner_id"));
        // Shown from the list's extras before LOAD_BLOG_DETAILS answers; a tap subscribes at once.
        BlogDetailsAvctivity shown = Robolectric.buildActivity(BlogDetailsAvctivity.class, details).create().get();
        assertEquals("Recipe 1", text(shown.getWindow().getDecorView(), R.id.title));
        // Waiting on the server proves the subscribe tap was sent for channel 2.
        shown.findViewById(R.id.btnSubscribe).performClick();
        waitFor(() -> subscribed("2").equals("1"));
    }

    @Test
    public void aChannelsBlogs() {
        signIn("1");
        // The idid and name extras pick one channel: its name becomes the title and the category
        // tabs are hidden.
        BlogActivity blogs = open(BlogActivity.class, new Intent().putExtra("idid", "1").putExtra("name", "Wander Daily"));
        waitFor(() -> count(blogs, R.id.recyclerView) == 10);
        assertEquals("Wander Daily", blogs.getSupportActionBar().getTitle());
        assertEquals(View.GONE, blogs.findViewById(R.id.label_tab).getVisibility());
        assertEquals("Travel story 1", text(row(blogs, R.id.recyclerView, 0), R.id.title));
        // Laying out up to row nine reaches the end of the list, which asks for the page that
        // brings the count to 12.
        row(blogs, R.id.recyclerView, 9);
        waitFor(() -> count(blogs, R.id.recyclerView) == 12);
        assertEquals("Travel story 12", text(row(blogs, R.id.recyclerView, 11), R.id.title));
    }

    @Test
    public void detailsFromANotificationCountTheViewAndSubscribeThenUnsubscribe() {
        signIn("1");
        // Only an id is passed, so every text must come from the server's details answer. The view
        // counter reaching 1 shows the open was counted.
        BlogDetailsAvctivity details = open(BlogDetailsAvctivity.class, new Intent().putExtra("id", "13"));
        View screen = details.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.txtViews).equals("1 views"));
        assertEquals("Recipe 1", text(screen, R.id.title));
        assertEquals("by Kitchen Notes", text(screen, R.id.subtitle));
        assertEquals("About Recipe 1.", text(screen, R.id.details));
        assertEquals("Subscribe", text(screen, R.id.btnSubscribe));
        details.findViewById(R.id.btnSubscribe).performClick();
        // Checked without waiting, so the label flips before the server answers.
        assertEquals("Un-Subscribe", text(screen, R.id.btnSubscribe));
        waitFor(() -> subscribed("2").equals("1"));
        details.findViewById(R.id.btnSubscribe).performClick();
        waitFor(() -> subscribed("2").equals("0"));
        assertEquals("Subscribe", text(screen, R.id.btnSubscribe));
    }

    @Test
    public void channelsFilterSubscribeAndOpen() {
        signIn("1");
        // An expired token makes the server refuse the channel list; the test only waits for the
        // progress bar to hide.
        new PrefManager(context()).setString("security_token", "expired");
        BlogChannelActivity refused = open(BlogChannelActivity.class, new Intent());
        waitFor(() -> refused.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Signing in again restores the valid token for the second screen.
        signIn("1");
        BlogChannelActivity channels = open(BlogChannelActivity.class, new Intent());
        waitFor(() -> count(channels, R.id.recyclerView) == 3);
        ((EditText) channels.findViewById(R.id.txtSearch)).setText("nothing like this");
        // The filter applies with no wait; text matching no channel leaves zero rows.
        assertEquals(0, count(channels, R.id.recyclerView));
        ((EditText) channels.findViewById(R.id.txtSearch)).setText("KIT");
        // Upper-case "KIT" still matches "Kitchen Notes", so matching ignores case.
        assertEquals(1, count(channels, R.id.recyclerView));
        View kitchen = row(channels, R.id.recyclerView, 0);
        assertEquals("Kitchen Notes", text(kitchen, R.id.txtName));
        assertEquals("Subscribe", text(kitchen, R.id.btnFollow));
        kitchen.findViewById(R.id.btnFollow).performClick();
        waitFor(() -> subscribed("2").equals("1"));
        ((EditText) channels.findViewById(R.id.txtSearch)).setText("");
        assertEquals(3, count(channels, R.id.recyclerView));
        assertEquals("Un-Subscribe", text(row(channels, R.id.recyclerView, 1), R.id.btnFollow));
        // Tapping the row, not its button, opens BlogActivity with the same idid and name extras
        // that aChannelsBlogs uses.
        row(channels, R.id.recyclerView, 1).performClick();
        Intent opened = next(channels);
        assertEquals(BlogActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("idid"));
        assertEquals("Kitchen Notes", opened.getStringExtra("name"));
    }
}
