/*
 * Drives page loading for the app's WebView. It decides which navigations stay in the view,
 * detects login and home pages and reports them to the activity, and re-injects CSS and JavaScript
 * through WebPageInjector at fixed points of each load. onPageStarted resets the resource counter
 * and starts the refresh spinner. onLoadResource injects themes during the first resources and
 * once more at the tenth, and onPageFinished stops the spinner and adds the handlers again. Both
 * shouldOverrideUrlLoading overloads funnel into handleUrl, and lastUrl carries the previous
 * finished URL so history can be cleared after leaving a login page.
 */
package com.gartevia.studios.swipeforfacebook.webclient;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import android.support.v4.widget.SwipeRefreshLayout;

import com.gartevia.studios.swipeforfacebook.activities.BaseActivity;
import com.gartevia.studios.swipeforfacebook.preferences.AppSettings;
import com.gartevia.studios.swipeforfacebook.preferences.UserPreferences;
import com.gartevia.studios.swipeforfacebook.links.LinkHandler;
import com.gartevia.studios.swipeforfacebookfree.R;

public class FacebookWebViewClient extends WebViewClient {

    private final BaseActivity activity;
    private final SwipeRefreshLayout refreshLayout;
    /**
     * Resources seen since the last onPageStarted; it stops climbing at 11.
     */
    private int resourceCount = 0;
    private String lastUrl = "";
    /**
     * While this is null, the tenth resource and every page finish also send the whole body HTML
     * to the page-side handler.
     */
    public String loadedUrl = null;

    public FacebookWebViewClient(final BaseActivity activity, final SwipeRefreshLayout layout) {
        this.activity = activity;
        this.refreshLayout = layout;
    }

    /**
     * Returning true keeps the WebView from loading the URL itself; false lets it load in place.
     * URLs that LinkHandler.isExternalScheme rejects get the mobile site prefix before any check
     * runs.
     */
    private boolean handleUrl(WebView view, String url) {
        if (url == null)
            return false;
        if (activity.debugLogging)
            AppSettings.writeDebugLog(activity, "(handleUrl) " + url);

        if(!LinkHandler.isExternalScheme(url)) {
            url = "https://m.facebook.com" + url;
        }

        if (isLoginPage(url)) {
            view.setVisibility(View.VISIBLE);
            UserPreferences.setLoggedIn(activity, false);
            activity.onLoginRequired();
            return false;
        }

        // && binds tighter than ||, so this means "/home" on the host, or the host together with
        // "home.php" anywhere in the URL.
        if(url.contains(".facebook.com/home") || url.contains(".facebook.com") && url.contains("home.php")){
            activity.onHomePageLoaded();
            // Hashbang URLs without "?soft=", and story views, are rewritten and handed to
            // LinkHandler; every other home URL loads in place.
            if (url.contains("#!/") && !url.contains("?soft=") || url.contains("/story/view") || url.contains("/stories/view")) {
                // handle js links
                url = LinkHandler.fixHashbangUrl(url);
            } else {
                //handle regular links
                return false;
            }
            return LinkHandler.shouldOverrideUrl(activity, view, url);
        }else{
            // While the activity title equals the splash_login string, every URL loads in place;
            // otherwise LinkHandler decides.
            return !activity.getCurrentTitle().equals(activity.getResources().getString(R.string.splash_login))
                    ? LinkHandler.shouldOverrideUrl(activity, view, url)
                    : false;
        }
    }

    private boolean isLoginPage(String url){
        return (url.contains("/checkpoint") || url.contains("login") || url.contains("/gettingstarted"))
                && !url.startsWith("https://m.facebook.com/home.php") && !url.startsWith("https://mobile.facebook.com/home.php");
    }

    @Override
    public void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        WebPageInjector.applyUrlCss(view, url);

        // Repeats handleUrl's login check because URLs loaded directly with loadUrl never reach
        // shouldOverrideUrlLoading but do pass through here.
        if(isLoginPage(url)) {
            view.setVisibility(View.VISIBLE);
            UserPreferences.setLoggedIn(activity, false);
            activity.onLoginRequired();
        }else if(url.contains("facebook.com")){
            if(url.contains("home.php") || url.contains("home")){
                activity.onHomePageLoaded();
            }
            WebPageInjector.applyVideoStyle(view);
            WebPageInjector.injectTextAreaResize(view);
        }

        if (activity.debugLogging)
            AppSettings.writeDebugLog(activity, "(doUpdateHistory) " + url);
    }

    @Override
    public void onLoadResource(final WebView view, String url) {
        // Trace: counts 0 to 4 inject both themes, 5 to 9 skip, and 10 injects, reveals the view
        // and adds the handlers. The count then sticks at 11, so this block stays off until
        // onPageStarted resets it.
        if (resourceCount < 5 || resourceCount == 10) {
            WebPageInjector.applyWebTheme(activity, view);
            WebPageInjector.applyTheme(activity, view);
            if (resourceCount == 10) {
                view.setVisibility(View.VISIBLE);
                WebPageInjector.injectClickHandler(view);
                WebPageInjector.sendJewelNav(view);
                if (loadedUrl == null)
                    WebPageInjector.sendBodyHtml(view);
            }
        }
        if (resourceCount <= 10)
            resourceCount++;

        // removes forever spinning swipe icon
        if (view.getProgress() > 50 && view.getProgress() < 100)
            refreshLayout.setRefreshing(false);

        // These polling and jewel URLs mean the badge area may have changed, so its HTML is sent
        // again.
        if (url.contains(".facebook.com/pull?") || url.contains("/mobile/messages/jewel/")
                || url.contains("/mobile/notifications/jewel/") || url.contains("/mobile/requests/jewel/"))
            WebPageInjector.sendJewelNav(view);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        WebPageInjector.applyWebTheme(activity, view);
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        WebPageInjector.applyUrlCss(view, url);
        view.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
        WebPageInjector.injectClickHandler(view);
        WebPageInjector.sendJewelNav(view);
        if (loadedUrl == null)
            WebPageInjector.sendBodyHtml(view);
        // lastUrl starts empty, so the first finished page never clears history.
        if ((lastUrl.contains("login") || lastUrl.contains("checkpoint")) && !url.contains("login") && !url.contains("checkpoint")) {
            // After login, clear history - so it isn't possible to press "back" and return to login
            view.clearHistory();
        }
        lastUrl = url;
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Index 8 is the page background, the same slot applyTheme uses for $pageBg.
        // Color.parseColor throws IllegalArgumentException if the entry is not a colour string.
        view.setBackgroundColor(Color.parseColor(activity.themeColors[8]));
        resourceCount = 0;
        // The spinner turned on here is turned off in onPageFinished, or earlier in onLoadResource
        // once progress is between 50 and 100.
        refreshLayout.setRefreshing(true);
        refreshLayout.setEnabled(true);
    }

    /**
     * The request-based overload is used on API 24 and up; both overloads reach handleUrl with the
     * same URL string.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        return handleUrl(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        return handleUrl(view, url);
    }
}
