/*
 * Binds user rows with name, id, avatar and a follow button from CommentsLike records. userID is
 * the viewer's own id, used to turn the viewer's own row into a disabled "Profile" button.
 * showButton set to 0 hides the follow button on every row. Button taps go to the listener as
 * "follow" and row taps as "view", each with the item and its bound position.
 */
package com.fenretro.connect.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenretro.connect.R;
import com.fenretro.connect.modal.CommentsLike;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ActorHolder> {

    private List<CommentsLike> items;
    private Activity activity;
    /**
     * Compared without case to each row's user id to find the viewer's own row.
     */
    String userID;
    /**
     * Fixed for the adapter's life: 0 hides the follow button; other values leave it as the layout
     * has it.
     */
    int showButton;

    public UsersAdapter(List<CommentsLike> items, Activity activity, String userID, int showButton) {
        this.items = items;
        this.activity = activity;
        this.userID = userID;
        this.showButton = showButton;
    }

    /**
     * Null until set; both click handlers check it before calling.
     */
    private UsersAdapter.OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, CommentsLike item, int position,String action);
    }

    public void setOnItemClickListener(final UsersAdapter.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @Override
    public ActorHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_users, null);

        return new ActorHolder(view);
    }

    @Override
    public void onBindViewHolder(final ActorHolder holder, final int position) {


        holder.txtName.setText(items.get(position).getUserName());
        holder.txtID.setText(items.get(position).getUserID());

        Picasso.get()
                .load(items.get(position).getPic())
                .placeholder(R.color.news3)
                .into(holder.userIMG);

        // The button is never set back to visible, but because showButton never changes, rows are
        // either all hidden or all left as laid out.
        if(showButton==0){
            holder.btnFollow.setVisibility(View.GONE);
        }
        // getDoIFollow must not be null. "1" gives "Following" and "0" gives "Follow"; the user's
        // own row gets a disabled "Profile". Other values keep the text from the previous bind.
        holder.btnFollow.setEnabled(true);
        if (items.get(position).getDoIFollow().equalsIgnoreCase("1")) {
            if (!items.get(position).getUserID().equalsIgnoreCase(userID))
                holder.btnFollow.setText("Following");
            else {
                holder.btnFollow.setEnabled(false);
                holder.btnFollow.setText("Profile");
            }
        } else if (items.get(position).getDoIFollow().equalsIgnoreCase("0")) {
            // Example: viewer "42" on the row of user "42" with "0" gets a disabled "Profile"
            // button, while user "17" gets "Follow".
            if (!items.get(position).getUserID().equalsIgnoreCase(userID))
                holder.btnFollow.setText("Follow");
            else {
                holder.btnFollow.setEnabled(false);
                holder.btnFollow.setText("Profile");
            }

        }
        // A disabled button does not fire clicks, so the viewer's own "Profile" row sends no
        // "follow" action, but a tap elsewhere on the row still sends "view".
        holder.btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, items.get(position), position,"follow");
                }
            }
        });
        // The whole row view reports "view", apart from the follow button, which handles its own
        // taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, items.get(position), position,"view");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ActorHolder extends RecyclerView.ViewHolder {
        private final TextView txtName;
        private final TextView txtID;
        private final CircularImageView userIMG;
        Button btnFollow;

        public ActorHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtID = view.findViewById(R.id.txtID);
            userIMG = view.findViewById(R.id.userIMG);
            btnFollow = view.findViewById(R.id.btnFollow);
        }
    }
}
