/*
 * Shows the stored user's notifications in a vertical list and tells the server they have been
 * seen. onCreate sets up the toolbar, reads the user id from PrefManager, then queues two POST
 * requests. The first fetches a JSON array of notifications and builds the adapter; the second
 * marks them read, and its reply is only logged. Both requests send the same three form fields,
 * taken from the prf and userID fields, so initData has to run before either is queued. Tapping a
 * row opens a screen chosen by the row's landing_page value, and the toolbar menu either closes
 * this screen or opens the blog channels.
 */
package com.fenretro.connect;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenretro.connect.Providor.PrefManager;
import com.fenretro.connect.adapter.AdapterNotification;
import com.fenretro.connect.blogs.BlogDetailsAvctivity;
import com.fenretro.connect.blogs.Channels.BlogChannelActivity;
import com.fenretro.connect.helper.Tools;
import com.fenretro.connect.helper.UrlHolder;
import com.fenretro.connect.modal.NotificationModal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {
    RecyclerView rvNotice;
    ProgressBar progress_bar;
    Toolbar toolbar;
    private ActionBar actionBar;

    private PrefManager prf;
    /**
     * Rebuilt empty on every loadNotifcations call and filled only inside the response listener;
     * the finally block chooses between the list and the empty image from its size.
     */
    ArrayList<NotificationModal> notificationModals;
    AdapterNotification notificationAdapter;
    /**
     * Starts empty and is set by initData from the stored preference; each request's getParams
     * reads it when Volley builds the body.
     */
    String userID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        initToolbar();
        // Must run before loadNotifcations and updateSeen, whose getParams read prf and userID; a
        // null prf there would fail when the request body is built.
        initData();
        progress_bar = findViewById(R.id.progressBar);
        rvNotice = findViewById(R.id.rvNotice);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvNotice.setLayoutManager(mLayoutManager);
        // progress_bar and rvNotice have to be found first, since this call shows the bar at once
        // and later sets the adapter on the list.
        loadNotifcations();

        // Queued right after the fetch without waiting for its reply; its result never touches the
        // list.
        updateSeen();
    }

    private void initData() {
        prf = new PrefManager(getApplicationContext());
        userID = prf.getString(getResources().getString(R.string.pref_userID));
    }

    /**
     * Expects a JSON array of objects, each with string fields title, body, landing_page, id and
     * date, and turns each object into a NotificationModal.
     */
    private void loadNotifcations() {
        notificationModals = new ArrayList<>();
        progress_bar.setVisibility(View.VISIBLE);
        RequestQueue queue = Tools.requestQueue(getApplicationContext());
        StringRequest sr = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_NOTIFICATION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress_bar.setVisibility(View.GONE);
                Log.d("JSONOBJSTC_NOTICE", response.toString());
                // getString throws on a missing key, which ends the loop while keeping the entries
                // parsed before it. For example, if the third of three objects lacks date, the
                // catch runs and the finally block still shows the first two.
                try {
                    JSONArray jsonArr = new JSONArray(response);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject json_obj = jsonArr.getJSONObject(i);
                        String title = json_obj.getString("title");
                        String body = json_obj.getString("body");
                        String landing_page = json_obj.getString("landing_page");
                        String id = json_obj.getString("id");
                        String date = json_obj.getString("date");

                        NotificationModal notificationModal = new NotificationModal(title, body, landing_page, id, date);
                        notificationModals.add(notificationModal);
                    }
                } catch (JSONException e) {
                    progress_bar.setVisibility(View.GONE);
                } finally {
                    // Runs after both a full parse and a JSONException, so the empty image appears
                    // only when no entry was parsed, as for the reply "[]" or a reply that is not
                    // a JSON array.
                    if (notificationModals.size() > 0) {
                        findViewById(R.id.image_view_empty_list).setVisibility(View.GONE);
                        notificationAdapter = new AdapterNotification(getApplicationContext(), notificationModals);
                        rvNotice.setAdapter(notificationAdapter);
                        notificationAdapter.setOnItemClickListener(new AdapterNotification.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, NotificationModal obj, int position) {
                                // Each landing_page value picks a target screen, compared ignoring
                                // case; a value matching none of the five branches makes the tap
                                // do nothing.
                                String landing_page = obj.getLanding_page();
                                Log.d("getLanding_page", landing_page);
                                // This is the notification's own id, not the userID field, which
                                // this local name hides; each target screen receives it under the
                                // key shown in its branch.
                                String userID = obj.getId();
                                // connect_like and connect_comment open CommentsActivity with the
                                // same two extras.
                                if (landing_page.equalsIgnoreCase("connect_like")) {
                                    Intent i = new Intent(getApplicationContext(), CommentsActivity.class);
                                    i.putExtra("id", userID);
                                    i.putExtra("post", "1");
                                    startActivity(i);
                                } else if (landing_page.equalsIgnoreCase("connect_follow")) {
                                    // ProfileActivity is the only target that receives the id
                                    // under the key "userID" rather than "id".
                                    Intent i = new Intent(getApplicationContext(), ProfileActivity.class);
                                    i.putExtra("userID", userID);
                                    startActivity(i);
                                } else if (landing_page.equalsIgnoreCase("connect_comment_like")) {
                                    Intent i = new Intent(getApplicationContext(), CommentReply.class);
                                    i.putExtra("id", userID);
                                    startActivity(i);
                                } else if (landing_page.equalsIgnoreCase("connect_comment")) {
                                    Intent i = new Intent(getApplicationContext(), CommentsActivity.class);
                                    i.putExtra("id", userID);
                                    i.putExtra("post", "1");
                                    startActivity(i);
                                } else if (landing_page.equalsIgnoreCase("blog")) {
                                    Intent i = new Intent(getApplicationContext(), BlogDetailsAvctivity.class);
                                    Log.d("useeridFenreTro", userID);
                                    i.putExtra("id", userID);
                                    startActivity(i);
                                }
                            }
                        });
                    } else {
                        findViewById(R.id.image_view_empty_list).setVisibility(View.VISIBLE);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors only hide the bar; no adapter is set and the empty
                // image is not changed.
                progress_bar.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Sent as POST form fields: the security id and token, each keyed by a string
                // resource and valued from the matching preference, plus user_id.
                Map<String, String> map = new HashMap<>();
                map.put(getResources().getString(R.string.security_id),
                        prf.getString(getResources().getString(R.string.security_id)));
                map.put(getResources().getString(R.string.security_token),
                        prf.getString(getResources().getString(R.string.security_token)));
                map.put("user_id", userID);
                return map;
            }
        };
        // Volley stops as soon as retry throws, so the request gets one attempt with a 50000 ms
        // (50 s) timeout; the returned retry count is only reported, not used to retry.
        sr.setRetryPolicy(new RetryPolicy() {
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
        queue.add(sr);
    }

    /**
     * Tells the server the user's notifications are read, with the same form fields and
     * single-attempt policy as loadNotifcations; the reply is only logged and errors are ignored.
     */
    private void updateSeen() {
        RequestQueue queue = Tools.requestQueue(getApplicationContext());
        StringRequest sr = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_READ_NOTIFICATION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("JSONOBJSTC", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put(getResources().getString(R.string.security_id),
                        prf.getString(getResources().getString(R.string.security_id)));
                map.put(getResources().getString(R.string.security_token),
                        prf.getString(getResources().getString(R.string.security_token)));
                map.put("user_id", userID);
                return map;
            }
        };
        sr.setRetryPolicy(new RetryPolicy() {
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
        queue.add(sr);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the bar only after setSupportActionBar, so the title and
        // up-button calls below depend on that call coming first.
        actionBar = getSupportActionBar();
        actionBar.setTitle("Notifications");
        actionBar.setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this, R.color.grey_20);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        getMenuInflater().inflate(R.menu.menu_channel, menu);

        MenuItem itemCart = menu.findItem(R.id.action_cart);
        // The item title is built from an HTML font tag so that it renders in a set color.
        String title = "<font color='#ff3824'>CHANNELS</font>";
        itemCart.setTitle(Html.fromHtml(title));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home (up) arrow closes this screen; every other item opens the blog channel list. In
        // both cases the super call still runs and its result is returned.
        if (id == android.R.id.home) {
            finish();
        } else {
            startActivity(new Intent(getApplicationContext(), BlogChannelActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
