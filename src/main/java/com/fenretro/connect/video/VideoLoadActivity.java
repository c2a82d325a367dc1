/*
 * Fetches a page of feed posts from the server, caches the video posts in a local SQLite table and
 * then may jump straight to the player for the first post received. Each resume calls loadVideos,
 * which resets the in-memory post list, sends a POST carrying the stored paging offset, and saves
 * the offset returned with each post. Whether or not parsing succeeded, startVideoPlay then runs.
 * It opens VideoOldActivity with the cached row of the first post, but only when the "send_po"
 * preference is "1" and that post has a row of type 'video'. The database handle opened in
 * initData is shared by both steps, so onCreate must run before the first resume.
 */
package com.fenretro.connect.video;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenretro.connect.Providor.PrefManager;
import com.fenretro.connect.R;
import com.fenretro.connect.helper.DB_Helper;
import com.fenretro.connect.helper.Tools;
import com.fenretro.connect.helper.UrlHolder;
import com.fenretro.connect.modal.homeModal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoLoadActivity extends AppCompatActivity {
    /**
     * Opened in initData and reopened in startVideoPlay; loadVideos and its response callback
     * write through whichever handle is current.
     */
    SQLiteDatabase db;
    /**
     * Rebuilt empty on each load and filled in server order without duplicate post ids;
     * startVideoPlay only looks at index 0.
     */
    ArrayList<homeModal> connectHomeModals;
    private PrefManager prf;
    String userID = "";
    String send_po = "";
    /**
     * Paging cursor sent as the "offset" parameter; it starts as "0" when nothing is stored yet.
     */
    String offset = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_load);
        initData();
        Tools.setSystemBarColor(this, R.color.black);


    }

    private void initData() {
        prf = new PrefManager(getApplicationContext());
        userID = prf.getString(getResources().getString(R.string.pref_userID));
        send_po = prf.getString("send_po");
        // The database must be open before onResume runs loadVideos, which writes to it straight
        // away.
        db = openOrCreateDatabase("JJJH", MODE_PRIVATE, null);
    }

    @Override
    public void onResume() {


        // Every return to this screen starts a fresh network load, so the post list and cached
        // offset are refreshed each time.
        loadVideos();

        super.onResume();
    }

    private void startVideoPlay() {
        // An empty response, or a parse failure before the first post was added, leaves the list
        // empty, so nothing is launched and the user stays here.
        if (connectHomeModals.size() > 0) {
            // Read again here rather than reusing the value from initData, because the preference
            // may have changed since the activity was created.
            send_po = prf.getString("send_po");
            Log.d("hello_loadVideos", send_po);
            if (send_po.equals("1")) {
                prf.setString("video_page", "main");
                homeModal modal = connectHomeModals.get(0);
                Intent intent = new Intent(getApplicationContext(), VideoOldActivity.class);
                // Closes and reopens the shared handle, then runs the create statement so the
                // query below has a table to read even if none was made earlier.
                db.close();
                db = openOrCreateDatabase("JJJH", MODE_PRIVATE, null);
                db.execSQL(DB_Helper.VIDEOS_TABLE_CREATE);
                Cursor videos_data = db.rawQuery(DB_Helper.SELECT_VIDEOS_TABLE + " where id=? and type='video'",
                        new String[]{modal.getPostID()});

                // Only the first post's id is looked up; if that post was not cached as a video,
                // no row matches and nothing is started.
                if (videos_data.getCount() != 0) {
                    String url = "";
                    String name = "";
                    String like = "";
                    String comments = "";
                    String isLike = "";
                    String date = "";
                    String id = "";
                    String image = "";
                    String video_user = "";
                    int count = 0;
                    // Each row overwrites the locals, so if the id appears in several rows, the
                    // last one read supplies the extras.
                    while (videos_data.moveToNext()) {
                        url = videos_data.getString(7);
                        // The display name joins two cursor columns with two spaces between them.
                        name = videos_data.getString(3) + "  " + videos_data.getString(5);
                        count = videos_data.getInt(0);
                        date = videos_data.getString(8);
                        like = videos_data.getString(10);
                        comments = videos_data.getString(11);
                        isLike = videos_data.getString(12);
                        id = videos_data.getString(1);
                        image = videos_data.getString(4);
                        video_user = videos_data.getString(2);
                    }
                    intent.putExtra("url", url);
                    intent.putExtra("name", name);
                    intent.putExtra("like", like);
                    intent.putExtra("comments", comments);
                    intent.putExtra("isLike", isLike);
                    intent.putExtra("date", date);
                    intent.putExtra("id", id);
                    intent.putExtra("image", image);
                    intent.putExtra("video_user", video_user);
                    intent.putExtra("count", String.valueOf(count));
                    startActivity(intent);
                    // The activity finishes after handing off, so the back button does not return
                    // here.
                    finish();
                }
                // Closed whether or not a row was found.
                videos_data.close();
            }
        }
    }

    private void loadVideos() {
        connectHomeModals = new ArrayList<>();

        prf = new PrefManager(getApplicationContext());
        // A saved offset from an earlier load carries over, so each load continues from where the
        // last response left off.
        offset = prf.getString("video_offset");
        if (offset.equals("")) {
            offset = "0";
            prf.setString("video_offset", offset);
        }

        db.execSQL(DB_Helper.VIDEOS_TABLE_CREATE);
        // Runs the create statement and then the removal statement before the request goes out, so
        // the inserts in the callback work against a table prepared in that order.
        db.execSQL(DB_Helper.REMOVE_VIDEOS_TABLE);
        RequestQueue requestQueue = Tools.requestQueue(getApplicationContext());
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_HOME_VIDEO
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("VIDEO_LOADED", response.toString());
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        String postID = object.getString("fenretro_connect_post_id");
                        String postUsedID = object.getString("fenretro_connect_post_user_id");
                        String postUserName = object.getString("fenretro_connect_post_user_name");
                        String postUserImage = object.getString("fenretro_connect_post_user_profile_pic");
                        String postText = object.getString("fenretro_connect_post_caption");
                        String postImage = object.getString("fenretro_connect_post_image");
                        String postVideo = object.getString("fenretro_connect_post_video");
                        String postDate = object.getString("fenretro_connect_post_date");
                        String postType = object.getString("fenretro_connect_post_type");
                        String postLike = object.getString("fenretro_connect_post_total_like");
                        String postComment = object.getString("fenretro_connect_post_total_comments");
                        String postIslike = object.getString("fenretro_connect_post_user_like");

                        // Every object overwrites the offset, so the last object's value is what
                        // gets stored: objects carrying offsets "10", "11", "12" leave "12" in
                        // video_offset for the next request.
                        offset = object.getString("offset");
                        prf.setString("video_offset", offset);
                        // A post id already in the list is not added again, but the video insert
                        // below still runs for it.
                        if (!allreadyInArray(connectHomeModals, postID)) {
                            connectHomeModals.add(new homeModal(postUsedID, postUserName,
                                    postUserImage, postID, postImage,
                                    postText, postVideo, postType, postIslike,
                                    postLike, postComment, postDate, ""));
                        }

                        if (postType.equalsIgnoreCase("video")) {
                            // count(*) returns a single row, so the loop runs once and sets
                            // tableCount to the row count plus one: with 4 rows cached, the new
                            // row gets main_id 5.
                            Cursor c = db.rawQuery("select count (*) from " + DB_Helper.VIDEOS, null);
                            // next position in the local video table
                            int tableCount = 0;
                            while (c.moveToNext()) {
                                tableCount = c.getInt(0);
                                tableCount += 1;
                                Log.d("video_id", "" + tableCount);
                                Log.d("video_url", postVideo);
                            }
                            c.close();
                            ContentValues values = new ContentValues();
                            values.put("main_id", tableCount);
                            values.put("id", postID);
                            values.put("post_user_id", postUsedID);
                            values.put("name", postUserName);
                            values.put("pic", postUserImage);
                            values.put("text", postText);
                            values.put("image", postImage);
                            values.put("video", postVideo);
                            values.put("date", postDate);
                            values.put("type", postType.trim());
                            values.put("like", postLike);
                            values.put("comments", postComment);
                            values.put("isLike", postIslike);

                            db.insert(DB_Helper.VIDEOS, null, values);
                        }
                    }
                } catch (JSONException e) {
                } finally {

                    // Placed in finally so the launch check runs after every response, whether
                    // parsing succeeded or not.
                    startVideoPlay();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server failure only shows this message; startVideoPlay is not
                // called on this path.
                Toast.makeText(getApplicationContext(), "Please try sometime later", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Volley calls this when it builds the request body, so it sends the offset
                // field's value at that time.
                Map<String, String> params = new HashMap<>();

                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                params.put("offset", offset);

                return params;
            }
        };
        // Volley measures the timeout in milliseconds, so each attempt waits up to 50 seconds.
        // Because retry rethrows the error at once, the first timeout or failure goes straight to
        // the error listener without a second attempt.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.add(stringRequest);
    }

    /**
     * Checks every element with no early exit and returns true if any post id equals the given id;
     * an empty list gives false.
     */
    public static boolean allreadyInArray(ArrayList<homeModal> arrayList, String id) {

        boolean flag = false;

        for (homeModal item : arrayList) {
            if (item.getPostID().equals(id)) {
                flag = true;
            }
        }

        return flag;
    }
}
