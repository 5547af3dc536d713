/*
 * Supplies the four tabs of a pager, each a WebViewFragment with a fixed start URL. getItem builds
 * a fresh fragment per position and keeps it in a field, and the other methods route by position
 * to the fragment last built there. Only the position given as shouldLoad is told to load when
 * created. With the retain preference on, each tab gets its saved URL and scroll once, and those
 * saved values are then cleared. Positions outside 0 to 3 do nothing, and getItem returns null for
 * them.
 */
package com.gartevia.studios.swipeforfacebook.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gartevia.studios.swipeforfacebook.utils.UserPrefs;

public class PagerAdapterWebView extends FragmentPagerAdapter {
    private Context context;
    /**
     * Position whose fragment gets setShouldLoad when getItem builds it; a value outside 0 to 3
     * marks none.
     */
    private int shouldLoad;

    /**
     * Last fragment built for each position. Each stays null until getItem runs for that position,
     * and the routing methods below skip that position while it is null.
     */
    WebViewFragment feedFragment = null;
    WebViewFragment friendsFragment = null;
    WebViewFragment notificationsFragment = null;
    WebViewFragment moreFragment = null;

    public PagerAdapterWebView(FragmentManager fm, Context context, int shouldLoad) {
        super(fm);
        this.context = context;
        this.shouldLoad = shouldLoad;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // Read on every getItem call; when it is on, the tab starts from its saved URL and scroll.
        Boolean retainLastVisitedPages = UserPrefs.getRetainLastVisitedPages(context);

        switch (position) {
            case 0:
                feedFragment = WebViewFragment.newInstance();
                feedFragment.setHtmlLink("https://m.facebook.com/home.php");
                feedFragment.setPosition(position);
                if (shouldLoad == 0) feedFragment.setShouldLoad();

                // The saved URL and scroll are cleared right after being handed over, so they are
                // used once; a later getItem for this tab starts from its default page.
                if (retainLastVisitedPages) {
                    feedFragment.setLastVisited(UserPrefs.getLastVisitedFeed(context), UserPrefs.getLastVisitedFeedScroll(context));
                    UserPrefs.saveLastVisitedFeed(context, null);
                    UserPrefs.saveLastVisitedFeedScroll(context, 0);
                }

                fragment = feedFragment;
                break;
            case 1:
                friendsFragment = WebViewFragment.newInstance();
                friendsFragment.setHtmlLink("https://m.facebook.com/friends/center/requests");
                friendsFragment.setPosition(position);
                if (shouldLoad == 1) friendsFragment.setShouldLoad();

                if (retainLastVisitedPages) {
                    friendsFragment.setLastVisited(UserPrefs.getLastVisitedFriends(context), UserPrefs.getLastVisitedFriendsScroll(context));
                    UserPrefs.saveLastVisitedFriends(context, null);
                    UserPrefs.saveLastVisitedFriendsScroll(context, 0);
                }

                fragment = friendsFragment;
                break;
            case 2:
                notificationsFragment = WebViewFragment.newInstance();
                notificationsFragment.setHtmlLink("https://m.facebook.com/notifications");
                notificationsFragment.setPosition(position);
                if (shouldLoad == 2) notificationsFragment.setShouldLoad();

                if (retainLastVisitedPages) {
                    notificationsFragment.setLastVisited(UserPrefs.getLastVisitedNotifs(context), UserPrefs.getLastVisitedNotifsScroll(context));
                    UserPrefs.saveLastVisitedNotifs(context, null);
                    UserPrefs.saveLastVisitedNotifsScroll(context, 0);
                }

                fragment = notificationsFragment;
                break;
            case 3:
                moreFragment = WebViewFragment.newInstance();
                moreFragment.setHtmlLink("https://m.facebook.com/bookmarks");
                moreFragment.setPosition(position);
                if (shouldLoad == 3) moreFragment.setShouldLoad();

                if (retainLastVisitedPages) {
                    moreFragment.setLastVisited(UserPrefs.getPrefLastVisitedMore(context), UserPrefs.getLastVisitedMoreScroll(context));
                    UserPrefs.saveLastVisitedMore(context, null);
                    UserPrefs.saveLastVisitedMoreScroll(context, 0);
                }

                fragment = moreFragment;
                break;
        }
        // Null for any position outside 0 to 3.
        return fragment;
    }

    @Override
    public int getCount() {
        // Must equal the number of positions handled by getItem and the routing switches.
        return 4;
    }

    /**
     * Returns the fragment's goBack result, or false when the position is unknown or has no built
     * fragment.
     */
    public Boolean goBack(int position) {
        Boolean isbackKeyPressed = false;
        switch (position) {
            case 0:
                if (feedFragment != null) isbackKeyPressed = feedFragment.goBack();
                break;
            case 1:
                if (friendsFragment != null) isbackKeyPressed = friendsFragment.goBack();
                break;
            case 2:
                if (notificationsFragment != null) isbackKeyPressed = notificationsFragment.goBack();
                break;
            case 3:
                if (moreFragment != null) isbackKeyPressed = moreFragment.goBack();
                break;
        }

        return isbackKeyPressed;
    }

    /**
     * Reloads position 2, the notifications tab.
     */
    public void refreshNotifs() {
        if (notificationsFragment != null) notificationsFragment.loadPage();
    }

    /**
     * Reloads the tab through loadPage; has no effect for unknown or unbuilt positions.
     */
    public void resetTab(int position) {
        switch (position) {
            case 0:
                if (feedFragment != null) feedFragment.loadPage();
                break;
            case 1:
                if (friendsFragment != null) friendsFragment.loadPage();
                break;
            case 2:
                if (notificationsFragment != null) notificationsFragment.loadPage();
                break;
            case 3:
                if (moreFragment != null) moreFragment.loadPage();
                break;
        }
    }

    /**
     * Forwards to the fragment's clearCache; has no effect for unknown or unbuilt positions.
     */
    public void clearCache(int position) {
        switch (position) {
            case 0:
                if (feedFragment != null) feedFragment.clearCache();
                break;
            case 1:
                if (friendsFragment != null) friendsFragment.clearCache();
                break;
            case 2:
                if (notificationsFragment != null) notificationsFragment.clearCache();
                break;
            case 3:
                if (moreFragment != null) moreFragment.clearCache();
                break;
        }

    }

    /**
     * Only reaches a fragment already built. For one built later, only the constructor's
     * shouldLoad position applies at creation.
     */
    public void setShouldLoad(int position) {
        switch (position) {
            case 0:
                if (feedFragment != null) feedFragment.setShouldLoad();
                break;
            case 1:
                if (friendsFragment != null) friendsFragment.setShouldLoad();
                break;
            case 2:
                if (notificationsFragment != null) notificationsFragment.setShouldLoad();
                break;
            case 3:
                if (moreFragment != null) moreFragment.setShouldLoad();
                break;
        }
    }
}
