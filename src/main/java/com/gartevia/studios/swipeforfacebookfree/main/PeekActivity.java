/*
 * Shows a web page in a card that first appears as a peek and can be expanded to full screen or
 * dragged off screen to close. The page comes from the "url" intent extra, which handleIntents
 * cleans and loads. The extras "fullscreen" and "comments" decide at start-up whether the card
 * begins expanded and whether the open and image buttons appear. handleIntents needs webView and
 * refreshLayout, which prepareWebView creates, so it has to run after them. In peek mode
 * PeekListener moves cardHolder with the finger until setViewExpanded removes it.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.interfaces.OnPhotoPageCheck;
import com.gartevia.studios.swipeforfacebookfree.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.Bookmark;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;
import com.gartevia.studios.swipeforfacebookfree.utils.LinkUtils;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;
import com.gartevia.studios.swipeforfacebookfree.webviewhelpers.ImageJavascriptInterfaces;
import com.gartevia.studios.swipeforfacebookfree.webviewhelpers.PeekWebView;
import com.jude.swipbackhelper.SwipeBackHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PeekActivity extends BaseActivity implements OnPhotoPageCheck, SwipeRefreshLayout.OnRefreshListener {

    public SwipeRefreshLayout refreshLayout;

    public PeekWebView webView;
    public WebSettings webSettings;
    private LinearLayout cardHolder;
    private PeekListener peekListener;
    /**
     * Read from the "comments" intent extra in setUpContentView; when true the open button stays
     * hidden and OnPhotoPage never shows the image buttons.
     */
    private boolean comments = false;

    /**
     * Start URL after handleIntents has cleaned it; null makes the activity finish, and onCopyUrl
     * falls back to it when the WebView has no URL yet.
     */
    public String urlToLoad = null;

    public RelativeLayout imageExtrasFABHolder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Theme and layout are chosen before super.onCreate; swipe-back starts disabled so a
        // horizontal swipe can't close a peek, and setViewExpanded turns it on.
        AppCustomizer.setPeekThemeAndLayout(this);
        SwipeBackHelper.onCreate(this);
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);

        super.onCreate(savedInstanceState);

        updateToolbarTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        handleIntents();
    }

    /**
     * getHeight is 0 until the bar has been laid out with some height; setViewExpanded gives it
     * wrap-content height, so a nonzero height marks the expanded state that exit and
     * onKeyBoardHidden branch on.
     */
    public boolean isFullScreen() {
        return appBar.getHeight() != 0;
    }


    public boolean isFbUrl() {
        // Both tests read the starting URL.
        return urlToLoad != null && (urlToLoad.contains(".facebook.com") || urlToLoad.contains("messenger.com"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        toggleShareToolbar(true);
        removeToolbarItems();

        return true;
    }

    @Override
    public void prepareWebView() {
        super.prepareWebView();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        refreshLayout.setColorSchemeColors(AppCustomizer.getColorPrimaryDark(this));
        // Pull-to-refresh is off in peek mode and is switched off 500 ms from now, unless the card
        // has been expanded by then. setViewExpanded and onKeyBoardHidden turn it back on once the
        // card is expanded.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (peekListener != null)
                    refreshLayout.setEnabled(false);
            }
        }, 500);
        refreshLayout.setOnRefreshListener(this);
        setKeyboardDetector();

        // The WebView is built in code and placed inside the refresh layout, so pull-to-refresh
        // wraps it.
        webView = new PeekWebView(this);
        webView.setBackgroundColor(AppCustomizer.getColorBg(this));
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        refreshLayout.addView(webView);

        // settings
        webSettings = webView.getSettings();

        Helpers.setUpWebViewSettings(this, webSettings);
        Helpers.updateWebViewSettings(this, webSettings);

        // web view and chrome clients
        webView.setWebViewClient(new PeekWebViewClient(this, refreshLayout, this));

        webView.setWebChromeClient(new MyWebChromeClient());
        // Exposed to page scripts as window.IMAGE, which onDownloadImage calls.
        webView.addJavascriptInterface(new ImageJavascriptInterfaces(this), "IMAGE");

        cardHolder = (LinearLayout) findViewById(R.id.peek_card_holder);
        // cardHolder has to be found before a PeekListener is built, since its constructor records
        // the card's starting Y.
        if (getIntent().getBooleanExtra("fullscreen", false)) {
            setViewExpanded();
        } else {
            peekListener = new PeekListener();
            webView.setOnTouchListener(peekListener);
        }
    }

    @Override
    public void setUpContentView() {
        super.setUpContentView();

        final FloatingActionButton openFab = (FloatingActionButton) findViewById(R.id.openFAB);

        comments = getIntent().getBooleanExtra("comments", false);
        // The open button only appears in plain peek mode; tapping it expands the card and hides
        // the button.
        if (!comments && !getIntent().getBooleanExtra("fullscreen", false)) {
            openFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setViewExpanded();

                    openFab.setVisibility(View.GONE);
                }
            });
        } else {
            openFab.setVisibility(View.GONE);
        }

        // Hides the main-screen actions that don't apply to a single peeked page and keeps only
        // bookmark and open-in-browser.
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

    /**
     * Turns the peek card into a full-screen page: pull-to-refresh on, the app bar given a real
     * height, card margins, corners and shadow removed, swipe-back on, and the drag listener
     * dropped. Clearing peekListener also stops the delayed runnable in prepareWebView from
     * switching refresh off again. Long clicks on links are handed to LinkUtils only when the peek
     * preference is on.
     */
    public void setViewExpanded() {
        refreshLayout.setEnabled(true);

        appBar.setLayoutParams(new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT));

        CardView card = (CardView) findViewById(R.id.peek_card);
        card.setBackgroundColor(AppCustomizer.getColorBg(this));
        card.setRadius(0);
        card.setCardElevation(0);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) card.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        card.setLayoutParams(lp);

        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(true);
        webView.setOnTouchListener(null);
        peekListener = null;

        // long clicks
        if (UserPrefs.getIsPeekEnabled(PeekActivity.this))
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return LinkUtils.handleLongClicks(PeekActivity.this, webView);
                }
            });
    }

    /**
     * Handling the intent
     */

    private void handleIntents() {
        Intent intent = getIntent();

        if (intent.getStringExtra("title") != null) {
            updateToolbarTitle(intent.getStringExtra("title"));
        }

        // A relative path gets the mobile site prefixed, e.g. "/groups/123?ref=bookmarks" becomes
        // m.facebook.com plus "/groups/123". Only the first matching bookmark suffix is cut,
        // together with everything after it.
        urlToLoad = intent.getStringExtra("url");
        if (urlToLoad != null) {
            if (!urlToLoad.startsWith("http"))
                urlToLoad = "https://m.facebook.com" + urlToLoad;

            if (urlToLoad.contains("?ref=bookmarks"))
                urlToLoad = urlToLoad.substring(0, urlToLoad.indexOf("?ref=bookmarks"));
            else if (urlToLoad.contains("&ref=bookmarks"))
                urlToLoad = urlToLoad.substring(0, urlToLoad.indexOf("&ref=bookmarks"));
            else if (urlToLoad.contains("?ref_type=bookmark"))
                urlToLoad = urlToLoad.substring(0, urlToLoad.indexOf("?ref_type=bookmark"));

            // Language-selection links are reduced to the bare language page, and friend-request
            // links are sent to the suggestions page instead.
            if (urlToLoad.contains("facebook.com/language.php?n=")) {
                urlToLoad = "https://m.facebook.com/language.php";
            } else if (urlToLoad.contains("facebook.com/friends/center/requests")) {
                urlToLoad = "https://m.facebook.com/friends/center/suggestions";
            }

            LinkUtils.handleMessagingClient(this, webView.getSettings(), urlToLoad, refreshLayout);

            webView.loadUrl(urlToLoad);
        } else {
            // With no URL there is nothing to show, so the activity closes at once.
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

        // Refresh is off while typing so a downward swipe in a text field can't reload the page;
        // onKeyBoardHidden turns it back on only when the card is expanded.
        refreshLayout.setEnabled(false);
        imageExtrasFABHolder.setVisibility(View.GONE);
    }

    @Override
    public void onKeyBoardHidden() {
        super.onKeyBoardHidden();

        if (isFullScreen())
            refreshLayout.setEnabled(true);

        if (webView != null && webView.getUrl() != null)
            OnPhotoPage((webView.getUrl().contains("facebook.com/photo.php?") || webView.getUrl().contains("/photos/")) && !webView.getUrl().contains("?photoset"));
    }

    @Override
    protected void onResume() {
        isVisible = true;
        super.onResume();

        // Brings back the WebView hidden in onPause and clears the refresh layout's background
        // before resuming page timers.
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
            refreshLayout.setBackgroundResource(0);

            webView.resumeTimers();
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        isVisible = false;
        super.onPause();

        // When finishing, a language page asks for a restart, then the page is blanked, history
        // and cache are cleared and the WebView is destroyed. The override-password flag is always
        // reset on this path.
        if (isFinishing()) {
            if (webView != null) {
                if (webView.getUrl() != null && (webView.getUrl().contains("language.php") || webView.getUrl().contains("settings/language")))
                    UserPrefs.setShouldRestart(this, true);

                webView.loadUrl("about:blank");
                webView.clearHistory();
                webView.clearCache(true);
                webView.removeAllViews();
                webView.destroy();
            }
            UserPrefs.saveOverridePasswordRequired(this, false);

        } else if (webView != null) {
            // When not finishing, enough memory lets a screenshot stand in while the WebView is
            // hidden; shouldPause decides whether page timers stop or keep running in the
            // background.
            if (hasSufficientMemory) {
                Helpers.screenshotWebView(this, webView, refreshLayout);
                webView.setVisibility(View.GONE);
            }
            if (shouldPause) {
                webView.pauseTimers();
                webView.onPause();
            } else {
                webView.resumeTimers();
                webView.onResume();
            }
        }
    }

    @Override
    public void onLocationGranted() {
        super.onLocationGranted();
        onReload();
    }

    @Override
    public void onBackPressed() {
        // Back closes the overflow menu first, then steps back in page history with a 500 ms
        // spinner, and only closes the activity when there is no history left.
        if (overflowMenu.getVisibility() == View.VISIBLE) {
            hideMenu();
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
            refreshLayout.setRefreshing(true);
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 500);
        } else {
            exit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean set = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                exit();
                set = true;
                break;
        }
        // Any item other than Up is passed on to the base class.
        return set || super.onOptionsItemSelected(item);
    }

    /**
     * Slides the card 3000 px up over 200 ms and finishes after the same 200 ms, with no window
     * animation, so only the card's slide is seen.
     */
    public void exitUp() {
        UserPrefs.saveOverridePasswordRequired(this, false);
        cardHolder.animate().y(-3000).setDuration(200).start();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(R.anim.stay, R.anim.stay);
            }
        }, 200);
    }

    /**
     * A peek card slides down and away; an expanded page closes through the swipe-back helper and
     * slides out to the right.
     */
    public void exit() {
        UserPrefs.saveOverridePasswordRequired(this, false);
        if (!isFullScreen())
            exitDown();
        else {
            SwipeBackHelper.finish(this);
            overridePendingTransition(R.anim.stay, R.anim.slide_out_right_fast);
        }
    }

    public void exitDown() {
        UserPrefs.saveOverridePasswordRequired(this, false);
        cardHolder.animate().y(3000).setDuration(200).start();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(R.anim.stay, R.anim.stay);
            }
        }, 200);
    }

    /**
     * The image buttons appear after a 1 s delay on photo pages, never in comments mode; any other
     * page hides them at once.
     */
    @Override
    public void OnPhotoPage(boolean isPhotoPage) {
        if (isPhotoPage && !comments) {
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
    public void switchTheme(int currentTheme, int shouldTheme) {
        super.switchTheme(currentTheme, shouldTheme);
        Helpers.switchTheme(this, webView, refreshLayout, this, currentTheme, shouldTheme);
    }

    /**
     * The current URL is percent-encoded before being added as the u parameter, e.g. "a?b=1"
     * becomes "a%3Fb%3D1".
     */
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
        // Clicks the first link on the page whose href contains ".jpg", which opens the full-size
        // image.
        webView.loadUrl("javascript:document.querySelector(\"a[href*='.jpg']\").click();");
    }

    @Override
    public void onDownloadImage() {
        // Hands the href of that same first ".jpg" link to the IMAGE interface registered in
        // prepareWebView.
        webView.loadUrl("javascript:window.IMAGE.getPhotoUrl(document.querySelector(\"a[href*='.jpg']\").getAttribute(\"href\"));");
    }

    @Override
    public void onReload() {
        // Settings are reapplied before every reload, so a changed preference takes effect on the
        // reloaded page.
        Helpers.updateWebViewSettings(this, webSettings);
        webView.reload();
    }

    @Override
    public void onShareUrl() {
        if (webView.getUrl() != null) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.context_share)));
        }
    }

    @Override
    public void onCopyUrl() {
        // Copies the live URL, or the start URL when the page hasn't reported one yet; with
        // neither, nothing is copied and no toast appears.
        if (webView.getUrl() != null) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Page URL", webView.getUrl());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, getResources().getString(R.string.toast_url_copied), Toast.LENGTH_SHORT).show();
        } else if (urlToLoad != null) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Page URL", urlToLoad);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, getResources().getString(R.string.toast_url_copied), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showMenu() {
        // Forward is shown at 25% opacity when there is no forward history, marking it as
        // unavailable.
        if (webView.canGoForward()) {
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
        if (webView.getUrl() != null) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
            try {
                startActivity(myIntent);
            } catch (ActivityNotFoundException e) {
                Log.e("photoActivity", "" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBookmarkAdded() {
        super.onBookmarkAdded();

        // The new entry is appended to the stored list and the whole list is saved again; no check
        // for an existing entry is made.
        ArrayList<Bookmark> listBookmarks = UserPrefs.getBookmarks(this);

        Bookmark bookmark = new Bookmark();
        bookmark.setTitle(webView.getTitle());
        bookmark.setUrl(webView.getUrl());
        listBookmarks.add(bookmark);

        UserPrefs.saveBookmarks(this, listBookmarks);
    }

    /**
     * Drags the peek card vertically and closes it when the finger travels more than 400 px; only
     * attached while the card is not expanded.
     */
    class PeekListener implements View.OnTouchListener {

        /**
         * Offset between the WebView's Y and the finger's raw Y at touch-down.
         */
        float dY;
        final float originalY;
        boolean moved;

        PeekListener() {
            super();
            originalY = cardHolder.getY();
            moved = false;
        }

        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            // With the WebView at Y 0 in its parent, dY is minus the down position, so deltaY is
            // the finger's travel: down at 800 and now at 1300 gives 500.
            float deltaY = Math.abs(event.getRawY()) - Math.abs(dY);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dY = view.getY() - event.getRawY();

                    moved = false;

                    break;
                case MotionEvent.ACTION_UP:
                    // The overscroll flags are cleared at every lift so the next gesture starts a
                    // drag only after a fresh overscroll.
                    webView.overscrollTop = false;
                    webView.overscrollBottom = false;

                    // Without a drag the event is not consumed, so taps and scrolls still reach
                    // the page.
                    if (!moved)
                        return false;

                    // More than 400 px down closes the card downward, more than 400 px up closes
                    // it upward; anything shorter snaps the card back to its starting Y.
                    if (deltaY > 400) {

                        exitDown();

                        return true;
                    }
                    if (deltaY < -400) {

                        exitUp();

                        return true;
                    }


                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cardHolder.animate().alpha(1f).y(originalY).setDuration(500).start();
                        }
                    }, 100);

                    return true;
                case MotionEvent.ACTION_MOVE:


                    // The card follows the finger only when the page is overscrolled at the top
                    // and the finger moves down, or overscrolled at the bottom and it moves up;
                    // otherwise the event is left to the WebView for normal scrolling.
                    if (!webView.overscrollTop || deltaY <= 0)
                        if (!webView.overscrollBottom || deltaY >= 0)
                            break;

                    cardHolder.animate().y(event.getRawY() + dY).setDuration(0).start();
                    moved = true;

                    return true;
                default:
                    return false;
            }
            return false;
        }
    }
}
