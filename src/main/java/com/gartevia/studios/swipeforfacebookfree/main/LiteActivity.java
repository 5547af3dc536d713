/*
 * Runs the main browsing screen: one web view inside a pull-to-refresh layout, a four-tab bar for
 * feed, friend requests, notifications and a menu page, red count badges on three tabs and on the
 * messages action, a bookmarks drawer and a floating action menu. The base activity drives setup
 * and calls the overridden hooks here (setUpContentView, prepareWebView, checkPreferences,
 * keyboard and app-bar callbacks). Tab listeners, back presses and reloads all send their
 * navigation through loadPageLite, which rewrites feed links and flags history for clearing. Badge
 * counts arrive either from a broadcast sent by the BadgeUpdater service started in onResume or
 * from the page script interface, and every path ends in updateBadge on the UI thread. Incoming
 * intents are routed by handleIntents, and only after the options menu exists. Bookmarks are read
 * from preferences on resume and written back on pause.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionMenu;
import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebook.interfaces.OnBadgeCountUpdate;
import com.gartevia.studios.swipeforfacebook.bridge.VideoVisibilityListener;
import com.gartevia.studios.swipeforfacebookfree.service.BadgeUpdater;
import com.gartevia.studios.swipeforfacebookfree.service.Notifications;
import com.gartevia.studios.swipeforfacebookfree.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.Bookmark;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;
import com.gartevia.studios.swipeforfacebookfree.utils.LinkUtils;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;
import com.gartevia.studios.swipeforfacebookfree.webviewhelpers.BadgeJavascriptInterfaces;
import com.gartevia.studios.swipeforfacebookfree.webviewhelpers.NestedWebView;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Acts as its own tab listener, pull-to-refresh listener, badge-count callback and
 * bookmark-selection callback, so all these events land in the methods of this class.
 */
public class LiteActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, SwipeRefreshLayout.OnRefreshListener, OnBadgeCountUpdate, VideoVisibilityListener, AdapterBookmarks.onBookmarkSelected {

    /**
     * Static, so it is shared by every instance. It is only read here, in onTabReselected, where
     * true makes a reselected tab load its page address directly instead of running the in-page
     * click script.
     */
    public static Boolean isLoading = false;

    // Variables
    private int scrollPosition = 0;
    /**
     * Set to true by loadPageLite for every non-null link and never reset in this class.
     */
    public Boolean clearHistory = false;
    /**
     * Cached by setTabColorAndLayout and read by selectTab and unselectTab, so they keep the old
     * colors until setTabColorAndLayout runs again, as it does in switchTheme.
     */
    private int TabColorSelected, TabColorUnselected;
    /**
     * Indexed by tab position 0 to 3 in setTabColorAndLayout, so it must have at least as many
     * entries as the four tabs created in setUpContentView.
     */
    private int[] imageResId = new int[]{
            R.drawable.ic_newsfeed_24dp,
            R.drawable.ic_group_white_24dp,
            R.drawable.ic_public_white_24dp,
            R.drawable.ic_menu_white_24dp
    };

    /**
     * Loaded from the bottom_tabs array and indexed by tab position when tabs use the custom
     * bottom layout, so that array needs at least four entries.
     */
    public String[] titles = null;

    /**
     * Cleared by onTabUnselected and set again at the end of onTabSelected and onTabReselected;
     * onTabReselected does nothing while it is false.
     */
    public boolean reselectTab = true;

    /**
     * True from construction and again after onCreateOptionsMenu, false after onDestroy.
     * onNewIntent only handles an intent while it is true.
     */
    private boolean ifLaunched = true;

    /**
     * Replaced from preferences in setUpContentView and onResume. onPause saves the adapter's
     * list, not this field.
     */
    private ArrayList<Bookmark> listBookmarks = new ArrayList<>();

    // Views
    public NestedWebView webView;
    /**
     * Its bottom padding is set in checkPreferences according to the look-and-feel setting.
     */
    public FrameLayout webViewHolder;
    /**
     * Parent of the web view. It also serves as the loading spinner that goBack, loadPageLite and
     * onReload switch on and off.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds exactly four tabs. Their positions are the indexes used by imageResId, titles and
     * every switch on the selected tab.
     */
    public TabLayout tabLayout;
    /**
     * Back presses close this drawer before any web navigation happens.
     */
    public NavigationView bookmarksDrawer;
    private RecyclerView recyclerBookmarks;
    /**
     * Moved along with the app bar in onAppbarSlide when the bottom-tab layout is active.
     */
    protected RelativeLayout tabHolder;

    /**
     * Settings of the single web view. They are refreshed through Helpers.updateWebViewSettings
     * before each load and reload.
     */
    public WebSettings webSettings;
    /**
     * Attached to tabs 0, 1 and 2 in setUpContentView. Tab 3 has no badge.
     */
    public BadgeView friendBadge, feedBadge, notifBadge;
    /**
     * Only created in onCreateOptionsMenu, where it is attached to the messages action button.
     */
    private BadgeView messagesBadge;
    /**
     * Holds a receiver only while a badge refresh is pending. Both its own onReceive and onPause
     * unregister it and set this back to null, and onPause skips the unregister when it is already
     * null.
     */
    private BroadcastReceiver badgeReceiver;

    /**
     * Created in onCreateOptionsMenu. checkPreferences skips its icon refresh while this is still
     * null.
     */
    private ImageButton messagesIconView;

    // Classes
    public AdapterBookmarks adapterBookmarks;

    // Floating Action Button
    public FloatingActionMenu floatingActionMenu;

    /**
     * True for two seconds after a first back press that would close the screen, when
     * confirm-close is enabled.
     */
    public Boolean confirmClose = false;
    public String lastUrl = null;

    /**
     * An activity theme only applies to views inflated after it is set, so the theme and layout
     * choice is applied before super.onCreate builds the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCustomizer.setLiteThemeAndLayout(this);

        super.onCreate(savedInstanceState);

        // Records the last-opened time. onPause records it again.
        UserPrefs.saveLastOpened(this);

        Helpers.makeReviewDialog(this);
    }

    @Override
    public void setUpContentView() {

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabHolder = (RelativeLayout) findViewById(R.id.tabs_holder);

        // Creates exactly four empty tabs. Their number must match imageResId and titles, which
        // setTabColorAndLayout indexes by position.
        for (int i = 0; i < 4; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }

        findViewById(R.id.action_reload_all).setVisibility(View.GONE);

        super.setUpContentView();

        // The title starts as the feed title because TabLayout selects the first tab added, which
        // is tab 0.
        this.updateToolbarTitle(getResources().getString(R.string.main_title_feed));

        // Must be loaded before setTabColorAndLayout, which reads titles[i] when it builds the
        // bottom-tab layout.
        titles = getResources().getStringArray(R.array.bottom_tabs);

        setTabColorAndLayout();
        // The listener is attached only after the tabs exist. Adding the first tab selects it, and
        // a listener set earlier would get onTabSelected and start a page load before the web view
        // settings are ready.
        tabLayout.setOnTabSelectedListener(this);

        // The composer and share actions in the floating menu, the add-bookmark button and the
        // forward button all share the base activity's click listener.
        this.floatingActionMenu = (FloatingActionMenu) findViewById(R.id.menuFAB);
        findViewById(R.id.textFAB).setOnClickListener(baseClickListener);
        findViewById(R.id.photoFAB).setOnClickListener(baseClickListener);
        findViewById(R.id.checkinFAB).setOnClickListener(baseClickListener);
        findViewById(R.id.shareFAB).setOnClickListener(baseClickListener);

        findViewById(R.id.bookmark_add).setOnClickListener(baseClickListener);
        findViewById(R.id.action_forward).setOnClickListener(baseClickListener);

        // Badges attach to the tab views found by ids tab0 to tab2. This is separate from the
        // TabLayout tabs added above.
        this.feedBadge = new BadgeView(this, findViewById(R.id.tab0));
        this.feedBadge.setBadgeBackgroundColor(Color.RED);
        this.feedBadge.setTextSize(10);

        this.friendBadge = new BadgeView(this, findViewById(R.id.tab1));
        this.friendBadge.setBadgeBackgroundColor(Color.RED);
        this.friendBadge.setTextSize(10);

        this.notifBadge = new BadgeView(this, findViewById(R.id.tab2));
        this.notifBadge.setBadgeBackgroundColor(Color.RED);
        this.notifBadge.setTextSize(10);

        // The adapter gets this list and this activity as its selection callback, so tapping a
        // bookmark calls loadBookmark.
        this.listBookmarks = UserPrefs.getBookmarks(this);
        this.recyclerBookmarks = (RecyclerView) findViewById(R.id.recycler_bookmarks);
        this.recyclerBookmarks.setLayoutManager(new LinearLayoutManager(this));
        this.adapterBookmarks = new AdapterBookmarks(this, this.listBookmarks, this);
        this.recyclerBookmarks.setAdapter(this.adapterBookmarks);
        this.bookmarksDrawer = (NavigationView) findViewById(R.id.bookmarks_drawer);

        // Compares the stored app version with the literal "6.2.3". When they differ, an
        // indefinite snackbar with a "What's New" action appears after 2000 ms.
        if (!UserPrefs.getAppVersion(this).equals("6.2.3")) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Snackbar.make(findViewById(R.id.coordinator_layout), "Swipe updated to 6.2.3", Snackbar.LENGTH_INDEFINITE)
                            .setAction("What's New", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Helpers.buildUpdatesDialog(LiteActivity.this);
                                }
                            })
                            .show();

                    // The version is saved inside the delayed runnable. If the activity goes away
                    // within the two seconds, nothing is saved and the snackbar appears again on
                    // the next launch.
                    UserPrefs.saveAppVersion(LiteActivity.this);
                }
            }, 2000);
        }
    }

    /**
     * Tints each tab icon, using the selected color for the current tab and the unselected color
     * for the others. With look-and-feel above 1, each tab uses the custom bottom_tab view with an
     * icon and a label. Otherwise the tinted drawable becomes the tab's own icon. For example,
     * with look-and-feel 2 and tab 0 selected, tab 0's icon and text get TabColorSelected and tabs
     * 1 to 3 get TabColorUnselected. It runs at setup and again after every theme switch.
     */
    public void setTabColorAndLayout() {
        this.TabColorSelected = AppCustomizer.getColorTabSelected();
        this.TabColorUnselected = AppCustomizer.getColorTabUnselected();

        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            Drawable d = getResources().getDrawable(this.imageResId[i]);

            if (i != tabLayout.getSelectedTabPosition() && d != null)
                d.setColorFilter(TabColorUnselected, PorterDuff.Mode.SRC_IN);
            else if (i == tabLayout.getSelectedTabPosition() && d != null) {
                d.setColorFilter(TabColorSelected, PorterDuff.Mode.SRC_IN);
            }

            if (UserPrefs.getLookFeel(this) > 1) {
                // The custom view is inflated only once, so later calls such as theme switches
                // reuse it and only recolor it.
                if (tabLayout.getTabAt(i).getCustomView() == null) {
                    tabLayout.getTabAt(i).setCustomView(R.layout.bottom_tab);
                }

                View tabView = tabLayout.getTabAt(i).getCustomView();
                ImageView tabIcon = (ImageView) tabView.findViewById(R.id.bottom_tab_icon);
                tabIcon.setImageDrawable(d);
                TextView tabTitle = (TextView) tabView.findViewById(R.id.bottom_tab_text);
                tabTitle.setText(titles[i]);

                if (i != tabLayout.getSelectedTabPosition() && d != null) {
                    tabIcon.setColorFilter(TabColorUnselected, PorterDuff.Mode.SRC_IN);
                    tabTitle.setTextColor(TabColorUnselected);
                } else if (i == tabLayout.getSelectedTabPosition() && d != null) {
                    tabIcon.setColorFilter(TabColorSelected, PorterDuff.Mode.SRC_IN);
                    tabTitle.setTextColor(TabColorSelected);
                } else {
                    tabLayout.getTabAt(i).setIcon(d);
                }
            } else {
                tabLayout.getTabAt(i).setIcon(d);
            }

        }
    }

    /**
     * When preferences ask for a relaunch or a restart, this instance finishes and starts the
     * launch intent with the "stay" animation for both directions. Otherwise it resumes normally,
     * starts a badge refresh, reloads bookmarks and wakes the web view.
     */
    @Override
    protected void onResume() {
        isVisible = true;

        // Both flags are cleared before relaunching, so the new instance does not find them set
        // and restart again in a loop.
        if (UserPrefs.getShouldRelaunch(this) || UserPrefs.getShouldRestart(this)) {
            UserPrefs.setShouldRelaunch(this, false);
            UserPrefs.setShouldRestart(this, false);
            this.finish();
            startActivity(Helpers.getLaunchIntent(this));
            this.overridePendingTransition(R.anim.stay, R.anim.stay);

            super.onResume();
        } else {
            super.onResume();

            // The badge service runs only when refreshing is enabled and a connection exists.
            if (UserPrefs.shouldRefresh(this) && Helpers.isConnected(this)) {

                // A one-shot receiver. On the first broadcast it unregisters itself, applies the
                // four counts only if the "success" extra is true, clears the field and stops the
                // service.
                badgeReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        unregisterReceiver(badgeReceiver);

                        if (intent.getBooleanExtra("success", false)) {
                            OnNewFeedCount(intent.getStringExtra("feedBadge"));
                            OnNewFriendsCount(intent.getStringExtra("requestsBadge"));
                            OnNewNotifCount(intent.getStringExtra("notificationsBadge"));
                            OnNewMessagesCount(intent.getStringExtra("messagesBadge"));
                        }

                        badgeReceiver = null;
                        getApplicationContext().stopService(new Intent(LiteActivity.this, BadgeUpdater.class));

                    }
                };
                // Registered before the service starts, so a broadcast sent as soon as the service
                // runs is not missed.
                registerReceiver(badgeReceiver, new IntentFilter("onBadgeUpdate"));

                getApplicationContext().startService(new Intent(this, BadgeUpdater.class));
            }

            // Reloads the drawer from the stored list, which onPause writes back from the adapter.
            listBookmarks = UserPrefs.getBookmarks(this);
            this.adapterBookmarks.notifyDatasetUpdated(listBookmarks);

            // Undoes onPause: there the web view may have been hidden and replaced by a screenshot
            // set as the refresh layout's background. Here it is shown again, the background
            // resource is cleared and the timers resume.
            if (this.webView != null) {
                webView.setVisibility(View.VISIBLE);
                refreshLayout.setBackgroundResource(0);
                this.webView.resumeTimers();
                this.webView.onResume();
            }
        }
    }

    /**
     * After the base preferences are applied, this refreshes the messages icon, shows or hides the
     * floating menu, schedules notifications if they aren't already running, reapplies web view
     * settings and sets the bottom padding.
     */
    @Override
    public void checkPreferences() {
        super.checkPreferences();

        if (this.messagesIconView != null) {
            this.messagesIconView.setImageDrawable(getResources().getDrawable(AppCustomizer.getMessagesIcon(this)));
        }

        if (UserPrefs.getIsFabEnabled(this)) {
            this.floatingActionMenu.showMenuButton(false);
        } else {
            this.floatingActionMenu.hideMenuButton(false);
        }

        if (!Notifications.isRunning)
            Helpers.scheduleNotificationsIfEnabled(this);

        Helpers.updateWebViewSettings(this, this.webSettings);

        // Look-and-feel 2 and 3 use the bottom tab bar. Unless the toolbar collapses, the holder
        // gets bottom padding equal to the toolbar height, for example 56 px for a 56 px toolbar.
        // getHeight returns 0 before the toolbar has been laid out, which gives no padding.
        switch (UserPrefs.getLookFeel(this)) {
            case 2:
            case 3:
                if (UserPrefs.getIsCollapseToolbarEnabled(this))
                    this.webViewHolder.setPadding(0, 0, 0, 0);
                else
                    this.webViewHolder.setPadding(0, 0, 0, this.toolbar.getHeight());
                break;

            default:
                this.webViewHolder.setPadding(0, 0, 0, 0);
                break;
        }


    }

    /**
     * Stops any pending badge refresh and saves the last-opened time and the adapter's bookmarks.
     * A finishing activity then tears the web view down. Otherwise the page may be replaced by a
     * screenshot, and its timers are paused or kept running depending on shouldPause.
     */
    @Override
    protected void onPause() {
        isVisible = false;
        super.onPause();

        if (badgeReceiver != null) {
            unregisterReceiver(badgeReceiver);
            badgeReceiver = null;
        }

        getApplicationContext().stopService(new Intent(this, BadgeUpdater.class));

        UserPrefs.saveLastOpened(this);

        UserPrefs.saveBookmarks(this, this.adapterBookmarks.getListBookmarks());

        if (isFinishing()) {
            if (webView != null) {
                // Loads a blank page before clearing history, clearing the disk and memory cache,
                // removing child views and destroying the view.
                webView.loadUrl("about:blank");
                webView.clearHistory();
                webView.clearCache(true);
                webView.removeAllViews();
                webView.destroy();
            }
        } else {
            if (this.webView != null) {
                // Only with enough memory is the page captured into the refresh layout and the
                // live view hidden. onResume reverses both.
                if (hasSufficientMemory) {
                    Helpers.screenshotWebView(this, this.webView, refreshLayout);
                    this.webView.setVisibility(View.GONE);
                }

                // When shouldPause is false, timers are explicitly kept running while the activity
                // is in the background.
                if (shouldPause) {
                    this.webView.pauseTimers();
                    this.webView.onPause();
                } else {
                    this.webView.resumeTimers();
                    this.webView.onResume();
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Makes onNewIntent ignore any intents that arrive after this point.
        this.ifLaunched = false;

        super.onDestroy();
    }

    /**
     * AppBarLayout reports offsets from 0 (fully expanded) down to minus its scroll range. With
     * the bottom bar, an offset of -20 moves the tab holder 20 px down and the floating menu 60 px
     * down. Without it, the menu moves 40 px down.
     */
    @Override
    public void onAppbarSlide(AppBarLayout appBarLayout, int verticalOffset) {
        super.onAppbarSlide(appBarLayout, verticalOffset);

        if (UserPrefs.getLookFeel(this) > 1) {
            this.tabHolder.setTranslationY(Math.round(-verticalOffset));
            this.floatingActionMenu.setTranslationY(verticalOffset * -3);
        } else {
            this.floatingActionMenu.setTranslationY(verticalOffset * -2);
        }

        // An open floating menu is closed without animation as soon as the app bar moves.
        if (this.floatingActionMenu.isOpened())
            this.floatingActionMenu.close(false);
    }

    // Methods
    @Override
    public void onKeyBoardShown() {
        // Pull-to-refresh is disabled while the keyboard is up. The floating menu is only hidden
        // and shown when the preference enables it, so a disabled menu is never brought back by
        // onKeyBoardHidden.
        super.onKeyBoardShown();
        this.refreshLayout.setEnabled(false);

        if (UserPrefs.getIsFabEnabled(this)) {
            this.floatingActionMenu.hideMenuButton(true);
        }

    }

    @Override
    public void onKeyBoardHidden() {
        super.onKeyBoardHidden();
        this.refreshLayout.setEnabled(true);

        if (UserPrefs.getIsFabEnabled(this)) {
            this.floatingActionMenu.showMenuButton(true);
        }
    }

    /**
     * The all-notifications action switches to tab 2 by calling the listener methods directly,
     * then loads the notifications page. Any other action opens the intent's "start" link in the
     * peek view.
     */
    @Override
    public void onNotifsIntent(Intent intent) {
        super.onNotifsIntent(intent);

        if ("ALL_NOTIFICATIONS_ACTION".equals(intent.getAction())) {
            // The current tab is recolored first, then onTabSelected recolors tab 2, sets its
            // title and loads its in-page click link. The notifications page load below follows
            // that.
            onTabUnselected(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()));
            onTabSelected(tabLayout.getTabAt(2));
            tabLayout.getTabAt(2).select();

            loadPageLite("https://m.facebook.com/notifications.php");
        } else {
            loadPeek(intent.getStringExtra("start"), "");
        }
    }

    /**
     * Feed links are rewritten to the top-stories variant (sk=h_nor) or the most-recent variant
     * (sk=h_chr), depending on the preference. Script links do not start a page load here, so this
     * method scrolls to the top and shows the spinner for 500 ms. Every non-null link sets
     * clearHistory. Settings are then refreshed, handleMessagingClient gets the link, and the load
     * only happens when the network is available.
     */
    public void loadPageLite(String htmlLink) {

        if (htmlLink != null) {

            // For example, a link starting with the home.php feed address becomes
            // home.php?sk=h_nor when top stories are preferred and home.php?sk=h_chr otherwise.
            // Any query the link had is dropped.
            if (htmlLink.startsWith("https://m.facebook.com/home.php")) {
                if (UserPrefs.getIsTopFeedPreferred(this))
                    htmlLink = "https://m.facebook.com/home.php?sk=h_nor";
                else
                    htmlLink = "https://m.facebook.com/home.php?sk=h_chr";
            }

            if (htmlLink.startsWith("javascript")) {
                this.webView.scrollTo(0, 0);
                refreshLayout.setRefreshing(true);

                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 500);
            }

            clearHistory = true;

        }

        Helpers.updateWebViewSettings(this, this.webSettings);

        LinkUtils.handleMessagingClient(this, this.webSettings, htmlLink, refreshLayout);

        if (Helpers.isNetworkAvailable(this)) {
            this.webView.loadUrl(htmlLink);
        }

    }

    @Override
    public void onLocationGranted() {
        super.onLocationGranted();

        // Reloads the page once location permission is granted.
        this.onReload();
    }

    @Override
    public void clearWebViewCache() {
        super.clearWebViewCache();
        // Passing true clears the disk cache as well as the memory cache.
        this.webView.clearCache(true);
        this.webView.clearFormData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Adds the web view's navigation state to the bundle after the base state.
        webView.saveState(outState);
    }

    /**
     * Builds the web view in code and places it inside the refresh layout. It applies the
     * settings, the page client (given the feed address), the base chrome client, scroll tracking,
     * optional long-press peek and the script interface. It finishes by loading the feed through
     * loadPageLite.
     */
    @Override
    public void prepareWebView() {
        super.prepareWebView();

        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        this.refreshLayout.setColorSchemeColors(AppCustomizer.getColorPrimaryDark(this));
        this.refreshLayout.setOnRefreshListener(this);

        this.webView = new NestedWebView(this);
        this.webView.setBackgroundColor(AppCustomizer.getColorBg(this));
        this.webViewHolder = (FrameLayout) findViewById(R.id.webViewHolder);

        this.webView.setFocusable(true);
        this.webView.setFocusableInTouchMode(true);
        // Being the child of the SwipeRefreshLayout ties the pull-to-refresh gesture to this
        // view's scroll position.
        this.refreshLayout.addView(this.webView);

        this.webSettings = webView.getSettings();
        Helpers.setUpWebViewSettings(this, this.webSettings);

        this.webView.setWebViewClient(new MainWebViewClient(this, this.refreshLayout, "https://m.facebook.com/home.php"));
        this.webView.setWebChromeClient(new BaseActivity.MyWebChromeClient());
        // Records the vertical offset, which onTabReselected uses to choose between scrolling to
        // the top and reloading.
        this.webView.setOnScrollChangedCallback(new NestedWebView.OnScrollChangedCallback() {
            public void onScroll(int l, int t) {
                scrollPosition = t;
            }
        });

        // The long-press listener is only installed when the view is created, so changing the peek
        // preference later has no effect on this view.
        if (UserPrefs.getIsPeekEnabled(this))
            this.webView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    return LinkUtils.handleLongClicks(LiteActivity.this, webView);
                }
            });

        // Exposes BadgeJavascriptInterfaces, constructed with this activity, to page scripts under
        // the name "BADGE".
        this.webView.addJavascriptInterface(new BadgeJavascriptInterfaces(this), "BADGE");

        this.loadPageLite("https://m.facebook.com/home.php");
    }

    /**
     * Back presses are handled in priority order: the overflow menu, the bookmarks drawer, the
     * floating menu, then per-tab web navigation. When the page has no URL yet, nothing happens.
     */
    @Override
    public void onBackPressed() {
        if (this.overflowMenu.getVisibility() == View.VISIBLE) {
            hideMenu();
        } else if (bookmarksDrawer.isShown()) {
            ((DrawerLayout) rootView).closeDrawer(bookmarksDrawer);
        } else if (floatingActionMenu.isOpened()) {
            floatingActionMenu.close(true);
        } else if (webView.getUrl() != null) {
            switch (tabLayout.getSelectedTabPosition()) {
                case 0:
                    if (this.webView.canGoBack()) {
                        // On the feed tab, any of the five feed-root endings counts as the root.
                        // There, back goes to finishActivity even if history exists. Elsewhere it
                        // goes back in history.
                        if (webView.getUrl() != null &&
                                (
                                        webView.getUrl().endsWith("home.php")
                                                || webView.getUrl().endsWith("home.php?sk=h_nor")
                                                || webView.getUrl().endsWith("home.php?sk=h_nor&_rdr")
                                                || webView.getUrl().endsWith("home.php?sk=h_chr")
                                                || webView.getUrl().endsWith("home.php?sk=h_chr&_rdr")
                                )) {
                            finishActivity();
                        } else {
                            goBack();
                        }
                    } else {
                        finishActivity();
                    }
                    break;

                case 1:
                    if (this.webView.canGoBack()) {
                        // On tabs 1 to 3 with history, a home.php page ending in the tab's soft=
                        // key switches to the feed tab. Any other page goes back. onTabSelected
                        // calls select itself, so calling the listener methods directly is enough.
                        if (webView.getUrl() != null && webView.getUrl().contains("home.php") && webView.getUrl().endsWith("soft=requests")) {
                            onTabUnselected(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()));
                            onTabSelected(tabLayout.getTabAt(0));
                        } else {
                            goBack();
                        }
                    } else {
                        // Without history, a page that isn't the tab's own page (or its _rdr form)
                        // loads that page. On the tab's own page, back switches to the feed tab.
                        if (!webView.getUrl().endsWith("soft=requests") && !webView.getUrl().endsWith("facebook.com/friends/center/requests") && !webView.getUrl().endsWith("facebook.com/friends/center/requests?_rdr")) {
                            this.loadPageLite("https://m.facebook.com/friends/center/requests");
                        } else {
                            onTabUnselected(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()));
                            onTabSelected(tabLayout.getTabAt(0));
                        }
                    }
                    break;

                case 2:
                    if (this.webView.canGoBack()) {
                        if (webView.getUrl() != null && webView.getUrl().contains("home.php") && webView.getUrl().endsWith("soft=notifications")) {
                            onTabUnselected(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()));
                            onTabSelected(tabLayout.getTabAt(0));
                        } else {
                            goBack();
                        }
                    } else {
                        if (!webView.getUrl().endsWith("soft=notifications") && !webView.getUrl().endsWith("facebook.com/notifications.php") && !webView.getUrl().endsWith("facebook.com/notifications.php?_rdr")) {
                            this.loadPageLite("https://m.facebook.com/notifications.php");
                        } else {
                            onTabUnselected(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()));
                            onTabSelected(tabLayout.getTabAt(0));
                        }
                    }
                    break;

                case 3:
                    if (this.webView.canGoBack()) {
                        if (webView.getUrl() != null && webView.getUrl().contains("home.php") && webView.getUrl().endsWith("soft=bookmarks")) {
                            onTabUnselected(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()));
                            onTabSelected(tabLayout.getTabAt(0));
                        } else {
                            goBack();
                        }
                    } else {
                        if (!webView.getUrl().endsWith("soft=bookmarks") && !webView.getUrl().endsWith("facebook.com/settings") && !webView.getUrl().endsWith("facebook.com/settings?_rdr")) {
                            this.loadPageLite("https://m.facebook.com/settings");
                        } else {
                            onTabUnselected(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()));
                            onTabSelected(tabLayout.getTabAt(0));
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Goes back in history and shows the spinner for 500 ms, because no refresh gesture started
     * it.
     */
    private void goBack() {
        webView.goBack();
        refreshLayout.setRefreshing(true);
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 500);
    }

    /**
     * With confirm-close enabled, the first press only shows a toast and sets confirmClose, which
     * resets after 2000 ms. For example, presses at 0 s and 1.5 s close the screen, while presses
     * at 0 s and 2.5 s just show the toast twice.
     */
    private void finishActivity() {
        if (UserPrefs.getIsConfirmCloseEnabled(this)) {
            if (confirmClose) {
                finish();
            } else {
                confirmClose = true;
                Toast.makeText(this, getResources().getString(R.string.toast_confirm_close), Toast.LENGTH_SHORT).show();
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        confirmClose = false;
                    }
                }, 2000);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onForward() {
        // nextUrl is kept by the base activity. The forward step is handled as a single click on
        // that link.
        if (this.nextUrl != null)
            LinkUtils.handleSingleClicks(this, this.webView, this.nextUrl, false);
    }

    /**
     * Selects and recolors the tab, sets the toolbar title and picks a link. Tab 0 uses the feed
     * address. The other tabs use a script that clicks the page's matching jewel link and, if that
     * throws, navigates to the tab's page. Any other position leaves the link null.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tab.select();
        this.selectTab(tab);

        String htmlLink = null;

        switch (tab.getPosition()) {
            case 0:
                this.updateToolbarTitle(getResources().getString(R.string.main_title_feed));
                htmlLink = "https://m.facebook.com/home.php";
                break;

            case 1:
                this.updateToolbarTitle(getResources().getString(R.string.main_title_friends));
                // Clicking the existing jewel link keeps navigation inside the loaded page. The
                // catch branch covers pages where the element is missing, because querySelector
                // then returns null and the click throws.
                htmlLink = "javascript:try{document.querySelector('#requests_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/friends/center/requests';}";
                break;

            case 2:
                this.updateToolbarTitle(getResources().getString(R.string.main_title_notifications));
                htmlLink = "javascript:try{document.querySelector('#notifications_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/notifications';}";
                break;

            case 3:
                this.updateToolbarTitle(getResources().getString(R.string.main_title_more));
                htmlLink = "javascript:try{document.querySelector('#bookmarks_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/settings';}";
                break;

            default:
                break;
        }

        loadPageLite(htmlLink);

        this.reselectTab = true;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Cleared before the tab is recolored, so a reselect callback cannot act until
        // onTabSelected sets the flag again.
        this.reselectTab = false;
        this.unselectTab(tab);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Expands the app bar, then scrolls to the top if the page is more than 10 px down.
        // Otherwise it reloads the tab's page. For example, at offset 300 the first reselect only
        // scrolls up, and a second reselect at offset 0 reloads.
        if (reselectTab) {
            appBar.setExpanded(true, true);

            if (this.scrollPosition > 10) {
                Helpers.scrollToTop(webView);
            } else {
                String htmlLink = null;
                switch (tab.getPosition()) {
                    case 0:
                        htmlLink = "https://m.facebook.com/home.php";
                        break;

                    case 1:
                        // While isLoading is true, the tab's page address is loaded directly
                        // instead of running the click script.
                        if (isLoading) {
                            htmlLink = "https://m.facebook.com/friends/center/requests";
                            break;
                        } else {
                            htmlLink = "javascript:try{document.querySelector('#requests_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/friends/center/requests';}";
                            break;
                        }

                    case 2:
                        if (isLoading) {
                            htmlLink = "https://m.facebook.com/notifications";
                            break;
                        } else {
                            htmlLink = "javascript:try{document.querySelector('#notifications_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/notifications.php';}";
                            break;
                        }

                    case 3:
                        if (isLoading) {
                            htmlLink = "https://m.facebook.com/settings";
                            break;
                        } else {
                            htmlLink = "javascript:try{document.querySelector('#bookmarks_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/settings';}";
                            break;
                        }

                    default:
                        break;
                }

                loadPageLite(htmlLink);
            }
        }

        this.reselectTab = true;
    }

    public void selectTab(TabLayout.Tab tab) {
        // Plain tabs (look-and-feel 1 or lower, with an icon) only tint the icon. The bottom
        // layout tints both the icon and the label in the custom view built by
        // setTabColorAndLayout.
        if (tab.getIcon() != null && UserPrefs.getLookFeel(this) <= 1) {
            tab.getIcon().setColorFilter(TabColorSelected, PorterDuff.Mode.SRC_IN);
        } else {
            View tabView = tab.getCustomView();
            ImageView tabIcon = (ImageView) tabView.findViewById(R.id.bottom_tab_icon);
            tabIcon.setColorFilter(TabColorSelected, PorterDuff.Mode.SRC_IN);
            TextView tabTitle = (TextView) tabView.findViewById(R.id.bottom_tab_text);
            tabTitle.setTextColor(TabColorSelected);
        }
    }

    public void unselectTab(TabLayout.Tab tab) {
        // Mirrors selectTab with the unselected color.
        if (tab.getIcon() != null && UserPrefs.getLookFeel(this) <= 1) {
            tab.getIcon().setColorFilter(TabColorUnselected, PorterDuff.Mode.SRC_IN);
        } else {
            View tabView = tab.getCustomView();
            ImageView tabIcon = (ImageView) tabView.findViewById(R.id.bottom_tab_icon);
            tabIcon.setColorFilter(TabColorUnselected, PorterDuff.Mode.SRC_IN);
            TextView tabTitle = (TextView) tabView.findViewById(R.id.bottom_tab_text);
            tabTitle.setTextColor(TabColorUnselected);
        }
    }

    @Override
    public void onRefresh() {
        // The pull-to-refresh gesture is handled exactly like a reload.
        this.onReload();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Replaces the messages menu item's view with an image button, so a badge can be drawn
        // over it. Tapping it opens messages or chat.
        this.messagesIconView = new ImageButton(this, null);
        // A fully transparent color with SRC_IN tints the button's background to nothing, leaving
        // only the icon visible.
        this.messagesIconView.getBackground().setColorFilter(0x00000000, PorterDuff.Mode.SRC_IN);
        this.messagesIconView.setImageDrawable(messages.getIcon());
        this.messagesIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkUtils.launchMessagesOrChat(LiteActivity.this, true);
            }
        });

        // The button is put in a container first, because BadgeView attaches to a target view that
        // already has a parent.
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.addView(this.messagesIconView);

        this.messagesBadge = new BadgeView(this, this.messagesIconView);
        this.messagesBadge.setBadgeBackgroundColor(Color.RED);
        this.messagesBadge.setTextSize(10);

        messages.setActionView(container);

        // The launch intent is handled here, after the messages badge and menu exist. Setting
        // ifLaunched afterwards lets later intents go straight through onNewIntent.
        if (getIntent() != null) {
            handleIntents(getIntent());
        }

        this.ifLaunched = true;

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (this.ifLaunched)
            handleIntents(intent);
    }

    /**
     * Extras are checked in a fixed order: a shared stream, shared text, a "view" link, then a
     * "start" key. Only the first one present is handled. The "share", "view" and "start" extras
     * are removed once handled, so a later run with the same intent, such as onCreateOptionsMenu
     * reading getIntent again, does not act twice.
     */
    private void handleIntents(Intent intent) {
        if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            // Keeps the shared image's URI for the base activity, then opens the popup with the
            // same script string used for the "photos" start key.
            this.galleryImageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (this.galleryImageUri != null)
                this.createPopUpWebView("javascript:(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_photo%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fmobile.facebook.com%2F%3Fpageload%3Dcomposer_photo%22%7D%7D)()");
        } else if (intent.getStringExtra("share") != null) {
            String shareUrl = intent.getStringExtra("share");
            intent.removeExtra("share");

            // Shared text that isn't a URL but contains "http" is trimmed to the link inside it.
            // Everything before the first "http" and from the next space on is dropped. For
            // example, a sentence with a link in the middle becomes just that link.
            if (!Patterns.WEB_URL.matcher(shareUrl.toLowerCase()).matches() && shareUrl.contains("http")) {
                shareUrl = shareUrl.substring(shareUrl.indexOf("http"));
                if (shareUrl.contains(" "))
                    shareUrl = shareUrl.substring(0, shareUrl.indexOf(" "));
            }

            // Text that still isn't a web URL after trimming only shows the share error toast.
            if (!Patterns.WEB_URL.matcher(shareUrl.toLowerCase()).matches()) {
                Toast.makeText(this, getResources().getString(R.string.error_share), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The link is URL-encoded so it can be passed safely as the sharer page's u
                    // parameter.
                    this.createPopUpWebView("https://www.facebook.com/sharer.php?u=" + URLEncoder.encode(shareUrl, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.error_share), Toast.LENGTH_SHORT).show();
                    Toast.makeText(this, shareUrl.toLowerCase() + " ", Toast.LENGTH_LONG).show();
                }
            }
        } else if (intent.getStringExtra("view") != null && URLUtil.isValidUrl(intent.getStringExtra("view"))) {
            removePopUpWebView();
            // Rewrites the www, web, mobile and mbasic host forms, over either scheme, to the
            // https m. host before opening the link in the peek view.
            String viewUrl = intent.getStringExtra("view")
                    .replace("https://www.facebook.com", "https://m.facebook.com")
                    .replace("http://www.facebook.com", "https://m.facebook.com")
                    .replace("https://web.facebook.com", "https://m.facebook.com")
                    .replace("http://web.facebook.com", "https://m.facebook.com")
                    .replace("https://mobile.facebook.com", "https://m.facebook.com")
                    .replace("http://mobile.facebook.com", "https://m.facebook.com")
                    .replace("https://mbasic.facebook.com", "https://m.facebook.com")
                    .replace("http://mbasic.facebook.com", "https://m.facebook.com");

            loadPeek(viewUrl, "");
            intent.removeExtra("view");
        } else {
            String intentUrl = intent.getStringExtra("start");
            if (intentUrl != null) {
                removePopUpWebView();
                // Any "start" value containing "messages" or "messenger" opens in the messages
                // page and clears message notifications.
                if (intentUrl.contains("messages") || intentUrl.contains("messenger")) {
                    this.loadPage(intentUrl, getResources().getString(R.string.action_messages));
                    Notifications.clearMessages();
                } else if (intentUrl.equals("status")) {
                    this.createPopUpWebView("javascript:(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_overview%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fmobile.facebook.com%2F%3Fpageload%3Dcomposer%22%7D%7D)()");
                } else if (intentUrl.equals("photos")) {
                    this.createPopUpWebView("javascript:(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_photo%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fmobile.facebook.com%2F%3Fpageload%3Dcomposer_photo%22%7D%7D)()");
                } else {
                    // Every other "start" value is treated as a notification link and clears
                    // notifications afterwards.
                    onNotifsIntent(intent);
                    Notifications.clearNotifications();
                }
            }
            intent.removeExtra("start");
        }
    }

    @Override
    public void showMenu() {
        // The forward button is dimmed to a quarter opacity when there is no link to go forward
        // to.
        if (this.nextUrl != null) {
            findViewById(R.id.action_forward).setAlpha(1.0f);
        } else {
            findViewById(R.id.action_forward).setAlpha(0.25f);
        }

        super.showMenu();
    }

    @Override
    public void switchTheme(int currentTheme, int shouldTheme) {
        // The tab colors are refreshed before the helper re-themes the web view and refresh
        // layout.
        super.switchTheme(currentTheme, shouldTheme);
        this.setTabColorAndLayout();

        Helpers.switchTheme(this, this.webView, this.refreshLayout, this, currentTheme, shouldTheme);
    }

    // Overrides
    @Override
    public void sharePageOnFb() {
        // Opens the current page address, URL-encoded, in the sharer popup. An encoding failure is
        // only logged.
        try {
            this.createPopUpWebView("https://www.facebook.com/sharer.php?u=" + URLEncoder.encode(this.webView.getUrl(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReload() {
        // On tabs 1 to 3, when the page is a home.php page ending in the tab's soft= key, the
        // reload loads a fixed page instead: suggestions for tab 1, notifications for tab 2 and
        // settings for tab 3. All other pages reload in place.
        if (this.webView.getUrl() != null) {
            Helpers.updateWebViewSettings(this, this.webSettings);
            if (tabLayout.getSelectedTabPosition() == 1 && webView.getUrl().endsWith("soft=requests")) {
                this.loadPageLite("https://m.facebook.com/friends/center/suggestions");
            } else if (tabLayout.getSelectedTabPosition() == 2 && webView.getUrl().endsWith("soft=notifications")) {
                this.loadPageLite("https://m.facebook.com/notifications.php");
            } else if (tabLayout.getSelectedTabPosition() == 3 && webView.getUrl().endsWith("soft=bookmarks")) {
                this.loadPageLite("https://m.facebook.com/settings");
            } else {
                webView.reload();
            }
        } else {
            // With no page yet there is nothing to reload, so the spinner that the pull gesture
            // started is stopped here.
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onShareUrl() {
        if (this.webView.getUrl() != null) {
            // Sends the current address as plain text through the system chooser.
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, this.webView.getUrl());
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.context_share)));
        }
    }

    @Override
    public void onCopyUrl() {
        if (this.webView.getUrl() != null) {
            // Copies the current address to the clipboard under the label "Page URL" and confirms
            // with a toast.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = android.content.ClipData.newPlainText("Page URL", this.webView.getUrl());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, getResources().getString(R.string.toast_url_copied), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void loadBookmark(String title, String url) {
        // Called by the bookmarks adapter. The bookmark opens in the peek view with its title.
        this.loadPeek(url, title);
    }

    @Override
    public void onBookmarkAdded() {
        super.onBookmarkAdded();
        // Builds a bookmark from the current page's title and address. It reaches preferences when
        // onPause saves the adapter's list.
        Bookmark bookmark = new Bookmark();
        bookmark.setTitle(webView.getTitle());
        bookmark.setUrl(webView.getUrl());
        this.adapterBookmarks.addItem(bookmark);
    }

    @Override
    public void OnPhotoPage(boolean isPhotoPage) {

    }

    @Override
    public void OnNewFeedCount(final String cnt) {
        // All four count callbacks go through updateBadge with the raw string they receive.
        updateBadge(feedBadge, cnt);
    }

    @Override
    public void OnNewFriendsCount(final String cnt) {
        updateBadge(this.friendBadge, cnt);
    }

    @Override
    public void OnNewMessagesCount(final String cnt) {
        updateBadge(this.messagesBadge, cnt);
    }

    @Override
    public void OnNewNotifCount(final String cnt) {
        updateBadge(notifBadge, cnt);
    }

    /**
     * Posts its work to the UI thread, so it can be called from any thread. Only the first
     * character is checked: "3" shows 3, "12" shows 12 because its first digit is 1, while "0",
     * "05", "+5", an empty string or null hide the badge.
     */
    public void updateBadge(final BadgeView badge, final String cnt) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cnt != null && cnt.length() > 0) {
                    if (Character.isDigit(cnt.charAt(0))) {
                        Integer count = Character.getNumericValue(cnt.charAt(0));

                        if (count <= 0) {
                            badge.hide();
                        } else {
                            badge.setText(cnt);
                            badge.show();
                        }
                    } else {
                        badge.hide();
                    }
                } else {
                    badge.hide();
                }
            }
        });
    }

    @Override
    public void createPopUpWebView(String url) {
        // Closes the floating menu with animation before the base activity opens the popup.
        this.floatingActionMenu.close(true);
        super.createPopUpWebView(url);
    }
}
