/*
 * Checks the launch, sign-in and registration screens and the home screen under Robolectric
 * against the test server. Error messages are read from the snackbar text under the activity's
 * content view, and success is seen as the screen finishing and naming the next activity. The home
 * test waits for the stories and two feed pages, then walks every menu item to the screen it
 * opens.
 */
package com.fenretro.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenretro.connect.Providor.PrefManager;
import com.fenretro.connect.blogs.BlogActivity;
import com.fenretro.connect.chatting.PersonActivity;
import com.fenretro.connect.video.VideoLoadActivity;
import com.google.android.material.snackbar.Snackbar;

import org.junit.Test;
import org.robolectric.Robolectric;


/** Start, sign-in and registration. */
public class StartTest extends AppTest {

    /**
     * Gathers every text under the content view, keeps those that look like one of the app's
     * messages and returns the last one, or "" when none match; with texts "Please Insert Name"
     * and "Mobile Number already Exists" it returns the latter.
     */
    static String snackbar(android.app.Activity activity) {
        return texts(activity.findViewById(android.R.id.content)).stream()
                .filter(t -> t.startsWith("Please") || t.contains("Exists") || t.startsWith("Wrong") || t.startsWith("Registration"))
                .reduce("", (a, b) -> b);
    }

    @Test
    public void launcherWithoutUserOpensSignIn() {
        // With nobody signed in, MainActivity finishes straight away and starts the sign-in
        // screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void signInStoresTheUserAndOpensHome() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.txtPhone)).setText("9000000001");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("wrong");
        login.findViewById(R.id.fab).performClick();
        // A wrong password shows a message and leaves the sign-in screen open.
        waitFor(() -> snackbar(login).equals("Wrong phone or password"));
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.txtPassword)).setText("asha123");
        login.findViewById(R.id.fab).performClick();
        // The correct password finishes the screen and stores the user id, the default picture URL
        // and the security token.
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        PrefManager prf = new PrefManager(context());
        assertEquals("1", prf.getString("pref_userID"));
        assertEquals(server.origin + "/images/default.png", prf.getString("pref_image"));
        assertEquals("YOUR_SECURITY_TOKEN", prf.getString("security_token"));

        // A fresh sign-in screen is used because the first one has finished.
        LoginActivity again = open(LoginActivity.class, new Intent());
        again.findViewById(R.id.txtRegister).performClick();
        assertEquals(RegisterActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void registerChecksFieldsAndDuplicatePhone() {
        RegisterActivity register = open(RegisterActivity.class, new Intent());
        // Submitting an empty form reports the name first.
        register.findViewById(R.id.fab).performClick();
        waitFor(() -> snackbar(register).equals("Please Insert Name"));
        ((EditText) register.findViewById(R.id.txtName)).setText("Nia");
        ((EditText) register.findViewById(R.id.txtPhone)).setText("9000000002");
        ((EditText) register.findViewById(R.id.txtEmail)).setText("nia@example.com");
        register.findViewById(R.id.fab).performClick();
        // Phone 9000000002 already belongs to a seed user, so registration is refused until a new
        // number is typed.
        waitFor(() -> snackbar(register).equals("Mobile Number already Exists"));

        ((EditText) register.findViewById(R.id.txtPhone)).setText("9000000099");
        register.findViewById(R.id.fab).performClick();
        waitFor(register::isFinishing);
        // Registering succeeds by finishing the screen and sending the user to sign in.
        assertEquals(LoginActivity.class.getName(), next(register).getComponent().getClassName());
    }

    @Test
    public void homeShowsStoriesAndPagedFeedAndReachesEveryScreen() throws Exception {
        signIn("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four stories rows: position 0 is the add-story entry with user id -1, position 1 is user
        // 1's own and position 2 holds two stories.
        waitFor(() -> count(main, R.id.rvStories) == 4 && count(main, R.id.rvPosts) >= 10);
        assertEquals("-1", main.storiesModals.get(0).getUser_id());
        assertEquals(View.VISIBLE, row(main, R.id.rvStories, 0).findViewById(R.id.ivAdd).getVisibility());
        assertEquals("1", main.storiesModals.get(1).getUser_id());
        assertEquals(2, main.storiesModals.get(2).getStories().size());
        assertEquals("Photo walk 10", text(row(main, R.id.rvPosts, 0), R.id.txtStatus));
        // The first page gives at least ten posts and the second brings the total to thirteen, the
        // last being "Sunset from the hill".
        waitFor(() -> count(main, R.id.rvPosts) == 13);
        assertEquals("Sunset from the hill", main.homeModals.get(12).getText());

        Class<?>[] screens = {SearchActivity.class, NotificationActivity.class, PersonActivity.class, BlogActivity.class, VideoLoadActivity.class};
        // items[i] must open screens[i], so the two arrays have to keep the same length and order.
        int[] items = {R.id.action_search, R.id.action_notifications, R.id.action_messages, R.id.action_blogs, R.id.action_videos};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
        }
        // After the menu walk the send_po preference reads "1".
        assertEquals("1", new PrefManager(context()).getString("send_po"));
        shadowOf(main).clickMenuItem(R.id.action_add_post);
        // Adding a post asks for content to pick and waits for its result rather than opening an
        // app screen.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }
}
