/*
 * Hosts four tab pages in a ViewPager (news feed, requests, notifications, more) plus one overlay
 * WebView that loadPage shows over the tabs for every other page, such as messages, search or the
 * composer. onCreate applies the theme, reads the launch intent, builds tabs, badges and view
 * references in setUpContentView, then configures the overlay in prepareWebView; this order
 * matters because prepareWebView uses refreshLayout and webView, which are looked up in
 * setUpContentView. Badge counts arrive through the OnBadgeCountUpdate callbacks and are applied
 * on the UI thread. Page file inputs go through MyWebChromeClient, which starts an image chooser,
 * and onActivityResult passes the picked Uri back to the waiting callback.
 */
package com.gartevia.studios.swipeforfacebook.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionMenu;
import com.gartevia.studios.swipeforfacebook.R;
import com.gartevia.studios.swipeforfacebook.interfaces.OnBadgeCountUpdate;
import com.gartevia.studios.swipeforfacebook.interfaces.OnComposerCalled;
import com.gartevia.studios.swipeforfacebook.notifications.PollReceiver;
import com.gartevia.studios.swipeforfacebook.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;
import com.gartevia.studios.swipeforfacebook.utils.UserPrefs;
import com.gartevia.studios.swipeforfacebook.webviewhelpers.JavaScriptInterfaces;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own tab listener, pull-to-refresh listener for the overlay, badge-count receiver and
 * composer loader, so all of that state lives in the fields below.
 */
public class MainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, SwipeRefreshLayout.OnRefreshListener, OnBadgeCountUpdate, OnComposerCalled {

    /**
     * Set to true by loadPage when an http link different from lastUrl is loaded into the overlay;
     * it is public and static, so code outside this class can read it.
     */
    public static Boolean clearHistory = false;
    /**
     * Last http(s) link loaded into the overlay; loadPage returns without reloading when asked for
     * this same link again, so callers set it to null to force a fresh load.
     */
    public static String lastUrl = null;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * The file chooser request code and the permission request code are both 1, which is harmless
     * because activity results and permission results arrive through separate callbacks.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    private static final int REQUEST_STORAGE = 1;
    private static String appDirectoryName;
    /**
     * Index of the tab to start on: 0 by default, 2 after a launch from a non-message
     * notification. It is static, so the value stays for later instances in the same process.
     * setUpContentView wires the FAB, badges and overlay views only for 0 or 2.
     */
    private static int intentUrlToLoad = 0;
    private boolean openMessages = false;
    private int TabColorSelected;
    private int TabColorUnselected;
    /**
     * Lets onTabReselected act only when no onTabUnselected has come since the last selection or
     * reselection.
     */
    private boolean reselectTab = true;
    private AppBarLayout appBar;
    private Toolbar toolbar;
    private ViewPager pager;
    private PagerAdapterWebView adapterWebView;
    private TabLayout tabLayout;
    private RelativeLayout webViewHolder;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Toolbar title for the current tab, restored by hideWebView when the overlay closes.
     */
    private String lastSelected = "News Feed";
    public static WebView webView;
    private RelativeLayout tabHolder;
    private FloatingActionMenu floatingActionMenu;
    private ImageButton iconView;
    private BadgeView messagesBadge, feedBadge, friendBadge, notifBadge;
    /**
     * "file:" path of the camera target on Lollipop and later, used when the chooser result
     * carries no data.
     */
    private String mCameraPhotoPath;
    private AppBarLayout.LayoutParams toolbarParams;
    /**
     * Camera target Uri for the pre-Lollipop chooser, used when the result intent is null.
     */
    private Uri mCapturedImageURI;
    /**
     * Pending upload callbacks: the array form is used on Lollipop and later, the single form
     * before it. Each is answered once in onActivityResult and then cleared.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Each composer button loads a javascript: URL into the overlay. Because it does not start
     * with "http", lastUrl is not changed, and the WebView is then hidden while the composer
     * opens.
     */
    private final View.OnClickListener mFABClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.photoFAB:
                    loadPage("javascript:(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_photo%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fm.facebook.com%2F%3Fpageload%3Dcomposer_photo%22%7D%7D)()",
                            "Upload Photo");
                    webView.setVisibility(View.GONE);
                    break;
                case R.id.checkinFAB:
                    loadPage("javascript:(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_location%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fm.facebook.com%2F%3Fpageload%3Dcomposer_checkin%22%7D%7D)()",
                            "Check In");
                    webView.setVisibility(View.GONE);
                    break;
                case R.id.textFAB:
                    loadPage("javascript:(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_overview%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fm.facebook.com%2F%3Fpageload%3Dcomposer%22%7D%7D)()",
                            "Update Status");
                    webView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Parallel to titles and indexed by tab position, so both arrays must have at least as many
     * entries as the adapter has tabs.
     */
    private int[] imageResId = {R.drawable.ic_newsfeed_24dp, R.drawable.ic_group_white_24dp,
            R.drawable.ic_public_white_24dp, R.drawable.ic_menu_white_24dp};
    private final String[] titles = {"News Feed", "Requests", "Notifications", "More"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No setContentView call appears here, so every findViewById below relies on the layout
        // this call installs.
        AppCustomizer.setMainThemeAndLayout(this);

        UserPrefs.clearLastOpened(this);

        // Must run before setUpContentView and prepareWebView, which read intentUrlToLoad and
        // openMessages.
        handleIntents();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        // verticalOffset runs from 0 down to minus the bar height as the bar collapses. With
        // bottom tabs (look and feel above 1), tabHolder moves down by the same amount and the FAB
        // by three times it; for example, -56 moves the tabs 56 px and the FAB 168 px. Any scroll
        // closes an open FAB menu.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (UserPrefs.getLookFeel(MainActivity.this) > 1) {
                    tabHolder.setTranslationY(Math.round(-verticalOffset));
                    floatingActionMenu.setTranslationY(verticalOffset * -3);
                } else {
                    floatingActionMenu.setTranslationY(verticalOffset * -2);
                }
                if (floatingActionMenu.isOpened())
                    floatingActionMenu.close(false);
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("News Feed");

        // Cached once; lockToolbarScroll, unlockToolbarScroll and checkPreferences change its
        // scroll flags and set it back on the toolbar.
        toolbarParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();

        setUpContentView();
        prepareWebView();

        // Restores the overlay's history saved in onSaveInstanceState.
        if (savedInstanceState != null)
            webView.restoreState(savedInstanceState);

        PollReceiver.scheduleAlarms(getApplicationContext(), false);
    }

    private void handleIntents() {
        // The extra is removed after it is read, so a later onCreate with the same intent does not
        // act on it again.
        String intentUrl = getIntent().getStringExtra("start");
        getIntent().removeExtra("start");

        // Any "start" value containing "messages" opens the messages overlay. Any other non-null
        // value opens on tab 2 and clears the saved notifications page and scroll position so it
        // starts fresh.
        if (intentUrl != null)
            if (intentUrl.contains("messages")) {
                openMessages = true;
            } else {
                intentUrlToLoad = 2;
                UserPrefs.saveLastVisitedNotifs(this, null);
                UserPrefs.saveLastVisitedNotifsScroll(this, 0);
            }
    }

    private void setUpContentView() {
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabHolder = (RelativeLayout) findViewById(R.id.tabs_holder);
        pager = (ViewPager) findViewById(R.id.pager);
        // With four tabs, a limit of 4 keeps every tab's page alive when the user switches between
        // them.
        pager.setOffscreenPageLimit(4);

        TabColorSelected = AppCustomizer.getColorTabSelected();
        TabColorUnselected = AppCustomizer.getColorTabUnselected();

        adapterWebView = new PagerAdapterWebView(getSupportFragmentManager(), this, intentUrlToLoad);
        pager.setAdapter(adapterWebView);

        tabLayout.setupWithViewPager(pager);
        tabLayout.setTabsFromPagerAdapter(adapterWebView);

        // Tab 0 starts tinted as selected and the others as unselected. Bottom-tab mode uses the
        // bottom_tab custom view with an icon and title; otherwise, or when the drawable is null
        // in bottom-tab mode, the drawable is set as the plain tab icon.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            Drawable d = getResources().getDrawable(imageResId[i]);
            if (i != 0 && d != null)

                d.setColorFilter(TabColorUnselected, PorterDuff.Mode.SRC_IN);
            else if (i == 0 && d != null)
                d.setColorFilter(TabColorSelected, PorterDuff.Mode.SRC_IN);

            if (UserPrefs.getLookFeel(this) > 1) {
                tabLayout.getTabAt(i).setCustomView(R.layout.bottom_tab);
                View tabView = tabLayout.getTabAt(i).getCustomView();

                ImageView tabIcon = (ImageView) tabView.findViewById(R.id.bottom_tab_icon);
                tabIcon.setImageDrawable(d);
                TextView tabTitle = (TextView) tabView.findViewById(R.id.bottom_tab_text);
                tabTitle.setText(titles[i]);
                if (i != 0 && d != null) {
                    tabIcon.setColorFilter(TabColorUnselected, PorterDuff.Mode.SRC_IN);
                    tabTitle.setTextColor(TabColorUnselected);
                } else if (i == 0 && d != null) {
                    tabIcon.setColorFilter(TabColorSelected, PorterDuff.Mode.SRC_IN);
                    tabTitle.setTextColor(TabColorSelected);
                } else {
                    tabLayout.getTabAt(i).setIcon(d);
                }
            } else {
                tabLayout.getTabAt(i).setIcon(d);
            }
        }
        tabLayout.setOnTabSelectedListener(this);

        // The unselect-then-select pair brings the tab colours and title in line with the starting
        // tab and leaves reselectTab true. Everything later, including prepareWebView,
        // checkPreferences and loadPage, depends on the references assigned in this branch.
        switch (intentUrlToLoad) {
            case 0:
            case 2:
                onTabUnselected(tabLayout.getTabAt(pager.getCurrentItem()));
                onTabSelected(tabLayout.getTabAt(intentUrlToLoad));
                floatingActionMenu = (FloatingActionMenu) findViewById(R.id.menuFAB);

                findViewById(R.id.textFAB).setOnClickListener(mFABClickListener);
                findViewById(R.id.photoFAB).setOnClickListener(mFABClickListener);
                findViewById(R.id.checkinFAB).setOnClickListener(mFABClickListener);

                // Badges attach to the views tab0 to tab2; tab 3 has none, and the messages badge
                // is made in onCreateOptionsMenu.
                feedBadge = new BadgeView(this, findViewById(R.id.tab0));
                feedBadge.setBadgeBackgroundColor(Color.RED);
                feedBadge.setTextSize(10);

                friendBadge = new BadgeView(this, findViewById(R.id.tab1));
                friendBadge.setBadgeBackgroundColor(Color.RED);
                friendBadge.setTextSize(10);

                notifBadge = new BadgeView(this, findViewById(R.id.tab2));
                notifBadge.setBadgeBackgroundColor(Color.RED);
                notifBadge.setTextSize(10);

                webView = (WebView) findViewById(R.id.webView);
                webViewHolder = (RelativeLayout) findViewById(R.id.webViewHolder);
                refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
                refreshLayout.setColorSchemeColors(AppCustomizer.getColorPrimaryDark(this));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // pauseTimers in onPause stops JavaScript timers for every WebView in the process, so
        // resuming them here also restarts the tab pages.
        webView.onResume();
        webView.resumeTimers();

        // Runs on every resume, so changes made in SettingsActivity take effect on return.
        checkPreferences();

        if (UserPrefs.shouldRefresh(this))
            adapterWebView.refreshNotifs();

        // Records in preferences that the activity is in the foreground; onPause sets it back to
        // false.
        UserPrefs.saveIsMainActivityVisible(this, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calls on the WebView are skipped when webView is null.
        if (webView != null) {
            unregisterForContextMenu(webView);
            webView.onPause();
            webView.pauseTimers();
        }
        UserPrefs.saveLastOpened(this);
        UserPrefs.saveIsMainActivityVisible(this, false);
    }

    private void checkPreferences() {
        // The FAB is shown only while the overlay is hidden, because showWebView hides it.
        if (UserPrefs.getIsFabEnabled(this)) {
            if (webViewHolder.getVisibility() == View.GONE) {
                floatingActionMenu.showMenuButton(false);
            }
        } else {
            floatingActionMenu.hideMenuButton(false);
        }
        if (UserPrefs.getIsPortraitLockEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Toolbar scrolling is unlocked only when the overlay is hidden, since showWebView locks
        // it; with the preference off, clearing the flags pins the toolbar.
        if (UserPrefs.getIsCollapseToolbarEnabled(this)) {
            if (webViewHolder.getVisibility() == View.GONE)
                unlockToolbarScroll();
        } else {
            toolbarParams.setScrollFlags(0);
            toolbar.setLayoutParams(toolbarParams);
        }
        // The clear-cache flag is consumed once, because clearWebViewCache resets it to false.
        if (UserPrefs.getIsClearCacheTrue(this))
            clearWebViewCache();
    }

    public void clearWebViewCache() {
        // true also removes disk files. Each tab's page is then cleared through the adapter, one
        // per tab index.
        webView.clearCache(true);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            adapterWebView.clearCache(i);
        }
        UserPrefs.saveIsClearCacheTrue(this, false);
        Toast.makeText(this, "Cache cleared.", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the overlay's back/forward history, which onCreate restores.
        webView.saveState(outState);
    }

    public void prepareWebView() {

        // Needs refreshLayout and webView from setUpContentView, so it must run after that method.
        refreshLayout.setOnRefreshListener(this);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSaveFormData(true);
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Power-saving mode turns off the extra layer. API 18 and above renders on hardware; older
        // versions render in software and cap the app cache at 1024*1024*10 = 10,485,760 bytes.
        if (UserPrefs.getIsPowerSavingModerEnabled(this)) {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                webSettings.setAppCacheMaxSize(1024 * 1024 * 10);
            }
        }


        MyWebViewClient client = new MyWebViewClient(this, MainActivity.this, refreshLayout, true, 0);
        webView.setWebViewClient(client);

        // The app name without spaces names the Pictures subfolder used for camera photos; for
        // example, "My App" becomes "MyApp".
        appDirectoryName = getString(R.string.app_name).replace(" ", "");
        webView.setWebChromeClient(new MyWebChromeClient());

        // A notification about new messages opens them as the messages icon does when its badge shows.
        if (openMessages) {
            // Clearing lastUrl makes sure loadPage does not skip the messages page as a repeat.
            lastUrl = null;
            loadPage("https://m.facebook.com/messages/#", "Messages");
        }
    }

    @Override
    public void onBackPressed() {

        // With the overlay open, back steps through its history while there is an earlier entry
        // (index above 0), and otherwise closes the overlay and lets the toolbar scroll again.
        if (webViewHolder.getVisibility() == View.VISIBLE) {
            if (webView.copyBackForwardList().getCurrentIndex() > 0) {
                webView.goBack();
            } else {
                unlockToolbarScroll();
                hideWebView();
            }
        } else if (adapterWebView != null) {
            // When the current tab cannot go back, the home screen is brought forward instead of
            // finishing the activity, so the activity and its pages stay alive.
            if (!adapterWebView.goBack(pager.getCurrentItem())) {
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_overflow, menu);

        // The messages item gets a custom ImageButton as its action view so a BadgeView can attach
        // to it. Taps on an action view go to its own listener and not to onOptionsItemSelected,
        // which is why that method's action_messages branch is empty.
        MenuItem menuItem = menu.findItem(R.id.action_messages);
        iconView = new ImageButton(this, null);
        iconView.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);
        iconView.setImageDrawable(menuItem.getIcon());
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible badge means new messages, so lastUrl is cleared to force a reload even
                // when messages was the last page loaded.
                if (messagesBadge.isShown()) {
                    messagesBadge.hide();
                    lastUrl = null;
                }
                loadPage("https://m.facebook.com/messages/#", "Messages");
            }
        });
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        container.addView(iconView);

        messagesBadge = new BadgeView(this, iconView);
        messagesBadge.setBadgeBackgroundColor(Color.RED);
        messagesBadge.setTextSize(10);
        menuItem.setActionView(container);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Take appropriate action for each action item click
        boolean didSomething = true;

        // Home is the up arrow that loadPage enables and closes the overlay; reload resets every
        // tab. Neither id is matched in the chain below, so their return value comes from
        // super.onOptionsItemSelected.
        switch (id) {
            case android.R.id.home:
                unlockToolbarScroll();
                hideWebView();
                break;
            case R.id.action_reload:
                for (int i = 0; i < adapterWebView.getCount(); i++)
                    adapterWebView.resetTab(i);
                break;
        }

        if (id == R.id.action_messages) {

        } else if (id == R.id.action_search) {
            // Each menu entry opens its page in the overlay under the given toolbar title.
            loadPage("https://m.facebook.com/search/#", "Search");

        } else if (id == R.id.action_me) {
            loadPage("https://m.facebook.com/me/#", "My Timeline");

        } else if (id == R.id.action_chat) {
            loadPage("https://m.facebook.com/buddylist.php#", "Friends Online");

        } else if (id == R.id.action_this_day) {
            loadPage("https://m.facebook.com/onthisday/#", "On This Day");

        } else if (id == R.id.action_photos) {
            loadPage("https://m.facebook.com/photos/#", "Photos");

        } else if (id == R.id.action_pages) {
            loadPage("https://m.facebook.com/pages/#", "Pages");

        } else if (id == R.id.action_groups) {
            loadPage("https://m.facebook.com/groups/#", "Groups");

        } else if (id == R.id.action_events) {
            loadPage("https://m.facebook.com/events/#", "Events");

        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            // The slide transition is skipped in power-saving mode.
            if (!UserPrefs.getIsPowerSavingModerEnabled(this))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            super.onPause();
        } else {
            didSomething = super.onOptionsItemSelected(item);
        }
        return didSomething;
    }


    public void loadPage(String htmlLink, String title) {
        // The title, up arrow and overlay are shown before the network check, so offline the
        // overlay opens on its previous content without loading anything.
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        showWebView();

        if (!Helpers.isNetworkAvailable(this))
            return;

        // A repeat of the last http link returns here without reloading; for example, choosing
        // Search twice in a row only shows the overlay again. A different link sets clearHistory,
        // and a null lastUrl does neither.
        if (lastUrl != null)
            if (!lastUrl.equals(htmlLink))
                clearHistory = true;
            else
                return;

        // The spinner starts before loading.
        refreshLayout.setRefreshing(true);

        // The image-blocking and location preferences are applied on each load, so changes made in
        // settings hold for the next page.
        if (UserPrefs.getIsImageBlockEnabled(this)) {
            webView.getSettings().setLoadsImagesAutomatically(false);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }

        if (UserPrefs.getIsLocationAccessEnabled(this)) {
            webView.getSettings().setGeolocationEnabled(true);
        } else {
            webView.getSettings().setGeolocationEnabled(false);
        }

        // Registered on every load under the same name, so the page always sees a
        // JavaScriptInterfaces bound to this activity.
        webView.addJavascriptInterface(new JavaScriptInterfaces(this), "INTERFACE");
        webView.loadUrl(htmlLink);

        if (UserPrefs.getShouldHideWebView(this))
            webView.setVisibility(View.GONE);

        // Only http(s) links are recorded, so javascript: composer scripts never become lastUrl
        // and never stop a later page from loading.
        if (htmlLink.startsWith("http"))
            lastUrl = htmlLink;
    }

    @Override
    public void loadComposer(final String javascript, final String title) {
        // postDelayed runs the load on the WebView's UI thread 500 ms later, even when the call
        // comes from another thread.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPage(javascript, title);
            }
        }, 500);
    }

    private void requestStoragePermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // The request is asynchronous, so the permission is not yet granted when this returns.
        if (!hasStoragePermission()) {
            Log.e(TAG, "No storage permission at the moment. Requesting...");
            ActivityCompat.requestPermissions(this, permissions, REQUEST_STORAGE);
        } else {
            Log.e(TAG, "We already have storage permission. Yay!");
        }
    }

    private boolean hasStoragePermission() {
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        int res = ContextCompat.checkSelfPermission(this, permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Pre-Lollipop path: a cancelled result gives null, and a null intent means the camera
        // wrote to mCapturedImageURI. The callback is always answered, even with null, and then
        // cleared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return;
            Uri result = null;

            try {
                if (resultCode != RESULT_OK) {
                    result = null;
                } else {
                    // retrieve from the private variable if the intent is null
                    result = data == null ? mCapturedImageURI : data.getData();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "activity :" + e,
                        Toast.LENGTH_LONG).show();
            }

            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Other request codes, or no pending callback, go to the default handling.
            if (requestCode != FILECHOOSER_RESULTCODE || mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            Uri[] results = null;

            // check that the response is a good one
            if (resultCode == RESULT_OK) {
                // A successful result without data means a photo was taken to mCameraPhotoPath;
                // otherwise the picked item's Uri is used. Cancel leaves results null, which tells
                // the page nothing was chosen.
                if (data == null || data.getData() == null) {
                    // if there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            // Cleared after answering, so onShowFileChooser starts with no pending callback.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;

        }

    }

    /**
     * The name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp and an underscore; createTempFile adds
     * a unique part and ".jpg" and creates the empty file in the public Pictures folder.
     */
    private File createImageFile() throws IOException {

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);

        return imageFile;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The adapter is told the new position, then the pager moves to it; reselectTab is set to
        // true so a later tap on the same tab counts as a reselect.
        adapterWebView.setShouldLoad(tab.getPosition());
        pager.setCurrentItem(tab.getPosition());
        reselectTab = true;
        selectTab(tab);

        switch (tab.getPosition()) {
            case 0:
                lastSelected = "News Feed";
                break;
            case 1:
                lastSelected = "Friend Requests";
                break;
            case 2:
                lastSelected = "Notifications";
                break;
            case 3:
                lastSelected = "More";
                break;
            default:
                break;
        }
        getSupportActionBar().setTitle(lastSelected);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        reselectTab = false;
        unselectTab(tab);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // A reselect resets the tab's page and expands the app bar; a visible count badge on that
        // tab is also cleared.
        if (reselectTab) {
            adapterWebView.resetTab(tab.getPosition());
            appBar.setExpanded(true, true);

            switch (tab.getPosition()) {
                case 0:
                    clearBadgeAndRefresh(feedBadge, 0);
                    break;
                case 1:
                    clearBadgeAndRefresh(friendBadge, 1);
                    break;
                case 2:
                    clearBadgeAndRefresh(notifBadge, 2);
                    break;
                default:
                    break;
            }
        }
        reselectTab = true;
    }

    private void clearBadgeAndRefresh(BadgeView badge, int tab) {
        // Null-safe, since the badges exist only after setUpContentView's branch ran; the tab is
        // reset only when a badge was actually showing.
        if (badge != null)
            if (badge.isShown()) {
                badge.hide();
                adapterWebView.resetTab(tab);
            }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh on the overlay reloads only the overlay page.
        webView.reload();

        if (UserPrefs.getShouldHideWebView(this))
            webView.setVisibility(View.GONE);
    }

    private void selectTab(TabLayout.Tab tab) {
        // Classic layout with an icon tints the icon; otherwise the tab is expected to have the
        // bottom_tab custom view, whose icon and title are tinted together. unselectTab mirrors
        // this with the unselected colour.
        if (tab.getIcon() != null && UserPrefs.getLookFeel(this) <= 1)
            tab.getIcon().setColorFilter(TabColorSelected, PorterDuff.Mode.SRC_IN);
        else {
            View tabView = tab.getCustomView();

            ImageView tabIcon = (ImageView) tabView.findViewById(R.id.bottom_tab_icon);
            tabIcon.setColorFilter(TabColorSelected, PorterDuff.Mode.SRC_IN);
            TextView tabTitle = (TextView) tabView.findViewById(R.id.bottom_tab_text);
            tabTitle.setTextColor(TabColorSelected);
        }
    }

    private void unselectTab(TabLayout.Tab tab) {
        if (tab.getIcon() != null && UserPrefs.getLookFeel(this) <= 1)
            tab.getIcon().setColorFilter(TabColorUnselected, PorterDuff.Mode.SRC_IN);
        else {

            View tabView = tab.getCustomView();

            ImageView tabIcon = (ImageView) tabView.findViewById(R.id.bottom_tab_icon);
            tabIcon.setColorFilter(TabColorUnselected, PorterDuff.Mode.SRC_IN);
            TextView tabTitle = (TextView) tabView.findViewById(R.id.bottom_tab_text);
            tabTitle.setTextColor(TabColorUnselected);
        }
    }

    @Override
    public void OnNewFeedCount(final String count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike updateBadge, the feed badge is not compared with the old count: any count
                // starting with 1 to 9 is shown, and one starting with "0" or a non-digit is
                // ignored.
                if (Character.isDigit(count.charAt(0))) {

                    int firstChar = Character.getNumericValue(count.charAt(0));
                    if (firstChar > 0) {
                        feedBadge.setText(count);
                        feedBadge.show();
                    }
                }
            }
        });
    }

    @Override
    public void OnNewFriendsCount(final String count) {
        updateBadge(friendBadge, count);
    }

    @Override
    public void OnNewMessagesCount(final String count) {
        updateBadge(messagesBadge, count);
    }

    @Override
    public void OnNewNotifCount(final String count) {
        updateBadge(notifBadge, count);
    }

    /**
     * Posted to the UI thread because counts can arrive from other threads. Only counts starting
     * with 1 to 9 are applied, and a badge already showing only grows; for example, shown "3" then
     * "5" becomes 5, while "2" returns early and keeps 3.
     */
    private void updateBadge(final BadgeView badge, final String count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Character.isDigit(count.charAt(0))) {

                    int firstChar = Character.getNumericValue(count.charAt(0));
                    if (firstChar > 0) {
                        if (badge.isShown()) {
                            int newCount = Integer.valueOf(count);
                            int oldCount = Integer.valueOf(badge.getText().toString());
                            if (newCount > oldCount) {
                                badge.setText(count);
                            } else
                                return;
                        } else {
                            badge.setText(count);
                        }
                        badge.show();
                    }
                }
            }
        });
    }

    private void lockToolbarScroll() {
        // Does nothing when collapsing is off, because checkPreferences has already pinned the
        // toolbar with flags 0.
        if (UserPrefs.getIsCollapseToolbarEnabled(this)) {
            toolbarParams.setScrollFlags(0);
            toolbar.setLayoutParams(toolbarParams);
        }
    }

    private void unlockToolbarScroll() {
        if (UserPrefs.getIsCollapseToolbarEnabled(this)) {
            // Scroll lets the toolbar leave with the content, enterAlways brings it back on any
            // upward scroll, and snap finishes a half-shown toolbar.
            toolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            toolbar.setLayoutParams(toolbarParams);
        }
    }

    private void showWebView() {
        // The bar is expanded before the scroll lock, so the toolbar is fully visible while it is
        // pinned.
        appBar.setExpanded(true, true);
        lockToolbarScroll();
        tabHolder.setVisibility(View.GONE);
        webViewHolder.setVisibility(View.VISIBLE);
        floatingActionMenu.hideMenuButton(true);
        if (floatingActionMenu.isOpened())
            floatingActionMenu.close(true);
    }

    /**
     * Does not change toolbar scrolling; callers call unlockToolbarScroll before it.
     */
    private void hideWebView() {
        tabHolder.setVisibility(View.VISIBLE);
        webViewHolder.setVisibility(View.GONE);
        getSupportActionBar().setTitle(lastSelected);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        if (UserPrefs.getIsFabEnabled(this))
            floatingActionMenu.showMenuButton(true);
    }

    private class MyWebChromeClient extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            try {
                // The camera writes to Pictures/appDirectoryName/IMG_<millis>.jpg, made before the
                // chooser so onActivityResult can fall back to that Uri. The chooser offers
                // gallery images with the camera as an extra option.
                File imageStorageDir = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appDirectoryName);
                if (!imageStorageDir.exists()) {
                    imageStorageDir.mkdirs();
                }
                File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
                mCapturedImageURI = Uri.fromFile(file);
                final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                Intent chooserIntent = Intent.createChooser(i, getString(R.string.image_chooser));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});
                startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.camera_exception), Toast.LENGTH_LONG).show();
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

            // Because the permission request is asynchronous, a first attempt without permission
            // returns false, and returning false tells the WebView this client will not answer the
            // callback.
            requestStoragePermission();
            if (!hasStoragePermission())
                return false;
            // Any earlier pending callback is answered with null first so its input does not stay
            // waiting.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera option is offered only when an app can handle it and the target file path
            // was made; the "file:" prefix lets Uri.parse in onActivityResult read the path as a
            // file Uri.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile;
                photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e(TAG, "Unable to create Image File", ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            // Built by hand so the initial-intents list can be empty when there is no camera
            // option.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.image_chooser));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);

            // true promises that onActivityResult will answer filePathCallback.
            return true;
        }

        /**
         * Unlike the outer createImageFile, this one only builds the path, IMG_ plus the current
         * milliseconds and ".jpg", creating the folder if it is missing but not the file.
         */
        private File createImageFile() throws IOException {
            // Create an image file name
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appDirectoryName);
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            File imageFile = new File(storageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");

            return imageFile;
        }

    }

}
