/*
 * Shows one blog and keeps its view count and subscription in step with the server through one
 * post method shared by all requests. When the opening Intent has a "head" extra, the blog is
 * drawn from the extras at once. Either way onCreate posts LOAD_BLOG_DETAILS, whose answer redraws
 * the blog through show and then posts UPDATE_BLOG_SEEN. The subscribe button flips is_subscribed,
 * relabels itself and posts SUBS_CHANNELS. Every request sends the same fields, so
 * channel_partner_id carries a real channel only after show has run.
 */
package com.fenretro.connect.blogs;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenretro.connect.Providor.PrefManager;
import com.fenretro.connect.R;
import com.fenretro.connect.helper.Tools;
import com.fenretro.connect.helper.UrlHolder;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One blog, shown from a list's extras when it hands them and loaded by the "id" extra; opening
 * it counts a view, and its button subscribes to the blog's channel or unsubscribes.
 */
public class BlogDetailsAvctivity extends AppCompatActivity {
    Toolbar toolbar;
    private ActionBar actionBar;
    private PrefManager prf;
    /**
     * channel_partner_id and is_subscribed are set only by show, from the extras or from the
     * details answer; is_subscribed holds the server's "0" or "1".
     */
    String userID = "", blogID = "", channel_partner_id = "", is_subscribed = "0";
    TextView title, subtitle, date, details, txtViews;
    ImageView image;
    Button btnSubscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_details);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle("Blog");
        actionBar.setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this, R.color.grey_20);

        prf = new PrefManager(getApplicationContext());
        userID = prf.getString(getResources().getString(R.string.pref_userID));
        blogID = getIntent().getStringExtra("id");
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);
        date = findViewById(R.id.date);
        details = findViewById(R.id.details);
        txtViews = findViewById(R.id.txtViews);
        image = findViewById(R.id.image);
        btnSubscribe = findViewById(R.id.btnSubscribe);
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips "0" to "1" and anything else to "0"; the label reads Un-Subscribe for any
                // value but "0". The same SUBS_CHANNELS post is sent in both directions, and its
                // params carry no flag for the new state.
                is_subscribed = is_subscribed.equals("0") ? "1" : "0";
                btnSubscribe.setText(is_subscribed.equals("0") ? "Subscribe" : "Un-Subscribe");
                post(UrlHolder.SUBS_CHANNELS);
            }
        });
        // A "head" extra means the caller passed the whole blog, so it is shown before the network
        // answers; the description is read from the "detais" key.
        if (getIntent().hasExtra("head")) {
            show(getIntent().getStringExtra("head"), getIntent().getStringExtra("by"), getIntent().getStringExtra("date"),
                    getIntent().getStringExtra("detais"), getIntent().getStringExtra("image"),
                    getIntent().getStringExtra("channel_partner_id"), getIntent().getStringExtra("is_subscribed"));
            txtViews.setText(getIntent().getStringExtra("total_views") + " views");
        }
        // Always posted, so a blog drawn from extras is redrawn with the server's fields once they
        // arrive.
        post(UrlHolder.LOAD_BLOG_DETAILS);
    }

    /** Shows a blog, from the extras of a list's tap or from LOAD_BLOG_DETAILS's answer. */
    private void show(String head, String by, String postDate, String desc, String imageUrl, String channel, String subscribed) {
        title.setText(head);
        subtitle.setText("by " + by);
        date.setText(postDate);
        details.setText(desc);
        Picasso.get().load(imageUrl).placeholder(R.color.news2).into(image);
        channel_partner_id = channel;
        is_subscribed = subscribed;
        btnSubscribe.setText(is_subscribed.equals("0") ? "Subscribe" : "Un-Subscribe");
    }

    /**
     * Posts the blog and its channel to url; the answers of the details and view endpoints are
     * shown, and the view is counted once the details have come.
     */
    private void post(final String url) {
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("JSONOBJSTC_BLOG", response);
                try {
                    JSONObject jo = new JSONArray(response).getJSONObject(0);
                    // Only the details answer redraws the blog and posts UPDATE_BLOG_SEEN, so the
                    // seen answer does not post again and each opening counts one view.
                    if (url.equals(UrlHolder.LOAD_BLOG_DETAILS)) {
                        show(jo.getString("blog_title"), jo.getString("blog_posted_by"), jo.getString("blog_post_date"),
                                jo.getString("blog_desc"), jo.getString("blog_image"), jo.getString("channel_partner_id"), jo.getString("is_subscribed"));
                        post(UrlHolder.UPDATE_BLOG_SEEN);
                    }
                    // Any answer that has total_views updates the count, so the seen answer can
                    // refresh the total shown from the details.
                    if (jo.has("total_views")) {
                        txtViews.setText(jo.getString("total_views") + " views");
                    }
                } catch (JSONException e) {
                    // An answer that is not a JSON array, an empty array or a missing key ends up
                    // here and is only logged.
                    Log.d("JSONOBJSTC_BLOG", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(BlogDetailsAvctivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parms = new HashMap<String, String>();
                parms.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                parms.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                parms.put("user_id", userID);
                parms.put("blog_id", blogID);
                // Read when Volley builds the body, so it sends the field's value at send time;
                // before show has run it is "".
                parms.put("channel_partner_id", channel_partner_id);
                return parms;
            }
        };
        // Each attempt may wait 50000 ms, and retry rethrows, so the first failure goes straight
        // to the error toast.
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
        Tools.requestQueue(getApplicationContext()).add(sr);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
