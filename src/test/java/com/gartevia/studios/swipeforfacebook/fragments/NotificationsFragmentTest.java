package com.gartevia.studios.swipeforfacebook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.gartevia.studios.swipeforfacebook.network.VolleySingleton;
import com.gartevia.studios.swipeforfacebook.parser.Post;
import com.gartevia.studios.swipeforfacebook.preferences.AppSettings2;
import com.gartevia.studios.swipeforfacebook.widget.NotificationsWidgetProvider;
import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.main.MainActivity;
import com.gartevia.studios.swipeforfacebookfree.main.WebViewActivity;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The notifications list, attached to the program's main screen as its host. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

    private static final String PAGE = "<html><body><div id='notifications_list'>"
            + "<div class='aclb'><div class='touchable-notification'><a href='/story.php?story_fbid=1&amp;id=2'>"
            + "<i class='img' style='background-image: url(&quot;https://scontent.example/ann.jpg&quot;)'></i>"
            + "<span>Ann commented on your post.</span><span class='mfss fcg'>5 min</span></a></div></div>"
            + "<div class='acw'><div class='touchable-notification'><a href='https://m.facebook.com/groups/9'>"
            + "<span>Bob posted in Hiking.</span><abbr>Yesterday</abbr></a></div></div>"
            + "<a href='/notifications.php?more'>See more</a></div>"
            + "<div id='reqs_flyout'><div data-store='{\"userid\":5}'><h3><a href='/profile.php?id=5'>Cara</a></h3>"
            + "<button data-store='{\"optimistic_uri\":\"\\/a\\/confirm.php?id=5\",\"x\":1}'>Confirm</button></div></div>"
            + "</body></html>";

    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private NotificationsFragment fragment;

    private void attach() {
        main = Robolectric.buildActivity(MainActivity.class, Helpers.getLaunchIntent(app)).setup().get();
        fragment = NotificationsFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
    }

    private RecyclerView list() {
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_notifications);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static Post post(String text, boolean read) {
        Post post = new Post();
        post.setText(text);
        post.setLink("/notif/" + text.length());
        post.setVisible(read);
        post.setTime("");
        return post;
    }

    private void store(Post... posts) {
        ArrayList<Post> stored = new ArrayList<>();
        Collections.addAll(stored, posts);
        AppSettings2.saveNotifications(app, stored);
    }

    @Test
    public void showsTheStoredNotificationsAndOpensOneOrTheSettings() {
        store(post("Ann liked your photo.", false), post("Bob commented.", true));
        attach();
        RecyclerView list = list();
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ann liked your photo.", ((TextView) first.findViewById(R.id.notification_text)).getText().toString());

        first.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.facebook.com/notif/21", page.getStringExtra("url"));
        assertTrue(AppSettings2.getNotifications(app).get(0).isVisible());

        fragment.getView().findViewById(R.id.notif_settings).performClick();
        assertEquals("https://m.facebook.com/settings/notifications", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void pullToRefreshFetchesWithTheSessionCookieThenStoresAndShowsTheList() throws Exception {
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=7");
        RequestQueue queue = VolleySingleton.getInstance(app).getQueue();
        // The site can't be reached: Volley answers from its cache with the page made here.
        Cache.Entry page = new Cache.Entry();
        page.data = PAGE.getBytes("UTF-8");
        page.ttl = page.softTtl = System.currentTimeMillis() + 60000;
        page.responseHeaders = Collections.singletonMap("Content-Type", "text/html; charset=utf-8");
        queue.getCache().initialize();
        queue.getCache().put("https://m.facebook.com/notifications", page);
        final List<Request<?>> sent = new ArrayList<>();
        queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.add(request);
            }
        });
        attach();
        main.notificationsBadge.setText("2");

        fragment.onRefresh();
        assertTrue(((SwipeRefreshLayout) fragment.getView().findViewById(R.id.refresh_notifications)).isRefreshing());
        for (int i = 0; i < 200 && !AppSettings2.isNotifsFetched(app); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("https://m.facebook.com/notifications", sent.get(0).getUrl());
        assertEquals("c_user=7", sent.get(0).getHeaders().get("Cookie"));
        ArrayList<Post> stored = AppSettings2.getNotifications(app);
        assertEquals(3, stored.size());
        assertEquals("Ann commented on your post.", stored.get(0).getText());
        assertEquals("5 min", stored.get(0).getImage());
        assertEquals("https://scontent.example/ann.jpg", stored.get(0).getAuthor());
        assertFalse(stored.get(0).isVisible());
        assertEquals("https://m.facebook.com/groups/9", stored.get(1).getLink());
        assertEquals("See more", stored.get(2).getTime());
        assertEquals(3, fragment.adapter.getItemCount());
        assertFalse(main.notificationsBadge.isShown());
        assertFalse(((SwipeRefreshLayout) fragment.getView().findViewById(R.id.refresh_notifications)).isRefreshing());

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(hasBroadcast(broadcasts, "onUpdateWidget", NotificationsWidgetProvider.class.getName()));
        for (Intent broadcast : broadcasts) {
            if ("onFriendsFetched".equals(broadcast.getAction())) {
                assertTrue(broadcast.getBooleanExtra("requests", false));
                return;
            }
        }
        throw new AssertionError("the friend requests on the notifications page were not reported");
    }

    private static boolean hasBroadcast(List<Intent> broadcasts, String action, String receiver) {
        for (Intent broadcast : broadcasts) {
            if (action.equals(broadcast.getAction()) && broadcast.getComponent() != null
                    && receiver.equals(broadcast.getComponent().getClassName())) return true;
        }
        return false;
    }

    @Test
    public void firstRefreshKeepsCachedNotificationsWhenNoBadgeIsShown() {
        store(post("Ann liked your photo.", true));
        attach();
        fragment.onRefresh();
        assertFalse(((SwipeRefreshLayout) fragment.getView().findViewById(R.id.refresh_notifications)).isRefreshing());
        assertEquals(1, fragment.adapter.getItemCount());
    }

    @Test
    public void offlineRefreshShowsTheSnackbarAndStopsTheSpinner() {
        attach();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fragment.onRefresh();
        ShadowLooper.idleMainLooper();
        TextView snackbar = main.findViewById(android.support.design.R.id.snackbar_text);
        assertNotNull(snackbar);
        assertEquals(main.getString(R.string.snackbar_no_network), snackbar.getText().toString());
        assertFalse(((SwipeRefreshLayout) fragment.getView().findViewById(R.id.refresh_notifications)).isRefreshing());
    }

    @Test
    public void markAllReadClicksThePagesControlThenMarksEveryRowRead() throws Exception {
        store(post("Ann liked your photo.", false), post("Bob commented.", true));
        attach();
        fragment.getView().findViewById(R.id.notif_clear).performClick();
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.clear_progress).getVisibility());

        // The hidden page is not on screen; the test stands in for the site finishing its load.
        Field hidden = NotificationsFragment.class.getDeclaredField("webView");
        hidden.setAccessible(true);
        WebView page = (WebView) hidden.get(fragment);
        assertEquals("https://www.facebook.com/notifications", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://www.facebook.com/notifications");

        assertTrue(shadowOf(page).getLastLoadedUrl().contains("mark_all_as_read"));
        assertTrue(AppSettings2.getNotifications(app).get(0).isVisible());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.notif_clear).getVisibility());
    }
}
