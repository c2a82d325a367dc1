/*
 * Shows cached stories from a local SQLite table in a swipeable pager and exchanges story data
 * with the server. When the launch type is "stories", onCreate reads every row and opens the pager
 * on the first row whose column 5 matches the "id" extra. It fetches that story's viewers and,
 * when the poster is someone else, also reports the story as seen. Each swipe runs the page
 * listener, which for the new page either reloads viewers (own story) or reports a view (another
 * user's story). The viewer list, seenCount, storyID and the loaded flag are shared by loadSeen,
 * the bottom sheet in showDialog and deleteStory.
 */
package com.fenretro.connect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenretro.connect.Providor.PrefManager;
import com.fenretro.connect.adapter.StoriesViewAdapter;
import com.fenretro.connect.adapter.UsersAdapterStory;
import com.fenretro.connect.helper.DB_Helper;
import com.fenretro.connect.helper.Tools;
import com.fenretro.connect.helper.UrlHolder;
import com.fenretro.connect.modal.StoriesShow;
import com.fenretro.connect.modal.Users;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusViewActivity extends AppCompatActivity{

    PrefManager prefManager;
    String UserID = "";
    TextView name, date,txtSeen;
    CircularImageView profile_image;
    /**
     * Pager contents in cursor order; rows are added only when type is "stories", so for any other
     * type this stays empty.
     */
    ArrayList<StoriesShow> storiesShows;
    StoriesViewAdapter adapter;
    SQLiteDatabase db;
    ViewPager viewPager;
    Timer timer2;
    /**
     * Launch mode taken from the "type" extra; only "stories" loads rows and shows the header.
     */
    String type = "";
    /**
     * Poster id from the "id" extra, compared with cursor column 5 to pick the opening page and
     * with UserID to decide whether viewer controls are shown.
     */
    String id = "";
    String which = "";
    int count = 0;
    String nextStroyName = "";
    String nextStroyImage = "";
    /**
     * Id of the story that viewer data and deletion refer to; set from the opening row and updated
     * on swipes to the user's own stories.
     */
    String storyID = "";
    /**
     * Pager index of the opening story. Example: rows posted by A, B, B with id B give 1.
     */
    int this_view = 0;
    int storyIndex = 0;
    /**
     * Becomes 1 after the first matching row, so later rows by the same poster do not move the
     * opening page.
     */
    int foundCount = 0;
    /**
     * Gates the viewer sheet; false until the current loadSeen or saveSeen request answers or
     * fails.
     */
    boolean loaded = false;

    /**
     * Viewers of the current story, replaced by a fresh list on each loadSeen call; that identity
     * change is what lets stale answers be detected.
     */
    ArrayList<Users> users=new ArrayList<>();
    private BottomSheetDialog mBottomSheetDialog;
    UsersAdapterStory adapterStory;
    private View bottom_sheet;
    private BottomSheetBehavior mBehavior;
    /**
     * Count of distinct viewers other than the current user, shown in txtSeen.
     */
    int seenCount=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_view);
        prefManager = new PrefManager(StatusViewActivity.this);
        UserID = prefManager.getString(getResources().getString(R.string.pref_userID));
        date = findViewById(R.id.date);
        name = findViewById(R.id.name);
        txtSeen = findViewById(R.id.txtSeen);
        profile_image = findViewById(R.id.profile_image);

        // The stories table statement runs before the query so the select has a table to read; the
        // database is closed once the rows are copied, and nothing later uses it.
        db = openOrCreateDatabase("JJJH", Context.MODE_PRIVATE, null);
        db.execSQL(DB_Helper.STORIES_TABLE_CREATE);

        type = getIntent().getExtras().getString("type");
        id = getIntent().getExtras().getString("id");
        which = getIntent().getExtras().getString("which");

        Cursor cursor;
        // "stories" reads the whole table; any other type runs a filtered query and hides the
        // header and viewer controls.
        if (type.equals("stories")) {
             cursor = db.rawQuery(DB_Helper.SELECT_STORIES_TABLE, null);
        } else {
            cursor = db.rawQuery(DB_Helper.SELECT_STORIES_TABLE + " where id='-1'", null);
            name.setVisibility(View.GONE);
            profile_image.setVisibility(View.GONE);
            date.setVisibility(View.GONE);
            findViewById(R.id.lyt_view).setVisibility(View.GONE);
            findViewById(R.id.lyt_view1).setVisibility(View.GONE);
        }
        bottom_sheet = findViewById(R.id.bottom_sheet);
        mBehavior = BottomSheetBehavior.from(bottom_sheet);

        storiesShows = new ArrayList<>();
        // looping through all stories and adding to the list
        Log.d("myImage", cursor.getCount() + "");
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                StoriesShow story = new StoriesShow(
                        cursor.getString(4),
                        cursor.getString(2),
                        cursor.getString(6),
                        cursor.getString(1),
                        cursor.getString(0),
                        cursor.getString(5)
                );
                // Overwritten on every row, so after the loop it holds the last row's column 3.
                count = cursor.getInt(3);

                Log.d("myImage", cursor.getString(2));
                if (type.equals("stories")) {
                    Log.d("asdjhasdhsakd", cursor.getString(5) + "   " + id);
                    // Only the first row posted by the "id" user sets the header, the opening
                    // index and storyID.
                    if (cursor.getString(5).equals(id)&& foundCount==0) {

                        this_view = storyIndex;
                        name.setText(cursor.getString(4));
                        date.setText(Tools.getTime(cursor.getString(2)));
                        // The avatar comes from the "image" extra rather than from the row, since
                        // the pager only has the first matching row at this point.
                        Picasso.get().load(getIntent().getExtras().getString("image"))
                                .placeholder(R.color.news3)
                                .into(profile_image);
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        // Starts the viewer request for the opening story; it runs whoever the
                        // poster is, though the viewer controls stay hidden for other posters.
                        loadSeen(cursor.getString(0));
                        storyID = cursor.getString(0);
                        foundCount++;
                    }
                    // Counts only added rows, so storyIndex matches the index the story gets in
                    // storiesShows.
                    storyIndex++;
                    storiesShows.add(story);
                    Log.d("storyID", storyID);
                }
            }
        }
        cursor.close();
        db.close();
        adapter = new StoriesViewAdapter(this, storiesShows);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        // Opens the pager on the matched story, or on 0 when no row matched.
        viewPager.setCurrentItem(this_view);

        findViewById(R.id.lyt_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the viewer request finishes, the sheet would show an incomplete list, so a
                // toast is shown instead.
                if(loaded){
                    showDialog();
                }else{
                    Toast.makeText(StatusViewActivity.this,"Please wait",Toast.LENGTH_SHORT).show();
                }
            }
        });

        if (type.equals("stories")) {
            // The poster sees the viewer controls and is not reported as a viewer of their own
            // story.
            if(UserID.equals(id)){
                findViewById(R.id.lyt_view).setVisibility(View.VISIBLE);
                findViewById(R.id.lyt_view1).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.lyt_view).setVisibility(View.GONE);
                findViewById(R.id.lyt_view1).setVisibility(View.GONE);
                // The story open at launch is reported as seen here; the page listener reports
                // other users' stories swiped to.
                saveSeen(storyID);
            }

        }
    }
    /**
     * Builds a fresh bottom sheet on each tap, listing the viewers gathered by loadSeen and
     * offering deletion of storyID after a Yes/No confirmation.
     */
    private void showDialog() {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View view = getLayoutInflater().inflate(R.layout.sheet_recycler, null);
        TextView name = view.findViewById(R.id.name);
        TextView noView = view.findViewById(R.id.noView);
        // The title reuses txtSeen, so it shows the same distinct viewer count as the screen.
        name.setText("Viewed by "+txtSeen.getText());
        view.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });

        view.findViewById(R.id.bt_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StatusViewActivity.this);
                builder.setMessage("Do you want to delete?");
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteStory();
                            }
                        });
                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });

        RecyclerView rvItems = view.findViewById(R.id.rvItems);
        rvItems.setLayoutManager(new LinearLayoutManager(this));
        // An empty viewer list shows the noView message instead of an adapter.
        if(users.size()>0){
        rvItems.setAdapter(adapterStory = new UsersAdapterStory(getApplicationContext() ,users));
        adapterStory.setOnItemClickListener(new UsersAdapterStory.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Users obj, int pos) {
                Intent postIntent = new Intent(getApplicationContext(), ProfileActivity.class);
                postIntent.putExtra("userID", obj.getId());
                startActivity(postIntent);
                // The sheet is dismissed after launching the profile, which clears
                // mBottomSheetDialog through the dismiss listener.
                mBottomSheetDialog.dismiss();
            }

        });}else{

            noView.setVisibility(View.VISIBLE);
        }

        mBottomSheetDialog = new BottomSheetDialog(StatusViewActivity.this);
        mBottomSheetDialog.setContentView(view);

        // The translucent status flag is applied only from API 21 up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mBottomSheetDialog.show();
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the reference marks that no sheet is open; the next tap builds a new
                // one.
                mBottomSheetDialog = null;
            }
        });
    }

    /**
     * Tells the server the current user viewed story id; the answer is only logged, and any
     * outcome sets loaded to true and hides the progress bar.
     */
    private void saveSeen(final String id) {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        RequestQueue queue = Tools.requestQueue(StatusViewActivity.this);
        StringRequest sr = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_STORY_SEEN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                txtSeen.setVisibility(View.VISIBLE);
                Log.d("JSONOBJSTC", response.toString());
                try {
                    loaded = true;
                    JSONArray jsonArray = new JSONArray(response);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        Log.d("JSONOBJSTC" + j + " ", jsonObject.toString());

                    }
                } catch (JSONException e) {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    loaded = true;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loaded = true;
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        }) {

            // Each request carries the stored security id and token under keys named by string
            // resources, plus the story and user ids.
            protected Map<String, String> getParams() {
                Map<String, String> parms = new HashMap<>();
                //Adding parameters
                parms.put(getResources().getString(R.string.security_id), prefManager.getString(getResources().getString(R.string.security_id)));
                parms.put(getResources().getString(R.string.security_token), prefManager.getString(getResources().getString(R.string.security_token)));
                parms.put("connect_story_id", id);
                parms.put("user_id", UserID);
                return parms;
            }

        };
        // The timeout is 50000 ms, so the one attempt waits up to 50 s; retry() rethrows, so a
        // failure reaches the error listener.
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
     * Linear search by user id, used by loadSeen to drop repeated viewers; n entries cost n
     * comparisons per check.
     */
    boolean ContainsArray(ArrayList<Users> array,String val){
        for(Users u:array){
            if(u.getId().equals(val)){
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches who viewed story id and rebuilds the viewer list and seenCount from the answer.
     */
    private void loadSeen(final String id) {
        users=new ArrayList<>();
        // Captures this call's list; a later loadSeen replaces users, so only the newest request
        // still matches.
        final ArrayList<Users> requestUsers = users;
        seenCount=0;
        RequestQueue queue = Tools.requestQueue(StatusViewActivity.this);
        StringRequest sr = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_STORY_VIEW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An answer for a story swiped away from, whose list has been replaced, is dropped.
                if (requestUsers != users) {
                    return;
                }
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                txtSeen.setVisibility(View.VISIBLE);
                Log.d("JSONOBJSTC", response.toString());
                try {
                    loaded = true;

                    JSONArray jsonArray = new JSONArray(response);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        Log.d("JSONOBJSTC" + j + " ", jsonObject.toString());
                        String fenretro_user_id=jsonObject.getString("fenretro_user_id");
                        String fenretro_user_name=jsonObject.getString("fenretro_user_name");
                        // Skips the current user and repeated ids. Example: entries A, self, A, B
                        // give users [A, B] and seenCount 2.
                        if(!fenretro_user_id.equals(UserID) && !ContainsArray(users,fenretro_user_id)) {
                            Users users1 = new Users(fenretro_user_id, fenretro_user_name, "", "");
                            users.add(users1);
                            seenCount++;
                        }
                    }
                } catch (JSONException e) {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    loaded = true;
                }finally {
                    // Runs even when parsing stops partway, so the count shows the viewers read
                    // before the error.
                    txtSeen.setText(seenCount+"");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure txtSeen keeps its previous text, but the sheet is enabled and shows
                // whatever list users holds.
                loaded = true;
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        }) {

            protected Map<String, String> getParams() {
                Map<String, String> parms = new HashMap<>();
                //Adding parameters
                parms.put(getResources().getString(R.string.security_id), prefManager.getString(getResources().getString(R.string.security_id)));
                parms.put(getResources().getString(R.string.security_token), prefManager.getString(getResources().getString(R.string.security_token)));
                parms.put("connect_story_id", id);
                parms.put("user_id", UserID);
                return parms;
            }

        };
        // Same single 50 s attempt as in saveSeen, so a failure goes straight to the error
        // listener.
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
     * This deletes the story held in storyID. It goes back to MainActivity after success, a parse
     * error or a network error, which it reports first.
     */
    private void deleteStory() {

        RequestQueue queue = Tools.requestQueue(StatusViewActivity.this);
        StringRequest sr = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_STORY_DELETE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("JSONOBJSTC", response.toString());
                try {
                    loaded = true;
                    // Navigation happens inside the loop, so only a non-empty JSON array leads
                    // back to MainActivity; an empty array leaves this screen open.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        Log.d("JSONOBJSTC" + j + " ", jsonObject.toString());
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        finish();
                    }
                } catch (JSONException e) {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(StatusViewActivity.this, "Please try sometime later", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();

            }
        }) {

            protected Map<String, String> getParams() {
                Map<String, String> parms = new HashMap<>();
                //Adding parameters
                parms.put(getResources().getString(R.string.security_id), prefManager.getString(getResources().getString(R.string.security_id)));
                parms.put(getResources().getString(R.string.security_token), prefManager.getString(getResources().getString(R.string.security_token)));
                // Sends storyID as it stands when the request body is built, that is, the last own
                // story loaded.
                parms.put("connect_story_id", storyID);
                parms.put("user_id", UserID);
                return parms;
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
    /**
     * Keeps the header, viewer controls and server state in step with the page shown.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // on changing the page
            name.setText(storiesShows.get(i).getName());
            date.setText(Tools.getTime(storiesShows.get(i).getDate()));
            Picasso.get().load(storiesShows.get(i).getUser_profile())
                    .placeholder(R.color.news3)
                    .into(profile_image);

            String postUserID=storiesShows.get(i).getUserID();

            Log.d("postUserID",postUserID+"  "+UserID);
            // On the user's own story, loaded is reset before the new viewer request so the sheet
            // waits for fresh data rather than showing the previous story's viewers.
            if(postUserID.equals(UserID)){
                findViewById(R.id.lyt_view).setVisibility(View.VISIBLE);
                findViewById(R.id.lyt_view1).setVisibility(View.VISIBLE);
                loaded = false;
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                loadSeen(storiesShows.get(i).getId());
                // Updated only for the user's own stories, so deleting always targets a story the
                // user posted.
                storyID=storiesShows.get(i).getId();
            }else{
                findViewById(R.id.lyt_view).setVisibility(View.GONE);
                findViewById(R.id.lyt_view1).setVisibility(View.GONE);
                // Other users' stories are reported as seen on each swipe to them, including
                // returns to a page already shown.
                saveSeen(storiesShows.get(i).getId());
            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
    /**
     * Rebuilds one grey dot per story and colours the dot at current_index green; current_index
     * must be below storiesShows.size() when the list is not empty.
     */
    private void bottomProgressDots(int current_index) {
        LinearLayout dotsLayout = findViewById(R.id.layoutDots);
        ImageView[] dots = new ImageView[storiesShows.size()];

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(getApplicationContext());
            int width_height = 15;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(width_height, width_height));
            params.setMargins(10, 10, 10, 10);
            dots[i].setLayoutParams(params);
            dots[i].setImageResource(R.drawable.shape_circle);
            dots[i].setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
            dotsLayout.addView(dots[i]);
        }

        // With no stories there is no dot to highlight, so indexing is skipped.
        if (dots.length > 0) {
            dots[current_index].setImageResource(R.drawable.shape_circle);
            dots[current_index].setColorFilter(getResources().getColor(R.color.light_green_600), PorterDuff.Mode.SRC_IN);
        }
    }
}
