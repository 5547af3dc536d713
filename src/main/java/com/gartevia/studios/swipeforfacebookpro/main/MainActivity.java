/*
 * Runs the main tabbed screen. A ViewPager of tab pages is fed by PagerAdapterWebView, and a
 * single overlay WebView covers the tabs whenever loadPage opens a menu page, messages, a share
 * link or a composer. onCreate first reads the launch intent in handleIntents to pick the start
 * tab and any override URLs. setUpContentView then builds the tabs, badges and FAB menu, and
 * prepareWebView configures the overlay and loads an override URL if one was set. showWebView and
 * hideWebView swap the overlay and the tab bar; back presses walk the overlay history first, then
 * the current tab's history. Badge counts arrive through the OnBadgeCountUpdate callbacks and file
 * chooser results return through onActivityResult.
 */
package com.gartevia.studios.swipeforfacebookpro.main;

import android.Manifest;
import android.app.Activity;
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
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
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

import com.facebook.AccessToken;
import com.github.clans.fab.FloatingActionMenu;
import com.gartevia.studios.swipeforfacebookpro.R;
import com.gartevia.studios.swipeforfacebookpro.interfaces.OnBadgeCountUpdate;
import com.gartevia.studios.swipeforfacebookpro.interfaces.OnComposerCalled;
import com.gartevia.studios.swipeforfacebookpro.notifications.PollReceiver;
import com.gartevia.studios.swipeforfacebookpro.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;
import com.gartevia.studios.swipeforfacebookpro.utils.UserPrefs;
import com.gartevia.studios.swipeforfacebookpro.webviewhelpers.JavaScriptInterfaces;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The activity is its own tab listener, refresh listener, badge callback and composer callback.
 * The same instance is registered with the TabLayout and SwipeRefreshLayout and passed to
 * MyWebViewClient and JavaScriptInterfaces.
 */
public class MainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, SwipeRefreshLayout.OnRefreshListener, OnBadgeCountUpdate, OnComposerCalled {

    /**
     * Log tag used by the file chooser and permission code.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    // Hacky way to check if Tab is intentionally selected or if it is automatically called by Android OS. Also helps keep track of refreshing the WebView
    private boolean reselectTab = true;
    // Currently active tab for replacing the actionbar title
    private String lastSelected = "News Feed";
    /**
     * Action of the launch intent. onBackPressed finishes the activity for SEND or VIEW launches
     * instead of showing the home screen.
     */
    private String action = null;
    /**
     * Facebook URL taken from a VIEW intent or a notification, handed to PagerAdapterWebView in
     * setUpContentView. It is only set after isFacebookUrl accepts it.
     */
    private String tabOverrideUrl = null;
    /**
     * URL for the overlay WebView: either a sharer link built from shared text or a messages link
     * from a notification. prepareWebView loads it once the WebView is configured.
     */
    private String wvOverrideUrl = null;

    // Colors for the tab icons, set at runtime
    private int TabColorSelected, TabColorUnselected;

    // Last url loaded in the WebView, used to skip loading the same page again
    public static String lastUrl = null;

    // Used when clearing history
    public static Boolean clearHistory = false;

    /**
     * Static, so it outlives this instance; handleIntents sets it on each start. Only 0 and 2 are
     * handled by the switch in setUpContentView. Any other value leaves the FAB menu, badges,
     * overlay WebView and refresh layout unassigned.
     */
    private static int tabStartPosition = 0;

    // "Invisible"(Gone) WebView which is used to open all links
    public static WebView webView;
    /**
     * Holds the overlay WebView. Its visibility, VISIBLE or GONE, is what onBackPressed,
     * checkPreferences and the toolbar logic test to know whether the overlay is open.
     */
    private RelativeLayout webViewHolder;

    // Tab icons, tinted at runtime
    private int[] imageResId = {
            R.drawable.ic_newsfeed_24dp,
            R.drawable.ic_group_white_24dp,
            R.drawable.ic_public_white_24dp,
            R.drawable.ic_menu_white_24dp
    };
    /**
     * Labels for the bottom-tab layout, indexed like imageResId. onTabSelected uses its own
     * strings for the toolbar, so position 1 reads "Requests" on the tab but "Friend Requests" in
     * the toolbar.
     */
    private final String[] titles = {"News Feed", "Requests", "Notifications", "More"};

    // Badge views placed on the tabs and the messages icon
    private BadgeView feedBadge, messagesBadge, notifBadge, friendBadge;

    // Hide / Show tabs depending on user scrolling
    private RelativeLayout tabHolder;
    /**
     * Moved by the offset listener in onCreate and expanded by showWebView and onTabReselected.
     */
    private AppBarLayout appBar;

    // Layout params for collapsing toolbar
    private AppBarLayout.LayoutParams toolbarParams;

    /**
     * Its getTabCount drives the tint loop in setUpContentView and the per-tab cache clearing in
     * clearWebViewCache.
     */
    private TabLayout tabLayout;

    /**
     * Its current item decides which tab adapterWebView.goBack acts on in onBackPressed.
     */
    private ViewPager pager;

    /**
     * Owns the tab pages. setShouldLoad, resetTab, goBack, clearCache and refreshNotifs are all
     * keyed by tab position.
     */
    private PagerAdapterWebView adapterWebView;
    /**
     * Hidden while the overlay is open and shifted along with the app bar offset. checkPreferences
     * shows or hides it from the FAB preference.
     */
    private FloatingActionMenu floatingActionMenu;

    /**
     * Custom action view for the messages menu item, built in onCreateOptionsMenu so messagesBadge
     * can be attached to it.
     */
    private ImageButton iconView;

    // Toolbar settings
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the findViewById calls below, which need the activity's layout to be in
        // place.
        AppCustomizer.setMainThemeAndLayout(this);

        UserPrefs.saveLastOpened(this);

        // When no access token exists, handleIntents finishes and relaunches the app. Returning
        // here keeps the view setup below from running on a finishing activity.
        handleIntents();
        if (isFinishing()) return;

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        appBar = (AppBarLayout) findViewById(R.id.appbar);

        // Move the bottom tabs and the FAB along with the collapsing toolbar
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Look-and-feel values above 1 use the bottom_tab layout, so the tab holder moves
                // down by as much as the app bar scrolls up. verticalOffset is 0 when the bar is
                // fully expanded and negative while it collapses. At -56 the tabs move down 56 px
                // and the FAB 168 px, or 112 px with top tabs.
                if (UserPrefs.getLookFeel(MainActivity.this) > 1){
                    tabHolder.setTranslationY(Math.round(-verticalOffset));
                    floatingActionMenu.setTranslationY(verticalOffset * -3);
                } else {
                    floatingActionMenu.setTranslationY(verticalOffset * -2);
                }
                // Closes an open FAB menu without animation as soon as the bar moves.
                if (floatingActionMenu.isOpened()) floatingActionMenu.close(false);
            }
        });

        setSupportActionBar(toolbar);

        // Placeholder title; onTabSelected, called from setUpContentView, replaces it with the
        // start tab's title.
        getSupportActionBar().setTitle("News Feed");

        // Set the layout params for our collapsing toolbar
        toolbarParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();

        // Order matters: prepareWebView uses webView and refreshLayout, which setUpContentView
        // assigns.
        setUpContentView();
        prepareWebView();

        // Restores the overlay's back/forward history saved in onSaveInstanceState.
        if (savedInstanceState != null) webView.restoreState(savedInstanceState);

        // Uses the application context, which outlives this activity.
        PollReceiver.scheduleAlarms(this.getApplicationContext(), false);
    }

    /**
     * Fills action, wvOverrideUrl, tabOverrideUrl and tabStartPosition, which setUpContentView and
     * prepareWebView read later. The checks run in order: SEND with a MIME type, then VIEW with a
     * valid Facebook URL, then the notification "start" extra.
     */
    private void handleIntents() {
        // Make sure that you're logged in before proceeding
        if (AccessToken.getCurrentAccessToken() == null) {

            Toast.makeText(this, "Please log in to use Swipe", Toast.LENGTH_SHORT).show();

            // Builds the launcher intent of this package; CLEAR_TOP removes activities above it in
            // the task. finish() runs first so onCreate's isFinishing check stops the setup.
            Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());

            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            finish();

            startActivity(mStartActivity);

            return;
        }

        Intent intent = getIntent();
        // A launch without a notification opens on the first tab again
        tabStartPosition = 0;

        action = intent.getAction();

        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (intent.getStringExtra(Intent.EXTRA_TEXT) != null && Patterns.WEB_URL.matcher(intent.getStringExtra(Intent.EXTRA_TEXT)).matches()) {
                try {
                    wvOverrideUrl = "https://m.facebook.com/sharer.php?u=" + URLEncoder.encode(intent.getStringExtra(Intent.EXTRA_TEXT), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Sorry, Facebook only supports sharing links", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Sorry, Facebook only supports sharing links", Toast.LENGTH_SHORT).show();
            }
        } else if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null
                && URLUtil.isValidUrl(intent.getData().toString())
                && isFacebookUrl(intent.getData().toString())) {
            // A VIEW link opens in the tab pager through the adapter, not in the overlay.
            tabOverrideUrl = intent.getData().toString();
        } else {
            // Notification clicks pass the page to open in the "start" extra
            String intentUrl = intent.getStringExtra("start");

            if (intentUrl != null) {
                // Messages links go to the overlay and keep tabStartPosition at 0. Every other
                // notification opens the Notifications tab at position 2 and resets the saved
                // last-visited notifications page and its scroll position.
                if (intentUrl.contains("messages")) {
                    if (isFacebookUrl(intentUrl)) {
                        wvOverrideUrl = intentUrl;
                    }
                } else if ("ALL_NOTIFICATIONS_ACTION".equals(action)) {
                    // The all-notifications action switches tabs but keeps no URL.
                    tabStartPosition = 2;
                    UserPrefs.saveLastVisitedNotifs(this, null);
                    UserPrefs.saveLastVisitedNotifsScroll(this, 0);
                } else {
                    if (isFacebookUrl(intentUrl)) {
                        tabOverrideUrl = intentUrl;
                    }
                    tabStartPosition = 2;
                    UserPrefs.saveLastVisitedNotifs(this, null);
                    UserPrefs.saveLastVisitedNotifsScroll(this, 0);
                }
            }

            // Once the extra is removed, later reads of this same intent get null for "start".
            intent.removeExtra("start");
        }
    }

    private static boolean isFacebookUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) return false;
        scheme = scheme.toLowerCase(Locale.US);
        host = host.toLowerCase(Locale.US);
        return ("https".equals(scheme) || "http".equals(scheme))
                && (host.equals("facebook.com") || host.endsWith(".facebook.com"));
    }

    /**
     * Connects the pager, adapter and tabs and tints the tab icons. For start positions 0 and 2 it
     * also selects the start tab and looks up the FAB, badges, overlay WebView and refresh layout.
     * It needs the layout from onCreate and must run before prepareWebView.
     */
    private void setUpContentView() {

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabHolder = (RelativeLayout) findViewById(R.id.tabs_holder);

        pager = (ViewPager) findViewById(R.id.pager);

        // Keep all tab pages loaded
        pager.setOffscreenPageLimit(4);

        // Make the colors changeable instead of static resource during runtime
        TabColorSelected = AppCustomizer.getColorTabSelected();
        TabColorUnselected = AppCustomizer.getColorTabUnselected();

        // The adapter receives the start position and the optional tab URL chosen in
        // handleIntents.
        adapterWebView = new PagerAdapterWebView(getSupportFragmentManager(), this, tabStartPosition, tabOverrideUrl);

        // Apply the adapter that decides which webview to load
        pager.setAdapter(adapterWebView);

        // Setup the tabbar with the viewpager.
        tabLayout.setupWithViewPager(pager);
        tabLayout.setTabsFromPagerAdapter(adapterWebView);
        // imageResId has four entries, so this loop expects at most four tabs from the adapter.
        // Position 0 gets the selected color because the pager starts there; the others get the
        // unselected color.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            Drawable drawable = getResources().getDrawable(imageResId[i]);

            if (i != 0 && drawable != null) {
                drawable.setColorFilter(TabColorUnselected, PorterDuff.Mode.SRC_IN);
            } else if (i == 0 && drawable != null) {
                drawable.setColorFilter(TabColorSelected, PorterDuff.Mode.SRC_IN);
            }

            // Look-and-feel above 1 uses the custom bottom_tab view with an icon and a title;
            // otherwise only the icon is set. selectTab and unselectTab branch on the same test.
            if (UserPrefs.getLookFeel(this) > 1) {

                tabLayout.getTabAt(i).setCustomView(R.layout.bottom_tab);


                View bottomTabs = tabLayout.getTabAt(i).getCustomView();

                ImageView tabIcon = (ImageView) bottomTabs.findViewById(R.id.bottom_tab_icon);
                tabIcon.setImageDrawable(drawable);

                TextView tabTitle = (TextView) bottomTabs.findViewById(R.id.bottom_tab_text);
                tabTitle.setText(titles[i]);

                if (i != 0 && drawable != null) {

                    tabIcon.setColorFilter(TabColorUnselected, PorterDuff.Mode.SRC_IN);
                    tabTitle.setTextColor(TabColorUnselected);

                } else if (i == 0 && drawable != null) {

                    tabIcon.setColorFilter(TabColorSelected, PorterDuff.Mode.SRC_IN);
                    tabTitle.setTextColor(TabColorSelected);

                } else {

                    // With a null drawable neither tint branch applies, so the drawable is set as
                    // a plain tab icon instead.
                    tabLayout.getTabAt(i).setIcon(drawable);
                }

            } else {
                tabLayout.getTabAt(i).setIcon(drawable);
            }
        }

        // Registered after the tabs are built, so the listener only sees selections made from here
        // on.
        tabLayout.setOnTabSelectedListener(this);

        // Calling the handlers directly moves the pager to the start tab, tints it and sets the
        // toolbar title. For start 0 the same tab is first unselected, then selected again.
        switch (tabStartPosition) {
            case 0:
            case 2:

                // Unselect the current tab
                onTabUnselected(tabLayout.getTabAt(pager.getCurrentItem()));
                // Actually select tab and applies our changes
                onTabSelected(tabLayout.getTabAt(tabStartPosition));

                // The FAB, badges, overlay and refresh layout are looked up only in this case.
                // checkPreferences, showWebView and the badge callbacks rely on them being set.
                floatingActionMenu = (FloatingActionMenu) findViewById(R.id.menuFAB);

                // All three FAB buttons share mFABClickListener, which branches on the view id.
                findViewById(R.id.textFAB).setOnClickListener(mFABClickListener);
                findViewById(R.id.photoFAB).setOnClickListener(mFABClickListener);
                findViewById(R.id.checkinFAB).setOnClickListener(mFABClickListener);

                // Create the tab BadgeViews. Check the names for positions.
                feedBadge = new BadgeView(this, findViewById(R.id.tab0));
                // Same red background and text size as the other badges.
                feedBadge.setBadgeBackgroundColor(Color.RED);
                feedBadge.setTextSize(10);

                friendBadge = new BadgeView(this, findViewById(R.id.tab1));
                friendBadge.setBadgeBackgroundColor(Color.RED);
                friendBadge.setTextSize(10);

                notifBadge = new BadgeView(this, findViewById(R.id.tab2));
                notifBadge.setBadgeBackgroundColor(Color.RED);
                notifBadge.setTextSize(10);

                // The static webView is replaced each time this case runs, so it refers to the
                // overlay of the latest setup.
                webView = (WebView) findViewById(R.id.webView);
                webViewHolder = (RelativeLayout) findViewById(R.id.webViewHolder);
                refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);

                refreshLayout.setColorSchemeColors(AppCustomizer.getColorPrimaryDark(this));

                break;
        }

    }

    /**
     * webView.onResume and resumeTimers undo the pause in onPause. WebView timers are paused and
     * resumed for the whole process, so this also restarts timers for the tab pages.
     */
    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();

        // Preferences are read again on every resume, so changes made in SettingsActivity apply
        // when the user returns.
        checkPreferences();

        if (UserPrefs.shouldRefresh(this)) {
            adapterWebView.refreshNotifs();
        }

        // Set true here and false in onPause, so the stored flag follows whether this screen is in
        // the foreground.
        UserPrefs.saveIsMainActivityVisible(this, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // webView is static and is never assigned when onCreate returns early after a failed login
        // check, hence the null test.
        if (webView != null) {
            unregisterForContextMenu(webView);
            webView.onPause();
            webView.pauseTimers();
        }

        UserPrefs.saveLastOpened(MainActivity.this);

        UserPrefs.saveIsMainActivityVisible(this, false);
    }

    /**
     * The FAB and toolbar collapsing are only restored while the overlay is hidden, because
     * showWebView hides the FAB and pins the toolbar while it is open.
     */
    private void checkPreferences() {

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

        if (!UserPrefs.getIsCollapseToolbarEnabled(this)) {

            // Scroll flags 0 pin the toolbar. Setting the params back on the toolbar makes the
            // change take effect.
            toolbarParams.setScrollFlags(0);

            toolbar.setLayoutParams(toolbarParams);

        } else {
            if (webViewHolder.getVisibility() == View.GONE) {
                unlockToolbarScroll();
            }
        }

        // The clear-cache preference works as a one-time request: clearWebViewCache sets it back
        // to false.
        if (UserPrefs.getIsClearCacheTrue(this)) clearWebViewCache();


    }

    /**
     * Clears the overlay's cache, including disk files, then each tab's cache by position. It then
     * resets the preference so the clear does not repeat on the next resume.
     */
    public void clearWebViewCache() {
        webView.clearCache(true);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            adapterWebView.clearCache(i);
        }

        UserPrefs.saveIsClearCacheTrue(this, false);

        Toast.makeText(MainActivity.this, "Cache cleared.", Toast.LENGTH_LONG).show();
    }

    /**
     * Only the overlay WebView's state is stored; onCreate restores it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //Save the state of the WebView
        webView.saveState(outState);
    }

    /**
     * Assigned in setUpContentView and used by prepareWebView, loadPage and MyWebViewClient.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Sets up the single overlay WebView: cookies, JavaScript, form data, cache, layer type and
     * both clients. It then loads wvOverrideUrl if handleIntents set one. It needs webView and
     * refreshLayout from setUpContentView.
     */
    public void prepareWebView() {
        refreshLayout.setOnRefreshListener(this);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        final WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        // Makes the webview able to access files on disk
        webSettings.setAllowFileAccess(true);
        webSettings.setSaveFormData(true);

        // Use the app's cache directory as app cache location
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAppCacheEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Change webview priority to Hi. There's no guarantee that WebView uses it though
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Power saving uses no layer. Otherwise API 18 (JELLY_BEAN_MR2) and above uses hardware
        // layers; older versions use software layers and a 10 * 1024 * 1024 = 10485760 byte app
        // cache.
        if (UserPrefs.getIsPowerSavingModerEnabled(this)) {

            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                webSettings.setAppCacheMaxSize(10 * 1024 * 1024);
            }
        }


        // Check our subclass below
        MyWebViewClient wvc = new MyWebViewClient(this, this, refreshLayout, true, 0);

        // Makes clicks on hyperlinks in WebView actually do something
        webView.setWebViewClient(wvc);

        // Name our directory for pictures taken from the file chooser
        appDirectoryName = getString(R.string.app_name).replace(" ", "");

        // Makes clicking filedialog possible
        webView.setWebChromeClient(new MyWebChromeClient());

        // Open messages or shared links passed in by the intent
        if (wvOverrideUrl != null) {
            // A messages URL (path with /messages) or a URL containing "sharer" is loaded here.
            // The sharer URL holds the shared link encoded, so it has no "/messages".
            if (wvOverrideUrl.contains("/messages")) {
                // Tested in this order; a URL matching neither pattern is not loaded.
                loadPage(wvOverrideUrl, "Messages");
            } else if (wvOverrideUrl.contains("sharer")) {
                loadPage(wvOverrideUrl, "Share Now");
            }
        }
    }

    /** Our subclass of the chrome client, handles both opening existing files and taking pictures with the camera */
    private class MyWebChromeClient extends WebChromeClient {


        // Legacy file chooser entry point
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // Forwards an empty accept type; the two-argument version does not use it.
            openFileChooser(uploadMsg, "");
        }

        // Legacy file chooser entry point
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // Kept so onActivityResult can pass it the picked or captured image. That branch only
            // runs below Lollipop.
            mUploadMessage = uploadMsg;

            try {
                // Builds Pictures/appDirectoryName/IMG_ plus the current milliseconds plus .jpg as
                // the camera target. mkdirs creates the folder the first time.
                File imageStorageDir = new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES),
                        appDirectoryName);
                if (!imageStorageDir.exists()) {
                    imageStorageDir.mkdirs();
                }
                File file = new File(imageStorageDir
                        + File.separator + "IMG_"
                        + String.valueOf(System.currentTimeMillis())
                        + ".jpg");

                // onActivityResult uses this URI when the result intent is null.
                mCapturedImageURI = Uri.fromFile(file);

                final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                final Intent i = new Intent(Intent.ACTION_GET_CONTENT);

                i.addCategory(Intent.CATEGORY_OPENABLE);

                i.setType("image/*");

                // The chooser shows the image picker, with the camera intent added as an extra
                // first choice.
                Intent chooserIntent = Intent.createChooser(i, getString(
                        R.string.image_chooser));

                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});

                startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.camera_exception),
                        Toast.LENGTH_LONG).show();
            }

        }

        /**
         * Same folder and naming as the legacy path. Inside this class, calls to createImageFile
         * resolve to this method, not to the activity's JPEG_ version.
         */
        private File createImageFile() throws IOException {
            File imageStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES),
                    appDirectoryName);
            if (!imageStorageDir.exists()) {
                imageStorageDir.mkdirs();
            }
            File file = new File(imageStorageDir
                    + File.separator + "IMG_"
                    + String.valueOf(System.currentTimeMillis())
                    + ".jpg");
            return file;
        }

        // Legacy file chooser entry point
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String aT, String capture) {
            // The capture argument is ignored; the call forwards to the two-argument version.
            openFileChooser(uploadMsg, aT);
        }

        // For Android 5.0+
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {

            // requestPermissions only starts the system prompt and does not wait for the answer.
            // The hasStoragePermission check right after still sees the permission as it was
            // before this call.
            requestStoragePermission();

            if (hasStoragePermission()) {
                // A callback left pending by an earlier chooser receives null before it is
                // replaced, so the WebView stops waiting on it.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera is only offered when some activity can handle the capture intent.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e(TAG, "Unable to create Image File", ex);
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The "file:" prefix makes a URI string that onActivityResult parses when
                        // the result has no data.
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        // Without a file to write to, the camera option is dropped.
                        takePictureIntent = null;
                    }
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent[] intentArray;
                // With an empty array the chooser lists only the content picker.
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.image_chooser));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
                // Returning true tells the WebView that mFilePathCallback will be answered later.
                // When permission is missing it returns false and keeps no callback.
                return true;
            }

            return false;
        }
    }

    /**
     * Back is handled in this order: overlay history, then closing the overlay, then the current
     * tab's history through adapterWebView.goBack, and only then leaving. After a SEND or VIEW
     * launch the activity finishes. Otherwise the home screen is brought to the front and this
     * activity stays alive.
     */
    @Override
    public void onBackPressed() {

        if (webViewHolder.getVisibility() == View.VISIBLE) {

            // Index 0 means the overlay is on the first page of its history, so back closes the
            // overlay instead.
            if (webView.copyBackForwardList().getCurrentIndex() > 0) {

                webView.goBack();

            } else {
                unlockToolbarScroll();

                hideWebView();
            }

        } else {

            // A false result is read as nothing left to go back to in the current tab.
            if (adapterWebView != null && !adapterWebView.goBack(pager.getCurrentItem())) {

                if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action)) {
                    finish();
                } else {
                    // Show desktop instead of app
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            }

        }
    }

    // Has to be here because the activity is handling the change
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Replaces the messages item with a custom action view so a BadgeView can sit on it.
     * messagesBadge is therefore created here, not in setUpContentView.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_overflow, menu);

        final MenuItem menuItem = menu.findItem(R.id.action_messages);

        iconView = new ImageButton(this, null);

        // Tints the button's default background transparent so only the item's icon shows.
        iconView.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);
        iconView.setImageDrawable(menuItem.getIcon());
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Hiding the badge also clears lastUrl, so loadPage's same-URL check cannot skip
                // the reload when new messages arrived. Without a badge, opening the same messages
                // URL again returns early and keeps the current overlay page.
                if (messagesBadge.isShown()) {
                    messagesBadge.hide();
                    lastUrl = null;

                }
                loadPage("https://m.facebook.com/messages/#", "Messages");

            }
        });

        LinearLayout layout = new LinearLayout(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        layout.addView(iconView);

        messagesBadge = new BadgeView(this, iconView);
        messagesBadge.setBadgeBackgroundColor(Color.RED);
        messagesBadge.setTextSize(10);

        // The action view takes the item's clicks, so onOptionsItemSelected does nothing for
        // action_messages.
        menuItem.setActionView(layout);

        return true;
    }

    /**
     * Uses two separate if chains. Home and reload are handled in the first and then also reach
     * the final else of the second, so their result comes from the superclass. Menu pages end in
     * "#" and open in the overlay through loadPage.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = true;

        if (id == android.R.id.home) {
            unlockToolbarScroll();
            hideWebView();
        } else if (id == R.id.action_reload) {
            for (int i = 0; i < adapterWebView.getCount(); i++) {
                // Reload resets every tab, not only the one showing.
                adapterWebView.resetTab(i);
            }
        }

        if (id == R.id.action_messages) {

            // Handled by the action view's click listener

        } else if (id == R.id.action_search) {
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

            // The slide transition is skipped in power saving mode.
            if (!UserPrefs.getIsPowerSavingModerEnabled(this)) {
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            super.onPause();

        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Always sets the title, enables Up and shows the overlay, then loads htmlLink unless the
     * device is offline or htmlLink equals lastUrl. With lastUrl at .../search/#, a request for
     * .../me/# sets clearHistory and loads. Requesting .../me/# again returns before loading. Only
     * links starting with "http" are stored, so javascript: composer links never block a later
     * load.
     */
    public void loadPage(String htmlLink, String title) {

        // Set the title
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        showWebView();

        if (Helpers.isNetworkAvailable(this)) {
            // clearHistory is only set when a different earlier URL is replaced, not on the first
            // load after lastUrl is null.
            if (lastUrl != null) {
                if (lastUrl.equals(htmlLink)) {
                    return;
                } else {
                    clearHistory = true;
                }
            }

            // Shows the refresh spinner for the load started below.
            refreshLayout.setRefreshing(true);

            // Image blocking and geolocation are applied again from preferences before every load,
            // so settings changes reach the next page.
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

            // Exposes JavaScriptInterfaces to page scripts under the name INTERFACE before the
            // page loads.
            webView.addJavascriptInterface(new JavaScriptInterfaces(this), "INTERFACE");

            webView.loadUrl(htmlLink);

            // Hide the WebView while loading if the preference asks for it
            if (UserPrefs.getShouldHideWebView(this)) {
                webView.setVisibility(View.GONE);
            }

            if (htmlLink.startsWith("http")) lastUrl = htmlLink;
        }
    }


    /**
     * Defers loadPage by 500 ms through the overlay WebView's message queue, so it runs on the UI
     * thread even when called from another thread.
     */
    @Override
    public void loadComposer(final String javascript, final String title) {

        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPage(javascript, title);
            }
        }, 500);

    }

    // Opens the composer matching the clicked FAB
    private final View.OnClickListener mFABClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each composer is a javascript: URL run in the overlay. It does not start with
            // "http", so lastUrl keeps the previous page. The overlay WebView is hidden right
            // after, whatever the hide preference says.
            switch (v.getId()) {
                case R.id.textFAB:
                    loadPage("javascript:(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_overview%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fm.facebook.com%2F%3Fpageload%3Dcomposer%22%7D%7D)()", "Update Status");
                    webView.setVisibility(View.GONE);
                    break;

                case R.id.photoFAB:
                    loadPage("javascript:(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_photo%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fm.facebook.com%2F%3Fpageload%3Dcomposer_photo%22%7D%7D)()", "Upload Photo");
                    webView.setVisibility(View.GONE);
                    break;

                case R.id.checkinFAB:
                    loadPage("javascript:(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_location%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fm.facebook.com%2F%3Fpageload%3Dcomposer_checkin%22%7D%7D)()", "Check In");
                    webView.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    };

    // Requests storage access before the file chooser is shown
    private void requestStoragePermission() {
        // Asks only for READ_EXTERNAL_STORAGE; when it is already granted this only logs.
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!hasStoragePermission()) {
            Log.e(TAG, "No storage permission at the moment. Requesting...");
            ActivityCompat.requestPermissions(this, permissions, REQUEST_STORAGE);
        } else {
            Log.e(TAG, "We already have storage permission. Yay!");
        }
    }

    /**
     * True only when the result equals PERMISSION_GRANTED.
     */
    private boolean hasStoragePermission() {
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        int res = ContextCompat.checkSelfPermission(this, permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Target URI of the legacy camera capture, used when no result intent comes back.
     */
    private Uri mCapturedImageURI;
    // the same for Android 5.0 methods only
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * "file:" URI string of the Lollipop camera target, parsed in onActivityResult when the result
     * has no data.
     */
    private String mCameraPhotoPath;
    /**
     * Legacy upload callback, answered once in onActivityResult and then set to null.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Both codes are 1, but one is used for activity results and the other for permission results,
     * so they do not meet.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    private static final int REQUEST_STORAGE = 1;

    /**
     * Static folder name under Pictures, set in prepareWebView from the app name with spaces
     * removed: "My App" becomes "MyApp".
     */
    private static String appDirectoryName;

    /**
     * Has two branches by API level. Below Lollipop, mUploadMessage gets the picked URI,
     * mCapturedImageURI when the intent is null, or null on cancel. From Lollipop on, a picked
     * item's data string wins, mCameraPhotoPath is used when there is no data, and cancel gives
     * null. Each callback is cleared after its one answer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Result of the legacy file chooser
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && requestCode == FILECHOOSER_RESULTCODE) {

            if (null == mUploadMessage) return;

            Uri result = null;

            try {
                if (resultCode != RESULT_OK) {

                    result = null;

                } else {

                    // retrieve from the private variable if the intent is null
                    result = intent == null ? mCapturedImageURI : intent.getData();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "activity :" + e,
                        Toast.LENGTH_LONG).show();
            }

            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }

        // code for 5.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Other request codes, or a result with no pending callback, go to the superclass.
            if (requestCode != FILECHOOSER_RESULTCODE || mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }

            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null && intent.getData() != null) {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                } else if (mCameraPhotoPath != null) {
                    // If there is no data, then we may have taken a photo
                    results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                }
            }

            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        }
    }

    /**
     * createTempFile adds a generated part between prefix and suffix, giving JPEG_ plus the
     * timestamp plus that part plus .jpg in the public Pictures folder. Calls made inside
     * MyWebChromeClient reach that class's own IMG_ version instead.
     */
    private File createImageFile() throws IOException {

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Tells the adapter to load this position, moves the pager, tints the tab and sets the toolbar
     * title. reselectTab goes back to true so a later tap on this tab counts as a reselect.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        adapterWebView.setShouldLoad(tab.getPosition());

        pager.setCurrentItem(tab.getPosition());

        reselectTab = true;

        selectTab(tab);

        // Set the new tab title for the toolbar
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

        // hideWebView also restores this title through lastSelected when the overlay closes.
        getSupportActionBar().setTitle(lastSelected);
    }

    /**
     * reselectTab is false only between an onTabUnselected and the next onTabSelected. A reselect
     * reported in that gap does nothing except set the flag back to true.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

        // Reselecting resets the tab's page, expands the app bar and hides the tab's badge.
        if (reselectTab) {

            adapterWebView.resetTab(tab.getPosition());

            appBar.setExpanded(true, true);

            // Position 3 has no badge, so nothing is hidden for it.
            switch (tab.getPosition()) {
                case 0:
                    OnRemoveBadge(0);
                    break;
                case 1:
                    OnRemoveBadge(1);
                    break;
                case 2:
                    OnRemoveBadge(2);
                    break;
            }
        }

        reselectTab = true;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Set back to true by onTabSelected; see onTabReselected.
        reselectTab = false;

        unselectTab(tab);
    }

    /**
     * Pulling to refresh reloads only the overlay WebView. Tab pages are reset through the reload
     * item or by reselecting a tab.
     */
    @Override
    public void onRefresh() {

        webView.reload();

        // Hide the WebView while loading if the preference asks for it
        if (UserPrefs.getShouldHideWebView(this)) {
            webView.setVisibility(View.GONE);
        }

    }

    /**
     * Default-look tabs that have an icon get the icon tinted. Otherwise the custom bottom_tab
     * view is tinted, which requires setUpContentView to have given this tab a custom view.
     */
    private void selectTab(TabLayout.Tab tab) {

        if (tab.getIcon() != null && UserPrefs.getLookFeel(this) <= 1) {

            tab.getIcon().setColorFilter(TabColorSelected, PorterDuff.Mode.SRC_IN);

        } else {

            View bottomTabs = tab.getCustomView();

            ImageView tabIcon = (ImageView) bottomTabs.findViewById(R.id.bottom_tab_icon);
            tabIcon.setColorFilter(TabColorSelected, PorterDuff.Mode.SRC_IN);

            TextView tabTitle = (TextView) bottomTabs.findViewById(R.id.bottom_tab_text);
            tabTitle.setTextColor(TabColorSelected);

        }
    }

    /**
     * Mirror of selectTab, using the unselected color.
     */
    private void unselectTab(TabLayout.Tab tab) {

        if (tab.getIcon() != null && UserPrefs.getLookFeel(this) <= 1) {

            tab.getIcon().setColorFilter(TabColorUnselected, PorterDuff.Mode.SRC_IN);

        } else {

            View bottomTabs = tab.getCustomView();

            ImageView tabIcon = (ImageView) bottomTabs.findViewById(R.id.bottom_tab_icon);
            tabIcon.setColorFilter(TabColorUnselected, PorterDuff.Mode.SRC_IN);

            TextView tabTitle = (TextView) bottomTabs.findViewById(R.id.bottom_tab_text);
            tabTitle.setTextColor(TabColorUnselected);

        }
    }

    // Only show the badge if the count starts with a non-zero digit
    @Override
    public void OnNewFeedCount(final String count) {
        // Unlike updateBadge, the feed badge is updated whenever the first digit is 1 to 9, even
        // if the new count is lower than the one shown. count must hold at least one character.
        // "0" or a non-digit first character leaves the badge unchanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
        // Friends, messages and notifications share updateBadge's rule that a visible count never
        // goes down.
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
     * Positions match the tabs: 0 feed, 1 friends, 2 notifications. Other values hide nothing, and
     * messagesBadge is hidden by its own click listener instead.
     */
    @Override
    public void OnRemoveBadge(int position) {


        switch (position) {
            case 0:
                feedBadge.hide();
                break;
            case 1:
                friendBadge.hide();
                break;
            case 2:
                notifBadge.hide();
                break;
        }
    }

    /**
     * Runs on the UI thread because counts may arrive from other threads. A count whose first
     * digit is 1 to 9 is shown, and "05" is ignored. While the badge is visible it only rises:
     * showing 3, a new 5 replaces it, while a new 2 returns with no change. Both values go through
     * Integer.valueOf, so a visible badge expects count to be a plain integer.
     */
    private void updateBadge(final BadgeView badgeView, final String count) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Character.isDigit(count.charAt(0))) {
                    int firstChar = Character.getNumericValue(count.charAt(0));
                    if (firstChar > 0) {
                        if (badgeView.isShown()) {
                            if (Integer.valueOf(count) > Integer.valueOf(badgeView.getText().toString())) {
                                badgeView.setText(count);
                            } else return;
                        } else {
                            badgeView.setText(count);
                        }

                        badgeView.show();
                    }
                }
            }
        });
    }

    /**
     * Lock and unlock both act only when toolbar collapsing is enabled; with it off,
     * checkPreferences has already set flags 0. Locking clears the scroll flags so the toolbar
     * stays still while the overlay is open.
     */
    private void lockToolbarScroll() {
        if (UserPrefs.getIsCollapseToolbarEnabled(MainActivity.this)) {

            toolbarParams.setScrollFlags(0);

            toolbar.setLayoutParams(toolbarParams);

        }
    }

    /**
     * Restores the flag value 21 that tab pages collapse with. Setting the params back makes the
     * new flags take effect.
     */
    private void unlockToolbarScroll() {
        if (UserPrefs.getIsCollapseToolbarEnabled(MainActivity.this)) {

            toolbarParams.setScrollFlags(21);

            toolbar.setLayoutParams(toolbarParams);

        }
    }

    /**
     * The app bar is expanded before it is locked, so the toolbar is fully visible while pinned.
     * The tab bar is swapped for the overlay and the FAB menu is hidden and closed with animation.
     */
    private void showWebView() {
        appBar.setExpanded(true, true);
        lockToolbarScroll();

        tabHolder.setVisibility(View.GONE);

        webViewHolder.setVisibility(View.VISIBLE);

        floatingActionMenu.hideMenuButton(true);
        if (floatingActionMenu.isOpened())
            floatingActionMenu.close(true);
    }

    /**
     * Does not unlock the toolbar; onBackPressed and the home item call unlockToolbarScroll before
     * this. The FAB comes back only when its preference is enabled.
     */
    private void hideWebView() {

        tabHolder.setVisibility(View.VISIBLE);
        webViewHolder.setVisibility(View.GONE);

        getSupportActionBar().setTitle(lastSelected);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        if (UserPrefs.getIsFabEnabled(this)) {
            floatingActionMenu.showMenuButton(true);
        }

    }
}
