/*
 * Handles a web view's page lifecycle and link routing. When a page finishes, it queues scripts
 * that read four badge counts into a JavaScript interface and runs the composer flow on the main
 * screen. It then restores the scroll position, injects the chosen theme's stylesheet and makes
 * the view visible. Each loaded resource re-applies element style tweaks that depend on the
 * isComposer flag set by the last finished page. Clicked links stay in the view only for HTTPS
 * URLs on the listed hosts; others open in a custom tab or another app. The main web view, last
 * URL and history-clearing flag are static state shared with MainActivity.
 */
package com.gartevia.studios.swipeforfacebook.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartevia.studios.swipeforfacebook.R;
import com.gartevia.studios.swipeforfacebook.interfaces.OnComposerCalled;
import com.gartevia.studios.swipeforfacebook.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;
import com.gartevia.studios.swipeforfacebook.utils.UserPrefs;

public class MyWebViewClient extends WebViewClient {

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final OnComposerCalled onComposerCalled;
    private final MainActivity activity;
    private final Boolean isMainActivity;
    /**
     * Vertical offset to restore on the next finished page; it is reset to 0 after use, so later
     * pages start at the top.
     */
    private int scroll;
    /**
     * Whether the last finished page's URL contains "composer"; onLoadResource reads it for every
     * resource until the next page finishes.
     */
    private Boolean isComposer = false;

    public MyWebViewClient(MainActivity activity, OnComposerCalled onComposerCalled, SwipeRefreshLayout swipeRefreshLayout, Boolean isMainActivity, int scroll) {
        this.activity = activity;
        this.onComposerCalled = onComposerCalled;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.isMainActivity = isMainActivity;
        this.scroll = scroll;
    }

    public void onPageFinished(WebView view, String url) {
        isComposer = url.contains("composer");

        // Counts are read by index among the matching elements: 0 feed, 1 friends, 2 messages, 3
        // notifications. The page's element order must match these calls. A tab's count is skipped
        // while its own page is open.
        view.loadUrl("javascript:window.INTERFACE.processFeedCount(document.getElementsByClassName('_59tg')[0].innerText);");
        if (!url.contains("requests")) {
            view.loadUrl("javascript:window.INTERFACE.processFriendsCount(document.getElementsByClassName('_59tg')[1].innerText);");
        }
        if (!url.contains("messages")) {
            view.loadUrl("javascript:window.INTERFACE.processMessagesCount(document.getElementsByClassName('_59tg')[2].innerText);");
        }

        if (!url.contains("notifications")) {
            view.loadUrl("javascript:window.INTERFACE.processNotifCount(document.getElementsByClassName('_59tg')[3].innerText);");
        }

        if (isMainActivity && onComposerCalled != null) {
            if (activity == null) return;
            // The flag is set by a composer launch below on an earlier page finish, so the main
            // web view's history is cleared on a page finish that comes after that launch.
            if (MainActivity.clearHistory) {
                MainActivity.webView.clearHistory();
            }

            if (url.contains("?pageload=composer")) {
                MainActivity.lastUrl = null;

                // The action bar title picks the composer script and title passed to the listener.
                // Only these three exact titles act; any other title leaves the page unchanged.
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

        // Outside the main screen, each finished page clears the history, so back navigation in
        // that view has no earlier page to return to.
        if (!isMainActivity) {
            view.clearHistory();
        }

        // Runs after the count and composer scripts have been queued.
        handleLayoutChanges(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Paints the app background before any content arrives, so the view shows the theme color
        // while the page loads.
        view.setBackgroundColor(AppCustomizer.COLOR_BG);
    }

    public void onLoadResource(WebView view, String url) {
        // isComposer comes from the last finished page. Resources of a new page that load before
        // it finishes still get the previous page's styling.
        if (isComposer) {
            view.loadUrl("javascript:document.getElementsByClassName(\"_129-\")[0].setAttribute(\"style\",\"display:block;\");");
            view.loadUrl("javascript:document.getElementById(\"u_0_f\").setAttribute(\"style\",\"display:none;\");");
        } else {
            view.loadUrl("javascript:document.getElementsByClassName(\"_129-\")[0].setAttribute(\"style\",\"display:none;\");");
        }

        // Checked against each resource URL, not the page URL.
        if (url.contains("search")) {
            view.loadUrl("javascript:document.getElementsByClassName(\"_2c_g\")[0].setAttribute(\"style\",\"margin-top:0px;\");");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Starts true, so with no network every link is blocked and nothing loads.
        Boolean shouldOverrideUrl = true;

        if (Helpers.isNetworkAvailable(activity)) {
            // Only HTTPS pages on these hosts load inside the web view; the host must end where the
            // prefix ends.
            if (url.matches("https://(m|mobile|h)\\.facebook\\.com([/?#].*)?")) {
                // For example, a URL with host m. followed by the pattern's domain and path
                // /home.php passes. A host that continues past the domain with other characters
                // fails, because what follows must be empty or start with /, ? or #.
                shouldOverrideUrl = false;
            } else if (url.matches("http://h\\.facebook\\.com([/?#].*)?")) {
                view.loadUrl("https://" + url.substring("http://".length()));
                shouldOverrideUrl = true;
            } else {
                // Any other URL leaves the view. It opens either in a custom tab with the app's
                // primary color and slide animations, or through any app that handles ACTION_VIEW;
                // both paths return true.
                if (UserPrefs.getIsChromeCustomTabsEnabled(activity.getApplicationContext())) {
                    Uri uri = Uri.parse(url);

                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(AppCustomizer.getColorPrimary(activity));
                    builder.setStartAnimations(activity, R.anim.slide_in_right, R.anim.slide_out_left);
                    builder.setExitAnimations(activity, R.anim.slide_in_left, R.anim.slide_out_right);
                    builder.setShowTitle(true);

                    CustomTabsIntent intent = builder.build();
                    intent.launchUrl(activity, uri);
                    shouldOverrideUrl = true;
                } else {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    activity.startActivity(viewIntent);
                }
            }
        }

        return shouldOverrideUrl;
    }

    private void handleLayoutChanges(WebView view, String url) {
        // A finished page ends any pull-to-refresh spinner.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // Restores the saved offset once; zeroing it keeps later pages from jumping to the same
        // position.
        view.scrollTo(0, scroll);
        scroll = 0;

        if (activity != null) {
            int theme = UserPrefs.getAppTheme(activity);
            // 0 means no theme; 1 to 10 each select one raw stylesheet.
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

                // The stylesheet text is spliced inside single quotes in the script, so it must
                // not contain an unescaped single quote or line break, or the script will not
                // parse. The style node is appended to the body, after the page's own styles.
                view.loadUrl("javascript:function addStyleString(str) { var node = document.createElement('style'); node.innerHTML = str; document.body.appendChild(node); } addStyleString('" + css + "');");
            }
        }

        // With the hide preference on, the view passed in is shown one second after the page
        // finishes. Composer loads are never made visible here in either branch.
        if (UserPrefs.getShouldHideWebView(activity)) {
            if (!url.contains("?pageload=composer")) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }
        } else {
            // Without the hide preference, only the main screen's static web view is made visible,
            // which may differ from the view passed in.
            if (isMainActivity) {
                if (!url.contains("?pageload=composer")) {
                    MainActivity.webView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
