/*
 * Binds story entries into circular avatar items, where an entry whose user id is "-1" shows an
 * add button in place of an avatar. Taps go to one listener with the entry, its position and an
 * action: "view" for the avatar and "add" for the add button.
 */
package com.fenretro.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenretro.connect.R;
import com.fenretro.connect.modal.StoriesModal;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class StoriesHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The empty list is replaced by the constructor argument, which is held by reference.
     */
    private List<StoriesModal> items = new ArrayList<>();

    private Context ctx;
    /**
     * Null until set; both click handlers check it, so taps before then are ignored.
     */
    private StoriesHomeAdapter.OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, StoriesModal obj, int pos, String action);
    }

    public void setOnItemClickListener(final StoriesHomeAdapter.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public StoriesHomeAdapter(Context context, List<StoriesModal> items) {
        this.items = items;
        ctx = context;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public CircularImageView image_1;
        LinearLayout addStatus, ivStory;

        public OriginalViewHolder(View v) {
            super(v);
            addStatus = v.findViewById(R.id.ivAdd);
            ivStory = v.findViewById(R.id.ivStory);
            image_1 = v.findViewById(R.id.image_1);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false keeps the item layout's own size
        // parameters.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_story, parent, false);
        RecyclerView.ViewHolder vh = new OriginalViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only creates OriginalViewHolder, so this check passes for every
        // holder from this adapter.
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;

            final StoriesModal modal = items.get(position);
            // a user id of "-1" marks the "add story" entry
            if (modal.getUser_id().equalsIgnoreCase("-1")) {
                view.addStatus.setVisibility(View.VISIBLE);
                view.ivStory.setVisibility(View.GONE);
            } else {
                view.addStatus.setVisibility(View.GONE);
                view.ivStory.setVisibility(View.VISIBLE);
                // The picture is loaded only for real entries; the add entry skips the load
                // because its avatar container is hidden.
                Picasso.get()
                        .load(modal.getUser_profile_pic())
                        .placeholder(R.color.colorAccent)
                        .into(view.image_1);
            }


            // Both handlers are set on every row whatever its kind, and each sends the position
            // captured at bind time.
            view.image_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position, "view");
                    }
                }
            });
            view.addStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position, "add");
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
