/*
 * Shows one post with its comments and lets the signed-in user add, like, delete and open
 * comments. onCreate reads the user from preferences, then takes the post id and a post flag from
 * the intent and calls loadDetails. When the details answer arrives, the header is filled in and,
 * from a finally block, loadComments fetches the comment list and attaches the click handler.
 * Adding, liking and failed deletes all end by calling loadComments again. Each call to
 * loadComments replaces commentsArrayList, and replies from earlier calls are dropped by comparing
 * list identity. Every request is a Volley form POST carrying the security id and token stored in
 * preferences.
 */
package com.fenretro.connect;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.fenretro.connect.adapter.CommentsAdapter;
import com.fenretro.connect.blogs.BlogDetailsAvctivity;
import com.fenretro.connect.helper.DB_Helper;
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
 * Activity state is kept in fields that the Volley callbacks read and write on the main thread.
 * post_user_id, connect_blog_id and post_isLike are filled by loadDetails; commentsArrayList and
 * adapter are replaced by loadComments.
 */
public class CommentsActivity extends AppCompatActivity {
    CircularImageView myImage, postUserImage;
    EditText edComment;
    RecyclerView rvComments;
    CommentsAdapter adapter;
    Button btnSend;

    ArrayList<CommentsModal> commentsArrayList;

    TextView txtDetails, txtUserName, txtTime;
    /**
     * postID is the post's id and post is a flag from the intent. When post is "0" the image view
     * stays hidden; when it is "1", image and blog posts show it.
     */
    String postID = "", post = "";

    private PrefManager prf;

    ArrayList<CommentsLike> likeUsers;

    SQLiteDatabase db;

    Toolbar toolbar;
    private ActionBar actionBar;
    /**
     * Owner of the post, read from the details reply and handed to every CommentsModal. It stays
     * "" if comments load before the details have parsed.
     */
    String post_user_id = "";
    ArrayList<CommentsLike> post_likes;
    ImageView images_1;
    String post_isLike = "";
    LinearLayout viewBlog;
    /**
     * Stays "" unless a blog post's details include connect_blog_id; viewBlogPost sends whatever
     * value it holds.
     */
    String connect_blog_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        Tools.setSystemBarColor(this, R.color.grey_5);
        Tools.setSystemBarLight(this);

        txtUserName = findViewById(R.id.txtUserName);
        txtDetails = findViewById(R.id.txtDetails);
        txtTime = findViewById(R.id.txtTime);
        myImage = findViewById(R.id.userImage);
        postUserImage = findViewById(R.id.userImage1);
        edComment = findViewById(R.id.edComment);
        rvComments = findViewById(R.id.rvComments);
        btnSend = findViewById(R.id.button_submit);
        images_1 = findViewById(R.id.images_1);

        viewBlog = findViewById(R.id.viewBlog);

        // The send button starts disabled and is enabled only by the TextWatcher below, so an
        // empty comment can't be sent.
        btnSend.setEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvComments.setLayoutManager(manager);


        initToolbar();

        initData();


        // Both extras are read after initData, so userID and prf are already set when loadDetails
        // builds its parameters.
        postID = getIntent().getStringExtra("id");
        post = getIntent().getStringExtra("post");
        if(post.equals("0")){
            images_1.setVisibility(View.GONE);
        }


        // Comments are not requested here; loadDetails starts loadComments from its finally block
        // once the details reply has been handled.
        loadDetails();




        edComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This also runs when saveComment clears the box after a post, which disables the
                // button again.
                if (edComment.length() > 0) {
                    btnSend.setEnabled(true);
                } else {
                    btnSend.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second check of the text on click. The button is already disabled when the box
                // is empty.
                if (!edComment.getText().toString().equalsIgnoreCase("")) {
                    saveComment();
                }
            }
        });
    }


    private void saveComment() {
        // Disabling the button blocks a double post while the request is in flight. It is
        // re-enabled only on a network error or an unparseable reply; on success, clearing the
        // text keeps it disabled.
        btnSend.setEnabled(false);
        RequestQueue queue = Tools.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_ADD_COMMENTS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.d("JSONOBJSTC_COMMENT", response.toString());
                        // A reply counts as success only if it parses as a JSON array. The array
                        // itself is not used; the list is reloaded from the server so the new
                        // comment appears with its server-assigned data.
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            loadComments();


                            // Runs after loadComments is queued. getParams for this request has
                            // already run, so clearing the box doesn't change what was sent.
                            edComment.setText("");

                            Toast.makeText(CommentsActivity.this, "Posted", Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            btnSend.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        btnSend.setEnabled(true);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The preference keys and the parameter names are the same resource strings. The
                // stored security id and token are sent under those names, as in every request in
                // this activity.
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                params.put("connect_post_id", postID);
                params.put("connect_post_comment", edComment.getText().toString());

                return params;
            }
        };

        // The timeout is 50000 ms. retry() rethrows the error at once, so Volley gives up after
        // the first timeout or failure instead of trying again.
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
        queue.add(postRequest);
    }

    private void loadDetails() {
        RequestQueue queue = Tools.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_POST_DETAILS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.d("JSONOBJSTC_COMMENT", response.toString());

                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            // The comment area is shown as soon as the reply parses as an array,
                            // even if it holds no objects.
                            findViewById(R.id.comment2).setVisibility(View.VISIBLE);

                            // Each object overwrites the same views and fields, so if the array
                            // has several objects the last one wins.
                            for (int s = 0; s < jsonArray.length(); s++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(s);

                                String id = jsonObject.getString("fenretro_connect_post_id");
                                // Saved in a field because loadComments, run from the finally
                                // block below, passes it into each comment.
                                post_user_id = jsonObject.getString("fenretro_connect_post_user_id");
                                String name = jsonObject.getString("fenretro_connect_post_user_name");
                                String image = jsonObject.getString("fenretro_connect_post_user_profile_pic");
                                String details = jsonObject.getString("fenretro_connect_post_caption");
                                String pic = jsonObject.getString("fenretro_connect_post_image");
                                String video = jsonObject.getString("fenretro_connect_post_video");
                                String date = jsonObject.getString("fenretro_connect_post_date");
                                String type = jsonObject.getString("fenretro_connect_post_type");
                                String like_count = jsonObject.getString("fenretro_connect_post_total_like");
                                String comment_count = jsonObject.getString("fenretro_connect_post_total_comments");


                                Picasso.get().load(image).placeholder(R.color.news3).into(postUserImage);
                                // check type
                                if (type.equals("image")) {
                                    // Image and blog posts show the image only when the intent
                                    // flag is "1"; with "0" it stays hidden from onCreate.
                                    if(post.equals("1")){
                                        images_1.setVisibility(View.VISIBLE);
                                    }

                                    Picasso.get().load(pic).placeholder(R.color.cyan_800).into(images_1);
                                }

                                if (type.equals("blog")) {

                                    try {
                                        // connect_blog_id is optional. If it is missing, the
                                        // exception is swallowed and the field keeps its earlier
                                        // value, initially "".
                                        connect_blog_id = jsonObject.getString("connect_blog_id");

                                    } catch (Exception w) {

                                    }

                                    if(post.equals("1")){
                                        images_1.setVisibility(View.VISIBLE);
                                    }
                                    Picasso.get().load(pic).placeholder(R.color.cyan_800).into(images_1);
                                    // The blog link is shown only for blog posts and is never
                                    // hidden again.
                                    viewBlog.setVisibility(View.VISIBLE);
                                }

                                txtDetails.setText(details);
                                txtUserName.setText(name);


                                // A caption that is empty or only whitespace hides the text view.
                                // It is not shown again if a later object has one.
                                if (details.trim().equals("")) {
                                    txtDetails.setVisibility(View.GONE);
                                }

                                txtTime.setText(Tools.getTime(date));

                                post_isLike = jsonObject.getString("fenretro_connect_post_user_like");

                                // Parsed the same way as comment likers, but the follow flag is
                                // read from followed_by_you here and from follow_by_you in
                                // loadComments.
                                JSONArray user_like_info = jsonObject.getJSONArray("user_info");

                                post_likes = new ArrayList<>();
                                for (int s_2 = 0; s_2 < user_like_info.length(); s_2++) {
                                    JSONObject innerObject = user_like_info.getJSONObject(s_2);

                                    CommentsLike c = new CommentsLike(
                                            innerObject.getString("user_id"),
                                            innerObject.getString("user_name"),
                                            innerObject.getString("user_profile_pic"),
                                            innerObject.getString("followed_by_you")

                                    );

                                    post_likes.add(c);

                                }

                            }
                        } catch (JSONException e) {
                            // A parse failure only hides the progress bar. Fields set before the
                            // bad key keep their values.
                            findViewById(R.id.progressBar).setVisibility(View.GONE);
                        }

                        finally {
                            // Comments load whether the details parsed or not, but not when the
                            // request fails, because the error listener below only hides the
                            // progress bar.
                            loadComments();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                params.put("connect_post_id", postID);

                return params;
            }
        };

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
        queue.add(postRequest);

    }

    private void loadComments() {

        // A fresh list on every load. Its identity marks which load is current.
        commentsArrayList = new ArrayList<>();
        // The listener captures this reference. Any later loadComments call replaces the field, so
        // this request's reply is then recognised as stale.
        final ArrayList<CommentsModal> requestComments = commentsArrayList;

        RequestQueue queue = Tools.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_COMMENT_COMMENTS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.d("JSONOBJSTC_COMMENT", response.toString());
                        // The progress bar is hidden before the stale check, so a stale reply
                        // still hides it.
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        // An answer to an earlier load, whose list has been replaced, is dropped.
                        if (requestComments != commentsArrayList) {
                            return;
                        }

                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            for (int s = 0; s < jsonArray.length(); s++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(s);

                                String id = jsonObject.getString("fenretro_connect_post_comment_id");
                                String userID = jsonObject.getString("fenretro_connect_post_user_id");
                                String name = jsonObject.getString("fenretro_connect_post_user_name");
                                String image = jsonObject.getString("fenretro_connect_post_user_profile_pic");
                                String details = jsonObject.getString("fenretro_connect_post_comments");
                                String date = jsonObject.getString("fenretro_connect_post_comment_date");
                                String user_like = jsonObject.getString("user_like");
                                String total_likes = jsonObject.getString("total_likes");

                                JSONArray user_like_info = jsonObject.getJSONArray("user_like_info");

                                // A new liker list for each comment, so comments don't share the
                                // same list object.
                                likeUsers = new ArrayList<>();
                                for (int s_2 = 0; s_2 < user_like_info.length(); s_2++) {
                                    JSONObject innerObject = user_like_info.getJSONObject(s_2);

                                    CommentsLike c = new CommentsLike(
                                            innerObject.getString("user_id"),
                                            innerObject.getString("user_name"),
                                            innerObject.getString("user_profile_pic"),
                                            innerObject.getString("follow_by_you")

                                    );

                                    likeUsers.add(c);

                                }

                                // post_user_id is the post owner's id from loadDetails, or "" if
                                // the details have not been parsed yet.
                                CommentsModal c = new CommentsModal(id, userID, name, image, details, date, user_like, total_likes, likeUsers, post_user_id);
                                commentsArrayList.add(c);
                                // The adapter is rebuilt and set after each parsed comment. With
                                // an empty array it is not touched here, and the finally block
                                // then does not use it either.
                                adapter = new CommentsAdapter(commentsArrayList, CommentsActivity.this);
                                rvComments.setAdapter(adapter);

                            }
                        } catch (JSONException e) {
                            findViewById(R.id.progressBar).setVisibility(View.GONE);
                        }

                        finally {
                            findViewById(R.id.progressBar).setVisibility(View.GONE);

                            // A non-empty list always has an adapter built above, so the click
                            // listener attaches to the current one. An empty list, including a
                            // parse failure on the first object, shows the empty image.
                            if(commentsArrayList.size() > 0)
                            {
                                findViewById(R.id.image_view_empty_list).setVisibility(View.GONE);
                                adapter.setOnItemClickListener(new CommentsAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, CommentsModal obj, int pos, String type, ImageView vieww) {

                                        if(type.equalsIgnoreCase("like")){
                                            // The like flag is toggled locally before the server
                                            // answers, and the count is changed by one. For
                                            // example, "1" with "5" likes becomes "0" with "4".
                                            // Flags other than "1" and "0" do nothing, and the
                                            // count must parse as an int.
                                            if (obj.getIsLike().equalsIgnoreCase("1")) {
                                                obj.setIsLike("0");
                                                // saveLike reloads the whole list on success or
                                                // error, which replaces these local changes with
                                                // server values.
                                                saveLike(0, obj.getId());
                                                obj.setTotalLike(String.valueOf(Integer.parseInt(obj.getTotalLike()) - 1));
                                                adapter.notifyDataSetChanged();

                                            } else if (obj.getIsLike().equalsIgnoreCase("0")) {
                                                obj.setIsLike("1");
                                                saveLike(1, obj.getId());
                                                obj.setTotalLike(String.valueOf(Integer.parseInt(obj.getTotalLike()) + 1));
                                                adapter.notifyDataSetChanged();
                                            }

                                        }else if(type.equalsIgnoreCase("view_like")){
                                            Intent intent = new Intent(getApplicationContext(), UsersActivity.class);
                                            // Likers are passed to UsersActivity through the local
                                            // SQLite database, not through the intent. The
                                            // statements run in the order written: the create
                                            // statement, the remove statement, then one insert per
                                            // liker.
                                            db = openOrCreateDatabase("JJJH",MODE_PRIVATE,null);
                                            db.execSQL(DB_Helper.USERS_TABLE_CREATE);
                                            db.execSQL(DB_Helper.REMOVE_USERS_TABLE);

                                            for(int s = 0; s < obj.getCommentsLikes().size(); s++){
                                                db.execSQL(DB_Helper.INSERT_USERS_TABLE(
                                                        obj.getCommentsLikes().get(s).getUserID(),
                                                        obj.getCommentsLikes().get(s).getUserName(),
                                                        obj.getCommentsLikes().get(s).getPic(),
                                                        obj.getCommentsLikes().get(s).getDoIFollow()
                                                ));
                                            }

                                            // Closed before the next activity starts. Each tap
                                            // opens the database again.
                                            db.close();
                                            // UsersActivity receives only the toolbar title and a
                                            // type tag; the rows come from the database written
                                            // above.
                                            intent.putExtra("toolbar", "Likes");
                                            intent.putExtra("type", "view_likes");
                                            startActivity(intent);


                                        }
                                        else if(type.equalsIgnoreCase("reply"))
                                        {
                                            Intent intent = new Intent(getApplicationContext(), CommentReply.class);
                                            intent.putExtra("id", obj.getId());
                                            startActivity(intent);
                                        }

                                      else if(type.equalsIgnoreCase("delete")){
                                          // The comment is removed from the screen before the
                                          // server confirms. If the delete request fails,
                                          // deleteComment reloads the list, which brings it back.
                                          commentsArrayList.remove(pos);
                                          adapter.notifyDataSetChanged();
                                          deleteComment(obj.getId());
                                        }
                                      else if(type.equalsIgnoreCase("profile"))
                                      {
                                          Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                                          intent.putExtra("userID", obj.getUserID());
                                          startActivity(intent);
                                      }
                                    }
                                });


                            }else{
                                findViewById(R.id.image_view_empty_list).setVisibility(View.VISIBLE);
                            }

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                params.put("connect_post_id", postID);


                return params;
            }
        };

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
        queue.add(postRequest);

    }



    /**
     * Replaced in initData from preferences before any request is built. Each getParams reads the
     * field when Volley calls it.
     */
    String userID = "00001";

    private void deleteComment(String id) {




        RequestQueue queue = Tools.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_COMMENT_DELETE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.d("JSONOBJSTC_COMMENT", response.toString());

                        try {
                            // The reply is parsed only to check its form. A successful delete
                            // triggers no reload, because the row was already removed locally.
                            JSONArray jsonArray = new JSONArray(response);
                        } catch (JSONException e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure reloads the list so the screen matches the server
                        // again.
                        loadComments();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                params.put("fenretro_connect_post_comment_id", id);

                return params;
            }
        };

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
        queue.add(postRequest);
    }

    /**
     * Holds the action of the most recent saveLike call. Requests use their own copy, likeType,
     * not this field.
     */
    String isLike_ = "";

    /**
     * The postID parameter is a comment id and shadows the field of the same name. i == 1 sends
     * "like"; any other value sends "dislike".
     */
    private void saveLike(int i, String postID) {

        if (i == 1) {
            isLike_ = "like";
        } else {
            isLike_ = "dislike";
        }

        Log.d("user_id", userID);
        Log.d("connect_post_comment_id", postID);
        Log.d("connect_post_comment", isLike_);
        // Copied into a final local because getParams runs later. A second saveLike call before
        // this request is sent would change isLike_ but not likeType.
        final String likeType = isLike_;

        RequestQueue queue = Tools.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_COMMENT_LIKE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.d("JSONOBJSTC_COMMENT", response.toString());

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // Both success and network error end in a reload. A reply that is not
                            // a JSON array leaves the optimistic local state in place.
                            loadComments();


                        } catch (JSONException ignored) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadComments();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                // Sent under the comment key with the comment id passed in, not the activity's
                // post id.
                params.put("connect_post_comment_id", postID);
                params.put("connect_post_comment_type", likeType);

                return params;
            }
        };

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
        queue.add(postRequest);

    }

    private void initData() {
        prf = new PrefManager(getApplicationContext());
        // userID is set here, before any request is queued in onCreate, replacing the field's
        // initial value.
        userID = prf.getString(getResources().getString(R.string.pref_userID));
        String image = prf.getString(getResources().getString(R.string.pref_image));
        Picasso.get().load(image).placeholder(R.color.news3).into(myImage);
    }


    void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The title is fixed; only the home arrow is enabled, and onOptionsItemSelected handles it
        // as back.
        actionBar.setTitle("Comments");

        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's home arrow acts like the back button and finishes this activity.
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void viewBlogPost(View view) {
        Intent intent = new Intent(getApplicationContext(), BlogDetailsAvctivity.class);
        // Opens the blog with connect_blog_id as read by loadDetails, or "" if none was read. The
        // new-task flag goes with the application context used to build the intent.
        intent.putExtra("id", connect_blog_id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
