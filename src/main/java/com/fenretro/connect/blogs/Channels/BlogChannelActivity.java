/*
 * Shows the user's channels, filters them by name and subscribes or unsubscribes from one.
 * onCreate reads the user id from preferences, then loadChannels posts it with the stored security
 * id and token, parses the JSON array into channelModals and passes it to loadChannelsAdapter.
 * Typing in the search box rebuilds the adapter from a filtered copy of that list. A follow tap
 * flips the channel's flag and button label at once and then posts to the subscribe endpoint,
 * reloading the list if that fails. A row tap opens BlogActivity for that channel.
 */
package com.fenretro.connect.blogs.Channels;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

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
import com.fenretro.connect.R;
import com.fenretro.connect.blogs.BlogActivity;
import com.fenretro.connect.helper.Tools;
import com.fenretro.connect.helper.UrlHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogChannelActivity extends AppCompatActivity {


    Toolbar toolbar;
    private ActionBar actionBar;
    EditText txtSearch;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * Full list from the last load; the search filter always reads from it, and loadChannels swaps
     * in a new empty list before each request.
     */
    ArrayList<ChannelModal> channelModals;

    AdapterListChannels channelsAdapter;
    PrefManager prf;
    String userID = "";
    /**
     * Holds the same ChannelModal objects as channelModals, so a toggle made while filtered also
     * shows in the full list.
     */
    ArrayList<ChannelModal>channelModals1 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_channel);

        initToolbar();

        txtSearch = findViewById(R.id.txtSearch);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManagerLatest = new LinearLayoutManager(this);
        prf = new PrefManager(this);

        recyclerView.setLayoutManager(mLayoutManagerLatest);
        // Read before loadChannels so getParams can send it as user_id.
        userID = prf.getString(getResources().getString(R.string.pref_userID));

        loadChannels();

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty box shows the full list again instead of matching against an empty
                // string.
                if (txtSearch.length() == 0) {
                    loadChannelsAdapter(channelModals);

                } else {

                    // case-insensitive filter on the channel name
                    channelModals1 = new ArrayList<>();

                    // A substring test, so "tech" matches both "Tech News" and "FinTech"; while a
                    // load is running channelModals is empty and nothing matches.
                    for (ChannelModal md : channelModals) {

                        if (md.getChannel_partner_name().toLowerCase().contains(txtSearch.getText().toString().toLowerCase())) {
                            channelModals1.add(md);
                        }
                    }

                    loadChannelsAdapter(channelModals1);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void loadChannels() {
        // Starting from a new list means a reload, such as after a failed subscribe, replaces the
        // old entries rather than appending to them.
        channelModals = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Tools.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, UrlHolder.LOAD_CHANNELS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("JSONOBJSTC", response.toString());
                        try {

                            txtSearch.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                            // The body must be a top-level JSON array of channel objects; anything
                            // else throws JSONException and lands in the catch.
                            JSONArray ar = new JSONArray(response);


                            for (int i = 0; i < ar.length(); i++) {

                                JSONObject userObj = ar.getJSONObject(i);
                                // getString throws if any of the four keys is missing, which stops
                                // parsing at that entry; entries added before it are kept and
                                // still shown by the finally block.
                                final String channel_partner_id = userObj.getString("channel_partner_id");
                                final String channel_partner_name = userObj.getString("channel_partner_name");
                                final String channel_partner_photo = userObj.getString("channel_partner_photo");
                                final String is_subscribed = userObj.getString("is_subscribed");

                                ChannelModal channelModal = new ChannelModal(channel_partner_id, channel_partner_name, channel_partner_photo, is_subscribed);

                                channelModals.add(channelModal);


                            }


                        } catch (JSONException e) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        } finally {

                            // Runs after both a full parse and a parse failure, so channels read
                            // before an error still get an adapter. A Volley error skips this
                            // block entirely.
                            if (channelModals.size() > 0) {
                                findViewById(R.id.image_view_empty_list).setVisibility(View.GONE);
                            }

                            loadChannelsAdapter(channelModals);
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                // The two security keys come from string resources, and each value is the
                // preference stored under that same key.
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);

                return params;
            }
        };
        // Timeout is 50000 ms, and retry rethrows the error, so the first failure is final
        // whatever getCurrentRetryCount returns.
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
        requestQueue.add(postRequest);
    }


     /**
      * Builds a new adapter on every call, so each search rebuilds the rows. An empty list clears
      * them.
      */
     void loadChannelsAdapter(ArrayList<ChannelModal> channelModals) {

         if (channelModals.size() > 0) {
            channelsAdapter = new AdapterListChannels(getApplicationContext(), channelModals, R.layout.item_users);
            recyclerView.setAdapter(channelsAdapter);

             channelsAdapter.setOnItemClickListener(new AdapterListChannels.OnItemClickListener() {
                @Override
                public void onItemClick(View view, ChannelModal obj, int position, Button btnFollow, String action) {
                    // Flag and label change before the request is sent, so the button responds at
                    // once; a channel with "0" becomes "1" and shows "Un-Subscribe".
                    if (action.equals("follow")) {

                        if (obj.getIs_subscribed().equals("0")) {
                            obj.setIs_subscribed("1");
                            btnFollow.setText("Un-Subscribe");
                        }else{
                            obj.setIs_subscribed("0");
                            btnFollow.setText("Subscribe");
                        }

                        // Only the channel id is sent, not the new state, so the request itself
                        // carries no direction.
                        subsCribeUnsubCrive(obj.getChannel_partner_id());
                    }else{
                        // BlogActivity receives the channel id under the extra key "idid" and its
                        // name under "name".
                        Intent i = new Intent(getApplicationContext(), BlogActivity.class);
                        i.putExtra("idid", obj.getChannel_partner_id());
                        i.putExtra("name",obj.getChannel_partner_name());
                        startActivity(i);
                    }
                }
            });


         } else {
             // Clearing the adapter leaves the list blank, for example when a search matches
             // nothing.
             recyclerView.setAdapter(null);
         }
    }


    private void subsCribeUnsubCrive(final String channel_partner_id) {
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Tools.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, UrlHolder.SUBS_CHANNELS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("JSONOBJSTC", response.toString());
                        // The response is only logged. The local flag and label stay as toggled;
                        // a failed request reloads the channels from the server instead.
                        progressBar.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        // Reloading resets each flag and label to the server's values and shows
                        // the full list, even if the search box still has text.
                        loadChannels();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                params.put("channel_partner_id", channel_partner_id);
                return params;
            }
        };
        // Same policy as loadChannels: a 50000 ms timeout and no retries.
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
        requestQueue.add(postRequest);
    }

    /**
     * Makes the toolbar the action bar, titled "Channels" with an up arrow that
     * onOptionsItemSelected handles.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle("Channels");
        actionBar.setDisplayHomeAsUpEnabled(true);

        Tools.setSystemBarColor(this, R.color.grey_20);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
