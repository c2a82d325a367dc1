/*
 * Keeps the shown video's values in fields, first from the intent extras and later from VIDEOS
 * rows, and redraws the screen from those fields through show() and showLike(). The next button
 * and the end of playback both call next(). That either shows the following row or hands over to
 * VideoLoadActivity and finishes. A like tap changes the fields and the screen first, then posts
 * the new state with saveLike(), whose answer is only logged.
 */
package com.fenretro.connect.video;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenretro.connect.CommentsActivity;
import com.fenretro.connect.ProfileActivity;
import com.fenretro.connect.Providor.PrefManager;
import com.fenretro.connect.R;
import com.fenretro.connect.helper.DB_Helper;
import com.fenretro.connect.helper.Tools;
import com.fenretro.connect.helper.UrlHolder;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays one row of the VIDEOS table (the extras VideoLoadActivity sends) with its date, likes and
 * comments. Next, or the video's end, moves to the row whose main_id follows; after the last row
 * VideoLoadActivity loads the next page.
 */
public class VideoOldActivity extends AppCompatActivity {
    private PrefManager prf;
    String userID = "";
    /**
     * Values of the video on screen; next() overwrites them from each new row before calling
     * show(), which reads only these fields.
     */
    String url = "", name = "", date = "", like = "", comments = "", isLike = "", id = "", image = "", video_user = "";
    /**
     * The main_id of the row on screen; next() looks up count + 1.
     */
    int count = 0;
    VideoView videoView;
    TextView txtName, txtDate, txtLikes, txtComments;
    ImageView imgLike;
    CircularImageView userImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_old);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Videos");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this, R.color.black);
        prf = new PrefManager(getApplicationContext());
        userID = prf.getString(getResources().getString(R.string.pref_userID));
        videoView = findViewById(R.id.videoView);
        txtName = findViewById(R.id.txtName);
        txtDate = findViewById(R.id.date);
        txtLikes = findViewById(R.id.txtLikes);
        txtComments = findViewById(R.id.txtComments);
        imgLike = findViewById(R.id.like);
        userImage = findViewById(R.id.userImage);

        // getExtras() is null when the activity starts without extras. A missing "count" makes
        // parseInt throw NumberFormatException, so the launcher must pass every key.
        Bundle extras = getIntent().getExtras();
        url = extras.getString("url");
        name = extras.getString("name");
        date = extras.getString("date");
        like = extras.getString("like");
        comments = extras.getString("comments");
        isLike = extras.getString("isLike");
        id = extras.getString("id");
        image = extras.getString("image");
        video_user = extras.getString("video_user");
        count = Integer.parseInt(extras.getString("count"));
        show();

        imgLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the local state first: isLike "0" with like "4" becomes "1" and "5". A
                // like value that is not a whole number throws here.
                isLike = isLike.equals("1") ? "0" : "1";
                like = String.valueOf(Integer.parseInt(like) + (isLike.equals("1") ? 1 : -1));
                showLike();
                // Runs after the flip so the request carries the new state.
                saveLike();
            }
        });
        findViewById(R.id.comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CommentsActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("post", "0");
                startActivity(intent);
            }
        });
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                intent.putExtra("userID", video_user);
                startActivity(intent);
            }
        });
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        // Reusing next() at the end of playback plays the videos one after another without a tap.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                next();
            }
        });
    }

    void show() {
        txtName.setText(name);
        txtDate.setText(Tools.getTime(date));
        txtComments.setText(comments + " Comments");
        Picasso.get().load(image).placeholder(R.color.news3).into(userImage);
        showLike();
        // Setting a new URI and starting again replaces whatever this VideoView was playing.
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    void showLike() {
        txtLikes.setText(like + " Likes");
        // Icon and tint both follow isLike: "1" gives the filled icon in red, any other value the
        // border icon in blue.
        imgLike.setImageResource(isLike.equals("1") ? R.drawable.ic_favorites : R.drawable.ic_favorite_border);
        imgLike.setColorFilter(ContextCompat.getColor(this, isLike.equals("1") ? R.color.red : R.color.blue_900), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Shows the VIDEOS row whose main_id follows count, in the column order VideoLoadActivity
     * writes; with none left, VideoLoadActivity loads the next page from the stored offset.
     */
    void next() {
        SQLiteDatabase db = openOrCreateDatabase("JJJH", MODE_PRIVATE, null);
        // Creating the table if missing keeps the query below from failing when VIDEOS was never
        // written.
        db.execSQL(DB_Helper.VIDEOS_TABLE_CREATE);
        // The lookup goes by count + 1, not by row position, so rows need consecutive main_id
        // values: count 3 asks for main_id 4.
        Cursor videos_data = db.rawQuery(DB_Helper.SELECT_VIDEOS_TABLE + " where main_id=?", new String[]{String.valueOf(count + 1)});
        if (videos_data.moveToNext()) {
            // Column indexes follow VIDEOS_TABLE_CREATE: 0 main_id, 1 id, 2 post_user_id, 3 name,
            // 4 pic, 5 text, 7 video, 8 date, 10 like, 11 comments, 12 isLike. Columns 6 (image)
            // and 9 (type) are not read.
            count = videos_data.getInt(0);
            id = videos_data.getString(1);
            video_user = videos_data.getString(2);
            // The shown name joins the poster's name and the post text with two spaces.
            name = videos_data.getString(3) + "  " + videos_data.getString(5);
            // image takes the poster's picture (pic), which show() loads into the round avatar.
            image = videos_data.getString(4);
            url = videos_data.getString(7);
            date = videos_data.getString(8);
            like = videos_data.getString(10);
            comments = videos_data.getString(11);
            isLike = videos_data.getString(12);
            show();
        } else {
            // With no following row, VideoLoadActivity fetches the next page and this screen
            // closes; the cursor and database are still closed below.
            startActivity(new Intent(getApplicationContext(), VideoLoadActivity.class));
            finish();
        }
        videos_data.close();
        db.close();
    }

    private void saveLike() {
        StringRequest sr = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_POST_LIKE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("JSONOBJSTC_LIKE", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The security id and token are read from the preferences at send time, under keys
                // given by the string resources.
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                params.put("connect_post_id", id);
                // The state after the flip sets the type: "1" sends like, anything else sends
                // dislike.
                params.put("connect_post_like_type", isLike.equals("1") ? "like" : "dislike");
                return params;
            }
        };
        // Each attempt waits up to 50000 ms, and retry rethrows the error, so a failed post is not
        // resent. The heart and count stay as toggled.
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
        // The up arrow closes the screen; the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
