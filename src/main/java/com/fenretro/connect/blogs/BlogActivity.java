/*
 * Shows a paged list of blog posts, either for one channel or grouped by category tabs. onCreate
 * chooses the mode: a numeric "idid" extra goes to loadChannel, anything else to loadCategory,
 * which builds tabs from the server and loads the first category through loadBlogs. Both loaders
 * post a Volley request, append posts whose id is not yet in the shared blogModals list, and call
 * initComponent to put a fresh adapter on that list. Scrolling near the end raises offset by 10
 * and repeats the current mode's loader, while picking a tab clears the list and offset first.
 * Because getParams reads offset, blogID and userID only when the request is sent, those fields
 * must be set before each load.
 */
package com.fenretro.connect.blogs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.fenretro.connect.Providor.PrefManager;
import com.fenretro.connect.R;
import com.fenretro.connect.blogs.Channels.BlogChannelActivity;
import com.fenretro.connect.helper.EndlessRecyclerViewScrollListener;
import com.fenretro.connect.helper.Tools;
import com.fenretro.connect.helper.UrlHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private AdapterListNews mAdapter;
    TabLayout category_tabs;
    Toolbar toolbar;
    ProgressBar progressBar;
    ImageView noItem;
    PrefManager prf;
    String userID = "";
    private ActionBar actionBar;

    ArrayList<blogCategory> blogCategories;
    private View parent_view;

    /**
     * The chained assignment sets both flags to false; onLoadMore fetches further pages only while
     * isOver is false.
     */
    Boolean isOver, isScroll = isOver = false;
    /**
     * Count of posts already requested, sent as "offset"; 0 is the first page and each scroll load
     * adds 10, so the third page sends 20.
     */
    int offset = 0;
    /**
     * Shared result list: loaders append to it, initComponent hands it to the adapter, and a tab
     * change or a first channel load replaces it with an empty list.
     */
    ArrayList<BlogModal> blogModals = new ArrayList<>();
    GridLayoutManager grid;
    /**
     * Category id sent with LOAD_BLOG; "0" means no category was resolved, and loadBlogs then
     * hides the tabs.
     */
    String blogID = "0";
    /**
     * Set only in channel mode; a non-null value makes scroll loads go to loadChannel instead of
     * loadBlogs.
     */
    String channelID;
    int lastPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog);

        // Must run before the try block, which uses actionBar in channel mode, and before
        // loadBlogs sets the title.
        initToolbar();
        category_tabs = findViewById(R.id.label_tab);
        progressBar = findViewById(R.id.progressBar);
        noItem = findViewById(R.id.image_view_empty_list);

        prf = new PrefManager(BlogActivity.this);
        recyclerView = findViewById(R.id.recyclerView);
        userID = prf.getString(getResources().getString(R.string.pref_userID));
        // parseInt throws NumberFormatException for a missing or non-numeric extra, so either case
        // falls through to the category tabs.
        try {
            // a numeric "idid" extra opens a single channel instead of the categories
            Integer.parseInt(getIntent().getStringExtra("idid"));
            channelID = getIntent().getStringExtra("idid");
            category_tabs.setVisibility(View.GONE);
            actionBar.setTitle(getIntent().getStringExtra("name"));
            loadChannel(getIntent().getStringExtra("idid"));
        }catch (Exception e){
            loadCategory();
        }

        // The loaders above only queue requests; Volley delivers responses later on the main
        // thread, after grid is set, which initComponent needs.
        grid =  new GridLayoutManager(this,1);

        grid.setSpanCount(1);
        recyclerView.setLayoutManager(grid);

        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(grid) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!isOver){
                    // A zero delay posts the load to the main looper, so it runs after the current
                    // scroll callback has returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isScroll = true;
                            findViewById(R.id.progress_bar_loading).setVisibility(View.VISIBLE);
                            // getParams is called when Volley sends the request. The new offset
                            // must be stored before the load.
                            offset = offset + 10;
                            if (channelID != null) {
                                loadChannel(channelID);
                            } else {
                                loadBlogs(category_tabs.getSelectedTabPosition());
                            }
                        }
                    }, 0);
                }

            }


        });

    }

    /**
     * Requests the category list; each JSON entry becomes a blogCategory and a tab in server
     * order.
     */
    private void loadCategory() {

        blogCategories = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Tools.requestQueue(getApplicationContext());
        StringRequest strReq = new StringRequest(Request.Method.POST,
                UrlHolder.LOAD_BLOG_CATEGORY, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("JSONOBJSTC", response.toString());
                try {
                    progressBar.setVisibility(View.GONE);
                    JSONArray jObject = new JSONArray(response);

                    for (int i = 0; i < jObject.length(); i++) {
                        JSONObject jo = jObject.getJSONObject(i);
                        // A missing key throws JSONException and ends the loop; the categories and
                        // tabs added up to that point stay.
                        String catID = jo.getString("blog_category_id");
                        String catName = jo.getString("blog_category_name");

                        blogCategories.add(new blogCategory(catID, catName));

                        TabLayout.Tab tb = category_tabs.newTab();
                        tb.setText(catName);
                        category_tabs.addTab(tb);
                        // The tab listener is only attached in finally, so selecting the first tab
                        // here does not trigger it, and loadBlogs(0) is called directly.
                        if (i == 0) {
                            tb.select();
                            if (blogCategories.size() > 0) {
                                blogModals = new ArrayList<>();
                                progressBar.setVisibility(View.VISIBLE);
                                loadBlogs(0);
                            } else
                                noItem.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                } finally {
                    // Attached in finally so tab changes work even when parsing stopped partway;
                    // each selection clears the list, resets offset to 0 and hides the list and
                    // tabs until loadBlogs responds.
                    category_tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            blogModals = new ArrayList<>();
                            offset=0;
                            recyclerView.setVisibility(View.GONE);
                            category_tabs.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            loadBlogs(tab.getPosition());

                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);

            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parms = new HashMap<String, String>();
                parms.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                parms.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                parms.put("user_id", userID);
                return parms;
            }

        };

        // Each attempt waits up to 50000 ms; retry() rethrows, so the first failure goes straight
        // to the error listener and the request is not resent.
        strReq.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.add(strReq);
    }

    /**
     * Linear scan comparing ids, true on the first match and false for an empty list; a page of k
     * posts over n stored ones costs up to k times n checks.
     */
    boolean ContainsArray(ArrayList<BlogModal> BlogModal,String news) {
        boolean eq=false;
        for(BlogModal blogs:BlogModal){
            if(blogs.getId().equals(news)){
                eq=true;
                break;
            }
        }

        return  eq;
    }
    /**
     * Starts from an empty list at offset 0, the first call from onCreate; later pages add to it.
     */
    private void loadChannel(String cID) {
        if (offset == 0)
            blogModals=new ArrayList<>();

        noItem.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        RequestQueue requestQueue = Tools.requestQueue(getApplicationContext());
        StringRequest strReq = new StringRequest(Request.Method.POST,
                UrlHolder.LOAD_BLOG_BY_CHANNEL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("JSOSS", response.toString());
                try {
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    // The response must be a JSON array of post objects; each field is read as a
                    // string, and a missing key throws and ends the loop.
                    JSONArray jObject = new JSONArray(response);
                    for (int i = 0; i < jObject.length(); i++) {
                        JSONObject jo = jObject.getJSONObject(i);
                        String id = jo.getString("blog_id");
                        String title = jo.getString("blog_title");
                        String details = jo.getString("blog_desc");
                        String url = jo.getString("blog_image");
                        String postedBy = jo.getString("blog_posted_by");
                        String postDate = jo.getString("blog_post_date");
                        String total_views = jo.getString("total_views");
                        String is_subscribed = jo.getString("is_subscribed");
                        String channel_partner_id = jo.getString("channel_partner_id");

                        // Pages that overlap, or a repeated load at the same offset, do not add
                        // the same post twice.
                        if(!ContainsArray(blogModals,id)) {
                            BlogModal blogModal = new BlogModal(id, title, details, url, postedBy, postDate,total_views,false,is_subscribed,channel_partner_id);
                            blogModals.add(blogModal);
                        }
                    }

                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    // Shows the exception text; the posts already added stay in the list.
                    Toast.makeText(BlogActivity.this,e.toString(),Toast.LENGTH_SHORT).show();
                } finally {
                  // Runs after success or a parse failure, but not after a network error, which
                  // only hides the spinner.
                  initComponent();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(BlogActivity.this,error.toString(),Toast.LENGTH_SHORT).show();
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parms = new HashMap<String, String>();
                parms.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                parms.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                parms.put("user_id", userID);
                // cID is the value passed to this call, while offset is read from the field when
                // Volley sends the request.
                parms.put("channel_partner_id", ""+cID);
                parms.put("offset", ""+offset);
                return parms;
            }

        };

        strReq.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.add(strReq);
    }

    /**
     * pos indexes blogCategories; when the list is null or pos is out of range, for example -1
     * from getSelectedTabPosition with no tab selected, the catch hides the tabs and the previous
     * blogID is sent.
     */
    private void loadBlogs(int pos) {
        noItem.setVisibility(View.GONE);
        try {
            blogID = blogCategories.get(pos).getId();
            String catName = blogCategories.get(pos).getName();
            actionBar.setTitle(catName);
        }catch (Exception e){
            category_tabs.setVisibility(View.GONE);
        }
        RequestQueue requestQueue = Tools.requestQueue(getApplicationContext());
        StringRequest strReq = new StringRequest(Request.Method.POST,
                UrlHolder.LOAD_BLOG, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("JSONOBJSTC_BLIG", response.toString());
                try {
                    // Hides both spinners and shows the tabs and list again, which a tab selection
                    // had hidden while the request was pending.
                    findViewById(R.id.progress_bar_loading).setVisibility(View.GONE);
                    category_tabs.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    JSONArray jObject = new JSONArray(response);
                    for (int i = 0; i < jObject.length(); i++) {
                        JSONObject jo = jObject.getJSONObject(i);
                        String id = jo.getString("blog_id");
                        String title = jo.getString("blog_title");
                        String details = jo.getString("blog_desc");
                        String url = jo.getString("blog_image");
                        String postedBy = jo.getString("blog_posted_by");
                        String postDate = jo.getString("blog_post_date");
                        String total_views = jo.getString("total_views");
                        String is_subscribed = jo.getString("is_subscribed");
                        String channel_partner_id = jo.getString("channel_partner_id");
                        if(!ContainsArray(blogModals,id)) {
                            BlogModal blogModal = new BlogModal(id, title, details, url, postedBy, postDate,total_views,false,is_subscribed,channel_partner_id);
                            blogModals.add(blogModal);
                        }
                    }

                } catch (JSONException e) {
                    findViewById(R.id.progress_bar_loading).setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } finally {
                   initComponent();
                    // With blogID still "0", no category was ever resolved, so tabs would only
                    // offer an empty choice.
                    if (blogID.equals("0")) {
                        category_tabs.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.progress_bar_loading).setVisibility(View.GONE);
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parms = new HashMap<String, String>();
                parms.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                parms.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                parms.put("user_id", userID);
                parms.put("blog_category_id", blogID);
                parms.put("offset", ""+offset);
                return parms;
            }

        };

        strReq.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.add(strReq);
    }

    /**
     * Builds a new adapter over the whole blogModals list on every load; a further page keeps the
     * scroll position. An empty list shows noItem instead of the RecyclerView.
     */
    private void initComponent() {

        //set data and list adapter
        Parcelable scrolled = grid.onSaveInstanceState();
        // The scroll state is saved before setAdapter because a new adapter puts the list back at
        // the top; on the first page, offset 0, the top position is kept.
        mAdapter = new AdapterListNews(this, blogModals,R.layout.item_news_horizontal);
        recyclerView.setAdapter(mAdapter);
        if (offset > 0)
            grid.onRestoreInstanceState(scrolled);

        if (blogModals.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noItem.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.GONE);
            noItem.setVisibility(View.VISIBLE);
        }

        // on item list clicked
        mAdapter.setOnItemClickListener(new AdapterListNews.OnItemClickListener() {
            @Override
            public void onItemClick(View view, BlogModal obj, int position) {

                // Passes every field of the tapped post under fixed extra keys, spelled as written
                // here, for the details screen to read.
                Intent i = new Intent(getApplicationContext(), BlogDetailsAvctivity.class);
                i.putExtra("id",obj.getId());
                i.putExtra("head", obj.getTitle());
                i.putExtra("by",obj.getPosted_by());
                i.putExtra("date", obj.getPost_date());
                i.putExtra("detais", obj.getDetails());
                i.putExtra("image", obj.getImage());
                i.putExtra("total_views", obj.getTotal_views());
                i.putExtra("is_subscribed", obj.getIs_subscribed());
                i.putExtra("channel_partner_id", obj.getChannel_partner_id());
                startActivity(i);
            }
        });
    }

    /**
     * Returns the largest of the per-span last-visible positions, for example 6 for {4, 6}.
     */
    private int getLastVisibleItem(int[] into) {
        int last = into[0];
        for (int value : into) {
            if (last < value)
                last = value;
        }
        return last;
    }

    /**
     * Works only with a StaggeredGridLayoutManager; the listener it adds updates lastPos on each
     * scroll, but the value returned is lastPos at call time, and every call adds one more
     * listener.
     */
    public int lastItemViewDetector(RecyclerView recyclerView) {

        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    lastPos = getLastVisibleItem(layoutManager.findLastVisibleItemPositions(null));
                }
            });

        }
        return lastPos;
    }

    /**
     * Sets actionBar, which onCreate and loadBlogs use for titles, so it has to run first.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Handle Toolbar
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle("Blogs");
        actionBar.setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this,R.color.grey_20);
        parent_view = findViewById(android.R.id.content);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_channel, menu);
        MenuItem menuItem = menu.findItem(R.id.action_cart);
        // Replaces the item's title with coloured text built from an HTML font tag.
        menuItem.setTitle(Html.fromHtml("<font color='#ff3824'>CHANNELS</font>"));
         return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen; any other menu item opens the channel list.
        if (item.getItemId()== android.R.id.home){
            finish();
        }else {
            Intent i=new Intent(getApplicationContext(),BlogChannelActivity.class);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    // blog category for tabs
    public class blogCategory {
        /**
         * id is sent as blog_category_id by loadBlogs; name becomes the tab text and the toolbar
         * title.
         */
        String id, name;

        public blogCategory(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
