/*
 * Binds a list of comments into rows that show the author, time, text, like count and a heart
 * icon, and forwards every tap to one listener as an action string. The listener gets "view_like",
 * "like", "reply", "delete" or "profile", with the item, its bound position and the row's heart
 * view. On each bind the signed-in user's id is read from PrefManager and decides whether the
 * delete link shows. The isLike value sets the heart style for "0" and "1" and also switches the
 * row's like and reply controls on or off. The listener can be set at any time, because each click
 * handler reads the field only when tapped.
 */
package com.fenretro.connect.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretro.connect.Providor.PrefManager;
import com.fenretro.connect.R;
import com.fenretro.connect.helper.Tools;
import com.fenretro.connect.modal.CommentsModal;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ActorHolder> {

    /**
     * Kept as passed, not copied, so changes the caller makes to this list are what the next bind
     * and getItemCount see.
     */
    private List<CommentsModal> items;
    /**
     * Needed to build PrefManager and to read string and color resources during binding.
     */
    private Activity activity;

    public CommentsAdapter(List<CommentsModal> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * Null until setOnItemClickListener is called; every click handler checks it, so taps before
     * then do nothing.
     */
    private CommentsAdapter.OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        /**
         * like is the heart of the tapped row, so the receiver can recolor or swap its image right
         * away without a rebind.
         */
        void onItemClick(View view, CommentsModal item, int position, String action, ImageView like);
    }

    public void setOnItemClickListener(final CommentsAdapter.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @Override
    public ActorHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comments, null);

        return new ActorHolder(view);
    }

    @Override
    public void onBindViewHolder(final ActorHolder holder, final int position) {
        holder.txtName.setText(items.get(position).getName());
        // Tools.getTime returning an empty string makes the row fall back to the raw date text
        // from the item.
        String time = Tools.getTime(items.get(position).getDate());
        // The viewer's id is read fresh on every bind, so a different signed-in user takes effect
        // on the next bind.
        PrefManager pref = new PrefManager(activity);
        String userID = pref.getString(activity.getResources().getString(R.string.pref_userID));
        if (time.equalsIgnoreCase("")) {
            holder.txtTime.setText(items.get(position).getDate());
        } else {
            holder.txtTime.setText(time);
        }

        // The author match ignores case but the post-owner match does not: viewer "u7" sees delete
        // on a comment by "U7", but not on a post owned by "U7" alone.
        if (userID.equalsIgnoreCase(items.get(position).getUserID())) {
            holder.txtDelete.setVisibility(View.VISIBLE);
        } else if (userID.equals(items.get(position).getPost_user())) {
            holder.txtDelete.setVisibility(View.VISIBLE);
        } else {
            holder.txtDelete.setVisibility(View.GONE);
        }
        holder.txtComments.setText(items.get(position).getComment());
        // The count is joined as is, so a total of 1 shows "1 likes".
        holder.txtLikes.setText(items.get(position).getTotalLike() + " likes");
        Picasso.get()
                .load(items.get(position).getPic())
                .placeholder(R.color.news3)
                .into(holder.userIMG);
        // "0" gives a grey outline heart and "1" a red filled one; any other value keeps the image
        // and tint left from the previous bind of this holder.
        if (items.get(position).getIsLike().equalsIgnoreCase("0")) {
            holder.like.setColorFilter(Color.parseColor("#757575"), PorterDuff.Mode.SRC_IN);
            holder.like.setImageResource(R.drawable.ic_favorite_border);
        } else if (items.get(position).getIsLike().equalsIgnoreCase("1")) {
            holder.like.setColorFilter(ContextCompat.getColor(activity, R.color.red), android.graphics.PorterDuff.Mode.SRC_IN);
            holder.like.setImageResource(R.drawable.ic_favorites);
        }
        // Each handler captures the position and holder given to this bind and sends them to the
        // listener.
        holder.txtLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, items.get(position), position, "view_like", holder.like);
                }
            }
        });
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, items.get(position), position, "like", holder.like);
                }
            }
        });
        holder.txtReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, items.get(position), position, "reply", holder.like);
                }
            }
        });
        holder.txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, items.get(position), position, "delete", holder.like);
                }
            }
        });
        // This runs before the "-2" check, so a "-2" row first has the heart made visible and then
        // hidden below; "-1" rows keep the heart and llLike visibility from the previous bind.
        if (!items.get(position).getIsLike().equalsIgnoreCase("-1")) {
            holder.like.setVisibility(View.VISIBLE);
            holder.llLike.setVisibility(View.VISIBLE);
        }
        // "-2" rows hide the heart, the like count and the reply link, and get no row-wide tap.
        // Other rows show the count and the link, and treat a tap anywhere on lyt_parent as
        // "reply", the same as the reply link.
        if (items.get(position).getIsLike().equalsIgnoreCase("-2")) {
            holder.like.setVisibility(View.GONE);
            holder.txtLikes.setVisibility(View.GONE);
            holder.txtReply.setVisibility(View.GONE);
            holder.llLike.setVisibility(View.VISIBLE);
            holder.lyt_parent.setOnClickListener(null);
        } else {
            holder.txtLikes.setVisibility(View.VISIBLE);
            holder.txtReply.setVisibility(View.VISIBLE);
            holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position, "reply", holder.like);
                    }
                }
            });
        }
        // The avatar and the name both report "profile", so the receiver cannot tell which one was
        // tapped from the action alone.
        holder.userIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, items.get(position), position, "profile", holder.like);
                }
            }
        });
        holder.txtName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, items.get(position), position, "profile", holder.like);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    public class ActorHolder extends RecyclerView.ViewHolder {
        private final TextView txtName;
        private final TextView txtTime;
        private final TextView txtComments, txtReply;
        private final TextView txtLikes;
        private final TextView txtDelete;
        private final CircularImageView userIMG;
        ImageView like;
        /**
         * Package-visible, unlike the text fields, because the adapter passes the heart to the
         * listener and toggles these views directly.
         */
        LinearLayout lyt_parent, llLike;

        public ActorHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtTime = view.findViewById(R.id.txtTime);
            txtComments = view.findViewById(R.id.txtComments);
            userIMG = view.findViewById(R.id.userIMG);
            like = view.findViewById(R.id.imgLike);
            llLike = view.findViewById(R.id.llLikes);
            llLike = view.findViewById(R.id.llLikes);
            txtLikes = view.findViewById(R.id.txtLikes);
            txtReply = view.findViewById(R.id.txtReply);
            lyt_parent = view.findViewById(R.id.lyt_parent);
            txtDelete = view.findViewById(R.id.txtDelete);
        }
    }
}
