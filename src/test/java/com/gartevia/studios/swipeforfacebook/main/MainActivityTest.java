package com.gartevia.studios.swipeforfacebook.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.gartevia.studios.swipeforfacebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private String tabUrl(MainActivity main, int position) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            WebViewFragment tab = (WebViewFragment) f;
            if (tab.position == position) return shadowOf(tab.webView).getLastLoadedUrl();
        }
        return null;
    }

    @Test
    public void startsOnNewsFeedWithFourTabs() {
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals("News Feed", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        assertEquals(4, ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabCount());
        assertEquals("https://m.facebook.com/home.php", tabUrl(main, 0));
        assertEquals("https://m.facebook.com/notifications", tabUrl(main, 2));
        assertEquals(View.GONE, main.findViewById(R.id.webViewHolder).getVisibility());
    }
}
