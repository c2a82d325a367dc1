/*
 * Lists notifications in a RecyclerView, one item_notification row per NotificationModal. Binding
 * fills in the title, the body and the time from Tools.getTime, and picks an icon from the landing
 * page. Row taps go to the OnItemClickListener together with the item at the row's current
 * position. The constructor keeps the list it is given, so changes the caller makes to that list
 * appear after the adapter is notified.
 */
package com.fenretro.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenretro.connect.R;
import com.fenretro.connect.helper.Tools;
import com.fenretro.connect.modal.NotificationModal;

import java.util.ArrayList;
import java.util.List;

public class AdapterNotification extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this with the caller's list, so both refer to one list.
     */
    private List<NotificationModal> items = new ArrayList<>();

    private Context ctx;
    /**
     * While this is null, row taps are ignored.
     */
    private AdapterNotification.OnItemClickListener mOnItemClickListener;



    public interface OnItemClickListener {
        void onItemClick(View view, NotificationModal obj, int position);
    }

    public void setOnItemClickListener(final AdapterNotification.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }


    public AdapterNotification(Context context, List<NotificationModal> items) {
        this.items = items;
        ctx = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses item_notification, so the instanceof check in onBindViewHolder always
        // holds.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);

        return new AdapterNotification.OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AdapterNotification.OriginalViewHolder) {
            final AdapterNotification.OriginalViewHolder view = (AdapterNotification.OriginalViewHolder) holder;

            final NotificationModal nm = items.get(position);


            view.txtTittle.setText(nm.getTitle());
            view.txtDetails.setText(nm.getBody());
            view.txtTime.setText(Tools.getTime(nm.getDate()));
            // The row's position is read at click time, so the item is right after the list
            // changes.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        int pos = view.getAdapterPosition();
                        mOnItemClickListener.onItemClick(v, items.get(pos), pos);
                    }
                }
            });

            // Picks the icon from the landing page, ignoring case. Both like kinds share the thumb
            // icon, and both chat kinds share the chat icon. Any other value shows none. A null
            // landing page throws.
            String img = nm.getLanding_page();
            if (img.equalsIgnoreCase("connect_like")) {
                view.image.setImageResource(R.drawable.ic_thumb_up);
            }else if (img.equalsIgnoreCase("connect_follow")) {
                view.image.setImageResource(R.drawable.ic_person_add);
            }else if (img.equalsIgnoreCase("connect_comment_like")) {
                view.image.setImageResource(R.drawable.ic_thumb_up);
            }else if (img.equalsIgnoreCase("connect_chat_check")) {
                view.image.setImageResource(R.drawable.ic_chat);
            }else if (img.equalsIgnoreCase("connect_chat")) {
                view.image.setImageResource(R.drawable.ic_chat);
            }else {
                // The icon is cleared here because a recycled row would otherwise keep the icon
                // from its last notification.
                view.image.setImageDrawable(null);
            }

        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Finds the row's views once, when the row is created, so that every later bind can reuse
     * them.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public TextView txtTittle, txtDetails, txtTime;
        ImageView image;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            txtTittle = v.findViewById(R.id.txtTittle);
            txtDetails = v.findViewById(R.id.txtDetails);
            txtTime = v.findViewById(R.id.txtTime);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            image = v.findViewById(R.id.image);

        }

    }
}
