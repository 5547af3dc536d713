/*
 * Runs a Facebook mobile WebView and reacts to its page events. When a page starts, it resets the
 * background and clears the current tab's badge. On every resource load, it reapplies margin
 * scripts. When a page finishes, it injects scripts that send four badge counts through
 * window.INTERFACE, routes composer loads through OnComposerCalled based on the action bar title,
 * and then calls handleLayoutChanges for refresh state, scrolling, theme CSS and visibility. Link
 * taps stay in the WebView only for Facebook-related hosts, and all other links open in a Custom
 * Tab or an external app.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookpro.interfaces.OnBadgeCountUpdate;
import com.gartevia.studios.swipeforfacebookfree.interfaces.OnComposerCalled;
import com.gartevia.studios.swipeforfacebookfree.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

public class MyWebViewClient extends WebViewClient {

    /**
     * True while the page URL contains "composer". It is set on page start and page finish, and
     * onLoadResource reads it to pick the margins.
     */
    private Boolean isComposer = false;
    private final MainActivity activity;
    private final OnComposerCalled onComposerCalled;
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final Boolean isMainActivity;
    /**
     * scroll is the vertical offset to restore, and it is zeroed after a non-negative restore.
     * position is the tab index that decides which badge a page start clears.
     */
    private int scroll, position;
    private final OnBadgeCountUpdate onBadgeCountUpdate;

    /**
     * Leaves the badge callback null, so onPageStarted never clears a badge for a client built
     * with this constructor.
     */
    public MyWebViewClient(MainActivity activityContext, OnComposerCalled composerCalled, SwipeRefreshLayout swipeRefreshLayout,
                           Boolean isMainActivity, int scroll, int position) {
        this.activity = activityContext;
        this.onComposerCalled = composerCalled;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.isMainActivity = isMainActivity;
        this.scroll = scroll;
        this.onBadgeCountUpdate = null;
        this.position = position;
        new MyWebViewClient(activityContext, composerCalled, swipeRefreshLayout, isMainActivity, scroll, position, null);
    }

    public MyWebViewClient(MainActivity activityContext, OnComposerCalled composerCalled, SwipeRefreshLayout swipeRefreshLayout,
                           Boolean isMainActivity, int scroll, int position, OnBadgeCountUpdate badgeCountUpdate) {
        this.activity = activityContext;
        this.onComposerCalled = composerCalled;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.isMainActivity = isMainActivity;
        this.scroll = scroll;
        this.onBadgeCountUpdate = badgeCountUpdate;
        this.position = position;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        isComposer = url.contains("composer");

        /* Updating Badges */
        view.loadUrl("javascript:window.INTERFACE.processFeedCount(document.getElementsByClassName('_59tg')[0].innerText);");

        // Each script reads one element of the same class by index 0 to 3 and sends its text to
        // the bridge. The count for the section the URL already shows is not read; for example, a
        // URL containing "requests" skips index 1.
        if (!url.contains("requests"))
            view.loadUrl("javascript:window.INTERFACE.processFriendsCount(document.getElementsByClassName('_59tg')[1].innerText);");

        if (!url.contains("messages"))
            view.loadUrl("javascript:window.INTERFACE.processMessagesCount(document.getElementsByClassName('_59tg')[2].innerText);");

        if (!url.contains("notifications"))
            view.loadUrl("javascript:window.INTERFACE.processNotifCount(document.getElementsByClassName('_59tg')[3].innerText);");

        // Both bookmark URL forms click the bookmarks link. If that script throws, it falls back
        // to loading the mobile bookmarks page.
        if (url.endsWith("bookmarks?_rdr") || url.endsWith("bookmarks"))
            view.loadUrl("javascript:try{document.querySelector('#bookmarks_jewel > a').click();}" +
                    "catch(e){window.location.href='https://mobile.facebook.com/bookmarks';}");

        /* Handling Composer */
        if (isMainActivity && onComposerCalled != null) {
            // A null activity ends the method here, so the history clearing and
            // handleLayoutChanges below are skipped for this page.
            if (activity == null) {
                return;
            }

            // The activity's flag is set after a composer script is queued. The next finished page
            // in the main WebView then drops its back history.
            if (activity.clearHistory)
                view.clearHistory();

            // Only composer page loads are routed. lastUrl is cleared first, and then the action
            // bar title picks which script and label go to loadComposer. A title that matches none
            // of the three cases sends nothing and leaves clearHistory unchanged.
            if (url.contains("?pageload=composer")) {
                activity.lastUrl = null;
                switch ((String) activity.getSupportActionBar().getTitle()) {
                    case "Update Status":
                        onComposerCalled.loadComposer("javascript:(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_overview%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fm.facebook.com%2F%3Fpageload%3Dcomposer%22%7D%7D)()", "Update Status");
                        activity.clearHistory = true;
                        break;
                    case "Upload Photo":
                        onComposerCalled.loadComposer("javascript:(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_photo%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fm.facebook.com%2F%3Fpageload%3Dcomposer_photo%22%7D%7D)()", "Upload Photo");
                        activity.clearHistory = true;
                        break;
                    case "Check In":
                        onComposerCalled.loadComposer("javascript:(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_location%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fm.facebook.com%2F%3Fpageload%3Dcomposer_checkin%22%7D%7D)()", "Check In");
                        activity.clearHistory = true;
                        break;
                }
            }
        }

        // A non-main WebView drops its back history after every page, so back navigation can't
        // return to earlier pages in it.
        if (!isMainActivity)
            view.clearHistory();

        handleLayoutChanges(view, url);

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Each page start resets the WebView background to the app's background colour.
        view.setBackgroundColor(AppCustomizer.getColorBg(activity));
        // Set again here, so the page's resources get its own margin style while it loads
        isComposer = url.contains("composer");

        // Clear the badge of the current tab when its page is opened
        if (onBadgeCountUpdate != null)
            switch (position) {
                case 0: // Newsfeed
                    // Newsfeed matches any URL that starts with home.php, query included, while
                    // the other two tabs need an exact URL. A notifications URL with a query
                    // string therefore keeps its badge, and positions outside 0 to 2 clear
                    // nothing.
                    if (url.startsWith("https://m.facebook.com/home.php"))
                        onBadgeCountUpdate.OnRemoveBadge(position);
                    break;
                case 1: // Friends
                    if (url.equals("https://m.facebook.com/friends/center/requests"))
                        onBadgeCountUpdate.OnRemoveBadge(position);
                    break;
                case 2: // Notifications
                    if (url.equals("https://m.facebook.com/notifications"))
                        onBadgeCountUpdate.OnRemoveBadge(position);
                    break;
            }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Runs for every resource a page requests, so these scripts are sent many times per page.
        // On composer pages they set the first element of the class to a top margin of 0 and hide
        // the element with that id; elsewhere they set a top margin of -45px.
        if (isComposer) {
            view.loadUrl("javascript:document.getElementsByClassName(\"_129-\")[0].setAttribute(\"style\",\"margin-top:0px;\");");
            view.loadUrl("javascript:document.getElementById(\"u_0_f\").setAttribute(\"style\",\"display:none;\");");
        } else
            view.loadUrl("javascript:document.getElementsByClassName(\"_129-\")[0].setAttribute(\"style\",\"margin-top:-45px;\");");


        // url is the resource URL here, not the page URL, so any resource whose address contains
        // "search" applies this margin.
        if (url.contains("search"))
            view.loadUrl("javascript:document.getElementsByClassName(\"_2c_g\")[0].setAttribute(\"style\",\"margin-top:0px;\");");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean shouldOpenOnWebView = false;

        // Without a network, every navigation is cancelled: returning true stops the WebView from
        // loading the URL, and nothing opens externally.
        if (!Helpers.isNetworkAvailable(activity)) {
            return true;
        }

        // Hosts in this list load in place. Any other host goes to the else branch, including the
        // null host of a URL that has none.
        String host = Uri.parse(url).getHost();
        if (isHostInDomain(host, "facebook.com") ||
                isHostInDomain(host, "m.facebook.com") ||
                isHostInDomain(host, "mobile.facebook.com") ||
                isHostInDomain(host, "www.facebook.com") ||
                isHostInDomain(host, "h.facebook.com") ||
                isHostInDomain(host, "l.facebook.com") ||
                isHostInDomain(host, "0.facebook.com") ||
                isHostInDomain(host, "zero.facebook.com") ||
                isHostInDomain(host, "fbcdn.net") ||
                isHostInDomain(host, "akamaihd.net") ||
                isHostInDomain(host, "fb.me")) {
            shouldOpenOnWebView = true;
        } else {
            // The preference chooses between a Custom Tab styled with the primary colour and slide
            // animations, or a plain ACTION_VIEW intent handled by the app the system picks.
            if (UserPrefs.getIsChromeCustomTabsEnabled(activity.getApplicationContext())) {
                Uri uri = Uri.parse(url);

                CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                intentBuilder.setToolbarColor(AppCustomizer.getColorPrimary(activity));
                intentBuilder.setStartAnimations(activity, R.anim.slide_in_right, R.anim.slide_out_left);
                intentBuilder.setExitAnimations(activity, R.anim.slide_in_left, R.anim.slide_out_right);
                intentBuilder.setShowTitle(true);

                CustomTabsIntent customTabsIntent = intentBuilder.build();
                customTabsIntent.launchUrl(activity, uri);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            }
        }

        // false lets the WebView load the URL itself; true means the link was handled here.
        return !shouldOpenOnWebView;
    }

    /**
     * Matches the host against the domain or any subdomain of it, ignoring case. "lm.Facebook.com"
     * lowers to "lm.facebook.com" and ends with ".facebook.com", so it matches. "notfacebook.com"
     * neither equals "facebook.com" nor ends with ".facebook.com", so it doesn't.
     */
    private static boolean isHostInDomain(String host, String domain) {
        if (host == null)
            return false;
        String lowerHost = host.toLowerCase(java.util.Locale.ROOT);
        return lowerHost.equals(domain) || lowerHost.endsWith("." + domain);
    }

    /**
     * Call this method from onPageFinished to manage scroll, swiperefreshlayout and themes
     */
    private void handleLayoutChanges(final WebView view, String url) {
        // Handling SwipeRefreshLayout disabling
        if (swipeRefreshLayout.isRefreshing()) {
            // Stops the pull-to-refresh spinner once a page finishes.
            swipeRefreshLayout.setRefreshing(false);
        }

        // Scroll back to position
        if (scroll <= 200) {
            // For scroll 150, a zero-length animation first jumps the view to the top, and then
            // scrollTo moves it to 150. For 500 only scrollTo runs, and for -1 only the jump to
            // the top runs. After a restore scroll is 0, so later pages jump to the top and then
            // call scrollTo(0, 0).
            ObjectAnimator anim = ObjectAnimator.ofInt(view, "scrollY", view.getScrollY(), 0);
            anim.setDuration(0);
            anim.start();
        }
        if (scroll >= 0) {
            view.scrollTo(0, scroll);
            scroll = 0;
        }

        // Handling Application Themes
        if (activity != null) {
            // Themes 1 to 10 each map to one raw CSS file; a theme of 0 or below injects nothing.
            int currentTheme = UserPrefs.getAppTheme(activity);
            if (currentTheme > 0) {
                String css = null;
                if (currentTheme == 1)
                    css = Helpers.readRawTextFile(activity, R.raw.dark);
                if (currentTheme == 2)
                    css = Helpers.readRawTextFile(activity, R.raw.black);
                if (currentTheme == 3)
                    css = Helpers.readRawTextFile(activity, R.raw.red);
                if (currentTheme == 4)
                    css = Helpers.readRawTextFile(activity, R.raw.green);
                if (currentTheme == 5)
                    css = Helpers.readRawTextFile(activity, R.raw.lime);
                if (currentTheme == 6)
                    css = Helpers.readRawTextFile(activity, R.raw.yellow);
                if (currentTheme == 7)
                    css = Helpers.readRawTextFile(activity, R.raw.cyan);
                if (currentTheme == 8)
                    css = Helpers.readRawTextFile(activity, R.raw.purple);
                if (currentTheme == 9)
                    css = Helpers.readRawTextFile(activity, R.raw.slate);
                if (currentTheme == 10)
                    css = Helpers.readRawTextFile(activity, R.raw.pink);

                // The CSS text is placed inside a single-quoted JavaScript string and appended to
                // the page body as a style element.
                String jsToLoad = "javascript:function addStyleString(str) { var node = document.createElement('style');" +
                        " node.innerHTML = str; document.body.appendChild(node); } " +
                        "addStyleString('" + css + "');";
                view.loadUrl(jsToLoad);
            }
        }

        // With the hide preference on, the WebView is made visible 1000 ms after the page
        // finishes. With it off, only the main WebView is shown, and at once. In both cases,
        // composer page loads keep their current visibility.
        if (UserPrefs.getShouldHideWebView(activity)) {
            // Show the hidden WebView again after a short delay
            if (!url.contains("?pageload=composer"))
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                    }
                }, 1000);
        } else if (isMainActivity) {
            if (!url.contains("?pageload=composer"))
                view.setVisibility(View.VISIBLE);
        }

    }



}
