/*
 * Shows one web page from an intent's "url" extra, with an optional "title", in a NestedWebView
 * hosted by a pull-to-refresh layout, and adds a page menu, a chat mode and swipe-back closing.
 * onCreate sets up theme colours and swipe-back, then loadIntentUrl normalises the URL to the
 * mobile site, strips bookmark referral suffixes and starts the load. A WebViewBridge, registered
 * under the JavaScript name "HTML", receives this activity, and the WebEventListener callbacks
 * here react to links, photos, videos, sent messages, page HTML and text-area focus. Forward
 * navigation indexes pageHistory with the page depth shared through MyApplication. onPause saves a
 * snapshot of the view, and when the activity is finishing it destroys the web view and lowers
 * that depth.
 */
package com.gartevia.studios.swipeforfacebook.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Toast;

import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;

import com.gartevia.studios.swipeforfacebookfree.MyApplication;
import com.gartevia.studios.swipeforfacebook.bridge.WebEventListener;
import com.gartevia.studios.swipeforfacebook.bridge.WebViewBridge;
import com.gartevia.studios.swipeforfacebookfree.utils.Bookmark;
import com.gartevia.studios.swipeforfacebook.parser.FacebookParser;
import com.gartevia.studios.swipeforfacebook.preferences.AppSettings;
import com.gartevia.studios.swipeforfacebook.preferences.UserPreferences;
import com.gartevia.studios.swipeforfacebook.theme.ThemeColors;
import com.gartevia.studios.swipeforfacebook.theme.ThemeHelper;
import com.gartevia.studios.swipeforfacebook.links.Helpers;
import com.gartevia.studios.swipeforfacebook.links.LinkHandler;
import com.gartevia.studios.swipeforfacebook.webclient.BrowserWebViewClient;
import com.gartevia.studios.swipeforfacebookfree.webviewhelpers.NestedWebView;
import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.main.MainActivity;
import com.jude.swipbackhelper.SwipeBackHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class WebViewActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, WebEventListener {

    /**
     * Hosts the web view. Typing in a text area disables it, and going back re-enables it.
     */
    private SwipeRefreshLayout refreshLayout;
    private BrowserWebViewClient webClient;
    /**
     * Created in initViews and null before that. It is destroyed in onPause once the activity is
     * finishing.
     */
    public NestedWebView webView;
    public WebSettings webSettings;
    /**
     * Normalised URL taken from the intent. openCurrentMessage and copyUrl fall back to it when
     * the web view reports no URL.
     */
    public String currentUrl = null;

    /**
     * Set only by the toolbar home action. onPause then resets the shared page depth to 0.
     */
    private boolean returningHome = false;
    /**
     * Set in onCreateOptionsMenu when the intent URL points at messages. configureActionMenu reads
     * it to show or hide the chat action.
     */
    private boolean chatAvailable = false;
    /**
     * Last non-empty message reported through OnMessageSent. It is saved only when the activity
     * finishes.
     */
    private String lastMessage = null;

    @Override
    public void shareToFacebook() {
        try {
            openUrlInNewWindow("https://www.facebook.com/sharer.php?u=" + URLEncoder.encode(webView.getUrl(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateForwardButton() {
        super.updateForwardButton();

        View forwardButton = findViewById(R.id.action_forward);
        // The forward button stays dimmed unless an entry exists after the current depth. With
        // depth 2, a history of size 3 gives 3 >= 3, so it is dimmed; size 4 enables it.
        // openNextPage uses the same depth + 1 index.
        if (pageHistory == null || pageHistory.isEmpty() ||
                MyApplication.getPageDepth() + 1 >= pageHistory.size()) {
            forwardButton.setAlpha(0.25f);
        } else {
            forwardButton.setAlpha(1.0f);
        }
    }


    @Override
    public void applyWebViewSetup() {
        super.applyWebViewSetup();

        Helpers.applyWebViewTheme(this, webView, refreshLayout);
    }

    public void exitWithAnimation() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right_fast);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Colours and theme are set before super.onCreate. Indices 9 and 10 colour the status and
        // navigation bars, 1 the refresh spinner and 8 the loading background.
        themeColors = ThemeColors.getColors(this);
        ThemeColors.applyTheme(this);

        super.onCreate(savedInstanceState);
        SwipeBackHelper.onCreate(this);
        // Limits the swipe-back gesture to touches that start near the screen edge, within 15% of
        // the width.
        SwipeBackHelper.getCurrentPage(this).setSwipeEdgePercent(0.15f);
        ThemeHelper.applyStatusBarColor(this, Color.parseColor(themeColors[9]));
        ThemeHelper.applyNavigationBarColor(this, Color.parseColor(themeColors[10]));
        // Runs after super.onCreate because it uses webView and refreshLayout, which must already
        // exist at this point.
        loadIntentUrl();
    }

    @Override
    public void IsTextAreaSelected(final boolean selected) {
        // Posted to the UI thread because views may only be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pull-to-refresh would interfere with typing in a text area
                refreshLayout.setEnabled(!selected);
            }
        });
    }

    @Override
    public void OnHtmlReceived(String html) {
        // Only HTML containing the "threadlist_rows" marker is handed to the thread parser. Null,
        // empty or other pages are ignored.
        if (html != null && !html.isEmpty() && html.contains("threadlist_rows")) {
            FacebookParser.parseAndStoreThreads(this, html);
        }
    }

    @Override
    public void OnLinkClicked(String url) {
        if (url != null && !url.isEmpty()) {
            String fixedUrl = LinkHandler.fixHashbangUrl(url);
            final String processedUrl = !LinkHandler.isExternalScheme(fixedUrl)
                    ? "https://m.facebook.com" + fixedUrl
                    : fixedUrl;

            // The page loads here only when LinkHandler does not take over the URL. The load is
            // posted to the web view so that it runs on its thread.
            if (!LinkHandler.shouldOverrideUrl(this, webView, processedUrl)) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(processedUrl);
                    }
                });
            }
        }
    }

    @Override
    public void OnMessageSent(String message) {
        if (message != null && !message.isEmpty()) {
            lastMessage = message;
        }
    }

    @Override
    public void OnPhotoClicked(String imageUrl) {
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // Opening the image as a chat-head photo is tried first. If that returns false, the
            // URL goes to the special-scheme handler instead.
            if (!LinkHandler.openChatHeadPhoto(this, imageUrl)) {
                LinkHandler.handleSpecialScheme(this, webView, imageUrl);
            }
        }
    }

    @Override
    public void OnVideoClicked(String videoUrl) {
        if (videoUrl != null && !videoUrl.isEmpty()) {
            LinkHandler.playEmbeddedVideo(this, videoUrl);
        }
    }

    @Override
    public void resetWebView() {
        if (webView != null) {
            // Passing true also deletes the cache files on disk, not just the memory cache.
            webView.clearCache(true);
            webView.clearHistory();
        }
    }

    @Override
    public void onTitleUpdated(String title) {
        super.onTitleUpdated(title);

        setActionBarTitle(title);
    }

    @Override
    public void configureActionMenu() {
        super.configureActionMenu();

        // Hides the pokes and settings actions and shows the bookmark and open-in-browser actions.
        // Those two share the inherited menuClickListener.
        findViewById(R.id.action_pokes).setVisibility(View.GONE);
        findViewById(R.id.action_settings).setVisibility(View.GONE);

        findViewById(R.id.action_bookmark_add).setVisibility(View.VISIBLE);
        findViewById(R.id.action_bookmark_add).setOnClickListener(menuClickListener);

        findViewById(R.id.action_open_browser).setVisibility(View.VISIBLE);
        findViewById(R.id.action_open_browser).setOnClickListener(menuClickListener);

        if (chatAvailable) {
            findViewById(R.id.action_chat).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.action_chat).setVisibility(View.GONE);
        }
    }

    @Override
    public void addBookmark() {
        super.addBookmark();

        // Loads the saved list, appends the current page and saves the whole list back. It does
        // not check for an existing bookmark with the same URL.
        ArrayList<Bookmark> bookmarks = AppSettings.getBookmarks(this);
        Bookmark bookmark = new Bookmark();
        bookmark.setTitle(webView.getTitle());
        bookmark.setUrl(webView.getUrl());
        bookmarks.add(bookmark);

        AppSettings.saveBookmarks(this, bookmarks);

        // The toast shows the emoji built from that code point, followed by the bookmark title.
        Toast.makeText(this, new String(Character.toChars(128278)) + " " + bookmark.getTitle(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPostCreate(android.os.Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SwipeBackHelper.onDestroy(this);
    }

    @Override
    public void openCurrentMessage() {
        String url;
        // Prefers the web view's live URL and falls back to currentUrl. It returns without action
        // if neither is known.
        if (webView != null && webView.getUrl() != null) {
            // When the page itself is a message thread, back is pressed first, which may close
            // this page, before the same URL opens as a chat head.
            if (webView.getUrl().contains("messages/read/") || webView.getUrl().contains("messages/thread/")) {
                onBackPressed();
            }
            url = webView.getUrl();
        } else {
            if (currentUrl == null) {
                return;
            }
            if (currentUrl.contains("messages/read/") || currentUrl.contains("messages/thread/")) {
                onBackPressed();
            }
            url = currentUrl;
        }
        openChatHead(url);
    }

    @Override
    public void copyUrl() {
        // Falls back from the live URL to currentUrl, then to an empty string, so the clipboard
        // always receives text.
        String url = (webView != null && webView.getUrl() != null) ? webView.getUrl() : (currentUrl != null ? currentUrl : "");

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Page URL", url);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, getResources().getString(R.string.toast_url_copied), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openNextPage() {
        if (pageHistory != null && !pageHistory.isEmpty()) {
            // The next page is the history entry one past the shared depth. For example, depth 1
            // reads pageHistory.get(2) only if the size is at least 3.
            int nextPage = MyApplication.getPageDepth() + 1;

            if (nextPage < pageHistory.size()) {
                String cleanUrl = pageHistory.get(nextPage).getUrl();
                if (cleanUrl != null && !cleanUrl.isEmpty()) {
                    // Relative history URLs get the mobile host. The URL is passed to LinkHandler
                    // with no web view, and its return value is ignored.
                    String finalUrl = cleanUrl.startsWith("http") ? cleanUrl : "https://m.facebook.com" + cleanUrl;
                    LinkHandler.shouldOverrideUrl(this, null, finalUrl);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open overlay, then steps back through web history, and only then
        // exits.
        if (overlayContainer != null && overlayContainer.getVisibility() == View.VISIBLE) {
            closeOverlay(true);
        } else if (webView != null && webView.canGoBack()) {
            // If the first page hasn't finished loading yet, back exits rather than stepping into
            // earlier history.
            if (webClient != null && !webClient.firstPageFinished) {
                exitWithAnimation();
            } else {
                webView.goBack();

                refreshLayout.setEnabled(true);
                // Shows the refresh spinner for 1000 ms as feedback for the back navigation.
                refreshLayout.setRefreshing(true);
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        } else {
            exitWithAnimation();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        Intent intent = getIntent();

        // A "title" extra selects the title toolbar; otherwise the default toolbar is used.
        if (intent.getStringExtra("title") != null) {
            showTitleToolbar();
        } else {
            setDefaultToolbar(true);
        }

        // URLs containing "/messages" or "messenger.com" switch on chat mode and make the chat
        // action available.
        if (intent.getStringExtra("url") != null &&
                (intent.getStringExtra("url").contains("/messages") || intent.getStringExtra("url").contains("messenger.com"))
        ) {
            setChatMode(true);

            chatAvailable = true;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            Intent homeIntent = new Intent(this, MainActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought
            // forward and the activities above it, this one included, are finished.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(homeIntent);
            returningHome = true;

            overridePendingTransition(R.anim.stay, R.anim.slide_out_right_fast);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The finishing branch saves the last message and a snapshot keyed by the current depth.
        // If capturing under that depth throws, it saves under depth 0 instead.
        if (isFinishing()) {
            AppSettings.saveLastMessage(this, lastMessage);

            if (webView != null) {
                try {
                    AppSettings.savePageSnapshot(this, MyApplication.getPageDepth(), Helpers.viewToBase64(findViewById(R.id.main_view)));
                } catch (Exception e) {
                    AppSettings.savePageSnapshot(this, 0, Helpers.viewToBase64(findViewById(R.id.main_view)));
                }

                // Loads a blank page and clears history and cache before destroy, so the page
                // stops and no content stays behind in the destroyed view.
                webView.loadUrl("about:blank");
                webView.clearHistory();
                webView.clearCache(true);
                webView.removeAllViews();
                webView.destroy();
            }

            if (currentUrl.contains("facebook.com/messages")) {
                // The messages sync is scheduled only when notifications and message notifications
                // are both enabled.
                if (UserPreferences.isNotifsEnabled(this)) {
                    if (UserPreferences.isMessagesEnabled(this)) {
                        UserPreferences.updateLastTimeMessagesOpened(this);
                        Helpers.scheduleMessagesSync(this);
                    }
                }
            }

            // Each finishing instance lowers the shared page depth exactly once. Going home
            // through the toolbar then sets it to 0, the depth of the main screen.
            MyApplication.decreasePageDepth();
            if (returningHome) {
                MyApplication.pageDepth = 0;
            }
        } else {
            // A pause that isn't finishing keeps the web view alive. It only saves a snapshot and
            // pauses the view.
            if (webView != null) {
                try {
                    AppSettings.savePageSnapshot(this, MyApplication.getPageDepth(), Helpers.viewToBase64(findViewById(R.id.main_view)));
                } catch (Exception e) {
                    AppSettings.savePageSnapshot(this, 0, Helpers.viewToBase64(findViewById(R.id.main_view)));
                }
                webView.onPause();
            }
        }

        super.onPause();
    }

    @Override
    public void onRefreshRequested() {
        super.onRefreshRequested();
        reloadPage();
    }

    @Override
    public void openInBrowser() {
        if (webView != null && webView.getUrl() != null) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
            try {
                this.startActivity(i);
            } catch (ActivityNotFoundException exp) {
                Log.e("photoActivity", "" + exp.getMessage());
                exp.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        // A shared file is waiting to be uploaded. The picker is clicked only when the page
        // reports more than 90% progress, so the form should already exist.
        if (AppSettings.getSharedFileUri(this) != null) {
            pendingUploadUri = Uri.parse(AppSettings.getSharedFileUri(this));

            // Opens the page's file picker so the pending file can be attached
            if (pendingUploadUri != null && webView != null && webView.getProgress() > 90) {
                webView.loadUrl("javascript:document.activeElement.closest('form').querySelector('input[type=\"file\"]').click();");
            }
        }

        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void reloadPage() {
        // Assumes initViews has already created webView.
        webView.reload();
    }

    @Override
    public void onRefresh() {
        reloadPage();
    }

    @Override
    public void sharePage() {
        if (webView != null && webView.getUrl() != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.context_share)));
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        // The web view is built in code and added as the refresh layout's child, so
        // pull-to-refresh wraps it.
        refreshLayout = findViewById(R.id.swipeRefresh);
        refreshLayout.setColorSchemeColors(Color.parseColor(themeColors[1]));
        refreshLayout.setOnRefreshListener(this);

        webView = new NestedWebView(this);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        refreshLayout.addView(webView);

        webSettings = webView.getSettings();
        Helpers.configureWebSettings(this, webSettings);
        Helpers.setupDownloadListener(this, webView);
        // The web client receives the refresh layout, and onBackPressed reads its
        // firstPageFinished flag.
        webClient = new BrowserWebViewClient(this, refreshLayout);
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new CustomChromeClient(webView));
        // The bridge is exposed to page scripts under the name "HTML".
        webView.addJavascriptInterface(new WebViewBridge(this), "HTML");
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press is consumed when the view has flagged it through consumeLongClick.
                // Otherwise the hit-test handler decides.
                return webView.consumeLongClick || LinkHandler.handleHitTest(WebViewActivity.this, webView);
            }
        });
    }

    private void loadIntentUrl() {
        Intent intent = getIntent();

        if (intent.getStringExtra("title") != null) {
            setActionBarTitle(intent.getStringExtra("title"));
        }

        currentUrl = intent.getStringExtra("url");

        if (currentUrl != null) {
            if (!currentUrl.startsWith("http")) {
                currentUrl = "https://m.facebook.com" + currentUrl;
            }
            currentUrl = LinkHandler.fixHashbangUrl(currentUrl);

            // Strip the bookmark referral suffix from the URL
            String referralToken;
            if (currentUrl.contains(referralToken = "?ref=bookmarks")) {
                currentUrl = currentUrl.substring(0, currentUrl.indexOf(referralToken));
            } else if (currentUrl.contains(referralToken = "&ref=bookmarks")) {
                currentUrl = currentUrl.substring(0, currentUrl.indexOf(referralToken));
            } else if (currentUrl.contains(referralToken = "?ref_type=bookmark")) {
                currentUrl = currentUrl.substring(0, currentUrl.indexOf(referralToken));
            }

            // The user agent is chosen from the final URL before loading, so the first request
            // already uses it.
            LinkHandler.applyUserAgent(this, webView.getSettings(), currentUrl);
            refreshLayout.setBackgroundColor(Color.parseColor(themeColors[8]));

            // The web view is made invisible before the load begins, leaving the themed background
            // of the refresh layout visible.
            webView.setVisibility(View.INVISIBLE);
            webView.loadUrl(currentUrl);
        } else {
            finish();
        }
    }
}
