package com.fenretro.connect;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.fenretro.connect.adapter.CommentsAdapter;
import com.fenretro.connect.helper.Tools;
import com.fenretro.connect.helper.UrlHolder;
import com.fenretro.connect.modal.CommentsLike;
import com.fenretro.connect.modal.CommentsModal;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment (extra "id") with its replies, shown as CommentsAdapter rows with isLike "-2"; one's
 * own replies can be deleted. Uses the comments screen's layout.
 */
public class CommentReply extends AppCompatActivity {
    Toolbar toolbar;
    private ActionBar actionBar;
    private PrefManager prf;
    String userID = "", commentID = "", commentUserID = "";
    TextView txtDetails, txtUserName, txtTime;
    CircularImageView myImage, commentUserImage;
    EditText edComment;
    Button btnSend;
    RecyclerView rvComments;
    CommentsAdapter adapter;
    ArrayList<CommentsModal> replies = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle("Replies");
        actionBar.setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this, R.color.grey_5);

        prf = new PrefManager(getApplicationContext());
        userID = prf.getString(getResources().getString(R.string.pref_userID));
        commentID = getIntent().getStringExtra("id");
        txtUserName = findViewById(R.id.txtUserName);
        txtDetails = findViewById(R.id.txtDetails);
        txtTime = findViewById(R.id.txtTime);
        myImage = findViewById(R.id.userImage);
        commentUserImage = findViewById(R.id.userImage1);
        edComment = findViewById(R.id.edComment);
        btnSend = findViewById(R.id.button_submit);
        rvComments = findViewById(R.id.rvComments);
        rvComments.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommentsAdapter(replies, this);
        rvComments.setAdapter(adapter);
        Picasso.get().load(prf.getString(getResources().getString(R.string.pref_image))).placeholder(R.color.news3).into(myImage);

        View.OnClickListener openProfile = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(commentUserID);
            }
        };
        txtUserName.setOnClickListener(openProfile);
        commentUserImage.setOnClickListener(openProfile);
        adapter.setOnItemClickListener(new CommentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, CommentsModal obj, int pos, String action, ImageView like) {
                if (action.equals("delete")) {
                    replies.remove(pos);
                    adapter.notifyDataSetChanged();
                    post(UrlHolder.CONNECT_COMMENT_POST_DELETE, "fenretro_connect_post_subcomment_id", obj.getId());
                } else if (action.equals("profile")) {
                    openProfile(obj.getUserID());
                }
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!edComment.getText().toString().trim().equals("")) {
                    post(UrlHolder.CONNECT_ADD_COMMENTS_REPLY, "connect_post_comment", edComment.getText().toString());
                    edComment.setText("");
                }
            }
        });
        loadComment();
        loadReplies();
    }

    void openProfile(String id) {
        Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
        intent.putExtra("userID", id);
        startActivity(intent);
    }

    private void loadComment() {
        StringRequest sr = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_COMMENT_DETAILS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("JSONOBJSTC_COMMENT", response);
                try {
                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                    commentUserID = jsonObject.getString("fenretro_connect_post_user_id");
                    txtUserName.setText(jsonObject.getString("fenretro_connect_post_user_name"));
                    txtDetails.setText(jsonObject.getString("fenretro_connect_post_comments"));
                    txtTime.setText(Tools.getTime(jsonObject.getString("fenretro_connect_post_comment_date")));
                    Picasso.get().load(jsonObject.getString("fenretro_connect_post_user_profile_pic")).placeholder(R.color.news3).into(commentUserImage);
                    findViewById(R.id.comment2).setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    Toast.makeText(CommentReply.this, "Comment not found", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CommentReply.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                params.put("connect_post_comment_id", commentID);
                return params;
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
        Tools.requestQueue(getApplicationContext()).add(sr);
    }

    private void loadReplies() {
        StringRequest sr = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_COMMENT_REPLY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("JSONOBJSTC_REPLY", response);
                replies.clear();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int s = 0; s < jsonArray.length(); s++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(s);
                        replies.add(new CommentsModal(jsonObject.getString("fenretro_connect_post_comment_id"),
                                jsonObject.getString("fenretro_connect_post_user_id"),
                                jsonObject.getString("fenretro_connect_post_user_name"),
                                jsonObject.getString("fenretro_connect_post_user_profile_pic"),
                                jsonObject.getString("fenretro_connect_post_comments"),
                                jsonObject.getString("fenretro_connect_post_comment_date"),
                                "-2", "0", new ArrayList<CommentsLike>(), ""));
                    }
                } catch (JSONException e) {
                    Log.d("JSONOBJSTC_REPLY", e.toString());
                } finally {
                    adapter.notifyDataSetChanged();
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    findViewById(R.id.image_view_empty_list).setVisibility(replies.size() > 0 ? View.GONE : View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CommentReply.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                params.put("connect_post_comment_id", commentID);
                return params;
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
        Tools.requestQueue(getApplicationContext()).add(sr);
    }

    /**
     * Sends one change about this comment's replies (a new reply or a deletion), then reloads
     * them.
     */
    private void post(String url, final String key, final String value) {
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("JSONOBJSTC_REPLY", response);
                loadReplies();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CommentReply.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                params.put("connect_post_comment_id", commentID);
                params.put(key, value);
                return params;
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
