/*
 * Supplies a ViewPager with four WebViewFragment tabs: home feed, friend suggestions,
 * notifications and settings. It keeps a field for each tab so the host can act on a tab by
 * position. getItem builds a new fragment on every call and overwrites the matching field, so each
 * field holds the latest fragment for its slot and is null until that slot is first built. Apart
 * from loadUrl, the per-tab methods switch on positions 0 to 3 and do nothing, or return null or
 * false, for any other position or for an unbuilt slot. The broadcast methods visit every built
 * fragment.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

public class PagerAdapterWebView extends FragmentStatePagerAdapter {

    WebViewFragment fragment0, fragment1, fragment2, fragment3;
    final Activity activity;

    public PagerAdapterWebView(Activity activity, FragmentManager sfm) {
        super(sfm);
        this.activity = activity;
    }

    /**
     * Returning null gives the pager no saved fragment states, so after recreation every tab is
     * rebuilt through getItem rather than restored.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * This method has no null check, so the tab at index must already have been built by getItem.
     */
    public void loadUrl(int index, String url){
        switch (index){
            case 0:
                fragment0.loadUrl(url);
                break;
            case 1:
                fragment1.loadUrl(url);
                break;
            case 2:
                fragment2.loadUrl(url);
                break;
            case 3:
                fragment3.loadUrl(url);
                break;
        }
    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0:
                // Only the home tab gets setShouldLoad here; the other tabs receive just their
                // link and position, and setShouldLoad(position) must flag them later.
                fragment0 = WebViewFragment.newInstance();
                fragment0.setPosition(position);
                fragment0.setHtmlLink("https://m.facebook.com/home.php");
                fragment0.setShouldLoad();
                return fragment0;
            case 1:
                fragment1 = WebViewFragment.newInstance();
                fragment1.setPosition(position);
                fragment1.setHtmlLink("https://m.facebook.com/friends/center/suggestions");
                return fragment1;
            case 2:
                fragment2 = WebViewFragment.newInstance();
                fragment2.setPosition(position);
                fragment2.setHtmlLink("https://m.facebook.com/notifications");
                return fragment2;
            case 3:
                fragment3 = WebViewFragment.newInstance();
                fragment3.setPosition(position);
                fragment3.setHtmlLink("https://m.facebook.com/settings");
                return fragment3;
        }

        // Reached only for positions outside 0 to 3.
        return null;
    }

    @Override
    public int getCount() {
        // The fixed tab count; it bounds the positions the pager requests from getItem.
        return 4;
    }


    /**
     * Returns the fragment's own goBack result, or false when the slot is unbuilt or the position
     * is out of range.
     */
    public Boolean goBack(int position){
        Boolean allowed = false;
        switch (position){
            case 0:
                if (fragment0 != null) {
                    allowed = fragment0.goBack();
                }
                break;
            case 1:
                if (fragment1 != null) {
                    allowed = fragment1.goBack();
                }
                break;
            case 2:
                if (fragment2 != null) {
                    allowed = fragment2.goBack();
                }
                break;
            case 3:
                if (fragment3 != null) {
                    allowed = fragment3.goBack();
                }
                break;
        }
        return allowed;
    }

    /**
     * Calls loadPage on the chosen tab; unbuilt slots are ignored.
     */
    public void resetTab(int position){
        switch (position){
            case 0:
                if (fragment0 != null) {
                    fragment0.loadPage();
                }
                break;
            case 1:
                if (fragment1 != null) {
                    fragment1.loadPage();
                }
                break;
            case 2:
                if (fragment2 != null) {
                    fragment2.loadPage();
                }
                break;
            case 3:
                if (fragment3 != null) {
                    fragment3.loadPage();
                }
                break;
        }
    }

    /**
     * Acts on every built tab, not only the visible one.
     */
    public void enableRefresh(boolean enabled){

        if (fragment0 != null){
            fragment0.enableRefresh(enabled);
        }

        if (fragment1 != null){
            fragment1.enableRefresh(enabled);
        }

        if (fragment2 != null){
            fragment2.enableRefresh(enabled);
        }

        if (fragment3 != null){
            fragment3.enableRefresh(enabled);
        }
    }

    public void clearCaches(){
        if (fragment0 != null) {
            fragment0.clearCache();
        }

        if (fragment1 != null) {
            fragment1.clearCache();
        }

        if (fragment2 != null) {
            fragment2.clearCache();
        }

        if (fragment3 != null) {
            fragment3.clearCache();
        }
    }

    /**
     * The later counterpart to getItem for tabs 1 to 3, which are not flagged when built; calling
     * it before the tab exists has no effect.
     */
    public void setShouldLoad(int position){
        switch (position){
            case 0:
                if (fragment0 != null) {
                    fragment0.setShouldLoad();
                }
                break;
            case 1:
                if (fragment1 != null) {
                    fragment1.setShouldLoad();
                }
                break;
            case 2:
                if (fragment2 != null) {
                    fragment2.setShouldLoad();
                }
                break;
            case 3:
                if (fragment3 != null) {
                    fragment3.setShouldLoad();
                }
                break;
        }
    }

    /**
     * Returns null for an unbuilt slot or an out-of-range position, so callers must handle a
     * missing URL.
     */
    public String getUrlForShare(int position) {
        switch (position) {
            case 0:
                if (fragment0 != null) {
                    return fragment0.getUrl();
                }
                break;
            case 1:
                if (fragment1 != null) {
                    return fragment1.getUrl();
                }
                break;
            case 2:
                if (fragment2 != null) {
                    return fragment2.getUrl();
                }
                break;
            case 3:
                if (fragment3 != null) {
                    return fragment3.getUrl();
                }
                break;
        }
        return null;
    }

    /**
     * Tab titles come from each fragment's getTitle and are null before that tab is built.
     */
    @Override
    public String getPageTitle(int position) {
        switch (position){
            case 0:
                if (fragment0 != null) {
                    return fragment0.getTitle();
                }
                break;
            case 1:
                if (fragment1 != null) {
                    return fragment1.getTitle();
                }
                break;
            case 2:
                if (fragment2 != null) {
                    return fragment2.getTitle();
                }
                break;
            case 3:
                if (fragment3 != null) {
                    return fragment3.getTitle();
                }
                break;
        }
        return null;
    }

    /**
     * Gives every built tab both the old and the new theme value.
     */
    public void switchTheme(int currentTheme, int newTheme){

        if (fragment0 != null) {
            fragment0.switchTheme(currentTheme, newTheme);
        }
        if (fragment1 != null) {
            fragment1.switchTheme(currentTheme, newTheme);
        }
        if (fragment2 != null) {
            fragment2.switchTheme(currentTheme, newTheme);
        }
        if (fragment3 != null) {
            fragment3.switchTheme(currentTheme, newTheme);
        }
    }

    public void toggleImageBlock() {
        if (fragment0 != null) {
            fragment0.toggleImageBlock();
        }
        if (fragment1 != null) {
            fragment1.toggleImageBlock();
        }
        if (fragment2 != null) {
            fragment2.toggleImageBlock();
        }
        if (fragment3 != null) {
            fragment3.toggleImageBlock();
        }
    }

    public void goForward(int position) {
        switch (position) {
            case 0:
                if (fragment0 != null) {
                    fragment0.goForward();
                }
                break;
            case 1:
                if (fragment1 != null) {
                    fragment1.goForward();
                }
                break;
            case 2:
                if (fragment2 != null) {
                    fragment2.goForward();
                }
                break;
            case 3:
                if (fragment3 != null) {
                    fragment3.goForward();
                }
                break;
        }
    }

    public void reloadPage(int position) {
        switch (position) {
            case 0:
                if (fragment0 != null) {
                    fragment0.onRefresh();
                }
                break;
            case 1:
                if (fragment1 != null) {
                    fragment1.onRefresh();
                }
                break;
            case 2:
                if (fragment2 != null) {
                    fragment2.onRefresh();
                }
                break;
            case 3:
                if (fragment3 != null) {
                    fragment3.onRefresh();
                }
                break;
        }
    }

    /**
     * Passes a video URL to the chosen tab's onVideo; an unbuilt or out-of-range tab drops it.
     */
    public void onVideoDownloadUrl(int position, String url){
        switch (position) {
            case 0:
                if (fragment0 != null) {
                    fragment0.onVideo(url);
                }
                break;
            case 1:
                if (fragment1 != null) {
                    fragment1.onVideo(url);
                }
                break;
            case 2:
                if (fragment2 != null) {
                    fragment2.onVideo(url);
                }
                break;
            case 3:
                if (fragment3 != null) {
                    fragment3.onVideo(url);
                }
                break;
        }
    }

    /**
     * Pauses every built WebView, then resumes only the one at position. Tabs whose fragment or
     * webView is still null are skipped.
     */
    public void onPageChange(int position) {

        if (fragment0 != null && fragment0.webView != null){
            fragment0.webView.pauseTimers();
            fragment0.webView.onPause();
        }

        if (fragment1 != null && fragment1.webView != null){
            fragment1.webView.pauseTimers();
            fragment1.webView.onPause();
        }

        if (fragment2 != null && fragment2.webView != null){
            fragment2.webView.pauseTimers();
            fragment2.webView.onPause();
        }

        if (fragment3 != null && fragment3.webView != null){
            fragment3.webView.pauseTimers();
            fragment3.webView.onPause();
        }

        // Resuming must come after all the pauses: WebView.pauseTimers and resumeTimers act on
        // every WebView in the process, so a pause issued after the resume would stop the selected
        // page's timers too.
        switch (position){
            case 0:

                if (fragment0 != null && fragment0.webView != null){
                    fragment0.webView.onResume();
                    fragment0.webView.resumeTimers();
                }
                break;
            case 1:
                if (fragment1 != null && fragment1.webView != null){
                    fragment1.webView.onResume();
                    fragment1.webView.resumeTimers();
                }
                break;
            case 2:
                if (fragment2 != null && fragment2.webView != null){
                    fragment2.webView.onResume();
                    fragment2.webView.resumeTimers();
                }
                break;
            case 3:

                if (fragment3 != null && fragment3.webView != null){
                    fragment3.webView.onResume();
                    fragment3.webView.resumeTimers();
                }
                break;
        }
    }


    /**
     * Makes the selected tab's view visible and hides the others, then also shows one neighbour:
     * the tab on the left when leftTrue is set, otherwise the tab on the right. Position 2 with
     * leftTrue shows tabs 1 and 2; without it, tabs 2 and 3. At positions 0 and 3 the missing
     * neighbour leaves only the selected tab shown.
     */
    public void onTabSelected(int position, boolean leftTrue) {

        // A built fragment's view must already be non-null here, because it is dereferenced after
        // only the fragment null check.
        switch (position){
            case 0:
                if (fragment0 != null){
                    fragment0.view.setVisibility(View.VISIBLE);
                }
                if (fragment1 != null){
                    fragment1.view.setVisibility(View.GONE);
                }
                if (fragment2 != null){
                    fragment2.view.setVisibility(View.GONE);
                }
                if (fragment3 != null){
                    fragment3.view.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (fragment0 != null){
                    fragment0.view.setVisibility(View.GONE);
                }
                if (fragment1 != null){
                    fragment1.view.setVisibility(View.VISIBLE);
                }
                if (fragment2 != null){
                    fragment2.view.setVisibility(View.GONE);
                }
                if (fragment3 != null){
                    fragment3.view.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (fragment0 != null){
                    fragment0.view.setVisibility(View.GONE);
                }
                if (fragment1 != null){
                    fragment1.view.setVisibility(View.GONE);
                }
                if (fragment2 != null){
                    fragment2.view.setVisibility(View.VISIBLE);
                }
                if (fragment3 != null){
                    fragment3.view.setVisibility(View.GONE);
                }
                break;
            case 3:
                if (fragment0 != null){
                    fragment0.view.setVisibility(View.GONE);
                }
                if (fragment1 != null){
                    fragment1.view.setVisibility(View.GONE);
                }
                if (fragment2 != null){
                    fragment2.view.setVisibility(View.GONE);
                }
                if (fragment3 != null){
                    fragment3.view.setVisibility(View.VISIBLE);
                }
                break;
        }


        if (leftTrue) {
            switch (position) {
                case 0:
                    break;
                case 1:
                    if (fragment0 != null){
                        fragment0.view.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    if (fragment1 != null){
                        fragment1.view.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    if (fragment2 != null){
                        fragment2.view.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        } else {
            // Shows the right-hand neighbour; position 3 has none, so it only keeps its own view.
            switch (position) {
                case 0:
                    if (fragment1 != null){
                        fragment1.view.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    if (fragment2 != null){
                        fragment2.view.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    if (fragment3 != null){
                        fragment3.view.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    break;
            }
        }
    }

}
