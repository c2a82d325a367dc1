/*
 * Pages through stories, building one page per entry with the story image, the poster's avatar,
 * name and relative time. Each page view is added to the container when created, removed when
 * destroyed, and used as its own key object.
 */
package com.fenretro.connect.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.fenretro.connect.R;
import com.fenretro.connect.helper.Tools;
import com.fenretro.connect.modal.StoriesShow;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StoriesViewAdapter extends PagerAdapter {
    ArrayList<StoriesShow> storiesShows;
    private LayoutInflater layoutInflater;
    public Context context;


    public StoriesViewAdapter(Context context, ArrayList<StoriesShow> storiesShows) {
        this.context = context;
        this.storiesShows = storiesShows;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is fetched on each call and kept in the field; nothing else reads it.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.item_stories, container, false);
        Log.d("asdasd_imahe",storiesShows.get(position).getImage());
        // A failure in either image load is swallowed, so the other picture, the name and the date
        // are still filled in.
        try {
            Picasso.get()
                    .load(storiesShows.get(position).getImage())
                    .placeholder(R.color.news3)
                    .into((ImageView) view.findViewById(R.id.image));
        } catch (Exception e) {
        }
        try {
            Picasso.get()
                    .load(storiesShows.get(position).getUser_profile())
                    .placeholder(R.color.news3)
                    .into((CircularImageView) view.findViewById(R.id.profile_image));
        } catch (Exception e) {
        }
        ((TextView) view.findViewById(R.id.name)).setText(storiesShows.get(position).getName());
        ((TextView) view.findViewById(R.id.date)).setText(Tools.getTime(storiesShows.get(position).getDate()));

        // The page must be added here, because the pager only shows views the adapter puts into
        // the container.
        container.addView(view);

        // Returning the view itself as the key is what makes the identity check in
        // isViewFromObject match.
        return view;
    }

    @Override
    public int getCount() {
        return storiesShows.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view returned by instantiateItem, so removing it undoes the add made
        // there.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
