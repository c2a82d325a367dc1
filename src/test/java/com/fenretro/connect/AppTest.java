package com.fenretro.connect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.fenretro.connect.Providor.PrefManager;
import server.ConnectServer;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: one stand-in server for the whole run (UrlHolder points at it through
 * connect.server), reset to its seed before each test, and helpers to wait for the screens.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    static ConnectServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = ConnectServer.start(0);
            System.setProperty("connect.server", server.origin);
        }
        server.reset();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenretro.connect.com.squareup.picasso");
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs a seed user in as LoginActivity leaves the settings. */
    static void signIn(String userID) {
        PrefManager prf = new PrefManager(context());
        prf.setString("pref_userID", userID);
        prf.setString("pref_image", server.origin + "/images/default.png");
        prf.setString("security_id", "YOUR_SECURITY_ID");
        prf.setString("security_token", "YOUR_SECURITY_TOKEN");
    }

    /**
     * Runs the main looper until the condition holds, for at most thirty seconds, moving the clock on
     * as it goes (Picasso delivers its pictures after a delay).
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Gives the server's requests in flight time to land. */
    static void settle() {
        for (int i = 0; i < 15; i++) {
            waitFor(() -> true);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static final File PICTURE = new File("src/main/res/drawable-nodpi/jw.png");

    /** Answers the screen's image picker with PICTURE. */
    static void pick(Activity activity) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(request.getAction().equals(Intent.ACTION_GET_CONTENT));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PICTURE)));
    }

    /** The bytes the server serves at a URL. */
    static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Asks the server directly, as the signed-in user's app would, e.g. to see what a job left. */
    static JSONArray api(String url, String... keysAndValues) {
        try {
            return post(url, keysAndValues);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONArray post(String url, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder("security_id=YOUR_SECURITY_ID&security_token=YOUR_SECURITY_TOKEN");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static int count(Activity activity, int list) {
        RecyclerView rv = activity.findViewById(list);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The row view at a position of a list, laid out. */
    static View row(Activity activity, int list, int position) {
        RecyclerView rv = activity.findViewById(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Every text shown under a view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
