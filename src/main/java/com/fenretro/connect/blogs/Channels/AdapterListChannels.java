/*
 * Renders channel rows for a RecyclerView and forwards taps to one listener set by the host. Each
 * row shows a name, a photo loaded through Picasso and a button whose label comes from the
 * channel's subscribed flag. The button and the whole row call the same listener, told apart by an
 * action string of "follow" or "view". The listener also gets the row's button, so the host can
 * relabel it without a rebind.
 */
package com.fenretro.connect.blogs.Channels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenretro.connect.R;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdapterListChannels extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        /**
         * The action is "follow" for the button and "view" for the row, and btnFollow is that
         * row's own button.
         */
        void onItemClick(View view, ChannelModal obj, int position, Button btnFollow,String action);
    }

    /**
     * Replaced by the constructor's list, which is held rather than copied, so edits to its
     * objects show on the next bind.
     */
    private List<ChannelModal> items = new ArrayList<>();

    private int layout_id;
    private Context ctx;

    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdapterListChannels(Context context,  List<ChannelModal> items, int layout_id) {
        this.items = items;
        this.ctx = context;
        this.layout_id = layout_id;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName;
        CircularImageView userIMG;
        public TextView txtID ;
        public Button btnFollow;
        public LinearLayout lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            userIMG = v.findViewById(R.id.userIMG);
            txtName = v.findViewById(R.id.txtName);
            txtID = v.findViewById(R.id.txtID);
            btnFollow = v.findViewById(R.id.btnFollow);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            // The id view is filled on bind but hidden here for every holder, so it never shows.
            txtID.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layout_id, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;

            // Both click handlers below capture this bind's position and read items.get(position)
            // only when tapped.
            final ChannelModal channelModal = items.get(position);
            view.txtName.setText(channelModal.getChannel_partner_name());

            view.txtID.setText(channelModal.getChannel_partner_id());

            // Only the exact string "0" gives "Subscribe"; "1" or any other value gives
            // "Un-Subscribe".
            if (channelModal.getIs_subscribed().equals("0")){
                view.btnFollow.setText("Subscribe");
            }else{
                view.btnFollow.setText("Un-Subscribe");
            }

            // The news2 color stands in until the photo has loaded.
            Picasso
                    .get()
                    .load(channelModal.getChannel_partner_photo())
                    .placeholder(R.color.news2)
                    .into(view.userIMG);


            view.btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position, view.btnFollow,"follow");
                    }
                }
            });

            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position, view.btnFollow,"view");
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
