/*
 * Runs the real start-up path once and reports it instead of asserting. MainLauncher is built with
 * a launcher intent, and the activity it forwards to is built in turn; when that activity is
 * SplashActivity, the splash's own forwarded intent is followed. The LiteActivity or MainActivity
 * reached is made visible. Its toolbar title and each tab's title with its last loaded address are
 * printed, and its decor view is drawn to a PNG file. The powersaving system property changes
 * which screen is reached.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.gartevia.studios.swipeforfacebook.activities.SplashActivity;
import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program as Android would: MainLauncher from the launcher, then the activity it forwards to.
 * Prints what the main screen shows and saves a screenshot to target/start-screen.png.
 * Run: mvn test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 * (add -Dpowersaving=true to start with power-saving mode on, as if set in Settings)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads a JVM system property. The preference is written before
        // MainLauncher runs, so the launcher sees it; without the property the stored default is
        // used.
        if (Boolean.getBoolean("powersaving")) {
            UserPrefs.saveIsPowerSavingModeEnabled(RuntimeEnvironment.getApplication(), true);
        }
        MainLauncher launcher = Robolectric.buildActivity(MainLauncher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent forwarded = shadowOf(launcher).getNextStartedActivity();
        System.out.println("MainLauncher forwarded to: " + forwarded.getComponent().getClassName());
        // The forwarded intent carries only a component, so the target is identified by class
        // name.
        if (SplashActivity.class.getName().equals(forwarded.getComponent().getClassName())) {
            // Settings' splash screen switch is on: the splash (on first run its intro, left with
            // the log-in button) opens the main screen.
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, forwarded).setup().get();
            // A missing login view means the splash shows only the logo, which moves on without a
            // click.
            View login = splash.findViewById(R.id.splash_login);
            System.out.println("Splash: " + (login != null ? "first-run intro, log in pressed" : "logo"));
            if (login != null) {
                login.performClick();
            }
            // Advancing the main looper by one second lets delayed posts run, such as the timed
            // move on from the logo, before the started intent is read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            forwarded = shadowOf(splash).getNextStartedActivity();
            System.out.println("Splash opened: " + forwarded.getComponent().getClassName());
        }

        BaseActivity screen;
        String[] titles;
        // One slot per web view fragment of MainActivity. LiteActivity fills only slot 0 and
        // leaves the rest null.
        String[] urls = new String[4];
        if (LiteActivity.class.getName().equals(forwarded.getComponent().getClassName())) {
            LiteActivity lite = Robolectric.buildActivity(LiteActivity.class, forwarded).setup().visible().get();
            // Idling runs the work posted during setup, so the last loaded address reflects the
            // first page load.
            ShadowLooper.idleMainLooper();
            titles = lite.titles;
            urls[0] = shadowOf(lite.webView).getLastLoadedUrl();
            screen = lite;
        } else {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, forwarded).setup().visible().get();
            ShadowLooper.idleMainLooper();
            titles = main.titles;
            PagerAdapterWebView adapter = main.adapterWebView;
            WebViewFragment[] fragments = {adapter.fragment0, adapter.fragment1, adapter.fragment2, adapter.fragment3};
            for (int i = 0; i < 4; i++) {
                // A fragment, or its web view, that has not been created yet leaves null, which is
                // printed as not loaded yet.
                urls[i] = fragments[i] == null || fragments[i].webView == null ? null
                        : shadowOf(fragments[i].webView).getLastLoadedUrl();
            }
            screen = main;
        }

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        System.out.println("Toolbar title: " + toolbar.getTitle());
        TabLayout tabs = screen.findViewById(R.id.sliding_tabs);
        // Index i reads both titles and urls, so the tab count must not exceed either array's
        // length.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + i + ": " + titles[i] + (i == tabs.getSelectedTabPosition() ? " (selected)" : "")
                    + " -> " + (urls[i] == null ? "(not loaded yet)" : urls[i]));
        }

        View decor = screen.getWindow().getDecorView();
        // The decor view has a size only after visible() lays it out. NATIVE graphics mode makes
        // draw produce real pixels for the file.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path is resolved against the JVM's working directory.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
