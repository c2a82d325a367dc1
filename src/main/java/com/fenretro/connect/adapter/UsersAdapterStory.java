/*
 * Binds Users records into simple rows showing a name and an id, and reports taps on the clickMe
 * area to one listener with the item and its position. Each holder hides the avatar and the amount
 * view and sets the name color to black when it is created. So the amount text filled during
 * binding stays hidden, because nothing here makes that view visible again.
 */
package com.fenretro.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenretro.connect.R;
import com.fenretro.connect.modal.Users;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class UsersAdapterStory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Users> items = new ArrayList<>();

    /**
     * Read by each holder's constructor to resolve the name color.
     */
    private Context ctx;
    private UsersAdapterStory.OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Users obj, int pos);
    }

    public void setOnItemClickListener(final UsersAdapterStory.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public UsersAdapterStory(Context context, List<Users> items) {
        this.items = items;
        ctx = context;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtUserID, txtAmount;
        LinearLayout clickMe;
        CircularImageView imageView;
        public OriginalViewHolder(View v) {
            super(v);
            txtName = v.findViewById(R.id.txtName);
            txtUserID = v.findViewById(R.id.txtUsers);
            txtAmount = v.findViewById(R.id.txtAmount);
            clickMe = v.findViewById(R.id.clickMe);
            imageView = v.findViewById(R.id.person);
            // Done once per holder rather than per bind, since the same settings apply to every
            // row.
            imageView.setVisibility(View.GONE);
            txtAmount.setVisibility(View.GONE);
            txtName.setTextColor(ctx.getResources().getColor(R.color.black));

        }
    }

    /**
     * Only one holder type exists, so viewType is not used.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
        RecyclerView.ViewHolder vh = new OriginalViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;

            Users users = items.get(position);
            // The amount is prefixed with "Rs. ", so 250 shows as "Rs. 250", though the view stays
            // hidden.
            view.txtAmount.setText("Rs. "+users.getAmount());
            view.txtName.setText(users.getName());
            view.txtUserID.setText(users.getId());
            // The listener gets no action string; the tapped view and the captured position are
            // the only context.
            view.clickMe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Reads the list passed to the constructor, which is held by reference.
        return items.size();
    }
}
