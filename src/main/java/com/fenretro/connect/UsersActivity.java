/*
 * Reads the users a caller stored in the local USERS table into CommentsLike rows and lists them
 * in a RecyclerView through UsersAdapter. The adapter's click listener passes an action. "follow"
 * flips that row's follow state, redraws the list and posts to CONNECT_FOLLOW or CONNECT_UNFOLLOW;
 * any other action opens ProfileActivity for that user. The table is read only once, in onCreate,
 * so rows added later appear only when the screen is opened again.
 */
package com.fenretro.connect;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenretro.connect.Providor.PrefManager;
import com.fenretro.connect.adapter.UsersAdapter;
import com.fenretro.connect.helper.DB_Helper;
import com.fenretro.connect.helper.Tools;
import com.fenretro.connect.helper.UrlHolder;
import com.fenretro.connect.modal.CommentsLike;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the people its caller put in the USERS table (e.g. a comment's likers), titled by the
 * "toolbar" extra, with follow buttons; a tap opens the profile.
 */
public class UsersActivity extends AppCompatActivity {
    Toolbar toolbar;
    private ActionBar actionBar;
    private PrefManager prf;
    String userID = "";
    RecyclerView rvUsers;
    UsersAdapter adapter;
    /**
     * Filled from the database before the adapter is built; the adapter gets this same list, and
     * the follow toggle changes its items in place.
     */
    ArrayList<CommentsLike> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle(getIntent().getStringExtra("toolbar"));
        actionBar.setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this, R.color.grey_20);
        prf = new PrefManager(getApplicationContext());
        userID = prf.getString(getResources().getString(R.string.pref_userID));

        // The create statement runs before the select, so the query has a table to read.
        SQLiteDatabase db = openOrCreateDatabase("JJJH", MODE_PRIVATE, null);
        db.execSQL(DB_Helper.USERS_TABLE_CREATE);
        Cursor cursor = db.rawQuery(DB_Helper.SELECT_USERS_TABLE, null);
        while (cursor.moveToNext()) {
            // Columns 0 to 3 are passed to the CommentsLike constructor in that order, so
            // SELECT_USERS_TABLE must return them in the order the constructor takes.
            users.add(new CommentsLike(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        db.close();

        rvUsers = findViewById(R.id.rvUsers);
        rvUsers.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UsersAdapter(users, this, userID, 1);
        rvUsers.setAdapter(adapter);
        adapter.setOnItemClickListener(new UsersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, CommentsLike obj, int position, String action) {
                if (action.equals("follow")) {
                    // Flips "1" to "0" or anything else to "1", then picks the url from the new
                    // value; e.g. "1" becomes "0" and CONNECT_UNFOLLOW is posted.
                    obj.setDoIFollow(obj.getDoIFollow().equals("1") ? "0" : "1");
                    // Only the object changed, so every row is redrawn to show the flipped button
                    // label.
                    adapter.notifyDataSetChanged();
                    saveFollow(obj.getDoIFollow().equals("1") ? UrlHolder.CONNECT_FOLLOW : UrlHolder.CONNECT_UNFOLLOW, obj.getUserID());
                } else {
                    Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                    // ProfileActivity reads this "userID" extra as the profile to show.
                    intent.putExtra("userID", obj.getUserID());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Posts that userID follows or unfollows followID. The answer is only logged and the error
     * listener does nothing, so the row keeps its flipped state whether or not the post succeeds.
     */
    private void saveFollow(String url, final String followID) {
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("JSONOBJSTC_FOLLOW", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                params.put("following_user_id", followID);
                return params;
            }
        };
        // Each attempt may wait 50000 ms, and retry rethrows, so the first failure ends the
        // request.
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
        // The up arrow finishes this screen and returns to whatever opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
