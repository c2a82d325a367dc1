/*
 * Lets the signed-in user search other users by name and follow or unfollow them from the results.
 * Each change to the search box calls loadProfiles, which replaces the result list and posts the
 * text with the stored security id, token and user id. The reply is parsed into CommentsLike rows,
 * with duplicates dropped, and shown through UsersAdapter. A tap on a row either toggles its
 * follow flag and posts it through saveFollow, or opens ProfileActivity for that user. initData
 * must run before any request, since both requests read prf and userID.
 */
package com.fenretro.connect;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import com.fenretro.connect.adapter.UsersAdapter;
import com.fenretro.connect.helper.Tools;
import com.fenretro.connect.helper.UrlHolder;
import com.fenretro.connect.modal.CommentsLike;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    Toolbar toolbar;
    private ActionBar actionBar;
    RecyclerView rvNotice;
    UsersAdapter adapter;
    /**
     * The current result list. loadProfiles swaps in a new instance for each search, and that
     * instance's identity marks which request the shown results belong to.
     */
    ArrayList<CommentsLike> users;
    EditText txtSearch;

    /**
     * Endpoint chosen by the latest saveFollow call, either unfollow or follow.
     */
    String follow = "";
    private PrefManager prf;
    /**
     * Signed-in user's id, read by initData and sent with every search and follow request.
     */
    String userID = "";
    ProgressBar progress_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // initData comes first so prf and userID are set before the text watcher can start a
        // request.
        initData();
        initToolbar();
        rvNotice = findViewById(R.id.rvNotice);
        progress_bar = findViewById(R.id.progressBar);
        txtSearch = findViewById(R.id.txtSearch);
        rvNotice = findViewById(R.id.rvNotice);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvNotice.setLayoutManager(manager);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every edit, including deletions and a cleared box, so each keystroke
                // posts its own search; typing "ab" sends one request for "a" and another for
                // "ab".
                loadProfiles();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void loadProfiles() {
        // requestUsers captures this new instance for the response to compare against. For "a"
        // then "ab", the reply to "a" finds users already pointing at the "ab" list.
        users = new ArrayList<>();
        final ArrayList<CommentsLike> requestUsers = users;
        progress_bar.setVisibility(View.VISIBLE);
        findViewById(R.id.image_view_empty_list).setVisibility(View.GONE);
        RequestQueue queue = Tools.requestQueue(getApplicationContext());
        StringRequest strArrReq = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_SEARCH,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("JSONOBJSTC_COMMENT", response.toString());
                        // An answer to an earlier search, whose list has been replaced, is dropped.
                        if (requestUsers != users) {
                            return;
                        }
                        try {
                            progress_bar.setVisibility(View.GONE);
                            JSONArray jArr = new JSONArray(response);
                            // Extract data from json and store into ArrayList as class objects
                            for (int i = 0; i < jArr.length(); i++) {
                                JSONObject json_data = jArr.getJSONObject(i);
                                // Rows are keyed by user_id and only the first occurrence is kept:
                                // a reply listing user_id 7 twice yields one entry.
                                if (!allreadyInArray(users,json_data.getString("user_id"))) {
                                    CommentsLike user = new CommentsLike(json_data.getString("user_id"),
                                            json_data.getString("user_name"),
                                            json_data.getString("user_profile_pic"),
                                            json_data.getString("followed_by_you"));
                                    users.add(user);
                                }
                                // The adapter is rebuilt right after each add, so whenever users
                                // is non-empty an adapter over this same list has been set, which
                                // the finally block relies on.
                                adapter = new UsersAdapter(users, SearchActivity.this, userID,1);
                                rvNotice.setAdapter(adapter);
                                rvNotice.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                        } finally {
                            // Reached after a full parse, a parse error or an empty array. Zero
                            // rows shows the empty image; otherwise the list is shown and the
                            // click listener attached, so rows parsed before a parse error are
                            // still shown.
                            if(users.size() == 0){
                                findViewById(R.id.image_view_empty_list).setVisibility(View.VISIBLE);
                                findViewById(R.id.rvNotice).setVisibility(View.GONE);
                            }else{
                                findViewById(R.id.image_view_empty_list).setVisibility(View.GONE);
                                findViewById(R.id.rvNotice).setVisibility(View.VISIBLE);
                                adapter.setOnItemClickListener(new UsersAdapter.OnItemClickListener() {
                                    @Override public void onItemClick(View view, CommentsLike obj, int position,
                                                                      String what) {

                                        // what is supplied by UsersAdapter; any value other than
                                        // "follow", ignoring case, opens the profile of the tapped
                                        // user.
                                        if(what.equalsIgnoreCase("follow")){
                                            // A followed_by_you of "1" means followed. The flag is
                                            // flipped and redrawn before the request is sent; a
                                            // failed request reloads the results from the server.
                                            if(obj.getDoIFollow().equalsIgnoreCase("1")) {
                                                obj.setDoIFollow("0");
                                                adapter.notifyDataSetChanged();
                                                saveFollow(0,obj.getUserID() );
                                            }else{
                                                obj.setDoIFollow("1");
                                                adapter.notifyDataSetChanged();
                                                saveFollow(1,obj.getUserID());
                                            }
                                        }else{
                                            Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                                            intent.putExtra("userID", obj.getUserID());
                                            startActivity(intent);
                                        }

                                    }
                                });

                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed search only shows the error text; the list and the progress bar
                        // are left as they were.
                        Toast.makeText(SearchActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                // Besides the stored security id and token, the body carries the user id and the
                // box's current text, which may be empty.
                params.put("user_id",userID);
                params.put("search",txtSearch.getText().toString());
                return params;
            }
        };
        // The timeout is 50000 ms, and retry rethrows the error, so the first failure or timeout
        // goes straight to the error listener with no second attempt.
        strArrReq.setRetryPolicy(new RetryPolicy() {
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
        queue.add(strArrReq);
    }

    private void saveFollow(final int follow1, final String userId) {

        // 0 means unfollow; any other value selects the follow endpoint.
        if(follow1 == 0){
            follow = UrlHolder.CONNECT_UNFOLLOW;
        }else{
            follow = UrlHolder.CONNECT_FOLLOW;
        }
        RequestQueue queue = Tools.requestQueue(getApplicationContext());
        StringRequest strArrReq = new StringRequest(Request.Method.POST, follow,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("JSONOBJSTC_COMMENT", response.toString());
                        try {
                            // The parsed array is discarded, and parse errors are swallowed. A
                            // network error reloads the results, undoing the toggled flag.
                            new JSONArray(response);
                        } catch (JSONException e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadProfiles();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                // user_id is the signed-in user, and following_user_id is the user being followed
                // or unfollowed.
                params.put("user_id",userID);
                params.put("following_user_id",userId);
                return params;
            }
        };

        // Same policy as the search: one attempt with a 50000 ms timeout.
        strArrReq.setRetryPolicy(new RetryPolicy() {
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
        queue.add(strArrReq);
    }

    private void initData(){
        prf = new PrefManager(getApplicationContext());
        userID = prf.getString(getResources().getString(R.string.pref_userID));
    }

    /**
     * Linear scan by exact, case-sensitive user id match; an empty list gives false. It is called
     * once per parsed row, so a reply of n rows costs up to about n×n/2 comparisons.
     */
    public static boolean allreadyInArray(ArrayList<CommentsLike> list,String userID){
        boolean alreadyExists = false;

        for(CommentsLike commentsLikes: list)
        {
            if (commentsLikes.getUserID().equals(userID))
            {
                return true;
            }
        }

        return alreadyExists;
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The title is cleared so the bar shows only the up arrow, which onOptionsItemSelected
        // handles.
        actionBar.setTitle(null);
        actionBar.setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this, R.color.grey_20);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; the item is still passed on to the superclass.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
