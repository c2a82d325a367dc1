/*
 * Shows a conversation as a RecyclerView list of Message rows, with one of two bubble layouts per
 * row depending on whether the message is from the current user. getItemViewType tags each
 * position with CHAT_ME or CHAT_YOU, onCreateViewHolder inflates the matching layout into a shared
 * ItemViewHolder, and onBindViewHolder fills in the text, time, avatar and read marker. The list
 * is replaced with setItems or grown with insertItem, which also refreshes the previous last row.
 * Long presses on a row go to the listener set with setOnClickListener.
 */
package com.fenretro.connect.chatting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretro.connect.R;
import com.fenretro.connect.chatting.modal.Message;
import com.fenretro.connect.helper.Tools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdapterChat extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type tags returned by getItemViewType and read back in onCreateViewHolder; any value
     * other than CHAT_ME selects the other-party layout.
     */
    private final int CHAT_ME = 100;
    private final int CHAT_YOU = 200;
    /**
     * setItems replaces this reference without copying, so later changes to the caller's list show
     * through once the adapter is notified.
     */
    private List<Message> items = new ArrayList<>();

    private Context ctx;
    private OnClickListener onClickListener = null;

    /**
     * One holder type serves both layouts, so both are looked up with the same view ids.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView text_content;
        public TextView text_time;
        public View lyt_parent;
        public View lyt_read;
        ImageView image;
        View noImage;

        public ItemViewHolder(View v) {
            super(v);
            text_content = v.findViewById(R.id.text_content);
            text_time = v.findViewById(R.id.text_time);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            lyt_read = v.findViewById(R.id.lyt_read);
            image = v.findViewById(R.id.image);
            noImage = v.findViewById(R.id.noImage);

        }
    }

    public interface OnClickListener {
        void onItemClick(View view, Message obj, int position);

        void onItemLongClick(View view, Message obj, int position);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public AdapterChat(Context context) {
        this.ctx = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == CHAT_ME) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_facebook_me, parent, false);
            return new ItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_facebook_you, parent, false);
            return new ItemViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            final Message message = items.get(position);
            AdapterChat.ItemViewHolder vItem = (AdapterChat.ItemViewHolder) holder;
            vItem.text_content.setText(message.getContent());
            // When isDateShow is set, the stored date is formatted by Tools.getTime; otherwise the
            // raw date string is shown unchanged.
            if (message.isDateShow()) {
                vItem.text_time.setText(Tools.getTime(message.getDate()));
            } else {
                vItem.text_time.setText(message.getDate());
            }
            vItem.text_time.setVisibility(message.isShowTime() ? View.VISIBLE : View.GONE);

            // The catch covers only errors thrown while the Picasso request is built or started,
            // such as an argument Picasso rejects; in that case the no-image view is shown instead
            // of the avatar.
            if (message.isShowImage()) {
                try {
                    Picasso.get().load(message.getUserImage())
                            .placeholder(R.color.colorAccent)
                            .into(vItem.image);
                    vItem.noImage.setVisibility(View.GONE);
                    vItem.image.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    vItem.noImage.setVisibility(View.VISIBLE);
                    vItem.image.setVisibility(View.GONE);
                }
            } else {
                vItem.noImage.setVisibility(View.VISIBLE);
                vItem.image.setVisibility(View.GONE);
            }

            // The read marker can appear only on the last row and only for the user's own message
            // whose seen value is the string "1". Every other row gets INVISIBLE, which keeps its
            // space in the layout. Rows are recycled, so each branch sets the visibility
            // explicitly.
            if (position == getItemCount() - 1 && message.isFromMe()) {
                if (message.getSeen().equals("1")) {
                    vItem.lyt_read.setVisibility(View.VISIBLE);
                } else {
                    vItem.lyt_read.setVisibility(View.INVISIBLE);
                }
            } else {
                vItem.lyt_read.setVisibility(View.INVISIBLE);
            }

            // The listener field is read when the press happens, not at bind time, so a listener
            // set later still applies. Returning false when there is no listener leaves the press
            // unconsumed. position is the value captured at bind time.
            vItem.lyt_parent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onClickListener == null) {
                        return false;
                    } else {
                        onClickListener.onItemLongClick(v, message, position);
                        return true;
                    }
                }
            });


        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A linear search for the index of the message with this id. It returns 0 both when the match
     * is at index 0 and when there is no match, and a null id throws inside the try and also
     * yields 0.
     */
    public int getLastMessage(String id) {
        try {
            for (int i = 0; i < items.size(); i++) {
                if (id.equals(items.get(i).getId())) {
                    return i;
                }
            }
        } catch (Exception e) {

        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position).isFromMe()) {
            return CHAT_ME;
        } else {
            return CHAT_YOU;
        }
    }

    /**
     * Appends at the end and notifies that slot. The row before it is rebound too, because the
     * read marker is drawn only on the last position. For example, with 3 items the new one is at
     * index 2 and row 1 is refreshed so its marker hides.
     */
    public void insertItem(Message pojo) {
        items.add(pojo);
        notifyItemInserted(getItemCount() - 1);
        if (getItemCount() > 1) {
            notifyItemChanged(getItemCount() - 2);
        }
    }

    /**
     * No change notification is sent here, so the view keeps showing the old rows until the
     * adapter is notified.
     */
    public void setItems(List<Message> items) {
        this.items = items;
    }
}
