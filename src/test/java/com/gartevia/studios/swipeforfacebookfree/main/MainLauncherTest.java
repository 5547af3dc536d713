/*
 * Checks the default start path. With the splash off, MainLauncher forwards a launcher intent to
 * MainActivity with CLEAR_TOP and finishes itself. The main screen started from that intent shows
 * the feed title, four tabs and the home page in the first tab's WebView.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainLauncherTest {

    @Test
    public void launcherOpensMainScreenWithNewsFeedTab() {
        // With Settings' splash screen switch off, the launcher goes straight to the main screen
        // (SplashActivityTest follows the start with it on).
        UserPrefs.saveIsSplashScreenEnabled(RuntimeEnvironment.getApplication(), false);
        MainLauncher launcher = Robolectric.buildActivity(MainLauncher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent forwarded = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        // CLEAR_TOP removes any activities above an existing MainActivity in the task, so a
        // relaunch reuses that instance instead of stacking a new one.
        assertTrue((forwarded.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(launcher.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, forwarded).setup().get();
        // Runs posted tasks so the first fragment's page load and the toolbar title are done
        // before they are read.
        ShadowLooper.idleMainLooper();

        assertEquals(main.getString(R.string.main_title_feed), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        assertEquals(4, ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabCount());
        assertEquals("https://m.facebook.com/home.php", shadowOf(main.adapterWebView.fragment0.webView).getLastLoadedUrl());
    }
}
