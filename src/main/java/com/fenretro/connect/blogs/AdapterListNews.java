/*
 * Shows blog posts as list rows built from a caller-chosen layout, one OriginalViewHolder per row.
 * Each row gets the post's title, a "by" line with the poster, the post date rewritten into a
 * longer form, and an image fetched by Picasso. A tap on the row's lyt_parent view is passed to
 * the OnItemClickListener, if one is set, with the tapped post and its position. The adapter keeps
 * the very list passed to its constructor, so rows always read from the caller's list.
 */
package com.fenretro.connect.blogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenretro.connect.R;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdapterListNews extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BlogModal> items = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private OnLoadMoreListener onLoadMoreListener = null;
    private Context ctx;
    /**
     * Layout resource inflated for every row; it must contain the ids image, title, subtitle, date
     * and lyt_parent that OriginalViewHolder looks up.
     */
    private int layout_id;

    public interface OnItemClickListener {
        void onItemClick(View view, BlogModal obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public AdapterListNews(Context ctx, List<BlogModal> items , int layout_id) {
        this.items = items;
        this.ctx = ctx;
        this.layout_id=layout_id;
    }

    /**
     * Returns the largest value in the array, for example 7 for {3, 7, 5}; an empty array throws
     * because into[0] is read first.
     */
    private int getLastVisibleItem(int[] into) {
        int last = into[0];
        for (int value : into) {
            if (last < value)
                last = value;
        }
        return last;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

            // attachToRoot is false because RecyclerView adds the row to the parent itself; the
            // parent is still passed so the layout params of the row's root are applied.
            View v = LayoutInflater.from(parent.getContext()).inflate(layout_id, parent, false);
            vh = new OriginalViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;
            BlogModal p = items.get(position);
            view.title.setText(p.getTitle());
            view.subtitle.setText("by "+p.getPosted_by());

            // Parses the stored text as day-month-year with a 12-hour clock and AM/PM marker; text
            // that does not match leaves d null, and the raw text is then shown.
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
            Date d = null;
            try {
                d = sdf1.parse(p.getPost_date());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Output pattern adds the short weekday and month name; both formats use the device's
            // default locale.
            SimpleDateFormat sdf2 = new SimpleDateFormat("E, dd MMM yyyy hh:mm a");
            // fall back to the raw date text when it could not be parsed
            String formattedDatae = d != null ? sdf2.format(d) : p.getPost_date();
            view.date.setText(formattedDatae);

            // The colour resource is shown until the image loads, and it also covers a recycled
            // row still showing an older image.
            Picasso.get()
                    .load(p.getImage())
                    .placeholder(R.color.news2) // optional
                    .into(view.image);

            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows stay tappable without a listener; the tap is just ignored.
                    if (mOnItemClickListener == null) return;
                    BlogModal o = items.get(position);
                    mOnItemClickListener.onItemClick(v, o, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title, subtitle,date;
        public View lyt_parent;

        /**
         * Looks up each child view once, so binding does not search the view tree again.
         */
        public OriginalViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            title = v.findViewById(R.id.title);
            subtitle = v.findViewById(R.id.subtitle);
            date = v.findViewById(R.id.date);
            lyt_parent = v.findViewById(R.id.lyt_parent);        }
    }
}
