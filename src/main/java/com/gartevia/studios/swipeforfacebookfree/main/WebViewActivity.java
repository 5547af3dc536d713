/*
 * Shows one page, given by the launching intent's "url" extra, in a NestedWebView that sits inside
 * a pull-to-refresh layout, and closes with a swipe-back gesture. handleIntents turns the extra
 * into a full URL, strips a bookmark referral suffix and loads it; if there is no URL, the
 * activity finishes at once. Toolbar and menu callbacks from the base class all act on the shared
 * webView: reload, share, copy, forward, open in browser and bookmark. Photo-page checks show or
 * hide the image buttons, and the pause and resume handlers either suspend the WebView or tear it
 * down.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.interfaces.OnPhotoPageCheck;
import com.gartevia.studios.swipeforfacebookfree.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.Bookmark;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;
import com.gartevia.studios.swipeforfacebookfree.utils.LinkUtils;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;
import com.gartevia.studios.swipeforfacebookfree.webviewhelpers.ImageJavascriptInterfaces;
import com.gartevia.studios.swipeforfacebookfree.webviewhelpers.NestedWebView;
import com.jude.swipbackhelper.SwipeBackHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class WebViewActivity extends BaseActivity implements OnPhotoPageCheck, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Kept so onReload can reapply settings through Helpers.updateWebViewSettings before each
     * reload.
     */
    public WebSettings webSettings;
    /**
     * The normalised URL from the intent; it stays null until handleIntents runs. isFbUrl and the
     * copy fallback read it rather than the page's current URL.
     */
    public String urlToLoad = null;
    private boolean albumImage = false;
    /**
     * Holds the full-image and download buttons; they are visible only on photo pages and hidden
     * while the keyboard is up.
     */
    private RelativeLayout imageExtrasFABHolder;
    private SwipeRefreshLayout refreshLayout;
    public NestedWebView webView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppCustomizer.setWebThemeAndLayout(this);
        super.onCreate(savedInstanceState);
        // handleIntents runs last because it needs webView and refreshLayout, which must already
        // exist from prepareWebView.
        SwipeBackHelper.onCreate(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        handleIntents();
    }

    public boolean isFbUrl(){
        return urlToLoad != null &&  (urlToLoad.contains(".facebook.com") || urlToLoad.contains("messenger.com"));

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        Intent intent = getIntent();
        // A caller-supplied title removes the toolbar items; without one, the share toolbar is
        // shown instead.
        if((intent.getStringExtra("title") != null )){
            removeToolbarItems();
        } else {
            toggleShareToolbar(true);
        }


        // Reads the raw intent extra, so a relative "/messages" path also switches on the messages
        // toolbar.
        if((intent.getStringExtra("url") != null && (intent.getStringExtra("url").contains("/messages") || intent.getStringExtra("url").contains("messenger.com")))){
            toggleMessagesToolbar(true);
        }
        return true;
    }

    @Override
    public void prepareWebView() {
        super.prepareWebView();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        refreshLayout.setColorSchemeColors(AppCustomizer.getColorPrimaryDark(this));
        // Starts disabled; within this class only onKeyBoardHidden turns pull-to-refresh on.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(this);
        setKeyboardDetector();


        webView = new NestedWebView(this);
        webView.setBackgroundColor(AppCustomizer.getColorBg(this));
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        // Created in code and added as the refresh layout's child, so the pull gesture wraps the
        // page.
        refreshLayout.addView(webView);
        webSettings = webView.getSettings();
        Helpers.setUpWebViewSettings(this, webSettings);
        Helpers.updateWebViewSettings(this, webSettings);

        // The activity is passed both as the context and as the OnPhotoPageCheck listener it
        // implements.
        webView.setWebViewClient(new PeekWebViewClient(this, refreshLayout, this));
        webView.setWebChromeClient(new MyWebChromeClient());


        // The long-press handler is attached only if peek is enabled at creation time; a later
        // preference change has no effect on this instance.
        if (UserPrefs.getIsPeekEnabled(this)) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return LinkUtils.handleLongClicks(WebViewActivity.this, webView);
                }
            });
        }



        // The name "IMAGE" must match window.IMAGE in the script used by onDownloadImage.
        webView.addJavascriptInterface(new ImageJavascriptInterfaces(this), "IMAGE");
    }

    @Override
    public void setUpContentView() {
        super.setUpContentView();
        // Hides the main-screen actions and exposes only bookmark and open-in-browser, both routed
        // through baseClickListener.
        findViewById(R.id.holder_action_images_enabled).setVisibility(View.GONE);
        findViewById(R.id.action_reload_all).setVisibility(View.GONE);
        findViewById(R.id.action_me).setVisibility(View.GONE);
        findViewById(R.id.action_pokes).setVisibility(View.GONE);
        findViewById(R.id.action_chat).setVisibility(View.GONE);
        findViewById(R.id.action_video).setVisibility(View.GONE);
        findViewById(R.id.action_settings).setVisibility(View.GONE);

        findViewById(R.id.action_bookmark_add).setVisibility(View.VISIBLE);
        findViewById(R.id.action_bookmark_add).setOnClickListener(baseClickListener);
        findViewById(R.id.action_open_browser).setVisibility(View.VISIBLE);
        findViewById(R.id.action_open_browser).setOnClickListener(baseClickListener);

        imageExtrasFABHolder = (RelativeLayout) findViewById(R.id.imageExtrasFABHolder);
        findViewById(R.id.fullImageFAB).setOnClickListener(baseClickListener);
        findViewById(R.id.downloadImageFAB).setOnClickListener(baseClickListener);


    }


    private void handleIntents() {
        Intent intent = getIntent();

        if (intent.getStringExtra("title") != null) {
            // Can later be replaced by the page title through onTitleReceived.
            updateToolbarTitle(intent.getStringExtra("title"));
        }

        urlToLoad = intent.getStringExtra("url");


        if (urlToLoad != null) {
            if(!urlToLoad.startsWith("http")){
                urlToLoad = "https://m.facebook.com" + urlToLoad;
            }

            //dialog on first visit
            if(urlToLoad.contains("/messages") && !UserPrefs.getIsMeesagesAnnouncementShown(this)) {
                Helpers.buildMessagesDialog(this);
            }

            if (urlToLoad.contains("?ref=bookmarks")) {
                urlToLoad = urlToLoad.substring(0, urlToLoad.indexOf("?ref=bookmarks"));
            } else if (urlToLoad.contains("&ref=bookmarks")) {
                urlToLoad = urlToLoad.substring(0, urlToLoad.indexOf("&ref=bookmarks"));
            } else if (urlToLoad.contains("?ref_type=bookmark")) {
                urlToLoad = urlToLoad.substring(0, urlToLoad.indexOf("?ref_type=bookmark"));
            }


            // Called before loadUrl, so any settings it changes apply to the first load.
            LinkUtils.handleMessagingClient(this, webView.getSettings(), urlToLoad, refreshLayout);

            webView.loadUrl(urlToLoad);
        } else {
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SwipeBackHelper.onDestroy(this);
    }

    @Override
    public void onKeyBoardShown() {
        super.onKeyBoardShown();
        // Pull-to-refresh is off while typing, so dragging in a text field cannot reload the page.
        refreshLayout.setEnabled(false);
        imageExtrasFABHolder.setVisibility(View.GONE);
    }

    @Override
    public void onKeyBoardHidden() {
        super.onKeyBoardHidden();
        refreshLayout.setEnabled(true);

        if (webView != null && webView.getUrl() != null) {
            // Counts as a photo page if the URL has "photo.php?" or "/photos/" but not
            // "?photoset"; for example ".../photos/a.1/2/" gives true and ".../photos/?photoset=x"
            // gives false.
            OnPhotoPage((webView.getUrl().contains("facebook.com/photo.php?") || webView.getUrl().contains("/photos/")) && !webView.getUrl().contains("?photoset"));
        }

    }

    @Override
    protected void onResume() {
        isVisible = true;
        super.onResume();

        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
            // Undoes the non-finishing onPause branch: the hidden WebView is shown again and the
            // refresh layout's background resource is reset.
            refreshLayout.setBackgroundResource(0);

            webView.resumeTimers();
            webView.onResume();

            // On the plain search page, click the search jewel to open the search box
            if (webView.getUrl() != null && (webView.getUrl().equals("https://m.facebook.com/search?_rdr") || webView.getUrl().equals("https://m.facebook.com/search") || webView.getUrl().contains("https://m.facebook.com/search/?refid="))) {
                webView.loadUrl("javascript:document.querySelector('#search_jewel > a').click();");
            }
        }

    }

    @Override
    protected void onPause() {
        isVisible = false;
        super.onPause();

        if (this.isFinishing()) {
            if (webView != null) {
                // Teardown order: blank the page, drop history and cache, detach children, then
                // destroy; the field still references the destroyed view afterward.
                webView.loadUrl("about:blank");
                webView.clearHistory();

                webView.clearCache(true);
                webView.removeAllViews();
                webView.destroy();
            }

            // Resets the password override, as exit also does.
            UserPrefs.saveOverridePasswordRequired(this, false);
        } else {

            if (webView != null) {
                // In the background the page is screenshotted and the WebView hidden only when
                // memory allows; onResume makes it visible again.
                if (hasSufficientMemory) {
                    Helpers.screenshotWebView(this, webView, refreshLayout);
                    webView.setVisibility(View.GONE);
                }

                if (shouldPause) {
                    // pauseTimers pauses JavaScript timers for every WebView in the process, not
                    // just this one.
                    webView.pauseTimers();
                    webView.onPause();
                } else {
                    webView.resumeTimers();
                    webView.onResume();
                }
            }
        }
    }

    @Override
    public void onLocationGranted() {
        super.onLocationGranted();
        // Reloads so the page can use the location permission just granted.
        onReload();
    }


    @Override
    public void onBackPressed() {

        // Back closes an open overflow menu first, before any navigation.
        if (overflowMenu.getVisibility() == View.VISIBLE) {
            hideMenu();
        } else {
            if (webView != null && webView.canGoBack()) {

                // Pages ending in "soft=search" or "soft=messages" close the activity instead of
                // going back in history.
                if (webView.getUrl() != null && (webView.getUrl().endsWith("soft=search") || webView.getUrl().endsWith("soft=messages"))) {
                    exit();
                } else {
                    webView.goBack();
                    // The spinner is shown for a fixed 1000 ms, not tied to page loading;
                    // afterwards the search-box click is repeated if back landed on the search
                    // page.
                    refreshLayout.setRefreshing(true);
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);

                            // On the plain search page, click the search jewel to open the search box
                            if (webView.getUrl() != null && (webView.getUrl().equals("https://m.facebook.com/search?_rdr") || webView.getUrl().equals("https://m.facebook.com/search") || webView.getUrl().contains("https://m.facebook.com/search/?refid="))) {
                                webView.loadUrl("javascript:document.querySelector('#search_jewel > a').click();");
                            }
                        }
                    }, 1000);
                }
            } else {
                // With no history left, search result pages go back to the search page instead of
                // closing.
                if (webView != null && webView.getUrl() != null && (webView.getUrl().endsWith("source=typeahead") || webView.getUrl().endsWith("?log_filter=search"))) {
                    webView.loadUrl("https://m.facebook.com/search?_rdr");
                    updateToolbarTitle(getResources().getString(R.string.action_search));
                } else {
                    exit();
                }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow closes the activity the same way as back, including the
                // password reset and the transition.
                exit();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    public void exit() {
        UserPrefs.saveOverridePasswordRequired(WebViewActivity.this, false);
        finish();

        // Called after finish so the slide-out animation applies to this closing.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right_fast);
    }

    @Override
    public void OnPhotoPage(boolean shownAsPhoto) {
        if (shownAsPhoto) {
            // Showing waits 1000 ms but hiding is immediate; a hide that comes within that second
            // is overridden by the pending show.
            imageExtrasFABHolder.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageExtrasFABHolder.setVisibility(View.VISIBLE);
                }
            }, 1000);
        } else {
            imageExtrasFABHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        onReload();
    }

    @Override
    public void onTitleReceived(String title) {
        super.onTitleReceived(title);
        updateToolbarTitle(title);
    }

    @Override
    public void switchTheme(int type, int color) {
        super.switchTheme(type, color);
        Helpers.switchTheme(this, webView, refreshLayout, this, type, color);
    }

    @Override
    public void sharePageOnFb() {
        try {
            createPopUpWebView("https://www.facebook.com/sharer.php?u=" + URLEncoder.encode(webView.getUrl(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFullImage() {
        // Clicks the first link whose href contains ".jpg".
        webView.loadUrl("javascript:document.querySelector(\"a[href*='.jpg']\").click();");
    }

    @Override
    public void onDownloadImage() {
        // Sends that link's href to getPhotoUrl through the "IMAGE" interface registered in
        // prepareWebView.
        webView.loadUrl("javascript:window.IMAGE.getPhotoUrl(document.querySelector(\"a[href*='.jpg']\").getAttribute(\"href\"));");
    }

    @Override
    public void onReload() {
        // Settings are reapplied before reloading so changed preferences take effect on the
        // reloaded page.
        Helpers.updateWebViewSettings(this, webSettings);
        webView.reload();
    }

    @Override
    public void onShareUrl() {
        // Does nothing until the WebView reports a URL.
        if (webView.getUrl() != null) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, webView.getUrl());
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.context_share)));
        }
    }

    @Override
    public void onCopyUrl() {
        if (webView.getUrl() != null) {
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Page URL", webView.getUrl());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(WebViewActivity.this, getResources().getString(R.string.toast_url_copied), Toast.LENGTH_SHORT).show();
        } else if (urlToLoad != null) {
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Page URL", urlToLoad);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(WebViewActivity.this, getResources().getString(R.string.toast_url_copied), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showMenu() {


        // The forward action is dimmed to 25% alpha when there is no forward history; it stays
        // clickable.
        if(webView.canGoForward()){
            findViewById(R.id.action_forward).setAlpha(1f);
        } else {
            findViewById(R.id.action_forward).setAlpha(.25f);
        }
        super.showMenu();
    }

    @Override
    public void onForward() {
        webView.goForward();
    }

    @Override
    public void onOpenBrowser() {
        if(webView.getUrl() != null){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // The log tag is "photoActivity" even though this is the web view activity.
                Log.e("photoActivity", "" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBookmarkAdded() {
        super.onBookmarkAdded();

        // Appends with no duplicate check, so bookmarking the same page twice stores two entries.
        ArrayList<Bookmark> listBookmarks = UserPrefs.getBookmarks(this);
        Bookmark bookmark = new Bookmark();
        bookmark.setTitle(webView.getTitle());
        bookmark.setUrl(webView.getUrl());

        listBookmarks.add(bookmark);

        UserPrefs.saveBookmarks(this, listBookmarks);
    }
}
