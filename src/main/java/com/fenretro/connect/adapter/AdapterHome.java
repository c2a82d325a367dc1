/*
 * Shows a feed of posts in a RecyclerView, one item_posts row per homeModal, and handles the
 * actions on each row. onCreateViewHolder inflates a row and OriginalViewHolder finds its views
 * once. onBindViewHolder fills those views, sets up the blog links, and wires clicks that report
 * the item, its position and an action type to the OnItemClickListener set by the caller. Deleting
 * is done inside the adapter: the owner's delete icon opens a dialog, deletePost sends the
 * request, and on success the post is removed from the list the adapter shares with its caller.
 * The current user id is read again from PrefManager on each bind and on each delete.
 */
package com.fenretro.connect.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenretro.connect.Providor.PrefManager;
import com.fenretro.connect.R;
import com.fenretro.connect.blogs.BlogDetailsAvctivity;
import com.fenretro.connect.helper.Tools;
import com.fenretro.connect.helper.UrlHolder;
import com.fenretro.connect.modal.homeModal;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AdapterHome extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * After the constructor runs, this is the caller's own list object rather than a copy, so
     * removals made in deletePost show in the caller's list too.
     */
    private List<homeModal> items = new ArrayList<>();
    /**
     * Every OriginalViewHolder constructor assigns this field, so it points to the progressBar of
     * whichever row was created last.
     */
    RelativeLayout progressBar;
    /**
     * When this is 1, each bind hides progressBar; any other value leaves progressBar alone.
     */
    int loading = 0;
    /**
     * Refreshed from preferences in onBindViewHolder and in deletePost, compared with each post's
     * owner id, and sent with delete requests.
     */
    String userID = "";

    private Context ctx;
    /**
     * Receives every row action except the blog links and delete; while it is null, those other
     * taps do nothing.
     */
    private AdapterHome.OnItemClickListener mOnItemClickListener;
    PrefManager prf;


    public interface OnItemClickListener {
        /**
         * type is "" for the whole row, "comment", "like_unlike" for the like icon, "like" for a
         * double tap on the post image, or "profile".
         */
        void onItemClick(View view, homeModal obj, int position, String type);
    }

    public void setOnItemClickListener(final AdapterHome.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    /**
     * True only for a position equal to the item count.
     */
    public boolean isHeader(int position) {
        return position == items.size();
    }

    private OnLoadMoreListener onLoadMoreListener;

    public AdapterHome(Context context, List<homeModal> items, int loading) {
        this.items = items;
        ctx = context;
        this.loading = loading;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses item_posts whatever viewType is, so the instanceof check in
        // onBindViewHolder always holds.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_posts, parent, false);

        return new AdapterHome.OriginalViewHolder(v);
    }
    /**
     * Replaces every "&size=300x300" in the URL with "&size=280x260". A URL without that text
     * comes back unchanged, and a null URL throws.
     */
    public String getImageThumbSize(String url) {
        return url.replace("&size=300x300", "&size=280x260");
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AdapterHome.OriginalViewHolder) {
            final AdapterHome.OriginalViewHolder view = (AdapterHome.OriginalViewHolder) holder;

            final homeModal p = items.get(position);
            // Preferences are read again on every bind, so the delete icon follows whichever user
            // is stored now.
            prf = new PrefManager(ctx);
            userID = prf.getString(ctx.getResources().getString(R.string.pref_userID));

            // Only the post's owner sees the delete icon. The else branch is needed because a
            // recycled row keeps the visibility it had for its last post.
            if (p.getUserID().equals(userID)){
                view.ic_delete.setVisibility(View.VISIBLE);
            }else {
                view.ic_delete.setVisibility(View.GONE);
            }

            view.userName.setText(p.getUserName());
            view.txtLikes.setText(p.getLikes()+" Likes");
            view.txtCommnents.setText(p.getComments()+" Comments");
            view.txtTime.setText(Tools.getTime(p.getTime()));

            // Only the value "1" counts as liked and gives a red filled heart; any other value
            // gives a blue outline.
            if (p.getIsLike().equals("1")) {
                view.like.setImageResource(R.drawable.ic_favorites);
                view.like.setColorFilter(ContextCompat.getColor(ctx, R.color.red), PorterDuff.Mode.SRC_IN);
            }else {
                view.like.setImageResource(R.drawable.ic_favorite_border);
                view.like.setColorFilter(ContextCompat.getColor(ctx, R.color.blue_900), PorterDuff.Mode.SRC_IN);
            }

            // Blog posts show the blog panel, and a paid blog shows the sponsored label in place
            // of the time. Each branch sets every visibility so that a recycled row drops the
            // previous post's state.
            if (p.getType().equals("blog") || p.getType().equals("paid_blog")){
                if (p.getType().equals("paid_blog")){
                    view.sponsored.setVisibility(View.VISIBLE);
                    view.txtTime.setVisibility(View.GONE);
                }else {
                    view.sponsored.setVisibility(View.GONE);
                    view.txtTime.setVisibility(View.VISIBLE);
                }
                view.viewBlog.setVisibility(View.VISIBLE);
                // The panel and its button both open the blog detail screen, passing the blog id
                // as the "id" extra. FLAG_ACTIVITY_NEW_TASK lets startActivity work when ctx is
                // not an Activity.
                view.viewBlog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ctx, BlogDetailsAvctivity.class);
                        intent.putExtra("id",p.getConnect_blog_id());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                    }
                });
                view.btnViewBLog.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ctx, BlogDetailsAvctivity.class);
                        intent.putExtra("id",p.getConnect_blog_id());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                    }
                });
            }else {
                view.viewBlog.setVisibility(View.GONE);
                view.sponsored.setVisibility(View.GONE);
                view.txtTime.setVisibility(View.VISIBLE);
            }

            loadImage(position, view.images_1, p.getImage());

            // The user photo shows colorAccent until Picasso has loaded the image.
            Picasso.get().load(p.getUserImage()).placeholder(R.color.colorAccent).into(view.userImage);

            // This listener and the ones below pass items.get(position), using the position given
            // to this bind.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position, "");
                    }
                }
            });

            // The post image answers a double tap rather than a single tap; see likeUnlike.
            likeUnlike(view.images_1, position);
            view.main_content4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position, "comment");
                    }
                }
            });

            view.comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position, "comment");
                    }
                }
            });

            view.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position, "like_unlike");
                    }
                }
            });

            view.viewProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position, "profile");
                    }
                }
            });
            // A post with empty text shows the author's name in its place.
            String post_net = p.getText();
            if (p.getText().equals("")){
                post_net = p.getUserName();
            }

            view.txtStatus.setText(post_net);
            // The counts are compared as strings, so only exactly "0" hides a label.
            if (p.getLikes().equals("0")) {
                view.txtLikes.setVisibility(View.GONE);
            } else {
                view.txtLikes.setVisibility(View.VISIBLE);
            }
            if (p.getComments().equals("0")) {
                view.txtCommnents.setVisibility(View.GONE);
            } else {
                view.txtCommnents.setVisibility(View.VISIBLE);
            }

            if (loading == 1) {
                if (position == getItemCount() - 1) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
            // Delete asks for confirmation first. Yes calls deletePost with this post's id. No
            // closes the dialog, and tapping outside also closes it because the dialog is
            // cancelable.
            view.ic_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setMessage("Do you want to delete?");
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    deletePost(p.getPostID(), position);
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
        }
    }

    /**
     * Sends the delete request through Volley as a POST, with form fields built in getParams, and
     * logs the post id, the user id and the URL before sending.
     */
    private void deletePost(final String fenretro_connect_post_id, final int position){
        prf = new PrefManager(ctx);
        // Reloaded here because getParams reads the userID field when the request is sent.
        userID = prf.getString(ctx.getResources().getString(R.string.pref_userID));
        Log.d("error___", "fenretro_connect_post_id : " + fenretro_connect_post_id);
        Log.d("error___", "user_id : " + userID);
        Log.d("error___", "url : " + UrlHolder.CONNECT_POST_DELETE);
        RequestQueue queue = Tools.requestQueue(ctx);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                UrlHolder.CONNECT_POST_DELETE,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Only when the server answers message "1" is the post, found by its id,
                        // removed and the whole list redrawn. The JSON parse only logs a body
                        // that is not an array.
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.getJSONObject(0).getString("message").equals("1")) {
                                for (int i = 0; i < items.size(); i++) {
                                    if (items.get(i).getPostID().equals(fenretro_connect_post_id)) {
                                        items.remove(i);
                                        break;
                                    }
                                }
                                notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            Log.d("error___", e.toString());
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the item stays in the list, and the user is told.
                Log.d("error___", error.toString());
                Toast.makeText(ctx, "Please try sometime later", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The stored security id and token go under keys taken from string resources,
                // together with user_id and fenretro_connect_post_id.
                params.put(ctx.getResources().getString(R.string.security_id), prf.getString(ctx.getResources().getString(R.string.security_id)));
                params.put(ctx.getResources().getString(R.string.security_token), prf.getString(ctx.getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                params.put("fenretro_connect_post_id", fenretro_connect_post_id);
                return params;
            }
        };

        // Each attempt may take up to 50000 ms (50 seconds). Because retry rethrows the error, the
        // first timeout or failure goes straight to the error listener without a resend.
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
        queue.add(stringRequest);
    }

    /**
     * Turns taps on the image into double-tap detection, with clickCount kept inside the listener
     * set by each bind. The first tap starts a 250 ms timer that resets the count to 0. A second
     * tap before the timer fires reports "like" and resets the count at once. For tap, wait 300
     * ms, tap: the timer has already reset the count, so the second tap counts as a first tap
     * again.
     */
    private void likeUnlike(final View img, final int position) {
        img.setOnClickListener(new View.OnClickListener() {
            int clickCount = 0;

            @Override
            public void onClick(View v)
            {
                clickCount++;
                final Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        clickCount = 0;
                    }
                };

                if(clickCount == 1){
                    handler.postDelayed(r, 250);
                }else if(clickCount == 2){
                    //Double click
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position, "like");
                    }
                    clickCount = 0;
                }
            }
        });
    }

    void loadImage(int position, final ImageView imageView, String imgUrl) {

        // cycles the placeholder colour 1..5 by position
        int count = 1;
        // count ends as position % 5 + 1. Position 0 runs no loop and gives 1, position 4 gives 5,
        // and position 5 reaches 6, wraps to 1 and gives 1.
        int end = position + 1;
        for (int i = 1; i < end; i++) {
            count++;
            if (count > 5) {
                count = 1;
            }
        }
        // The thumbnail size is applied before the empty check. An empty URL then becomes the text
        // "null", because Picasso does not accept an empty path.
        imgUrl = getImageThumbSize(imgUrl);
        if (imgUrl.equals("")){
            imgUrl = "null";
        }

        // count is always between 1 and 5 here, so exactly one case runs.
        switch (count) {
            case 1:
                Picasso.get().load(imgUrl).placeholder(R.color.news1).into(imageView);
                break;
            case 2:
                Picasso.get().load(imgUrl).placeholder(R.color.news2).into(imageView);
                break;
            case 3:
                Picasso.get().load(imgUrl).placeholder(R.color.news3).into(imageView);
                break;
            case 4:
                Picasso.get().load(imgUrl).placeholder(R.color.news4).into(imageView);
                break;
            case 5:
                Picasso.get().load(imgUrl).placeholder(R.color.news5).into(imageView);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener1) {
        this.onLoadMoreListener = onLoadMoreListener1;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }


    /**
     * Looks up each row's views once, when the row is created, and also stores this row's
     * progressBar in the adapter's field.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public CircularImageView userImage;
        public TextView userName, txtTime, txtStatus, txtCommnents, txtUserID, txtLikes, sponsored;
        public ImageView like, comment, images_1, ic_delete;
        public View lyt_parent, text,viewProfile, viewBlog, main_content4;
        Button btnViewBLog;

        public OriginalViewHolder(View v) {
            super(v);
            userImage = v.findViewById(R.id.userImage);
            userName = v.findViewById(R.id.userName);
            txtTime = v.findViewById(R.id.txtTime);
            sponsored = v.findViewById(R.id.sponsored);
            txtStatus = v.findViewById(R.id.txtStatus);
            txtCommnents = v.findViewById(R.id.txtCommnents);
            txtUserID = v.findViewById(R.id.txtUserID);
            txtLikes = v.findViewById(R.id.txtLikes);
            images_1 = v.findViewById(R.id.images_1);
            like = v.findViewById(R.id.like);
            comment = v.findViewById(R.id.comment);
            ic_delete = v.findViewById(R.id.ic_delete);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            text = v.findViewById(R.id.text);
            viewProfile = v.findViewById(R.id.viewProfile);
            viewBlog = v.findViewById(R.id.viewBlog);
            main_content4 = v.findViewById(R.id.main_content4);
            btnViewBLog = v.findViewById(R.id.btnViewBLog);
            progressBar = v.findViewById(R.id.progressBar);
        }

    }
}
