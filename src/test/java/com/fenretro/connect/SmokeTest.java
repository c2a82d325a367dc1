package com.fenretro.connect;

import android.content.Intent;

import com.fenretro.connect.blogs.BlogActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Before
    public void picasso() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenretro.connect.com.squareup.picasso");
    }

    @Test
    public void opens() {
        Robolectric.buildActivity(RegisterActivity.class).setup();
        Robolectric.buildActivity(BlogActivity.class).setup();
        Robolectric.buildActivity(CommentsActivity.class, new Intent().putExtra("id", "1").putExtra("post", "1")).setup();
    }
}
