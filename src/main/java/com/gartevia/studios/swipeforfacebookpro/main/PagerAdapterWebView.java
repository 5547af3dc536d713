/*
 * Builds the four tabs of a pager, each a WebViewFragment with a fixed start page: position 0
 * home, 1 friend requests, 2 notifications and 3 bookmarks. getItem keeps the fragment it creates
 * for each position in a field, and the other methods route calls to those fields by the same
 * position numbers. The constructor's index chooses the single tab that gets the override URL and
 * the load flag at creation. Saved last-visited pages are handed out once and then erased from the
 * preferences.
 */
package com.gartevia.studios.swipeforfacebookpro.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gartevia.studios.swipeforfacebookpro.utils.UserPrefs;

public class PagerAdapterWebView extends FragmentPagerAdapter {

    /**
     * Used only to read and write UserPrefs.
     */
    private Context context;

    /**
     * Hold the fragment last created by getItem for each position. They stay null until then, and
     * every routing method does nothing for a null field.
     */
    WebViewFragment homeFragment = null;
    WebViewFragment friendsFragment = null;
    WebViewFragment notifsFragment = null;
    WebViewFragment moreFragment = null;

    /**
     * Tab position, 0 to 3, that gets overrideUrl and setShouldLoad when created; any other value
     * gives every tab only its default link.
     */
    private int shouldLoad;

    /**
     * Passed as the second argument to setHtmlLink for the chosen tab only; may be null.
     */
    private String overrideUrl = null;

    public PagerAdapterWebView(FragmentManager fm, Context c, int i, String s) {
        super(fm);
        this.context = c;
        this.shouldLoad = i;
        this.overrideUrl = s;
    }

    @Override
    public Fragment getItem(int position) {

        // Read each time a fragment is created, so a preference change applies to tabs created
        // afterwards.
        Boolean lastVis = UserPrefs.getRetainLastVisitedPages(context);

        switch (position) {
            case 0:
                homeFragment = WebViewFragment.newInstance();
                homeFragment.setPosition(position);
                // For example, with i = 2 only the notifications tab gets overrideUrl; tabs 0, 1
                // and 3 get the one-argument setHtmlLink.
                if(shouldLoad==0) {
                    homeFragment.setHtmlLink("https://m.facebook.com/home.php", overrideUrl);
                    homeFragment.setShouldLoad();
                }else
                    homeFragment.setHtmlLink("https://m.facebook.com/home.php");
                // The saved page and scroll go to the fragment and are then reset to null and 0,
                // so a later re-creation of this tab starts at its default page.
                if(lastVis) {
                    homeFragment.setLastVisited(UserPrefs.getLastVisitedFeed(context), UserPrefs.getLastVisitedFeedScroll(context));
                    UserPrefs.saveLastVisitedFeed(context,null);
                    UserPrefs.saveLastVisitedFeedScroll(context, 0);
                }
                return homeFragment;
            case 1:
                friendsFragment = WebViewFragment.newInstance();
                friendsFragment.setPosition(position);
                if(shouldLoad==1) {
                    friendsFragment.setHtmlLink("https://m.facebook.com/friends/center/requests", overrideUrl);
                    friendsFragment.setShouldLoad();
                }else
                friendsFragment.setHtmlLink("https://m.facebook.com/friends/center/requests");
                if(lastVis) {
                    friendsFragment.setLastVisited(UserPrefs.getLastVisitedFriends(context), UserPrefs.getLastVisitedFriendsScroll(context));
                    UserPrefs.saveLastVisitedFriends(context,null);
                    UserPrefs.saveLastVisitedFriendsScroll(context,0);
                }
                return friendsFragment;
            case 2:
                notifsFragment = WebViewFragment.newInstance();
                notifsFragment.setPosition(position);
                if (shouldLoad == 2) {
                    notifsFragment.setHtmlLink("https://m.facebook.com/notifications", overrideUrl);
                    notifsFragment.setShouldLoad();
                }else
                    notifsFragment.setHtmlLink("https://m.facebook.com/notifications");
                if(lastVis) {
                    notifsFragment.setLastVisited(UserPrefs.getLastVisitedNotifs(context), UserPrefs.getLastVisitedNotifsScroll(context));
                    UserPrefs.saveLastVisitedNotifs(context,null);
                    UserPrefs.saveLastVisitedNotifsScroll(context,0);
                }
                return notifsFragment;
            case 3:
                moreFragment = WebViewFragment.newInstance();
                moreFragment.setPosition(position);
                if(shouldLoad==3) {
                    moreFragment.setHtmlLink("https://m.facebook.com/bookmarks", overrideUrl);
                    moreFragment.setShouldLoad();
                }else
                moreFragment.setHtmlLink("https://m.facebook.com/bookmarks");
                if(lastVis) {
                    moreFragment.setLastVisited(UserPrefs.getPrefLastVisitedMore(context), UserPrefs.getLastVisitedMoreScroll(context));
                    UserPrefs.saveLastVisitedMore(context,null);
                    UserPrefs.saveLastVisitedMoreScroll(context,0);
                }
                return moreFragment;
            // Positions outside 0 to 3 return null; getCount keeps the pager within that range.
            default:
                break;
        }
        return null;
    }

    @Override
    public int getCount() {
        // Fixed tab count, which must match the cases in getItem and in the routing methods.
        return 4;
    }

    /**
     * Returns the fragment's answer for the tab at position, or false when that fragment is not
     * yet created or the position is unknown.
     */
    public Boolean goBack(int position){
        Boolean canBack = false;
        switch (position) {
            case 0:
                if(homeFragment!=null)
                    canBack = homeFragment.goBack();
                break;
            case 1:
                if(friendsFragment!=null)
                    canBack = friendsFragment.goBack();
                break;
            case 2:
                if(notifsFragment!=null)
                    canBack = notifsFragment.goBack();
                break;
            case 3:
                if(moreFragment!=null)
                    canBack = moreFragment.goBack();
                break;
            default:
                break;
        }
        return canBack;
    }

    /**
     * Reloads the fragment at position 2, the notifications tab.
     */
    public void refreshNotifs(){
        // Same effect as resetTab(2).
        if(notifsFragment!=null) {
            notifsFragment.loadPage();
        }
    }

    /**
     * Calls loadPage on the tab at pos; unknown positions and tabs not yet created are ignored.
     */
    public void resetTab(int pos){
        switch(pos){
            case 0:
                if(homeFragment!=null)
                    homeFragment.loadPage();
                break;
            case 1:
                if(friendsFragment!=null)
                    friendsFragment.loadPage();
                break;
            case 2:
                if(notifsFragment!=null)
                    notifsFragment.loadPage();
                break;
            case 3:
                if(moreFragment!=null)
                    moreFragment.loadPage();
                break;
            default:
                break;
        }
    }

    /**
     * Forwards clearCache to the fragment at pos, under the same rules as resetTab.
     */
    public void clearCache(int pos){
        switch(pos){
            case 0:
                if(homeFragment!=null)
                    homeFragment.clearCache();
                break;
            case 1:
                if(friendsFragment!=null)
                    friendsFragment.clearCache();
                break;
            case 2:
                if(notifsFragment!=null)
                    notifsFragment.clearCache();
                break;
            case 3:
                if(moreFragment!=null)
                    moreFragment.clearCache();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the load flag on an existing fragment; unlike the constructor index, it passes no
     * override URL.
     */
    public void setShouldLoad(int pos){
        switch(pos){
            case 0:
                if(homeFragment!=null)
                    homeFragment.setShouldLoad();
                break;
            case 1:
                if(friendsFragment!=null)
                    friendsFragment.setShouldLoad();
                break;
            case 2:
                if(notifsFragment!=null)
                    notifsFragment.setShouldLoad();
                break;
            case 3:
                if(moreFragment!=null)
                    moreFragment.setShouldLoad();
                break;
            default:
                break;
        }
    }

}
