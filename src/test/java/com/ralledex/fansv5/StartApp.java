/*
 * Reaches each screen with follow(), which checks the started intent before building the activity.
 * shot() first lets the app settle, then draws the window's decor view into a bitmap. The shot
 * counter numbers the files in the order they were taken, so their names sort by step.
 */
package com.ralledex.fansv5;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.ralledex.fansv5.ui.GuideActivity_;
import com.ralledex.fansv5.ui.LaunchActivity_;
import com.ralledex.fansv5.ui.LoginActivity_;
import com.ralledex.fansv5.ui.MainActivity_;
import com.ralledex.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app from its launcher against the server stand-in,
 * as a fresh install, through the guide to the login screen, logs in with the seeded account,
 * and saves a screenshot of each screen under target/screens/. Then it launches again with the
 * saved session, which lands on the main screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    /**
     * A relative path, so it resolves against the directory the tests run in.
     */
    static final File SCREENS = new File("target/screens");
    int shots;

    @Test
    public void start() throws Exception {
        shot(launch(LaunchActivity_.class), "launch");
        GuideActivity_ guide = follow(GuideActivity_.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        // Pages are switched one at a time without animation, so each capture shows a single page
        // fully in place.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            idle();
            shot(guide, "guide-" + (page + 1));
        }
        // the last page leads on
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Clicks every child the pager holds at the moment, without first finding which child
            // is the last page.
            pager.getChildAt(i).performClick();
        }
        LoginActivity_ login = follow(LoginActivity_.class);
        shot(login, "login");

        ((EditText) login.findViewById(R.id.textAccount)).setText(StubServer.PHONE_ACCOUNT);
        ((EditText) login.findViewById(R.id.textPassword)).setText(StubServer.PASSWORD);
        click(login, R.id.button_sign_in);
        MainActivity_ main = follow(MainActivity_.class);
        settle();
        shot(main, "main");

        // launched again, the saved session opens the main screen
        launch(LaunchActivity_.class);
        // The first follow() already consumed the earlier start, so this one has to be the start
        // made by the second launch.
        main = follow(MainActivity_.class);
        settle();
        shot(main, "main-again");
    }

    void shot(Activity activity, String name) throws IOException {
        settle();
        View view = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw()
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        // %02d gives names such as 01-launch.png and 02-guide-1.png, which sort in the order they
        // were taken.
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file);
    }
}
