package com.fenretro.connect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * The README's example: starts MainActivity as the launcher does with nobody signed in, signs in
 * as a seed user on the login screen it opens, starts MainActivity from the intent the login
 * screen sends, prints what the home screen shows and draws it to target/home.png.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = open(LoginActivity.class, next(launcher));
        ((EditText) login.findViewById(R.id.txtPhone)).setText("9000000001");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("asha123");
        login.findViewById(R.id.fab).performClick();
        waitFor(login::isFinishing);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(login)).setup().get();
        waitFor(() -> count(main, R.id.rvStories) > 1 && count(main, R.id.rvPosts) > 0);
        settle();
        System.out.println("Home of " + main.getSupportActionBar().getTitle() + ", signed in as user " + main.userID);
        System.out.println("Stories: " + main.storiesModals.size() + " entries (the first adds a story)");
        for (int i = 0; i < main.homeModals.size(); i++) {
            System.out.println("Post: " + main.homeModals.get(i).getUserName() + ": " + main.homeModals.get(i).getText()
                    + " (" + main.homeModals.get(i).getLikes() + " likes, " + main.homeModals.get(i).getComments() + " comments)");
        }
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to target/home.png");
    }
}
