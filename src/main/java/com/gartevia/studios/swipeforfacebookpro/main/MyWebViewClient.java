/*
 * Drives the app's WebViews: after each page finishes it injects scripts that read the badge
 * counters, handles the composer entry page, applies the chosen colour theme and restores scroll
 * and visibility. Links to the listed facebook.com hosts stay in the WebView, other links go to a
 * custom tab or an outside app, and nothing is loaded while offline. isComposer is written in
 * onPageFinished and read in onLoadResource, so resource hooks follow the last finished page. In
 * the main activity it also reads and writes static state on MainActivity: clearHistory, lastUrl
 * and webView.
 */
package com.gartevia.studios.swipeforfacebookpro.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartevia.studios.swipeforfacebookpro.R;
import com.gartevia.studios.swipeforfacebookpro.interfaces.OnComposerCalled;
import com.gartevia.studios.swipeforfacebookpro.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;
import com.gartevia.studios.swipeforfacebookpro.utils.UserPrefs;

public class MyWebViewClient extends WebViewClient {

    private final OnComposerCalled onComposerCalled;
    private final MainActivity activity;
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final Boolean isMainActivity;
    /**
     * True when the last finished page's URL contains "composer"; false until the first page
     * finishes.
     */
    private Boolean isComposer = false;
    /**
     * Scroll offset to restore on the next finished page; handleLayoutChanges uses it once and
     * then sets it to 0.
     */
    private int scroll;

    public MyWebViewClient(MainActivity a,OnComposerCalled onComposerCalled,SwipeRefreshLayout srl,Boolean isMainAct,int posFromScroll){
        this.activity = a;
        this.onComposerCalled = onComposerCalled;
        this.swipeRefreshLayout = srl;
        this.isMainActivity = isMainAct;
        this.scroll = posFromScroll;
    }

    @Override
    public void onPageFinished(final WebView view, String url) {

        isComposer = url.contains("composer");

        // Read the badge counters from the page and pass them to the JavaScript interface
        view.loadUrl("javascript:window.INTERFACE.processFeedCount(document.getElementsByClassName('_59tg')[0].innerText);");
        // Each counter script reads a fixed index of the same class list: 0 feed, 1 friends, 2
        // messages, 3 notifications. The friends, messages and notifications reads are skipped
        // while that section's own page is open.
        if(!url.contains("requests")) {
            view.loadUrl("javascript:window.INTERFACE.processFriendsCount(document.getElementsByClassName('_59tg')[1].innerText);");
        }
        if(!url.contains("messages")) {
            view.loadUrl("javascript:window.INTERFACE.processMessagesCount(document.getElementsByClassName('_59tg')[2].innerText);");
        }
        if(!url.contains("notifications")) {
            view.loadUrl("javascript:window.INTERFACE.processNotifCount(document.getElementsByClassName('_59tg')[3].innerText);");
        }

        // With no activity to read the action bar from, the main WebView stops here and also skips
        // handleLayoutChanges, so the refresh spinner, scroll and theme are left as they are.
        if(isMainActivity&&onComposerCalled!=null&&activity==null){
            return;
        }
        else if(isMainActivity&&onComposerCalled!=null){
            // A composer load in an earlier pass set this flag, so the next finished page drops
            // the main WebView's back history; the flag is not reset here.
            if(MainActivity.clearHistory)
                MainActivity.webView.clearHistory();

            // contains also matches longer values such as "?pageload=composer_photo", so every
            // composer variant enters this block.
            if(url.contains("?pageload=composer")){
                MainActivity.lastUrl = null;

                // The action bar title picks the fixed javascript: URL handed to loadComposer, and
                // each match also flags history clearing. A title matching none of the three cases
                // loads nothing, though lastUrl is still cleared.
                String title = (String) activity.getSupportActionBar().getTitle();

                switch (title) {
                    case "Update Status":
                        onComposerCalled.loadComposer("javascript:(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_overview%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fm.facebook.com%2F%3Fpageload%3Dcomposer%22%7D%7D)()", "Update Status");
                        MainActivity.clearHistory = true;
                        break;
                    case "Upload Photo":
                        onComposerCalled.loadComposer("javascript:(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_photo%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fm.facebook.com%2F%3Fpageload%3Dcomposer_photo%22%7D%7D)()", "Upload Photo");
                        MainActivity.clearHistory = true;
                        break;
                    case "Check In":
                        onComposerCalled.loadComposer("javascript:(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_location%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fm.facebook.com%2F%3Fpageload%3Dcomposer_checkin%22%7D%7D)()", "Check In");
                        MainActivity.clearHistory = true;
                        break;
                }
            }

        }

        // Views outside the main activity keep no back history: it is cleared after every finished
        // page.
        if(!isMainActivity){
            view.clearHistory();
        }

        handleLayoutChanges(view,url);

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon){
        super.onPageStarted(view, url, favicon);

        // Sets the theme background as soon as a load begins, before the page has drawn anything.
        view.setBackgroundColor(AppCustomizer.COLOR_BG);

    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Runs for every resource the page fetches, so these scripts repeat many times per page.
        // The first element of class "_129-" is shown on composer pages and hidden on all others.
        if(isComposer) {
            view.loadUrl("javascript:document.getElementsByClassName(\"_129-\")[0].setAttribute(\"style\",\"display:block;\");");
            view.loadUrl("javascript:document.getElementById(\"u_0_f\").setAttribute(\"style\",\"display:none;\");");
        }
        else{
            view.loadUrl("javascript:document.getElementsByClassName(\"_129-\")[0].setAttribute(\"style\",\"display:none;\");");
        }
        if(url.contains("search")){
            view.loadUrl("javascript:document.getElementsByClassName(\"_2c_g\")[0].setAttribute(\"style\",\"margin-top:0px;\");");
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // While offline every navigation returns true, so the WebView neither loads the link nor
        // hands it off.
        if (Helpers.isNetworkAvailable(activity)) {
            if (hasHostPrefix(url, "https://m.facebook.com") || hasHostPrefix(url, "https://mobile.facebook.com") || hasHostPrefix(url, "https://www.facebook.com") || hasHostPrefix(url, "http://h.facebook.com") || hasHostPrefix(url, "m.facebook.com") || hasHostPrefix(url, "mobile.facebook.com") || hasHostPrefix(url, "www.facebook.com") || hasHostPrefix(url, "h.facebook.com")) {
                return false;
            } else {
                // External links open in a custom tab or an outside browser
                if(UserPrefs.getIsChromeCustomTabsEnabled(activity.getApplicationContext())) {
                    Uri uri = Uri.parse(url);

                    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();

                    intentBuilder.setToolbarColor(AppCustomizer.getColorPrimary(activity));
                    intentBuilder.setStartAnimations(activity, R.anim.slide_in_right, R.anim.slide_out_left);
                    intentBuilder.setExitAnimations(activity, R.anim.slide_in_left, R.anim.slide_out_right);
                    intentBuilder.setShowTitle(true);

                    CustomTabsIntent customTabsIntent = intentBuilder.build();

                    customTabsIntent.launchUrl(activity, uri);
                }
                else{
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(i);
                }
                // true stops the WebView from also loading the external URL.
                return true;
            }
        } else {
            return true;
        }

    }

    /**
     * True when url equals prefix or continues right after it with '/', '?' or '#'; a null url
     * gives false. For example, prefix "h.facebook.com" against "h.facebook.com#x" gives true.
     */
    private static boolean hasHostPrefix(String url, String prefix) {
        if (url == null || !url.startsWith(prefix)) {
            return false;
        }
        if (url.length() == prefix.length()) {
            return true;
        }
        char next = url.charAt(prefix.length());
        return next == '/' || next == '?' || next == '#';
    }

    private void handleLayoutChanges(final WebView view,String url){

        // Stops a pull-to-refresh spinner once the page it started has finished.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // Only the first finished page gets the saved offset; later pages scroll to 0.
        view.scrollTo(0, scroll);
        scroll = 0;

        if(activity!=null) {
            // Theme 0 injects nothing; 1 to 10 each map to one raw stylesheet, so for example 3
            // reads R.raw.red.
            int theme = UserPrefs.getAppTheme(activity);
            if (theme > 0) {
                String css = null;
                if (theme == 1) {
                    css = Helpers.readRawTextFile(activity, R.raw.dark);
                }
                if (theme == 2) {
                    css = Helpers.readRawTextFile(activity, R.raw.black);
                }
                if (theme == 3) {
                    css = Helpers.readRawTextFile(activity, R.raw.red);
                }
                if (theme == 4) {
                    css = Helpers.readRawTextFile(activity, R.raw.green);
                }
                if (theme == 5) {
                    css = Helpers.readRawTextFile(activity, R.raw.lime);
                }
                if (theme == 6) {
                    css = Helpers.readRawTextFile(activity, R.raw.yellow);
                }
                if (theme == 7) {
                    css = Helpers.readRawTextFile(activity, R.raw.cyan);
                }
                if (theme == 8) {
                    css = Helpers.readRawTextFile(activity, R.raw.purple);
                }
                if (theme == 9) {
                    css = Helpers.readRawTextFile(activity, R.raw.slate);
                }
                if (theme == 10) {
                    css = Helpers.readRawTextFile(activity, R.raw.pink);
                }

                // Inject the theme stylesheet into the page
                view.loadUrl("javascript:function addStyleString(str) { var node = document.createElement('style'); node.innerHTML = str; document.body.appendChild(node); } addStyleString('" + css + "');");
            }
        }
        // When this preference is set, the view is made visible 1000 ms after the page finishes.
        // Composer entry pages are left as they are in both branches.
        if(UserPrefs.getShouldHideWebView(activity)){
            if(!url.contains("?pageload=composer")){
                view.postDelayed(new Runnable() {
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }
        }else if(isMainActivity){
            if(!url.contains("?pageload=composer")) {
                // This shows the static main WebView, which need not be the view passed in.
                MainActivity.webView.setVisibility(View.VISIBLE);
            }
        }

    }

}
