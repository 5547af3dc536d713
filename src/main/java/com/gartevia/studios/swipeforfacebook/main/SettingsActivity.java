/*
 * Runs the settings screen. initializeLayout binds every row and switch to this activity as click
 * listener. loadSettings refreshes the switches from UserPrefs on each resume, and onClick routes
 * taps by view id. A tap on a row toggles its switch and re-sends the click to that switch, so
 * each toggle is saved in its switch case. Choice lists (sync frequency, quiet hours, look and
 * feel, theme) are edited in dialogs that keep the pending pick in a field or a local copy and
 * write it to UserPrefs only on the positive button. Look and feel, theme and power saving changes
 * set a restart flag that the back and up handlers read to relaunch MainActivity.
 */
package com.gartevia.studios.swipeforfacebook.main;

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
import com.gartevia.studios.swipeforfacebook.R;
import com.gartevia.studios.swipeforfacebookfree.service.Notifications;
import com.gartevia.studios.swipeforfacebook.notifications.PollReceiver;
import com.gartevia.studios.swipeforfacebook.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;
import com.gartevia.studios.swipeforfacebook.utils.UserPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Acts as the one OnClickListener for all rows and switches, so the switch on view id in onClick
 * is the single place where taps are handled.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Clickable setting rows. A row that wraps a switch forwards its tap to that switch, and any
     * row left without a listener after initializeLayout is hidden.
     */
    private LinearLayout enableNotifs, enableMessages, quietHours,
            chromeCustomTabs, loadAllTabs, portraitLock, collapseToolbar, enableFab,
            clearCache, logOut, enableSplashScreen, about, rate, support, retainLastVisited,
            hideWebView, notifSyncFrequency, blockSponsoredContent, preferTopFeed, blockImages,
            lookFeel, appTheme, powerSavingMode;

    /**
     * Switches mirror stored preferences: loadSettings overwrites their checked state on every
     * resume, and each switch's own click case saves it.
     */
    private Switch switchEnableNotifs, switchEnableMessages, switchQuietHours,
            switchChromeCustomTabs, switchLoadAllTabs, switchPortraitLock,
            switchCollapseToolbar, switchEnableFab, switchEnableSplashScreen,
            switchRetainLastVisited, switchHideWebView, switchBlockSponsoredContent,
            switchPreferTopFeed, switchBlockImages, switchPowerSavingMode;

    /**
     * Shows the current sync interval label. It is written in initializeLayout and again after a
     * confirmed frequency change.
     */
    private TextView notifSyncFrequencyText;

    /**
     * Quiet-hour map read from UserPrefs when the quiet hours dialog opens and replaced by the
     * edited copy on Confirm. Its values are read in iteration order to pre-check the dialog, so
     * that order must line up with listHours.
     */
    private LinkedHashMap<String, Boolean> hours;
    /**
     * Values of hours copied into a list so they can be read by position, 0 to 23.
     */
    private List<Boolean> hoursAreQuiet;

    /**
     * Primary color for the positive button of each custom-colored dialog. It is read once in
     * initializeLayout and used later by the OnShowListeners.
     */
    private int buttonColor;

    /**
     * Labels that pair by index with timeIntervalMillis. Both arrays must keep the same length and
     * order, because labels are always found through a millisecond index.
     */
    private final String[] timeIntervals = {
            "5 minutes", "15 minutes", "30 minutes", "1 hour",
            "2 hours", "3 hours", "6 hours", "12 hours"
    };

    /**
     * Millisecond values for the labels: index 0 is 5 × 60 × 1000 = 300000, and index 3 is 60 × 60
     * × 1000 = 3600000. The values are boxed Integers so that Arrays.asList gives a list of
     * numbers whose indexOf can find an autoboxed int by value.
     */
    private final Integer[] timeIntervalMillis = {
            300000, 900000, 1800000, 3600000, 7200000, 10800000, 21600000,
            43200000
    };

    /**
     * Pending sync interval in milliseconds, with -1 meaning none. It is set to the stored value
     * when the dialog opens, changed by a list tap, and reset to -1 when either button closes the
     * dialog.
     */
    private int SELECTED_INTERVAL = -1;

    /**
     * Quiet-hour dialog labels. Item which maps to the preference key "qh" + (which + 1), so "1
     * AM" is qh1 and "12 AM (Midnight)" is qh24.
     */
    private final String[] listHours = {
            "1 AM", "2 AM", "3 AM", "4 AM", "5 AM", "6 AM",
            "7 AM", "8 AM", "9 AM", "10 AM", "11 AM", "12 PM (Noon)",
            "1 PM", "2 PM", "3 PM", "4 PM", "5 PM", "6 PM",
            "7 PM", "8 PM", "9 PM", "10 PM", "11 PM", "12 AM (Midnight)"
    };

    /**
     * Index picked in the look and feel dialog, or -1 until the user taps an item. Apply saves
     * only a value of 0 or more.
     */
    private int SELECTED_LAYOUT = -1;

    /**
     * Same -1 sentinel scheme, used by the app theme dialog.
     */
    private int SELECTED_APP_THEME = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies this screen's stored theme and layout after super.onCreate and before any view
        // lookup below.
        AppCustomizer.setSettingsThemeAndLayout(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Makes the toolbar the action bar, so the options menu and the home item are handled by
        // this activity.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Shows the up arrow, which arrives as android.R.id.home in onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Binds views and listeners once. The fields it fills are used by loadSettings in
        // onResume, which the lifecycle runs after onCreate.
        initializeLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads every switch each time the screen comes to the foreground, so the switches
        // match what UserPrefs holds at that moment.
        loadSettings();
    }

    /**
     * Only sets checked states. setChecked does not fire an OnClickListener, so nothing is written
     * back to UserPrefs here.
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

    /**
     * Looks up each row and switch, attaches this activity as their listener, fills the sync
     * label, and then hides rows and cards left without a listener. The hiding loop must stay
     * last, because it tests hasOnClickListeners on views bound above.
     */
    private void initializeLayout() {

        // Read once here for the dialog buttons colored later.
        buttonColor = AppCustomizer.getColorPrimary(this);

        enableNotifs = findViewById(R.id.enable_notifs);
        enableNotifs.setOnClickListener(this);

        switchEnableNotifs = findViewById(R.id.switch_enable_notifs);
        switchEnableNotifs.setOnClickListener(this);

        enableMessages = findViewById(R.id.enable_messages);
        enableMessages.setOnClickListener(this);

        switchEnableMessages = findViewById(R.id.switch_enable_messages);
        switchEnableMessages.setOnClickListener(this);

        notifSyncFrequency = findViewById(R.id.notif_sync_frequency);
        notifSyncFrequency.setOnClickListener(this);

        // Label only, with no listener, so a tap on it does nothing by itself.
        notifSyncFrequencyText = findViewById(R.id.notif_sync_frequency_text);

        // Stored interval in milliseconds, for example 900000.
        SELECTED_INTERVAL = UserPrefs.getNotifSyncFrequency(this);
        // Maps milliseconds back to a label by position: 900000 sits at index 1 of
        // timeIntervalMillis, giving "Synced every 15 minutes." The stored value has to be one of
        // the entries in timeIntervalMillis.
        notifSyncFrequencyText.setText("Synced every " + timeIntervals[Arrays.asList(timeIntervalMillis).indexOf(SELECTED_INTERVAL)] + ".");

        // The quiet hours row opens an hour picker, while its switch separately turns the feature
        // on or off.
        quietHours = findViewById(R.id.quiet_hours);
        quietHours.setOnClickListener(this);

        switchQuietHours = findViewById(R.id.switch_quiet_hours);
        switchQuietHours.setOnClickListener(this);

        chromeCustomTabs = findViewById(R.id.chrome_custom_tabs);
        chromeCustomTabs.setOnClickListener(this);

        switchChromeCustomTabs = findViewById(R.id.switch_chrome_custom_tabs);
        switchChromeCustomTabs.setOnClickListener(this);

        loadAllTabs = findViewById(R.id.load_all_tabs);
        loadAllTabs.setOnClickListener(this);

        switchLoadAllTabs = findViewById(R.id.switch_load_all_tabs);
        switchLoadAllTabs.setOnClickListener(this);

        // Opens the look and feel dialog. This row has no switch of its own.
        lookFeel = findViewById(R.id.look_feel);
        lookFeel.setOnClickListener(this);

        // Opens the app theme dialog. Like look and feel, it has no switch.
        appTheme = findViewById(R.id.app_theme);
        appTheme.setOnClickListener(this);

        portraitLock = findViewById(R.id.portrait_lock);
        portraitLock.setOnClickListener(this);

        switchPortraitLock = findViewById(R.id.switch_portrait_lock);
        switchPortraitLock.setOnClickListener(this);

        collapseToolbar = findViewById(R.id.collapse_toolbar);
        collapseToolbar.setOnClickListener(this);

        switchCollapseToolbar = findViewById(R.id.switch_collapse_toolbar);
        switchCollapseToolbar.setOnClickListener(this);

        enableFab = findViewById(R.id.enable_fab);
        enableFab.setOnClickListener(this);

        switchEnableFab = findViewById(R.id.switch_enable_fab);
        switchEnableFab.setOnClickListener(this);

        enableSplashScreen = findViewById(R.id.enable_splash_screen);
        enableSplashScreen.setOnClickListener(this);

        switchEnableSplashScreen = findViewById(R.id.switch_enable_splash_screen);
        switchEnableSplashScreen.setOnClickListener(this);

        preferTopFeed = findViewById(R.id.top_feed);
        preferTopFeed.setOnClickListener(this);

        switchPreferTopFeed = findViewById(R.id.switch_top_feed);
        switchPreferTopFeed.setOnClickListener(this);

        blockSponsoredContent = findViewById(R.id.block_sponsored_content);
        blockSponsoredContent.setOnClickListener(this);

        switchBlockSponsoredContent = findViewById(R.id.switch_block_sponsored_content);
        switchBlockSponsoredContent.setOnClickListener(this);

        blockImages = findViewById(R.id.block_images);
        blockImages.setOnClickListener(this);

        switchBlockImages = findViewById(R.id.switch_block_images);
        switchBlockImages.setOnClickListener(this);

        // Clear cache and log out open confirmation dialogs instead of toggling a switch.
        clearCache = findViewById(R.id.clear_cache);
        clearCache.setOnClickListener(this);

        logOut = findViewById(R.id.log_out);
        logOut.setOnClickListener(this);

        retainLastVisited = findViewById(R.id.retain_last_visited);
        retainLastVisited.setOnClickListener(this);

        switchRetainLastVisited = findViewById(R.id.switch_retain_last_visited);
        switchRetainLastVisited.setOnClickListener(this);

        hideWebView = findViewById(R.id.webview_visibility);
        hideWebView.setOnClickListener(this);

        switchHideWebView = findViewById(R.id.switch_webview_visibility);
        switchHideWebView.setOnClickListener(this);

        powerSavingMode = findViewById(R.id.power_saving_mode);
        powerSavingMode.setOnClickListener(this);

        switchPowerSavingMode = findViewById(R.id.switch_power_saving_mode);
        switchPowerSavingMode.setOnClickListener(this);

        about = findViewById(R.id.about);
        about.setOnClickListener(this);

        rate = findViewById(R.id.rate);
        rate.setOnClickListener(this);

        // Looked up but given no listener, so the visibility loop below hides this row.
        support = findViewById(R.id.support_development);

        // The shared layout also holds the program's rows: show only the rows bound above (a tap
        // does something) and the cards that keep one.
        ViewGroup cards = findViewById(R.id.cards_holder);
        // Treats each card as a ViewGroup whose first child is itself the ViewGroup holding its
        // rows.
        for (int card = 0; card < cards.getChildCount(); card++) {
            ViewGroup rows = (ViewGroup) ((ViewGroup) cards.getChildAt(card)).getChildAt(0);
            boolean bound = false;
            for (int index = 0; index < rows.getChildCount(); index++) {
                View row = rows.getChildAt(index);
                // Rows without an id keep the visibility the layout gave them and do not count
                // toward keeping their card visible.
                if (row.getId() == View.NO_ID) continue;
                boolean shown = row.hasOnClickListeners() || row == blockSponsoredContent; // its switch shows the stored choice
                row.setVisibility(shown ? View.VISIBLE : View.GONE);
                // A card stays visible when at least one row with an id is shown. A card whose
                // id-bearing rows all lack listeners is set to GONE.
                bound |= shown;
            }
            cards.getChildAt(card).setVisibility(bound ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Leaves the screen. It relaunches MainActivity when a change needs a restart, and otherwise
     * finishes.
     */
    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity. The steps below still run within this
        // call.
        super.onBackPressed();

        // The slide animation is played only while power saving mode is off.
        if (!UserPrefs.getIsPowerSavingModerEnabled(this)) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        // Set by the look and feel, theme and power saving handlers.
        if (UserPrefs.getShouldRestart(this)) {

            Intent restart = new Intent(this, MainActivity.class);
            // CLEAR_TOP clears any activities stacked above MainActivity in its task before it is
            // delivered the intent.
            restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(restart);
            // Reset after launching, so a later exit with no new changes just finishes.
            UserPrefs.setShouldRestart(this, false);

        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow takes the same exit path as onBackPressed, minus the default back call.
        if (id == android.R.id.home) {

            if (!UserPrefs.getIsPowerSavingModerEnabled(this)) {
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }

            if (UserPrefs.getShouldRestart(this)) {

                Intent restart = new Intent(this, MainActivity.class);
                restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(restart);
                UserPrefs.setShouldRestart(this, false);

            } else {
                finish();
            }

            // Consumes the home event, so super is not reached for it.
            return true;

        } else if (id == R.id.action_bug) {
            // Bug report: an e-mail intent whose body is the device details from
            // Helpers.getDeviceInfo.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@developer.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "Swipe for Facebook - Bug Report");
            String text = Helpers.getDeviceInfo(this);
            i.putExtra(Intent.EXTRA_TEXT, text);

            try {
                // A chooser lets the user pick a mail app. When nothing can handle the intent, the
                // catch shows a toast instead.
                startActivity(Intent.createChooser(i, "Submit Bug Report"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.action_feedback) {
            // Feedback mail differs from the bug report only in its subject and in having no body.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@developer.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "Swipe for Facebook - Feedback");
            try {
                startActivity(Intent.createChooser(i, "Send Feedback"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }

        // Reached for the bug and feedback items and for any other id. Only home returns early.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Row cases toggle their switch and call callOnClick on it, which re-enters this method with
     * the switch's id, and the switch case then saves isChecked. A direct tap on a switch reaches
     * the same case, since a Switch flips its state before its click listener runs. Dialog cases
     * keep their pending choice until the positive button is pressed.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.enable_notifs:

                // toggle() runs first, so isChecked already holds the new value when callOnClick
                // runs the switch case.
                switchEnableNotifs.toggle();
                // callOnClick invokes the listener directly, without performClick's sound or
                // accessibility event.
                switchEnableNotifs.callOnClick();

                break;

            case R.id.switch_enable_notifs:
                UserPrefs.saveIsNotifsEnabled(this, switchEnableNotifs.isChecked());
                // Reschedules polling after the new value is saved. The messages switch does the
                // same.
                PollReceiver.scheduleAlarms(getApplicationContext(), false);

                // Shows the value read back from UserPrefs as "true" or "false".
                Toast.makeText(this, String.valueOf(UserPrefs.getIsNotifsEnabled(this)), Toast.LENGTH_SHORT).show();
                break;

            case R.id.enable_messages:

                switchEnableMessages.toggle();
                switchEnableMessages.callOnClick();

                break;

            case R.id.switch_enable_messages:
                UserPrefs.saveIsMessagesEnabled(this, switchEnableMessages.isChecked());
                PollReceiver.scheduleAlarms(getApplicationContext(), false);
                Toast.makeText(this, String.valueOf(UserPrefs.getIsMessagesEnabled(this)), Toast.LENGTH_SHORT).show();
                break;

            case R.id.notif_sync_frequency:

                // The pending choice starts at the stored value, so pressing Confirm without
                // tapping anything saves that same value again.
                SELECTED_INTERVAL = UserPrefs.getNotifSyncFrequency(this);

                AlertDialog.Builder builderSF = new AlertDialog.Builder(this);
                // The pre-checked item is found by indexOf on the millisecond list. For example,
                // 3600000 pre-checks "1 hour" at index 3.
                builderSF.setSingleChoiceItems(timeIntervals, Arrays.asList(timeIntervalMillis).indexOf(SELECTED_INTERVAL),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only records the pick. Nothing is saved until Confirm.
                                SELECTED_INTERVAL = timeIntervalMillis[which];
                            }
                        });

                builderSF.setPositiveButton("Confirm",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // 300000 is the smallest listed interval, so this test rejects the
                                // -1 sentinel and lets every real choice through.
                                if (SELECTED_INTERVAL >= 300000) {

                                    UserPrefs.saveNotifSyncFrequency(SettingsActivity.this, SELECTED_INTERVAL);
                                    // Refreshes the label from the chosen value with the same
                                    // index lookup used in initializeLayout.
                                    notifSyncFrequencyText.setText("Synced every " + timeIntervals[Arrays.asList(timeIntervalMillis).indexOf(SELECTED_INTERVAL)]);

                                    Toast.makeText(SettingsActivity.this, String.valueOf(UserPrefs.getNotifSyncFrequency(SettingsActivity.this)), Toast.LENGTH_SHORT).show();
                                }

                                // Reset so the next opening starts from the stored value rather
                                // than this pick.
                                SELECTED_INTERVAL = -1;

                                dialog.dismiss();

                            }
                        });
                builderSF.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                SELECTED_INTERVAL = -1;
                                dialog.dismiss();

                            }
                        });

                builderSF.setTitle("Notification Sync Frequency");

                final AlertDialog dialogSF = builderSF.create();
                dialogSF.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // A dialog's buttons exist only once it is shown, so their colors are set
                        // in OnShowListener. Cancel is gray and the positive button uses
                        // buttonColor.
                        dialogSF.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorGray));
                        dialogSF.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
                    }
                });

                dialogSF.show();

                break;

            case R.id.quiet_hours:
                // Read fresh on every opening, so an earlier canceled edit leaves no trace.
                hours = UserPrefs.getQuietHours(this);

                hoursAreQuiet = new ArrayList<>();

                // Values are taken in the map's iteration order.
                for (Boolean value : hours.values()) {
                    hoursAreQuiet.add(value);
                }

                // Needs at least 24 values from hours. Flag i here pre-checks listHours[i].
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

                // Debug log of the 24 flags handed to the dialog.
                Log.d("quietHours", Arrays.toString(quietHoursTF));

                AlertDialog.Builder builderQH = new AlertDialog.Builder(this);
                // Edits go to a copy, so Cancel leaves the saved hours untouched. A put on an
                // existing key of a LinkedHashMap keeps that key's position.
                final LinkedHashMap<String, Boolean> selectedHours = new LinkedHashMap<>(hours);
                builderQH.setMultiChoiceItems(listHours, quietHoursTF, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Key for item which: tapping "3 PM" (index 14) writes qh15 with the new
                        // checked state.
                        selectedHours.put("qh" + (which + 1), isChecked);
                    }
                });

                builderQH.setPositiveButton("Confirm",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Only on Confirm does the edited copy replace hours and get
                                // saved.
                                hours = selectedHours;

                                UserPrefs.saveQuietHours(SettingsActivity.this, hours);

                                dialog.dismiss();

                            }
                        });
                builderQH.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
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
                        // Same button coloring as the sync frequency dialog.
                        dialogQH.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorGray));
                        dialogQH.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
                    }
                });

                dialogQH.show();

                break;

            case R.id.switch_quiet_hours:
                // This switch is saved directly. Its row opens the hour picker instead of toggling
                // it, so the toggle-and-forward pattern does not apply here.
                UserPrefs.saveIsQuietHoursEnabled(this, switchQuietHours.isChecked());
                Toast.makeText(this, String.valueOf(UserPrefs.getIsQuietHoursEnabled(this)), Toast.LENGTH_SHORT).show();
                break;

            case R.id.chrome_custom_tabs:

                switchChromeCustomTabs.toggle();
                // Forwards to the switch case, which saves and shows the new value.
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

                // Look and feel options are stored as their index, 0 to 3, and the stored index is
                // pre-checked.
                AlertDialog.Builder builderLF = new AlertDialog.Builder(this);
                final CharSequence[] layouts = {"Swipe (Default)", "Facebook Classic", "Facebook iOS", "Google Plus"};
                builderLF.setSingleChoiceItems(layouts, UserPrefs.getLookFeel(this),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SELECTED_LAYOUT = which;
                            }
                        });
                builderLF.setPositiveButton("Apply",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Skips saving when no item was tapped, so Apply on an untouched
                                // list changes nothing.
                                if (SELECTED_LAYOUT >= 0) {

                                    UserPrefs.saveLookFeel(SettingsActivity.this, SELECTED_LAYOUT);
                                    // The restart flag makes the back or up exit relaunch
                                    // MainActivity, and the snackbar tells the user to leave
                                    // settings.
                                    UserPrefs.setShouldRestart(SettingsActivity.this, true);
                                    createRestartSnackbar();

                                }

                                // Reset so a later Apply without a tap does nothing.
                                SELECTED_LAYOUT = -1;
                                dialog.dismiss();

                            }
                        });
                builderLF.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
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
                // Eleven themes, stored by index 0 to 10. The trailing comma adds no item.
                final CharSequence[] appThemes = {
                        "Facebook Blue", "Material Dark", "AMOLED Black",
                        "YouTube Red", "Whatsapp Green", "LINE Lime Green",
                        "Keep Yellow", "Twitter Cyan", "Viber Purple", "Reddit Slate",
                        "Ribbon Pink",
                };
                // The stored theme index is pre-checked. A tap only records the pick.
                builderTheme.setSingleChoiceItems(appThemes, UserPrefs.getAppTheme(this),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                SELECTED_APP_THEME = which;

                            }
                        });

                builderTheme.setPositiveButton("Apply",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Same sentinel rule as look and feel: -1 means nothing was
                                // tapped, and nothing is saved.
                                if (SELECTED_APP_THEME >= 0) {

                                    // Sets the restart flag and shows the snackbar, then stores
                                    // the chosen index.
                                    UserPrefs.setShouldRestart(SettingsActivity.this, true);
                                    createRestartSnackbar();
                                    UserPrefs.saveAppTheme(SettingsActivity.this, SELECTED_APP_THEME);

                                }

                                SELECTED_APP_THEME = -1;
                                dialog.dismiss();
                            }
                        });

                builderTheme.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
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
                // Same toggle-and-forward pattern as the other switch rows.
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

            // Its switch case saves without a toast, unlike the other toggles.
            case R.id.block_sponsored_content:
                switchBlockSponsoredContent.toggle();
                switchBlockSponsoredContent.callOnClick();
                break;

            case R.id.switch_block_sponsored_content:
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

                // Confirming only stores a flag through saveIsClearCacheTrue. Nothing is deleted
                // in this handler.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Clear App Cache");
                builder.setMessage("This frees up space, but will remove temporary data and images that make loading Facebook faster. This will not log you out.\n\nCache will be cleared once you exit the settings menu. Continue?");
                builder.setPositiveButton("Clear Cache", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // No dismiss call is needed here, because AlertDialog closes after a
                        // button listener runs.
                        UserPrefs.saveIsClearCacheTrue(SettingsActivity.this, true);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface shownDialog) {
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorGray));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
                    }
                });
                dialog.show();

                break;

            case R.id.log_out:

                // Log out runs in this order: end the session from LoginManager, clear message and
                // notification state, reschedule polling with true, wipe preferences, then
                // relaunch the app.
                AlertDialog.Builder logout = new AlertDialog.Builder(this);
                logout.setTitle("Log Out");
                logout.setMessage("Are you sure you want to log out? This will clear all settings and bring you back to the log in screen.");
                logout.setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LoginManager.getInstance().logOut();

                        Notifications.clearMessages();
                        Notifications.clearNotifications();
                        PollReceiver.scheduleAlarms(getApplicationContext(), true);

                        Toast.makeText(SettingsActivity.this, "Logged out successfully!", Toast.LENGTH_SHORT).show();

                        UserPrefs.clearUserPreferences(SettingsActivity.this);

                        // Relaunches the package's launcher entry point, and CLEAR_TOP clears
                        // activities above it in its task.
                        Intent i = SettingsActivity.this.getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage(SettingsActivity.this.getBaseContext().getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Finishing here keeps this screen off the back stack once the relaunch
                        // starts.
                        finish();
                        SettingsActivity.this.startActivity(i);
                    }
                });
                logout.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                final AlertDialog logOutDialog = logout.create();
                logOutDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface shownDialog) {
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
                // Saves the choice and echoes it back as a toast, like the other toggles.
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
                // Power saving also sets the restart flag, without a snackbar, and it decides
                // whether the exit animations are played.
                UserPrefs.saveIsPowerSavingModeEnabled(this, switchPowerSavingMode.isChecked());
                UserPrefs.setShouldRestart(this, true);
                Toast.makeText(this, String.valueOf(UserPrefs.getIsPowerSavingModerEnabled(this)), Toast.LENGTH_SHORT).show();
                break;

            case R.id.about:

                AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(this);
                aboutBuilder.setTitle("Swipe for Facebook");
                // Html.fromHtml renders the line breaks and bold tag in the message.
                aboutBuilder.setMessage(Html.fromHtml("This app was built and designed by Jane Doe of Example Apps" + "<br/><br/>" + "For more info and inquiries, email us at <b>contact@developer.example</b>"));

                aboutBuilder.setPositiveButton("Contact Us", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Contact mail carries the same device details as a bug report, with its
                        // own subject.
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("message/rfc822");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@developer.example"});
                        i.putExtra(Intent.EXTRA_SUBJECT, "Re: Swipe for Facebook");
                        String text = Helpers.getDeviceInfo(SettingsActivity.this);
                        i.putExtra(Intent.EXTRA_TEXT, text);

                        try {
                            startActivity(Intent.createChooser(i, "Contact Example Apps"));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(SettingsActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                aboutBuilder.setNegativeButton("Our Work", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens a web page in whichever app handles VIEW for that URL.
                        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example/"));
                        SettingsActivity.this.startActivity(view);
                    }
                });

                aboutBuilder.setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                // Built without the custom button colors the other dialogs apply.
                aboutBuilder.create().show();

                break;

            case R.id.rate:

                // Tries the store app first, through a market URI built from this package name.
                Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page out of the history once the user leaves it.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // When no app handles market URIs, falls back to the store's web page for the
                    // same package id.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
                }

                break;

            // Any other id is ignored.
            default:
                break;
        }
    }

    /**
     * Indefinite snackbar on the root settings view, shown after a look and feel or theme change.
     * It stays until it is dismissed or replaced.
     */
    private void createRestartSnackbar() {
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.root_settings), "Exit Settings to Apply Changes", Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
    }

    /**
     * Only delegates to the default handling.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
