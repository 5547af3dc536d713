/*
 * Shared base for the main screens. It builds the bottom tab bar, the floating action menu, the
 * messages action view and the bookmarks drawer, and keeps the tab and message badges current. On
 * resume it either relaunches through the launch intent when a relaunch or restart flag is set,
 * or, when a refresh is due and the device is online, starts BadgeUpdater and waits for one
 * onBadgeUpdate broadcast. The counts in that broadcast flow through the OnNew...Count callbacks
 * into updateBadge. onResume and onPause use adapterBookmarks, which setUpContentView creates, and
 * the launching intent is routed only once onCreateOptionsMenu has built the messages view.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionMenu;
import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebook.interfaces.OnBadgeCountUpdate;
import com.gartevia.studios.swipeforfacebookfree.service.BadgeUpdater;
import com.gartevia.studios.swipeforfacebookfree.service.Notifications;
import com.gartevia.studios.swipeforfacebookfree.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.Bookmark;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;
import com.gartevia.studios.swipeforfacebookfree.utils.LinkUtils;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Acts as its own tab listener, badge-count sink and bookmark-click handler, so tab changes,
 * fetched counts and drawer taps all land in the methods below.
 */
public abstract class BaseMainActivity extends BaseActivity implements TabLayout.OnTabSelectedListener,
        OnBadgeCountUpdate, AdapterBookmarks.onBookmarkSelected {
    public FloatingActionMenu floatingActionMenu;

    public TabLayout tabLayout;
    public BadgeView feedBadge;
    public BadgeView friendBadge;
    public BadgeView notifBadge;
    private BadgeView messagesBadge;
    private ImageButton messagesIconView;

    protected RelativeLayout tabHolder;
    /**
     * Tab tint colours are read from AppCustomizer in setTabColorAndLayout and reused by selectTab
     * and unselectTab. They stay unchanged until that method runs again, as it does in
     * switchTheme.
     */
    private int TabColorSelected;
    private int TabColorUnselected;
    /**
     * Bottom tab labels indexed by tab position, filled in setUpContentView before the tabs are
     * laid out.
     */
    public String[] titles = null;
    public boolean reselectTab = true;
    private boolean ifLaunched = true;

    private BroadcastReceiver badgeReceiver;

    public NavigationView bookmarksDrawer;
    public  AdapterBookmarks adapterBookmarks;
    private ArrayList<Bookmark> listBookmarks = new ArrayList<>();
    private RecyclerView recyclerBookmarks;

    public Boolean confirmClose = Boolean.FALSE;

    /**
     * Written by the main web view client on every history update.
     */
    public String lastUrl = null;
    /**
     * One-shot flag: the next page load that finishes clears the web history and sets this back to
     * false.
     */
    public boolean clearHistory = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The last-opened mark is stored here and again in onPause.
        UserPrefs.saveLastOpened(this);
        Helpers.makeReviewDialog(this);


    }

    /**
     * When either flag is set, both are cleared so the new instance does not relaunch again, this
     * one finishes, and the launch intent starts with the stay animation. super.onResume still
     * runs before the return because Android requires it on every path.
     */
    @Override
    protected void onResume() {
        if (UserPrefs.getShouldRelaunch(this) || UserPrefs.getShouldRestart(this)) {
            UserPrefs.setShouldRelaunch(this, false);
            UserPrefs.setShouldRestart(this, false);
            finish();
            startActivity(Helpers.getLaunchIntent(this));
            overridePendingTransition(R.anim.stay, R.anim.stay);
            super.onResume();
            return;
        }
        super.onResume();
        // Counts are fetched only when a refresh is due and there is a connection; otherwise the
        // badges keep their current state.
        if (UserPrefs.shouldRefresh(this) && Helpers.isConnected(this)) {

            //Receives the tab counts fetched once by the BadgeUpdater service
            badgeReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    // The receiver unregisters itself on the first broadcast, so one fetch updates
                    // the badges once. A false success flag leaves the badges unchanged but still
                    // stops the service.
                    unregisterReceiver(badgeReceiver);
                    boolean success = intent.getBooleanExtra("success", false);
                    if (success) {
                        OnNewFeedCount(intent.getStringExtra("feedBadge"));
                        OnNewFriendsCount(intent.getStringExtra("requestsBadge"));
                        OnNewNotifCount(intent.getStringExtra("notificationsBadge"));
                        OnNewMessagesCount(intent.getStringExtra("messagesBadge"));

                    }
                    // Clearing the field tells onPause there is nothing left to unregister.
                    badgeReceiver = null;

                    getApplicationContext().stopService(new Intent(BaseMainActivity.this, BadgeUpdater.class));
                }
            };
            // Registered before the service starts, so a quick result is not missed.
            this.registerReceiver(badgeReceiver, new IntentFilter("onBadgeUpdate"));
            getApplicationContext().startService(new Intent(this, BadgeUpdater.class));
        }


        // Reloaded on every resume, so bookmarks saved elsewhere show up in the drawer.
        listBookmarks = UserPrefs.getBookmarks(this);
        adapterBookmarks.notifyDatasetUpdated(listBookmarks);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // A fetch still pending at pause is dropped: the receiver is removed and the service
        // stopped. onResume starts a new fetch if one is due.
        if (this.badgeReceiver != null) {
            this.unregisterReceiver(badgeReceiver);
            badgeReceiver = null;
        }

        getApplicationContext().stopService(new Intent(this, BadgeUpdater.class));

        UserPrefs.saveLastOpened(this);
        // Saves the adapter's list rather than listBookmarks, so changes made through the drawer
        // persist.
        UserPrefs.saveBookmarks(this, adapterBookmarks.getListBookmarks());

    }



    @Override
    protected void onDestroy() {
        ifLaunched = false;
        super.onDestroy();
    }


    //Handle the intents of sharing, viewing links, shortcuts and notifications
    private void handleIntents(Intent intent) {
        // Branches are checked in the order stream, share, view, start, so an intent carrying a
        // shared image ignores any share, view or start extra.
        if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {

            galleryImageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (galleryImageUri != null) {


                // Opens a popup whose address is a URL-encoded javascript: snippet, the same one
                // the photos start action uses.
                createPopUpWebView("javascript:(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_photo%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fmobile.facebook.com%2F%3Fpageload%3Dcomposer_photo%22%7D%7D)()");

            }
        } else if (intent.getStringExtra("share") != null) {
            String url = intent.getStringExtra("share");
            intent.removeExtra("share"); //Remove the share extra so the status won't be opened again

            if (!Patterns.WEB_URL.matcher(url.toLowerCase()).matches() && url.contains("http")) {

                url = url.substring(url.indexOf("http"));
                if (url.contains(" ")) {
                    url = url.substring(0, url.indexOf(" "));
                }
            }
            // Checked again after trimming. Text without http, or still not a URL, ends in the
            // error toast.
            boolean validURL = Patterns.WEB_URL.matcher(url.toLowerCase()).matches();

            if (!validURL) {
                Toast.makeText(this, getResources().getString(R.string.error_share), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The whole URL is percent-encoded so its own query characters stay inside the
                    // u parameter of the sharer link.
                    String encodedURL = URLEncoder.encode(url, "utf-8");
                    createPopUpWebView("https://www.facebook.com/sharer.php?u=" + encodedURL);

                } catch (final UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.error_share), Toast.LENGTH_SHORT).show();
                    Toast.makeText(this, url.toLowerCase() + " ", Toast.LENGTH_LONG).show();
                }
            }


        } else if (intent.getStringExtra("view") != null && URLUtil.isValidUrl(intent.getStringExtra("view"))) {
            // Any open popup is removed first, and the link then opens through loadPeek with an
            // empty title.
            removePopUpWebView();
            String url = intent.getStringExtra("view");
            // Each www, web, mobile and mbasic host, over http or https, is rewritten to the https
            // m. host. Other URLs pass through unchanged, and the view extra is removed after
            // loading.
            url = url.replace("https://www.facebook.com", "https://m.facebook.com")
                    .replace("http://www.facebook.com", "https://m.facebook.com")
                    .replace("https://web.facebook.com", "https://m.facebook.com")
                    .replace("http://web.facebook.com", "https://m.facebook.com")
                    .replace("https://mobile.facebook.com", "https://m.facebook.com")
                    .replace("http://mobile.facebook.com", "https://m.facebook.com")
                    .replace("https://mbasic.facebook.com", "https://m.facebook.com")
                    .replace("http://mbasic.facebook.com", "https://m.facebook.com");
            loadPeek(url, "");
            intent.removeExtra("view");

        } else {
            // Any value containing messages or messenger loads the messages page and clears
            // message notifications. Exactly status or photos opens a composer popup script. Every
            // other value goes to onNotifsIntent and clears notifications.
            String open = intent.getStringExtra("start");
            if (open != null) {
                removePopUpWebView();
                if (open.contains("messages") || open.contains("messenger")) {

                    loadPage(open, getResources().getString(R.string.action_messages));
                    Notifications.clearMessages();
                } else if (open.equals("status")) {
                    createPopUpWebView("javascript:(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_overview%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fmobile.facebook.com%2F%3Fpageload%3Dcomposer%22%7D%7D)()");
                } else if (open.equals("photos")) {
                    createPopUpWebView("javascript:(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_photo%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fmobile.facebook.com%2F%3Fpageload%3Dcomposer_photo%22%7D%7D)()");
                } else {
                    onNotifsIntent(intent);
                    Notifications.clearNotifications();
                }
            }
            // Removed even when absent or unrecognised, so handling the same intent again does
            // nothing.
            intent.removeExtra("start");
        }
    }



    //Set the icons on the tabs and register the FAB click listeners
    @Override
    public void setUpContentView() {
        super.setUpContentView();

        getSupportActionBar().setTitle(getResources().getString(R.string.main_title_feed));

        // Must be loaded before setTabColorAndLayout, which reads titles[counter] for custom tab
        // views.
        titles = getResources().getStringArray(R.array.bottom_tabs);

        setTabColorAndLayout();

        tabLayout.setOnTabSelectedListener(this);

        floatingActionMenu = findViewById(R.id.menuFAB);

        findViewById(R.id.textFAB).setOnClickListener(baseClickListener);
        findViewById(R.id.photoFAB).setOnClickListener(baseClickListener);
        findViewById(R.id.checkinFAB).setOnClickListener(baseClickListener);
        findViewById(R.id.shareFAB).setOnClickListener(baseClickListener);

        findViewById(R.id.bookmark_add).setOnClickListener(baseClickListener);

        findViewById(R.id.action_forward).setOnClickListener(baseClickListener);


        // Badges attach to the tab0 to tab2 views. The messages badge is made in
        // onCreateOptionsMenu because its view belongs to the options menu.
        feedBadge = new BadgeView(this, findViewById(R.id.tab0));
        feedBadge.setBadgeBackgroundColor(Color.RED);
        feedBadge.setTextSize(10);

        friendBadge = new BadgeView(this, findViewById(R.id.tab1));
        friendBadge.setBadgeBackgroundColor(Color.RED);
        friendBadge.setTextSize(10);

        notifBadge = new BadgeView(this, findViewById(R.id.tab2));
        notifBadge.setBadgeBackgroundColor(Color.RED);
        notifBadge.setTextSize(10);


        listBookmarks = UserPrefs.getBookmarks(this);

        recyclerBookmarks = findViewById(R.id.recycler_bookmarks);
        recyclerBookmarks.setLayoutManager(new LinearLayoutManager(this));
        // The adapter works on the list just read and reports taps back through this activity's
        // loadBookmark.
        adapterBookmarks = new AdapterBookmarks(this, listBookmarks, this);
        recyclerBookmarks.setAdapter(adapterBookmarks);

        bookmarksDrawer = findViewById(R.id.bookmarks_drawer);



        // When the stored app version differs from the hard-coded one, an indefinite snackbar
        // appears after 2000 ms. The version is saved only when the snackbar shows, so the notice
        // appears once per new version.
        if (!UserPrefs.getAppVersion(this).equals("6.2.3")) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Snackbar.make(findViewById(R.id.coordinator_layout), "Swipe updated to 6.2.3", Snackbar.LENGTH_INDEFINITE).setAction("What's New", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Helpers.buildUpdatesDialog(BaseMainActivity.this);
                        }
                    }).show();
                    UserPrefs.saveAppVersion(BaseMainActivity.this);
                }
            }, 2000);
        }
    }

    /**
     * Rebuilds every tab's icon and colours from the current AppCustomizer colours. imageResId
     * holds four icons, so it covers at most four tabs.
     */
    public void setTabColorAndLayout() {
        TabColorSelected = AppCustomizer.getColorTabSelected();
        TabColorUnselected = AppCustomizer.getColorTabUnselected();

        int[] imageResId = {
                R.drawable.ic_newsfeed_24dp, R.drawable.ic_group_white_24dp, R.drawable.ic_public_white_24dp, R.drawable.ic_menu_white_24dp
        };
        for (int counter = 0; counter < tabLayout.getTabCount(); counter++) {
            Drawable d = this.getResources().getDrawable(imageResId[counter]);

            // Tints the plain drawable selected or unselected by comparing the tab's index with
            // the selected position.
            if (counter != tabLayout.getSelectedTabPosition() && d != null) {
                d.setColorFilter(TabColorUnselected, PorterDuff.Mode.SRC_IN);
            } else if (counter == tabLayout.getSelectedTabPosition() && d != null) {
                d.setColorFilter(TabColorSelected, PorterDuff.Mode.SRC_IN);
            }

            // Look-and-feel values above 1 use the bottom_tab custom view with an icon and a
            // label. It is inflated once per tab, and later calls only refill and recolour it.
            if (UserPrefs.getLookFeel(this) > 1) {

                if (tabLayout.getTabAt(counter).getCustomView() == null) {
                    tabLayout.getTabAt(counter).setCustomView(R.layout.bottom_tab);
                }
                View tabView = tabLayout.getTabAt(counter).getCustomView();

                ImageView tabIcon = tabView.findViewById(R.id.bottom_tab_icon);
                tabIcon.setImageDrawable(d);

                TextView tabTitle = tabView.findViewById(R.id.bottom_tab_text);
                tabTitle.setText(titles[counter]);

                if (counter != tabLayout.getSelectedTabPosition() && d != null) {
                    tabIcon.setColorFilter(TabColorUnselected, PorterDuff.Mode.SRC_IN);
                    tabTitle.setTextColor(TabColorUnselected);
                } else if (counter == tabLayout.getSelectedTabPosition() && d != null) {
                    tabIcon.setColorFilter(TabColorSelected, PorterDuff.Mode.SRC_IN);
                    tabTitle.setTextColor(TabColorSelected);
                } else {

                    // Reached only when the drawable is null, which is then set as the tab's own
                    // icon.
                    tabLayout.getTabAt(counter).setIcon(d);
                }

            } else {
                // Look-and-feel 1 or lower uses the pre-tinted drawable as the standard tab icon.
                tabLayout.getTabAt(counter).setIcon(d);
            }

        }
    }

    @Override
    public void checkPreferences() {
        super.checkPreferences();

        // The messages icon can be refreshed only after onCreateOptionsMenu has created its
        // button.
        if (messagesIconView != null) {
            messagesIconView.setImageDrawable(getResources().getDrawable(AppCustomizer.getMessagesIcon(this)));
        }

        // The FAB button is shown or hidden without animation, following the setting.
        if (UserPrefs.getIsFabEnabled(this)) {

            floatingActionMenu.showMenuButton(false);
        } else {
            floatingActionMenu.hideMenuButton(false);
        }

        // Schedules notifications only when they are not already running.
        if (!Notifications.isRunning) {
            Helpers.scheduleNotificationsIfEnabled(this);
        }
    }

    @Override
    public void showMenu() {
        // The forward button is drawn at 25% opacity when there is no nextUrl, and at full opacity
        // otherwise.
        if (nextUrl != null) {
            findViewById(R.id.action_forward).setAlpha(1.0f);
        } else {
            findViewById(R.id.action_forward).setAlpha(0.25f);

        }
        super.showMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The messages item gets a custom action view made of an ImageButton with a
        // transparent-tinted background, wrapped in a LinearLayout and carrying the badge. A tap
        // launches messages through LinkUtils.
        messagesIconView = new ImageButton(this, null);
        messagesIconView.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);
        messagesIconView.setImageDrawable(messages.getIcon());
        messagesIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkUtils.launchMessagesOrChat(BaseMainActivity.this, true);
            }
        });
        LinearLayout container = new LinearLayout(this);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        container.addView(messagesIconView);

        // messagesBadge is assigned only here, so message counts can appear only once the menu
        // exists.
        messagesBadge = new BadgeView(this, messagesIconView);
        messagesBadge.setBadgeBackgroundColor(Color.RED);
        messagesBadge.setTextSize(10);
        messages.setActionView(container);

        // The launching intent is handled here, after the menu and its badge exist, rather than in
        // onCreate.
        if (getIntent() != null) {
            handleIntents(getIntent());
        }

        ifLaunched = true;
        return true;
    }

    /**
     * A drawer tap opens the bookmark's URL in the peek view under its title.
     */
    @Override
    public void loadBookmark(String title, String url) {
        loadPeek(url, title);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // reselectTab is cleared on every tab change before the old tab is recoloured.
        reselectTab = false;
        unselectTab(tab);
    }

    public void selectTab(TabLayout.Tab tab) {

        // Uses the tab's own icon only at look-and-feel 1 or lower; otherwise it needs the custom
        // view that setTabColorAndLayout creates.
        if (tab.getIcon() != null && UserPrefs.getLookFeel(this) <= 1) {
            tab.getIcon().setColorFilter(TabColorSelected, PorterDuff.Mode.SRC_IN);
        } else {
            View tabView = tab.getCustomView();
            ImageView tabIcon = tabView.findViewById(R.id.bottom_tab_icon);
            tabIcon.setColorFilter(TabColorSelected, PorterDuff.Mode.SRC_IN);
            TextView tabTitle = tabView.findViewById(R.id.bottom_tab_text);
            tabTitle.setTextColor(TabColorSelected);
        }
    }

    public void unselectTab(TabLayout.Tab tab) {
        // Mirror of selectTab using the unselected colour.
        if (tab.getIcon() != null && UserPrefs.getLookFeel(this) <= 1) {
            tab.getIcon().setColorFilter(TabColorUnselected, PorterDuff.Mode.SRC_IN);
        } else {
            View tabView = tab.getCustomView();
            ImageView tabIcon = tabView.findViewById(R.id.bottom_tab_icon);
            tabIcon.setColorFilter(TabColorUnselected, PorterDuff.Mode.SRC_IN);
            TextView tabTitle = tabView.findViewById(R.id.bottom_tab_text);
            tabTitle.setTextColor(TabColorUnselected);
        }
    }


    //Updating tab counts when BadgeUpdater service fetches them
    @Override
    public void OnNewFeedCount(String count) {
        updateBadge(feedBadge, count);

    }

    @Override
    public void OnNewFriendsCount(String count) {
        updateBadge(friendBadge, count);
    }

    @Override
    public void OnNewMessagesCount(String count) {
        updateBadge(messagesBadge, count);
    }

    @Override
    public void OnNewNotifCount(String count) {
        updateBadge(notifBadge, count);
    }

    /**
     * Posts to the UI thread so callers on any thread can use it. Only the first character
     * decides: null, empty, a non-digit start or a leading 0 hides the badge, and a leading 1 to 9
     * shows the whole string. So "12" shows 12, "05" hides and "9+" shows 9+.
     */
    public void updateBadge(final BadgeView badge, final String count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (count != null && count.length() > 0) {
                    if (Character.isDigit(count.charAt(0))) {
                        int i = Character.getNumericValue(count.charAt(0));

                        if (i > 0) {
                            badge.setText(count);
                            badge.show();
                        } else {
                            badge.hide();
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
        // The FAB menu closes, animated, before any popup opens.
        floatingActionMenu.close(true);
        super.createPopUpWebView(url);
    }

    @Override
    public void switchTheme(int currentTheme, int shouldTheme) {
        super.switchTheme(currentTheme, shouldTheme);
        // Recolours the tabs after the switch so they take the new theme's tab colours.
        setTabColorAndLayout();
    }
}
