/*
 * Shows a settings screen whose rows, switches and dialogs read and write preferences through
 * UserPrefs. onCreate applies the layout and calls initializeLayout once, which binds rows and
 * switches to the single onClick handler and hides rows that nothing is bound to. onResume then
 * calls loadSettings, so the switches match the stored values each time the screen comes back.
 * Tapping an on/off row flips its switch and forwards to the switch's own case, so each setting is
 * saved in one place. Some choices set a restart flag that the back and up handlers read to
 * relaunch MainActivity instead of simply finishing.
 */
package com.gartevia.studios.swipeforfacebookpro.main;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.gartevia.studios.swipeforfacebookpro.R;
import com.gartevia.studios.swipeforfacebookfree.service.Notifications;
import com.gartevia.studios.swipeforfacebookpro.notifications.PollReceiver;
import com.gartevia.studios.swipeforfacebookpro.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;
import com.gartevia.studios.swipeforfacebookpro.utils.UserPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Acts as the click listener for every bound row and switch, dispatching on view id in onClick.
 * The view fields are filled in initializeLayout and are null until it runs.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each LinearLayout and Switch pair below works the same way: the row is the tappable
     * container, and the switch holds the checked state that gets saved.
     */
    private LinearLayout enableNotifs;
    private Switch switchEnableNotifs;
    private LinearLayout enableMessages;
    private Switch switchEnableMessages;
    /**
     * This row has no switch; it opens the interval dialog, and the TextView shows the interval
     * currently stored.
     */
    private LinearLayout notifSyncFrequency;
    private TextView notifSyncFrequencyText;

    /**
     * The quiet-hours row opens the hour picker, while the switch alone turns the feature on or
     * off.
     */
    private LinearLayout quietHours;
    private Switch switchQuietHours;

    private LinearLayout chromeCustomTabs;
    private Switch switchChromeCustomTabs;

    private LinearLayout loadAllTabs;
    private Switch switchLoadAllTabs;

    /**
     * These two rows have no switch; each opens a single-choice dialog.
     */
    private LinearLayout lookFeel;
    private LinearLayout appTheme;

    private LinearLayout portraitLock;
    private Switch switchPortraitLock;

    private LinearLayout collapseToolbar;
    private Switch switchCollapseToolbar;

    private LinearLayout enableFab;
    private Switch switchEnableFab;

    private LinearLayout enableSplashScreen;
    private Switch switchEnableSplashScreen;

    private LinearLayout preferTopFeed;
    private Switch switchPreferTopFeed;

    private LinearLayout blockSponsoredContent;
    private Switch switchBlockSponsoredContent;

    private LinearLayout blockImages;
    private Switch switchBlockImages;

    /**
     * Both rows open a confirmation dialog before anything is recorded.
     */
    private LinearLayout clearCache;
    private LinearLayout logOut;

    private LinearLayout rate;
    /**
     * support is looked up in initializeLayout but given no click listener, so onClick never
     * receives it.
     */
    private LinearLayout support;
    private LinearLayout about;

    private LinearLayout hideWebView;
    private Switch switchHideWebView;

    private LinearLayout retainLastVisited;
    private Switch switchRetainLastVisited;

    private LinearLayout powerSavingMode;
    private Switch switchPowerSavingMode;

    /**
     * Labels for the sync-frequency dialog. The label at index i belongs to the interval at index
     * i in timeIntervalMillis, so both arrays must keep the same length and order.
     */
    private final String[] timeIntervals = new String[]{
            "5 minutes",
            "15 minutes",
            "30 minutes",
            "1 hour",
            "2 hours",
            "3 hours",
            "6 hours",
            "12 hours"
    };
    /**
     * Interval lengths in milliseconds, for example 900000 = 15 × 60 × 1000 for "15 minutes". A
     * stored frequency is found here by value to get its label, so the stored value is expected to
     * be one of these entries.
     */
    private final Integer[] timeIntervalMillis = new Integer[]{
            300000,
            900000,
            1800000,
            3600000,
            7200000,
            10800000,
            21600000,
            43200000
    };
    /**
     * Interval picked in the open sync-frequency dialog, in milliseconds, with -1 meaning no
     * dialog is active. It is preloaded from UserPrefs when the dialog opens and reset to -1 by
     * either button.
     */
    private int SELECTED_INTERVAL = -1;

    /**
     * Labels for the quiet-hours dialog, running from index 0 ("1 AM") to index 23 (midnight).
     * Item i maps to the preference key "qh" + (i + 1), so "1 AM" is qh1 and midnight is qh24.
     */
    private final String[] listHours = new String[]{
            "1 AM", "2 AM", "3 AM", "4 AM", "5 AM", "6 AM", "7 AM", "8 AM",
            "9 AM", "10 AM", "11 AM", "12 PM (Noon)", "1 PM", "2 PM", "3 PM",
            "4 PM", "5 PM", "6 PM", "7 PM", "8 PM", "9 PM", "10 PM", "11 PM",
            "12 AM (Midnight)"
    };
    /**
     * Index tapped in the look-and-feel or theme dialog. The value stays -1 until an item is
     * tapped, and Apply saves nothing while it is -1.
     */
    private int SELECTED_LAYOUT = -1;
    private int SELECTED_APP_THEME = -1;
    /**
     * Quiet-hours map as last read from or saved to UserPrefs. Its iteration order is relied on to
     * line up value i with listHours[i].
     */
    private LinkedHashMap<String, Boolean> hours;
    /**
     * The values of hours copied into a list so they can be read by position.
     */
    private List<Boolean> hoursAreQuiet;

    /**
     * Primary colour taken from AppCustomizer in initializeLayout. Each dialog uses it for its
     * positive button.
     */
    private int buttonColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must stay before findViewById here and in initializeLayout, because those lookups
        // read views from the layout this call sets up.
        AppCustomizer.setSettingsThemeAndLayout(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Shows the up arrow, whose tap reaches onOptionsItemSelected as android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        // Runs once per creation; loadSettings in onResume depends on the fields assigned here.
        initializeLayout();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume keeps the switches in step with stored values, even if they
        // changed while this screen was in the background.
        loadSettings();
    }

    /**
     * Sets each switch from its stored value. setChecked does not fire the click listener, so this
     * saves nothing and shows no toasts.
     */
    private void loadSettings() {
        switchEnableNotifs.setChecked(UserPrefs.getIsNotifsEnabled(this));
        switchEnableMessages.setChecked(UserPrefs.getIsMessagesEnabled(this));
        switchQuietHours.setChecked(UserPrefs.getIsQuietHoursEnabled(this));
        switchChromeCustomTabs.setChecked(UserPrefs.getIsChromeCustomTabsEnabled(this));
        switchLoadAllTabs.setChecked(UserPrefs.getIsLoadAllTabsEnabled(this));
        switchPortraitLock.setChecked(UserPrefs.getIsPortraitLockEnabled(this));
        switchCollapseToolbar.setChecked(UserPrefs.getIsCollapseToolbarEnabled(this));
        switchEnableFab.setChecked(UserPrefs.getIsFabEnabled(this));
        switchEnableSplashScreen.setChecked(UserPrefs.getIsSplashScreenEnabled(this));
        switchPreferTopFeed.setChecked(UserPrefs.getIsTopFeedPreferred(this));
        switchBlockSponsoredContent.setChecked(UserPrefs.getIsSponsoredContentBlocked(this));
        switchBlockImages.setChecked(UserPrefs.getIsImageBlockEnabled(this));
        switchPowerSavingMode.setChecked(UserPrefs.getIsPowerSavingModerEnabled(this));
        switchRetainLastVisited.setChecked(UserPrefs.getRetainLastVisitedPages(this));
        switchHideWebView.setChecked(UserPrefs.getShouldHideWebView(this));
    }

    private void initializeLayout() {
        // Read before any dialog can open, so the OnShowListeners always find a colour here.
        buttonColor = AppCustomizer.getColorPrimary(this);

        enableNotifs = (LinearLayout) findViewById(R.id.enable_notifs);
        // The row and its switch both route to onClick, but each has its own case, told apart by
        // view id.
        enableNotifs.setOnClickListener(this);
        switchEnableNotifs = (Switch) findViewById(R.id.switch_enable_notifs);
        switchEnableNotifs.setOnClickListener(this);

        enableMessages = (LinearLayout) findViewById(R.id.enable_messages);
        enableMessages.setOnClickListener(this);
        switchEnableMessages = (Switch) findViewById(R.id.switch_enable_messages);
        switchEnableMessages.setOnClickListener(this);

        notifSyncFrequency = (LinearLayout) findViewById(R.id.notif_sync_frequency);
        notifSyncFrequency.setOnClickListener(this);
        notifSyncFrequencyText = (TextView) findViewById(R.id.notif_sync_frequency_text);
        // Reads the frequency once for the label, then finds its position in timeIntervalMillis.
        // For example, 3600000 is index 3, which gives "Synced every 1 hour.".
        SELECTED_INTERVAL = UserPrefs.getNotifSyncFrequency(this);
        notifSyncFrequencyText.setText("Synced every " + timeIntervals[Arrays.asList(timeIntervalMillis).indexOf(SELECTED_INTERVAL)] + ".");

        quietHours = (LinearLayout) findViewById(R.id.quiet_hours);
        // The row and the switch both get this listener but do different things: the row opens the
        // hour dialog and the switch saves the on/off state.
        quietHours.setOnClickListener(this);
        switchQuietHours = (Switch) findViewById(R.id.switch_quiet_hours);
        switchQuietHours.setOnClickListener(this);

        chromeCustomTabs = (LinearLayout) findViewById(R.id.chrome_custom_tabs);
        chromeCustomTabs.setOnClickListener(this);
        switchChromeCustomTabs = (Switch) findViewById(R.id.switch_chrome_custom_tabs);
        switchChromeCustomTabs.setOnClickListener(this);

        loadAllTabs = (LinearLayout) findViewById(R.id.load_all_tabs);
        loadAllTabs.setOnClickListener(this);
        switchLoadAllTabs = (Switch) findViewById(R.id.switch_load_all_tabs);
        switchLoadAllTabs.setOnClickListener(this);

        lookFeel = (LinearLayout) findViewById(R.id.look_feel);
        lookFeel.setOnClickListener(this);
        appTheme = (LinearLayout) findViewById(R.id.app_theme);
        appTheme.setOnClickListener(this);

        portraitLock = (LinearLayout) findViewById(R.id.portrait_lock);
        portraitLock.setOnClickListener(this);
        switchPortraitLock = (Switch) findViewById(R.id.switch_portrait_lock);
        switchPortraitLock.setOnClickListener(this);

        collapseToolbar = (LinearLayout) findViewById(R.id.collapse_toolbar);
        collapseToolbar.setOnClickListener(this);
        switchCollapseToolbar = (Switch) findViewById(R.id.switch_collapse_toolbar);
        switchCollapseToolbar.setOnClickListener(this);

        enableFab = (LinearLayout) findViewById(R.id.enable_fab);
        enableFab.setOnClickListener(this);
        switchEnableFab = (Switch) findViewById(R.id.switch_enable_fab);
        switchEnableFab.setOnClickListener(this);

        enableSplashScreen = (LinearLayout) findViewById(R.id.enable_splash_screen);
        enableSplashScreen.setOnClickListener(this);
        switchEnableSplashScreen = (Switch) findViewById(R.id.switch_enable_splash_screen);
        switchEnableSplashScreen.setOnClickListener(this);

        preferTopFeed = (LinearLayout) findViewById(R.id.top_feed);
        preferTopFeed.setOnClickListener(this);
        switchPreferTopFeed = (Switch) findViewById(R.id.switch_top_feed);
        switchPreferTopFeed.setOnClickListener(this);

        blockSponsoredContent = (LinearLayout) findViewById(R.id.block_sponsored_content);
        blockSponsoredContent.setOnClickListener(this);
        switchBlockSponsoredContent = (Switch) findViewById(R.id.switch_block_sponsored_content);
        switchBlockSponsoredContent.setOnClickListener(this);

        blockImages = (LinearLayout) findViewById(R.id.block_images);
        blockImages.setOnClickListener(this);
        switchBlockImages = (Switch) findViewById(R.id.switch_block_images);
        switchBlockImages.setOnClickListener(this);

        clearCache = (LinearLayout) findViewById(R.id.clear_cache);
        // No switch; the tap only opens the confirmation dialog in onClick.
        clearCache.setOnClickListener(this);

        logOut = (LinearLayout) findViewById(R.id.log_out);
        logOut.setOnClickListener(this);

        retainLastVisited = (LinearLayout) findViewById(R.id.retain_last_visited);
        retainLastVisited.setOnClickListener(this);
        switchRetainLastVisited = (Switch) findViewById(R.id.switch_retain_last_visited);
        switchRetainLastVisited.setOnClickListener(this);

        hideWebView = (LinearLayout) findViewById(R.id.webview_visibility);
        hideWebView.setOnClickListener(this);
        switchHideWebView = (Switch) findViewById(R.id.switch_webview_visibility);
        switchHideWebView.setOnClickListener(this);

        powerSavingMode = (LinearLayout) findViewById(R.id.power_saving_mode);
        powerSavingMode.setOnClickListener(this);
        switchPowerSavingMode = (Switch) findViewById(R.id.switch_power_saving_mode);
        switchPowerSavingMode.setOnClickListener(this);

        about = (LinearLayout) findViewById(R.id.about);
        about.setOnClickListener(this);

        rate = (LinearLayout) findViewById(R.id.rate);
        rate.setOnClickListener(this);

        support = (LinearLayout) findViewById(R.id.support_development);

        // The shared layout also holds the program's rows: show only the rows bound above (a tap
        // does something) and the cards that keep one.
        ViewGroup cards = (ViewGroup) findViewById(R.id.cards_holder);
        // Each child of cards_holder is taken to be a card whose first child holds its rows. The
        // casts depend on the layout keeping that shape.
        for (int card = 0; card < cards.getChildCount(); card++) {
            ViewGroup rows = (ViewGroup) ((ViewGroup) cards.getChildAt(card)).getChildAt(0);
            boolean bound = false;
            for (int index = 0; index < rows.getChildCount(); index++) {
                View row = rows.getChildAt(index);
                // Views without an id keep the visibility the layout gave them and do not count
                // toward keeping a card visible.
                if (row.getId() == View.NO_ID) continue;
                boolean shown = row.hasOnClickListeners() || row == blockSponsoredContent; // its switch shows the stored choice
                row.setVisibility(shown ? View.VISIBLE : View.GONE);
                // A card stays visible if at least one of its rows is shown; a card with no shown
                // rows is hidden as a whole.
                bound |= shown;
            }
            cards.getChildAt(card).setVisibility(bound ? View.VISIBLE : View.GONE);
        }


    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, so the transition set below applies to that
        // exit.
        super.onBackPressed();


        // With power saving mode on, the slide animation is skipped.
        if (!UserPrefs.getIsPowerSavingModerEnabled(this)) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        // The restart flag is set by the look-and-feel, theme or power-saving handlers. Starting
        // MainActivity with CLEAR_TOP and NEW_TASK brings it up again under the new settings.
        // Clearing the flag means the next exit only finishes.
        if (UserPrefs.getShouldRestart(this)) {
            Intent restart = new Intent(SettingsActivity.this, MainActivity.class);
            restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(restart);
            UserPrefs.setShouldRestart(this, false);
        } else {
            finish();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        // Returning true keeps the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow repeats the back-button logic but returns true here, so the superclass
        // never handles the home item.
        if (id == android.R.id.home) {
            if (!UserPrefs.getIsPowerSavingModerEnabled(this)) {
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            if (UserPrefs.getShouldRestart(this)) {
                Intent restart = new Intent(SettingsActivity.this, MainActivity.class);
                restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(restart);
                UserPrefs.setShouldRestart(this, false);
            } else {
                finish();
            }
            return true;
        } else if (id == R.id.action_bug) {
            // Opens a chooser for apps that handle message/rfc822, with the device info from
            // Helpers as the body. ActivityNotFoundException is turned into a toast. This branch
            // and the feedback branch then fall through to the superclass return.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@appmaker.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "Swipe for Facebook - Bug Report");
            i.putExtra(Intent.EXTRA_TEXT, Helpers.getDeviceInfo(this));
            try {
                startActivity(Intent.createChooser(i, "Submit Bug Report"));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(SettingsActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.action_feedback) {
            // Same as the bug report, but with a different subject and no body text.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@appmaker.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "Swipe for Facebook - Feedback");
            try {
                startActivity(Intent.createChooser(i, "Send Feedback"));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(SettingsActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Every row and switch registered in initializeLayout lands here; ids with no case do
        // nothing.
        switch (v.getId()) {
            case R.id.enable_notifs:
                // toggle flips the switch, then callOnClick runs this listener again with the
                // switch as the view without toggling it a second time. The switch case then saves
                // the new state exactly once.
                switchEnableNotifs.toggle();
                switchEnableNotifs.callOnClick();
                break;
            case R.id.switch_enable_notifs:
                // A tapped switch has already flipped itself before its click listener runs, so
                // isChecked is the new value. Alarms are rescheduled after the save, and the toast
                // shows the value read back from UserPrefs as true or false.
                UserPrefs.saveIsNotifsEnabled(this, switchEnableNotifs.isChecked());
                PollReceiver.scheduleAlarms(getApplicationContext(), false); // Update alarms
                Toast.makeText(this, String.valueOf(UserPrefs.getIsNotifsEnabled(this)), Toast.LENGTH_SHORT).show();
                break;
            case R.id.enable_messages:
                switchEnableMessages.toggle();
                switchEnableMessages.callOnClick();
                break;
            case R.id.switch_enable_messages:
                // Like the notifications switch, a change here is followed by rescheduling the
                // alarms.
                UserPrefs.saveIsMessagesEnabled(this, switchEnableMessages.isChecked());
                PollReceiver.scheduleAlarms(getApplicationContext(), false); // Update alarms
                Toast.makeText(this, String.valueOf(UserPrefs.getIsMessagesEnabled(this)), Toast.LENGTH_SHORT).show();
                break;
            case R.id.notif_sync_frequency:
                // Preloading the stored value means that pressing Confirm without tapping an item
                // saves the current interval again.
                SELECTED_INTERVAL = UserPrefs.getNotifSyncFrequency(this);

                AlertDialog.Builder builderSF = new AlertDialog.Builder(this);
                // The item checked at first is the stored interval's position. Tapping item n
                // stores timeIntervalMillis[n], so n = 1 gives 900000.
                builderSF.setSingleChoiceItems(timeIntervals, Arrays.asList(timeIntervalMillis).indexOf(SELECTED_INTERVAL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int n) {
                        SELECTED_INTERVAL = timeIntervalMillis[n];
                    }
                });

                builderSF.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 300000 is the smallest entry, so this test passes for any picked or
                        // preloaded interval and fails only for the -1 marker.
                        if (SELECTED_INTERVAL >= 300000) {
                            UserPrefs.saveNotifSyncFrequency(SettingsActivity.this, SELECTED_INTERVAL);
                            notifSyncFrequencyText.setText("Synced every " + timeIntervals[Arrays.asList(timeIntervalMillis).indexOf(SELECTED_INTERVAL)]);
                            Toast.makeText(SettingsActivity.this, String.valueOf(UserPrefs.getNotifSyncFrequency(SettingsActivity.this)), Toast.LENGTH_SHORT).show();
                        }
                        // Resetting to -1 makes the next dialog start from the stored value again.
                        SELECTED_INTERVAL = -1;
                        dialog.dismiss();
                    }
                });

                builderSF.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SELECTED_INTERVAL = -1;
                        dialog.dismiss();
                    }
                });

                builderSF.setTitle("Notification Sync Frequency");

                final AlertDialog dialogSF = builderSF.create();
                // Button colours are set in onShow because getButton returns the buttons only
                // after the dialog has been shown.
                dialogSF.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        dialogSF.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorGray));
                        dialogSF.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);

                    }
                });

                dialogSF.show();
                break;
            case R.id.quiet_hours:
                // Read fresh on each open, so after a Cancel the dialog shows the saved state
                // again.
                hours = UserPrefs.getQuietHours(this);
                hoursAreQuiet = new ArrayList<>();

                for (Boolean value : hours.values()) {
                    hoursAreQuiet.add(value);
                }

                // Takes one checked flag per hour from the first 24 map values, in order. get
                // throws if the stored map holds fewer than 24 entries.
                boolean[] quietHoursTF = new boolean[24];
                quietHoursTF[0] = hoursAreQuiet.get(0);
                quietHoursTF[1] = hoursAreQuiet.get(1);
                quietHoursTF[2] = hoursAreQuiet.get(2);
                quietHoursTF[3] = hoursAreQuiet.get(3);
                quietHoursTF[4] = hoursAreQuiet.get(4);
                quietHoursTF[5] = hoursAreQuiet.get(5);
                quietHoursTF[6] = hoursAreQuiet.get(6);
                quietHoursTF[7] = hoursAreQuiet.get(7);
                quietHoursTF[8] = hoursAreQuiet.get(8);
                quietHoursTF[9] = hoursAreQuiet.get(9);
                quietHoursTF[10] = hoursAreQuiet.get(10);
                quietHoursTF[11] = hoursAreQuiet.get(11);
                quietHoursTF[12] = hoursAreQuiet.get(12);
                quietHoursTF[13] = hoursAreQuiet.get(13);
                quietHoursTF[14] = hoursAreQuiet.get(14);
                quietHoursTF[15] = hoursAreQuiet.get(15);
                quietHoursTF[16] = hoursAreQuiet.get(16);
                quietHoursTF[17] = hoursAreQuiet.get(17);
                quietHoursTF[18] = hoursAreQuiet.get(18);
                quietHoursTF[19] = hoursAreQuiet.get(19);
                quietHoursTF[20] = hoursAreQuiet.get(20);
                quietHoursTF[21] = hoursAreQuiet.get(21);
                quietHoursTF[22] = hoursAreQuiet.get(22);
                quietHoursTF[23] = hoursAreQuiet.get(23);

                Log.d("quietHours", Arrays.toString(quietHoursTF));

                AlertDialog.Builder builderQH = new AlertDialog.Builder(this);
                // Edits go into a copy, so Cancel leaves both hours and the stored map untouched.
                final LinkedHashMap<String, Boolean> selectedHours = new LinkedHashMap<>(hours);
                builderQH.setMultiChoiceItems(listHours, quietHoursTF, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Turns the item position into a key; for example, tapping "3 PM" (index
                        // 14) sets "qh15".
                        selectedHours.put("qh" + (which + 1), isChecked);
                    }
                });

                builderQH.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On Confirm the copy becomes the current map and is saved as a whole.
                        hours = selectedHours;
                        UserPrefs.saveQuietHours(SettingsActivity.this, hours);
                        dialog.dismiss();
                    }
                });

                builderQH.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builderQH.setTitle("Quiet Hours (Do Not Disturb)");

                final AlertDialog dialogQH = builderQH.create();
                dialogQH.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        dialogQH.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorGray));
                        dialogQH.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);

                    }
                });

                dialogQH.show();
                break;
            case R.id.switch_quiet_hours:
                // Unlike the other rows, the quiet-hours row does not toggle this switch, so only
                // a direct tap on the switch changes this setting.
                UserPrefs.saveIsQuietHoursEnabled(this, switchQuietHours.isChecked());
                Toast.makeText(this, String.valueOf(UserPrefs.getIsQuietHoursEnabled(this)), Toast.LENGTH_SHORT).show();
                break;
            case R.id.chrome_custom_tabs:
                switchChromeCustomTabs.toggle();
                switchChromeCustomTabs.callOnClick();
                break;
            case R.id.switch_chrome_custom_tabs:
                UserPrefs.saveIsChromeCustomTabsEnabled(this, switchChromeCustomTabs.isChecked());
                Toast.makeText(this, String.valueOf(UserPrefs.getIsChromeCustomTabsEnabled(this)), Toast.LENGTH_SHORT).show();
                break;
            case R.id.load_all_tabs:
                switchLoadAllTabs.toggle();
                switchLoadAllTabs.callOnClick();
                break;
            case R.id.switch_load_all_tabs:
                UserPrefs.saveIsLoadAllTabsEnabled(this, switchLoadAllTabs.isChecked());
                Toast.makeText(this, String.valueOf(UserPrefs.getIsLoadAllTabsEnabled(this)), Toast.LENGTH_SHORT).show();
                break;
            case R.id.look_feel:
                AlertDialog.Builder builderLF = new AlertDialog.Builder(this);
                // Item positions are the stored look-and-feel values, from 0 for the first entry
                // to 3 for the last. The stored value also picks the item checked at first.
                CharSequence layouts[] = new CharSequence[]{"Swipe (Default)", "Facebook Classic", "Facebook iOS", "Google Plus"};
                builderLF.setSingleChoiceItems(layouts, UserPrefs.getLookFeel(this), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int n) {
                        SELECTED_LAYOUT = n;
                    }
                });

                builderLF.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a tapped item is saved. Saving also sets the restart flag and shows
                        // the snackbar, so leaving the screen relaunches MainActivity.
                        if (SELECTED_LAYOUT >= 0) {
                            UserPrefs.saveLookFeel(SettingsActivity.this, SELECTED_LAYOUT);
                            UserPrefs.setShouldRestart(SettingsActivity.this, true);
                            createRestartSnackbar();
                        }
                        SELECTED_LAYOUT = -1;
                        dialog.dismiss();
                    }
                });

                builderLF.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SELECTED_LAYOUT = -1;
                        dialog.dismiss();
                    }
                });

                builderLF.setTitle("Look and Feel");

                final AlertDialog dialogLF = builderLF.create();
                dialogLF.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        dialogLF.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorGray));
                        dialogLF.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
                    }
                });

                dialogLF.show();
                break;
            case R.id.app_theme:
                AlertDialog.Builder builderTheme = new AlertDialog.Builder(this);
                builderTheme.setTitle("App Theme");
                // The position of each name is the value passed to saveAppTheme and returned by
                // getAppTheme, so reordering the list changes which theme a stored value means.
                CharSequence[] appThemes = new CharSequence[]{"Facebook Blue", "Material Dark", "AMOLED Black", "YouTube Red", "Whatsapp Green", "LINE Lime Green", "Keep Yellow", "Twitter Cyan", "Viber Purple", "Reddit Slate", "Ribbon Pink"};

                builderTheme.setSingleChoiceItems(appThemes, UserPrefs.getAppTheme(this), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int n) {
                        SELECTED_APP_THEME = n;
                    }
                });
                builderTheme.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // As with look and feel, nothing is saved unless an item was tapped. The
                        // restart flag and snackbar are set only in that case.
                        if (SELECTED_APP_THEME >= 0) {
                            UserPrefs.setShouldRestart(SettingsActivity.this, true);
                            createRestartSnackbar();
                            UserPrefs.saveAppTheme(SettingsActivity.this, SELECTED_APP_THEME);
                        }
                        SELECTED_APP_THEME = -1;
                        dialog.dismiss();
                    }
                });

                builderTheme.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SELECTED_APP_THEME = -1;
                        dialog.dismiss();
                    }
                });

                final AlertDialog themeDialog = builderTheme.create();
                themeDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        themeDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorGray));
                        themeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
                    }
                });

                themeDialog.show();
                break;
            case R.id.portrait_lock:
                switchPortraitLock.toggle();
                switchPortraitLock.callOnClick();
                break;
            case R.id.switch_portrait_lock:
                UserPrefs.saveIsPortraitLockEnabled(this, switchPortraitLock.isChecked());
                Toast.makeText(this, String.valueOf(UserPrefs.getIsPortraitLockEnabled(this)), Toast.LENGTH_SHORT).show();
                break;
            case R.id.collapse_toolbar:
                switchCollapseToolbar.toggle();
                switchCollapseToolbar.callOnClick();
                break;
            case R.id.switch_collapse_toolbar:
                UserPrefs.saveIsCollapseToolbarEnabled(this, switchCollapseToolbar.isChecked());
                Toast.makeText(this, String.valueOf(UserPrefs.getIsCollapseToolbarEnabled(this)), Toast.LENGTH_SHORT).show();
                break;
            case R.id.enable_fab:
                switchEnableFab.toggle();
                switchEnableFab.callOnClick();
                break;
            case R.id.switch_enable_fab:
                UserPrefs.saveIsFabEnabled(this, switchEnableFab.isChecked());
                Toast.makeText(this, String.valueOf(UserPrefs.getIsFabEnabled(this)), Toast.LENGTH_SHORT).show();
                break;
            case R.id.enable_splash_screen:
                switchEnableSplashScreen.toggle();
                switchEnableSplashScreen.callOnClick();
                break;
            case R.id.switch_enable_splash_screen:
                UserPrefs.saveIsSplashScreenEnabled(this, switchEnableSplashScreen.isChecked());
                Toast.makeText(this, String.valueOf(UserPrefs.getIsSplashScreenEnabled(this)), Toast.LENGTH_SHORT).show();
                break;
            case R.id.top_feed:
                switchPreferTopFeed.toggle();
                switchPreferTopFeed.callOnClick();
                break;
            case R.id.switch_top_feed:
                UserPrefs.saveIsTopFeedPreferred(this, switchPreferTopFeed.isChecked());
                Toast.makeText(this, String.valueOf(UserPrefs.getIsTopFeedPreferred(this)), Toast.LENGTH_SHORT).show();
                break;
            case R.id.block_sponsored_content:
                switchBlockSponsoredContent.toggle();
                switchBlockSponsoredContent.callOnClick();
                break;
            case R.id.switch_block_sponsored_content:
                // Unlike the other switch cases, this one saves without showing a toast.
                UserPrefs.saveIsSponsoredContentBlocked(this, switchBlockSponsoredContent.isChecked());
                break;
            case R.id.block_images:
                switchBlockImages.toggle();
                switchBlockImages.callOnClick();
                break;
            case R.id.switch_block_images:
                UserPrefs.saveIsImageBlockEnabled(this, switchBlockImages.isChecked());
                Toast.makeText(this, String.valueOf(UserPrefs.getIsImageBlockEnabled(this)), Toast.LENGTH_SHORT).show();
                break;
            case R.id.clear_cache:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Clear App Cache");
                builder.setMessage("This frees up space, but will remove temporary data and images that make loading Facebook faster. This will not log you out.\n\nCache will be cleared once you exit the settings menu. Continue?");
                builder.setPositiveButton("Clear Cache", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // This only records a flag in UserPrefs and deletes nothing here. The
                        // positive button closes the dialog on its own, as AlertDialog buttons do.
                        UserPrefs.saveIsClearCacheTrue(SettingsActivity.this, true);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                final AlertDialog dialog = builder.create();

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface arg0) {
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorGray));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
                    }
                });

                dialog.show();

                break;
            case R.id.log_out:
                AlertDialog.Builder logout = new AlertDialog.Builder(this);
                logout.setTitle("Log Out");
                logout.setMessage("Are you sure you want to log out? This will clear all settings and bring you back to the log in screen.");
                logout.setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Logs out through LoginManager, clears both notification stores, calls
                        // scheduleAlarms with true, and shows a toast. It then wipes the stored
                        // preferences before relaunching the app.
                        LoginManager.getInstance().logOut();

                        Notifications.clearMessages();
                        Notifications.clearNotifications();
                        PollReceiver.scheduleAlarms(getApplicationContext(), true);

                        Toast.makeText(SettingsActivity.this, "Logged out successfully!", Toast.LENGTH_SHORT).show();
                        UserPrefs.clearUserPreferences(SettingsActivity.this);
                        // Gets the launch intent of this package so the app returns to its entry
                        // screen. This screen is finished before that start.
                        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        SettingsActivity.this.finish();
                        startActivity(i);
                    }
                });
                logout.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                final AlertDialog logOutDialog = logout.create();

                logOutDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface arg0) {
                        logOutDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorGray));
                        logOutDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
                    }
                });

                logOutDialog.show();

                break;
            case R.id.webview_visibility:
                switchHideWebView.toggle();
                switchHideWebView.callOnClick();
                break;
            case R.id.switch_webview_visibility:
                UserPrefs.saveShouldHideWebView(this, switchHideWebView.isChecked());
                Toast.makeText(this, String.valueOf(UserPrefs.getShouldHideWebView(this)), Toast.LENGTH_SHORT).show();
                break;
            case R.id.retain_last_visited:
                switchRetainLastVisited.toggle();
                switchRetainLastVisited.callOnClick();
                break;
            case R.id.switch_retain_last_visited:
                UserPrefs.saveRetainLastVisitedPages(this, switchRetainLastVisited.isChecked());
                Toast.makeText(this, String.valueOf(UserPrefs.getRetainLastVisitedPages(this)), Toast.LENGTH_SHORT).show();
                break;
            case R.id.power_saving_mode:
                switchPowerSavingMode.toggle();
                switchPowerSavingMode.callOnClick();
                break;
            case R.id.switch_power_saving_mode:
                UserPrefs.saveIsPowerSavingModeEnabled(this, switchPowerSavingMode.isChecked());
                // Sets the restart flag without showing the snackbar; the back and up handlers act
                // on it.
                UserPrefs.setShouldRestart(this, true);
                Toast.makeText(this, String.valueOf(UserPrefs.getIsPowerSavingModerEnabled(this)), Toast.LENGTH_SHORT).show();
                break;
            case R.id.about:

                AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(this);
                aboutBuilder.setTitle("Swipe for Facebook");
                aboutBuilder.setMessage(Html.fromHtml("This app was built and designed by Sam Example of Example Apps<br/><br/>For more info and inquiries, email us at <b>contact@appmaker.example</b>"));
                // Composes a mail the same way the bug-report menu item does, including the device
                // info as the body.
                aboutBuilder.setPositiveButton("Contact Us", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("message/rfc822");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@appmaker.example"});
                        i.putExtra(Intent.EXTRA_SUBJECT, "Re: Swipe for Facebook");
                        i.putExtra(Intent.EXTRA_TEXT, Helpers.getDeviceInfo(SettingsActivity.this));
                        try {
                            startActivity(Intent.createChooser(i, "Contact Example Apps"));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(SettingsActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                aboutBuilder.setNegativeButton("Our Work", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the given web page with whatever app handles ACTION_VIEW for it.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/"));
                        startActivity(browserIntent);
                    }
                });
                aboutBuilder.setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The dialog is built and shown in one step because its buttons keep their default
                // colours.
                aboutBuilder.create().show();
                break;
            case R.id.rate:
                // The market scheme asks a store app to open this package's page. If no app
                // handles it, the catch opens the store's web page for the same package id.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // To count with Play market backstack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
        }
    }

    private void createRestartSnackbar() {
        // An indefinite snackbar stays until it is dismissed or the screen closes; it is anchored
        // on root_settings.
        Snackbar.make(findViewById(R.id.root_settings), "Exit Settings to Apply Changes", Snackbar.LENGTH_INDEFINITE)
                .show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only delegates to the superclass; no views are rebuilt here.
        super.onConfigurationChanged(newConfig);
    }
}
