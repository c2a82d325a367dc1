/*
 * Lists chat partners, one row per PeopleModal from the list given to the constructor. Each row
 * shows the name, last message, profile picture, an unread-count badge and a marker for when the
 * last message came from the current user. All rows share one layout and one view type. Taps and
 * long presses on a row go to the OnClickListener set with setOnClickListener, together with the
 * item at the bound position.
 */
package com.fenretro.connect.chatting.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenretro.connect.R;
import com.fenretro.connect.chatting.modal.PeopleModal;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdapterListBasic extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView description;
        public TextView un_read;
        public View lyt_parent;
        RelativeLayout my_message;

        public OriginalViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            name = v.findViewById(R.id.name);
            description = v.findViewById(R.id.description);
            un_read = v.findViewById(R.id.un_read);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            my_message = v.findViewById(R.id.my_message);
        }
    }

    public interface OnClickListener {
        void onItemClick(View view, PeopleModal obj, int pos);

        void onItemLongClick(View view, PeopleModal obj, int pos);
    }

    private Context ctx;
    private OnClickListener onClickListener = null;
    /**
     * The constructor overwrites this with the caller's list reference, so changes to that list
     * show after the adapter is notified.
     */
    private List<PeopleModal> items = new ArrayList<>();

    public AdapterListBasic(Context context, List<PeopleModal> items) {
        this.items = items;
        this.ctx = context;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_people_chat, parent, false);
        return new OriginalViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;
            final PeopleModal d = items.get(position);
            // Hidden before the parse below, so a recycled row whose message_by_you fails to parse
            // does not keep the marker from its previous binding.
            view.my_message.setVisibility(View.GONE);
            view.name.setText(d.getUserName());
            view.description.setText(d.getLast_message());
            Picasso.get().load(d.getPic())
                    .placeholder(R.drawable.jw)
                    .into(view.image);

            //un_read
            int unreadCount = 0;
            // The unread count arrives as a string. Anything that fails to parse, including null,
            // leaves the count at 0 and hides the badge. For example, "3" shows a badge reading 3,
            // while "abc" hides it.
            try {
                unreadCount = Integer.parseInt(d.getUnread());
            } catch (Exception ex) {

            }

            if (unreadCount > 0) {
                view.un_read.setVisibility(View.VISIBLE);
                view.un_read.setText(unreadCount + "");
            } else {
                view.un_read.setVisibility(View.GONE);
            }

            try {
                // Only the value 1 shows the my-message marker and other numbers hide it. An
                // unparsable value skips both branches and relies on the reset above.
                int getMessage_by_you = Integer.parseInt(d.getMessage_by_you());
                Log.d("getMessage_by_you", getMessage_by_you + "");
                if (getMessage_by_you == 1) {
                    view.my_message.setVisibility(View.VISIBLE);
                } else {
                    view.my_message.setVisibility(View.GONE);
                }


            } catch (Exception ex) {

            }


            // The listener is checked at click time, and the item is read again from items using
            // the position captured when the row was bound.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener == null) return;
                    onClickListener.onItemClick(v, items.get(position), position);
                }
            });

            // Returns true only when a listener receives the press, so without one the long press
            // is not consumed.
            view.lyt_parent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onClickListener == null) return false;
                    onClickListener.onItemLongClick(v, items.get(position), position);
                    return true;
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
