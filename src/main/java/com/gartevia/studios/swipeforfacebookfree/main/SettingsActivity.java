/*
 * Backs the app's settings screen: every preference row is bound to a switch or a chooser dialog,
 * and each choice is stored at once through UserPrefs. onCreate applies the theme and layout, and
 * initializeLayout looks up the views and registers this activity as the single click listener.
 * onResume then calls loadSettings, which refreshes every widget from the stored preferences and
 * ends with updateSettings to hide rows whose parent option is off. Dialog choices wait in
 * SELECTED_* fields until the dialog is confirmed, and those fields go back to -1 on confirm or
 * cancel. Changes that need a restart set a flag and show a snackbar, and the fingerprint lock
 * asks for a permission and then creates a keystore key.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.service.Notifications;
import com.gartevia.studios.swipeforfacebookfree.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.CustomTimePicker.RadialPickerLayout;
import com.gartevia.studios.swipeforfacebookfree.utils.CustomTimePicker.TimePickerDialog;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * A single onClick dispatches on view id for every row and switch on the screen. The
 * OnTimeSetListener side receives the custom time picker's results for the night theme start and
 * end times.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Pending index picked in the open-links dialog. -1 means no item was tapped, and the confirm
     * button then saves nothing.
     */
    private int SELECTED_LINK_OPEN = -1;
    /**
     * Pending index into languages chosen in the language dialog, with -1 meaning nothing picked.
     * The dialog rows are built from the same array in the same order, so the index lines up with
     * a language code.
     */
    private int SELECTED_LANGUAGE = -1;

    /**
     * Primary color read once in initializeLayout. Each dialog's onShow paints its positive button
     * with it and paints the negative button gray.
     */
    private int buttonColor;

    private LinearLayout loadAllTabs;
    private LinearLayout locationAccess;
    private LinearLayout peek;
    private LinearLayout securityLock;
    private LinearLayout fingerpintLock;
    private LinearLayout confirmClose;
    private LinearLayout openLinksWith;
    private TextView openLinksWithText;
    private LinearLayout language;
    private TextView languageText;
    /**
     * Language codes from the supported_languages resource. The language dialog lists one display
     * name per code in this order and stores the code string itself, not the index.
     */
    private String[] languages;
    private LinearLayout widgetSettings;
    private LinearLayout notifsShortcut;
    private LinearLayout messagesShortcut;
    private LinearLayout enableNotifs;
    private LinearLayout enableMessages;
    private LinearLayout optimizeMessages;
    private LinearLayout notifSound;
    private LinearLayout notifVibration;
    private LinearLayout notifLed;
    private LinearLayout notifSyncFrequency;
    private TextView notifSyncFrequencyText;
    private LinearLayout foregroundSync;
    private LinearLayout quietHours;
    private LinearLayout notifFilters;
    private LinearLayout lookFeel;
    private LinearLayout appTheme;
    private LinearLayout nightTheme;
    private LinearLayout nightThemeHours;
    private TextView nightThemeHoursText;
    private LinearLayout materialize;
    private LinearLayout swipeTabs;
    private LinearLayout collapseToolbar;
    private LinearLayout enableFab;
    private LinearLayout enableSplashScreen;
    private LinearLayout preferTopFeed;
    private LinearLayout messagingClient;
    private TextView messagingClientText;
    private LinearLayout hideComposer;
    private LinearLayout hidePeople;
    private LinearLayout hideSponsored;
    private LinearLayout clearCache;
    private LinearLayout logOut;
    private LinearLayout fontSize;
    private TextView fontSizeText;
    private LinearLayout selectableText;
    private LinearLayout powerSavingMode;
    private LinearLayout changelog;
    private TextView changelogVersion;
    private LinearLayout about;
    private LinearLayout rate;
    private LinearLayout translate;
    private LinearLayout credits;
    private LinearLayout support;
    private LinearLayout subreddit;

    private Switch switchLoadAllTabs;
    private Switch switchLocationAccess;
    private Switch switchPeek;
    private Switch switchSecurityLock;
    private Switch switchFingerprintLock;
    private Switch switchConfirmClose;
    private Switch switchEnableMessages;
    private Switch switchOptimizeMessages;
    private Switch switchNotifsShortcut;
    private Switch switchMessagesShortcut;
    private Switch switchEnableNotifs;
    private Switch switchNotifSound;
    private Switch switchNotifVibration;
    private Switch switchNotifLed;
    private Switch switchForegroundSync;
    private Switch switchQuietHours;
    private Switch switchNotifFilters;
    private Switch switchNightTheme;
    private Switch switchMaterialize;
    private Switch switchSwipeTabs;
    private Switch switchCollapseToolbar;
    private Switch switchEnableFab;
    private Switch switchEnableSplashScreen;
    private Switch switchPreferTopFeed;
    private Switch switchHideComposer;
    private Switch switchHidePeople;
    private Switch switchHideSponsored;
    private Switch switchSelectableText;
    private Switch switchPowerSavingMode;

    /**
     * Power-saving value captured once when the screen is created. onBackPressed compares it with
     * the current preference, so turning the option on and then off again before leaving sets no
     * relaunch flag.
     */
    private boolean isPowerSavingModeEnabled;

    private LinkedHashMap<String, Boolean> hours;
    private List<Boolean> hoursAreQuiet;

    public static final String TIMERANGEPICKER_TAG = "timerangepicker";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set theme and layout
        AppCustomizer.setSettingsThemeAndLayout(this);

        // Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is null-checked because it depends on setSupportActionBar having
        // installed the toolbar. If it is missing, the screen still loads without the up arrow and
        // title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_settings));
        }

        // Must run before loadSettings, which dereferences every view field assigned here. The
        // lifecycle calls onCreate before onResume, so this order holds.
        initializeLayout();

        // Opening settings from the screen behind is an in-app step, so the flag that screen set
        // on pause is cleared once here, not on every resume.
        UserPrefs.saveIsPasswordRequired(this, false);
    }

    @Override protected void onResume() {
        super.onResume();

        // Reloading on every resume picks up values changed on screens opened from here, such as
        // the PIN screen, so the switches show the stored state when the user comes back.
        loadSettings();
    }

    @Override protected void onPause() {
        super.onPause();

        // Leaving for another screen or app (not Back) while a PIN is set asks for the lock again
        // when the screen behind resumes.
        if (!isFinishing() && UserPrefs.getSecurityPIN(this) != null)
            UserPrefs.saveIsPasswordRequired(this, true);
    }

    /**
     * Pushes each stored preference into its widget without saving anything. List-style values are
     * shown by looking up their label, so each stored value must be one of the entries in its
     * matching array. A value missing from the array gives indexOf -1, and the label lookup then
     * throws.
     */
    private void loadSettings() {
        switchLoadAllTabs.setChecked(UserPrefs.getIsLoadAllTabsEnabled(this));
        switchLocationAccess.setChecked(UserPrefs.getIsLocationAccessEnabled(this));
        // The stored open-links value is used directly as an index into the options array, so it
        // has to be in range for that array.
        openLinksWithText.setText(getResources().getStringArray(R.array.open_links_with_options)[UserPrefs.getOpenLinksWith(this)]);
        switchPeek.setChecked(UserPrefs.getIsPeekEnabled(this));
        switchSecurityLock.setChecked(UserPrefs.getIsSecurityLockEnabled(this));
        switchFingerprintLock.setChecked(UserPrefs.getIsFingerprintLockEnabled(this));
        switchConfirmClose.setChecked(UserPrefs.getIsConfirmCloseEnabled(this));
        Locale locale = Helpers.getLocaleFromString(UserPrefs.getAppLanguage(this));
        // Shows the language name in the device's language, then in its own. For example, German
        // on an English device reads "German - Deutsch".
        languageText.setText(locale.getDisplayName() + " - " +  locale.getDisplayName(locale));
        switchNotifsShortcut.setChecked(UserPrefs.getIsNotifsShortcutEnabled(this));
        switchMessagesShortcut.setChecked(UserPrefs.getIsMessagesShortcutEnabled(this));
        switchEnableNotifs.setChecked(UserPrefs.getIsNotifsEnabled(this));
        switchEnableMessages.setChecked(UserPrefs.getIsMessagesEnabled(this));
        switchOptimizeMessages.setChecked(UserPrefs.getIsMessagesOptimized(this));
        switchNotifSound.setChecked(UserPrefs.getIsNotifSoundEnabled(this));
        switchNotifLed.setChecked(UserPrefs.getIsNotifLedEnabled(this));
        switchNotifVibration.setChecked(UserPrefs.getIsNotifVibrationEnabled(this));

        SELECTED_INTERVAL = UserPrefs.getNotifSyncFrequency(this);
        // timeIntervalMillis is an Integer[], so Arrays.asList yields a list of its elements and
        // indexOf finds the boxed int. For example, a stored 900000 gives index 1, which shows "15
        // minutes".
        notifSyncFrequencyText.setText(getResources().getString(R.string.settings_notif_frequency_prefix) + " " + timeIntervals[Arrays.asList(timeIntervalMillis).indexOf(SELECTED_INTERVAL)]);

        switchForegroundSync.setChecked(UserPrefs.getIsForegroundSyncEnabled(this));
        // Quiet hours, notification filters, material injection and hiding sponsored posts are
        // forced off and disabled here on every load. Their rows open the upgrade prompt instead
        // of toggling.
        switchQuietHours.setChecked(false);
        switchQuietHours.setEnabled(false);
        switchQuietHours.setClickable(false);
        switchNotifFilters.setChecked(false);
        switchNotifFilters.setEnabled(false);
        switchNotifFilters.setClickable(false);
        switchNightTheme.setChecked(UserPrefs.getIsNightThemeEnabled(this));
        nightThemeHoursText.setText(getResources().getString(R.string.settings_night_hours_message) + " " + UserPrefs.getNightThemeHoursText(this) + getResources().getString(R.string.settings_night_hours_message_suffix));
        switchMaterialize.setChecked(false);
        switchMaterialize.setEnabled(false);
        switchMaterialize.setClickable(false);
        switchSwipeTabs.setChecked(UserPrefs.getIsSwipeTabsEnabled(this));
        switchCollapseToolbar.setChecked(UserPrefs.getIsCollapseToolbarEnabled(this));
        switchEnableFab.setChecked(UserPrefs.getIsFabEnabled(this));
        switchEnableSplashScreen.setChecked(UserPrefs.getIsSplashScreenEnabled(this));
        switchPreferTopFeed.setChecked(UserPrefs.getIsTopFeedPreferred(this));
        switchHideComposer.setChecked(UserPrefs.getIsComposerHidden(this));
        switchHidePeople.setChecked(UserPrefs.getIsPeopleHidden(this));
        switchHideSponsored.setChecked(false);
        switchHideSponsored.setClickable(false);
        switchHideSponsored.setEnabled(false);

        SELECTED_FONT_SIZE = UserPrefs.getFontSize(this);
        // Maps the stored percentage to its label through the parallel arrays. For example, 125
        // sits at index 6 and shows "125%".
        fontSizeText.setText(fontSizes[Arrays.asList(fontSizesInt).indexOf(SELECTED_FONT_SIZE)]);

        switchSelectableText.setChecked(UserPrefs.getIsTextSelectable(this));
        switchPowerSavingMode.setChecked(UserPrefs.getIsPowerSavingModerEnabled(this));
        // Kept in a field because onRequestPermissionsResult needs it later to check the hardware
        // and enrolled fingerprints.
        mFingerprintManager = FingerprintManagerCompat.from(this);

        // The fingerprint row is shown only on Marshmallow or later with sensor hardware present.
        // createKey uses keystore APIs that exist only from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mFingerprintManager.isHardwareDetected()) {
            fingerpintLock.setVisibility(View.VISIBLE);
        } else {
            fingerpintLock.setVisibility(View.GONE);
        }

        // The version label is a fixed text appended to the app name, not read from the package.
        changelogVersion.setText(getResources().getString(R.string.app_name) + " 6.2.3");

        // Runs last so that row visibility follows the values just loaded.
        updateSettings();
    }

    /**
     * Looks up every row and switch and attaches this activity to both. A tap on the row and a tap
     * on the switch itself therefore both arrive in onClick, under different ids. It also seeds
     * the interval and power-saving fields.
     */
    private void initializeLayout() {
        buttonColor = AppCustomizer.getColorPrimary(this);

        securityLock = (LinearLayout) findViewById(R.id.security_lock);
        securityLock.setOnClickListener(this);
        switchSecurityLock = (Switch) findViewById(R.id.switch_security_lock);
        switchSecurityLock.setOnClickListener(this);

        fingerpintLock = (LinearLayout) findViewById(R.id.fingerprint_lock);
        fingerpintLock.setOnClickListener(this);
        switchFingerprintLock = (Switch) findViewById(R.id.switch_fingerpint_lock);
        switchFingerprintLock.setOnClickListener(this);

        loadAllTabs = (LinearLayout) findViewById(R.id.load_all_tabs);
        loadAllTabs.setOnClickListener(this);
        switchLoadAllTabs = (Switch) findViewById(R.id.switch_load_all_tabs);
        switchLoadAllTabs.setOnClickListener(this);

        peek = (LinearLayout) findViewById(R.id.peek);
        peek.setOnClickListener(this);
        switchPeek = (Switch) findViewById(R.id.switch_peek);
        switchPeek.setOnClickListener(this);

        openLinksWith = (LinearLayout) findViewById(R.id.open_links_with);
        openLinksWith.setOnClickListener(this);
        openLinksWithText = (TextView) findViewById(R.id.open_links_with_text);

        locationAccess = (LinearLayout) findViewById(R.id.location_access);
        locationAccess.setOnClickListener(this);
        switchLocationAccess = (Switch) findViewById(R.id.switch_location_access);
        switchLocationAccess.setOnClickListener(this);

        confirmClose = (LinearLayout) findViewById(R.id.confirm_close);
        confirmClose.setOnClickListener(this);
        switchConfirmClose = (Switch) findViewById(R.id.switch_confirm_close);
        switchConfirmClose.setOnClickListener(this);

        language = (LinearLayout) findViewById(R.id.language);
        language.setOnClickListener(this);
        languageText = (TextView) findViewById(R.id.language_text);
        languages = getResources().getStringArray(R.array.supported_languages);

        widgetSettings = (LinearLayout) findViewById(R.id.widget_settings);
        widgetSettings.setOnClickListener(this);

        notifsShortcut = (LinearLayout) findViewById(R.id.enable_notifs_shortcut);
        notifsShortcut.setOnClickListener(this);
        switchNotifsShortcut = (Switch) findViewById(R.id.switch_enable_notifs_shortcut);
        switchNotifsShortcut.setOnClickListener(this);

        messagesShortcut = (LinearLayout) findViewById(R.id.enable_messages_shortcut);
        messagesShortcut.setOnClickListener(this);
        switchMessagesShortcut = (Switch) findViewById(R.id.switch_enable_messages_shortcut);
        switchMessagesShortcut.setOnClickListener(this);

        enableNotifs = (LinearLayout) findViewById(R.id.enable_notifs);
        enableNotifs.setOnClickListener(this);
        switchEnableNotifs = (Switch) findViewById(R.id.switch_enable_notifs);
        switchEnableNotifs.setOnClickListener(this);

        enableMessages = (LinearLayout) findViewById(R.id.enable_messages);
        enableMessages.setOnClickListener(this);
        switchEnableMessages = (Switch) findViewById(R.id.switch_enable_messages);
        switchEnableMessages.setOnClickListener(this);

        optimizeMessages = (LinearLayout) findViewById(R.id.optimize_messages);
        optimizeMessages.setOnClickListener(this);
        switchOptimizeMessages = (Switch) findViewById(R.id.switch_optimize_messages);
        switchOptimizeMessages.setOnClickListener(this);

        notifSound = (LinearLayout) findViewById(R.id.notif_sound);
        notifSound.setOnClickListener(this);
        switchNotifSound = (Switch) findViewById(R.id.switch_notif_sound);
        switchNotifSound.setOnClickListener(this);

        notifLed = (LinearLayout) findViewById(R.id.notif_led);
        notifLed.setOnClickListener(this);
        switchNotifLed = (Switch) findViewById(R.id.switch_notif_led);
        switchNotifLed.setOnClickListener(this);

        notifVibration = (LinearLayout) findViewById(R.id.notif_vibrate);
        notifVibration.setOnClickListener(this);
        switchNotifVibration = (Switch) findViewById(R.id.switch_notif_vibrate);
        switchNotifVibration.setOnClickListener(this);

        notifSyncFrequency = (LinearLayout) findViewById(R.id.notif_sync_frequency);
        notifSyncFrequency.setOnClickListener(this);
        notifSyncFrequencyText = (TextView) findViewById(R.id.notif_sync_frequency_text);
        SELECTED_INTERVAL = UserPrefs.getNotifSyncFrequency(this);

        foregroundSync = (LinearLayout) findViewById(R.id.foreground_sync);
        foregroundSync.setOnClickListener(this);
        switchForegroundSync = (Switch) findViewById(R.id.switch_foreground_sync);
        switchForegroundSync.setOnClickListener(this);

        quietHours = (LinearLayout) findViewById(R.id.quiet_hours);
        quietHours.setOnClickListener(this);
        switchQuietHours = (Switch) findViewById(R.id.switch_quiet_hours);
        switchQuietHours.setOnClickListener(this);

        notifFilters = (LinearLayout) findViewById(R.id.notif_filters);
        notifFilters.setOnClickListener(this);
        switchNotifFilters = (Switch) findViewById(R.id.switch_notif_filters);
        switchNotifFilters.setOnClickListener(this);

        lookFeel = (LinearLayout) findViewById(R.id.look_feel);
        lookFeel.setOnClickListener(this);
        appTheme = (LinearLayout) findViewById(R.id.app_theme);
        appTheme.setOnClickListener(this);

        nightTheme = (LinearLayout) findViewById(R.id.night_theme);
        nightTheme.setOnClickListener(this);
        switchNightTheme = (Switch) findViewById(R.id.switch_night_theme);
        switchNightTheme.setOnClickListener(this);

        nightThemeHours = (LinearLayout) findViewById(R.id.night_theme_hours);
        nightThemeHours.setOnClickListener(this);
        nightThemeHoursText = (TextView) findViewById(R.id.night_theme_hours_text);

        materialize = (LinearLayout) findViewById(R.id.material_injection);
        materialize.setOnClickListener(this);
        switchMaterialize = (Switch) findViewById(R.id.switch_material_injection);
        switchMaterialize.setOnClickListener(this);

        swipeTabs = (LinearLayout) findViewById(R.id.swipe_tabs);
        swipeTabs.setOnClickListener(this);
        switchSwipeTabs = (Switch) findViewById(R.id.switch_swipe_tabs);
        switchSwipeTabs.setOnClickListener(this);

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

        hideComposer = (LinearLayout) findViewById(R.id.hide_composer);
        hideComposer.setOnClickListener(this);
        switchHideComposer = (Switch) findViewById(R.id.switch_hide_composer);
        switchHideComposer.setOnClickListener(this);

        hidePeople = (LinearLayout) findViewById(R.id.hide_people);
        hidePeople.setOnClickListener(this);
        switchHidePeople = (Switch) findViewById(R.id.switch_hide_people);
        switchHidePeople.setOnClickListener(this);

        hideSponsored = (LinearLayout) findViewById(R.id.hide_sponsored);
        hideSponsored.setOnClickListener(this);
        switchHideSponsored = (Switch) findViewById(R.id.switch_hide_sponsored);
        switchHideSponsored.setOnClickListener(this);

        messagingClient = (LinearLayout) findViewById(R.id.messaging_client);
        messagingClient.setOnClickListener(this);
        messagingClientText = (TextView) findViewById(R.id.messaging_client_text);
        // workarounds is a field initializer declared further down. Instance initializers run
        // during construction, before onCreate, so the array is ready here. The stored client
        // index selects the label.
        messagingClientText.setText(workarounds[UserPrefs.getMessagingClient(this)] + getResources().getString(R.string.settings_messages_workaround_message));

        clearCache = (LinearLayout) findViewById(R.id.clear_cache);
        clearCache.setOnClickListener(this);
        logOut = (LinearLayout) findViewById(R.id.log_out);
        logOut.setOnClickListener(this);

        fontSize = (LinearLayout) findViewById(R.id.font_size);
        fontSize.setOnClickListener(this);
        fontSizeText = (TextView) findViewById(R.id.font_size_text);

        selectableText = (LinearLayout) findViewById(R.id.selectable_text);
        selectableText.setOnClickListener(this);
        switchSelectableText = (Switch) findViewById(R.id.switch_selectable_text);
        switchSelectableText.setOnClickListener(this);

        powerSavingMode = (LinearLayout) findViewById(R.id.power_saving_mode);
        powerSavingMode.setOnClickListener(this);
        switchPowerSavingMode = (Switch) findViewById(R.id.switch_power_saving_mode);
        switchPowerSavingMode.setOnClickListener(this);
        // Snapshot compared in onBackPressed to decide whether a relaunch is needed.
        isPowerSavingModeEnabled = UserPrefs.getIsPowerSavingModerEnabled(this);

        changelog = (LinearLayout) findViewById(R.id.changelog);
        changelog.setOnClickListener(this);
        changelogVersion = (TextView) findViewById(R.id.changelog_version);
        about = (LinearLayout) findViewById(R.id.about);
        about.setOnClickListener(this);
        rate = (LinearLayout) findViewById(R.id.rate);
        rate.setOnClickListener(this);
        translate = (LinearLayout) findViewById(R.id.translate);
        translate.setOnClickListener(this);
        subreddit = (LinearLayout) findViewById(R.id.subreddit);
        subreddit.setOnClickListener(this);
        credits = (LinearLayout) findViewById(R.id.credits);
        credits.setOnClickListener(this);
        support = (LinearLayout) findViewById(R.id.support_development);
        support.setOnClickListener(this);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();

        // The relaunch flag is set only when power saving differs from its value when this screen
        // was created. The screen that reads the flag is not part of this activity.
        if (isPowerSavingModeEnabled != UserPrefs.getIsPowerSavingModerEnabled(this)) {
            UserPrefs.setShouldRelaunch(this, true);
        }

        // Slides back the opposite way from the slide-in used when opening screens from here.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    /**
     * Hides rows that depend on another option. It is called after loading and after each toggle
     * of notifications, messages, night theme or power saving. For example, with notifications off
     * and messages on, filters are hidden while optimize, sound, vibration, LED, frequency,
     * foreground sync and quiet hours stay visible. Only with both off do those sync rows
     * disappear.
     */
    public void updateSettings() {
        if (!UserPrefs.getIsMessagesEnabled(this)) {
            optimizeMessages.setVisibility(View.GONE);
        } else {
            optimizeMessages.setVisibility(View.VISIBLE);
        }

        if (!UserPrefs.getIsNotifsEnabled(this)) {
            notifFilters.setVisibility(View.GONE);
        } else {
            notifFilters.setVisibility(View.VISIBLE);
        }

        if (!UserPrefs.getIsNotifsEnabled(this) && !UserPrefs.getIsMessagesEnabled(this)) {
            notifSound.setVisibility(View.GONE);
            notifVibration.setVisibility(View.GONE);
            notifLed.setVisibility(View.GONE);
            notifSyncFrequency.setVisibility(View.GONE);
            foregroundSync.setVisibility(View.GONE);
            quietHours.setVisibility(View.GONE);
        } else {
            notifSound.setVisibility(View.VISIBLE);
            notifVibration.setVisibility(View.VISIBLE);
            notifLed.setVisibility(View.VISIBLE);
            notifSyncFrequency.setVisibility(View.VISIBLE);
            foregroundSync.setVisibility(View.VISIBLE);
            quietHours.setVisibility(View.VISIBLE);
        }

        if (!UserPrefs.getIsNightThemeEnabled(this)) {
            nightThemeHours.setVisibility(View.GONE);
        } else {
            nightThemeHours.setVisibility(View.VISIBLE);
        }

        // Power saving hides the load-all-tabs and swipe-tabs rows. Their stored values are left
        // unchanged.
        if (!UserPrefs.getIsPowerSavingModerEnabled(this)) {
            loadAllTabs.setVisibility(View.VISIBLE);
            swipeTabs.setVisibility(View.VISIBLE);
        } else {
            loadAllTabs.setVisibility(View.GONE);
            swipeTabs.setVisibility(View.GONE);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow goes through onBackPressed, so it gets the same relaunch check and exit
            // animation as the Back key.
            onBackPressed();
            return true;

        } else if (id == R.id.action_bug) {
            final Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type narrows the chooser to mail apps. The body carries device
            // info gathered by Helpers.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@acme-apps.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "Swipe for Facebook - Bug Report");
            i.putExtra(Intent.EXTRA_TEXT, Helpers.getDeviceInfo(this));

            try {
                startActivity(Intent.createChooser(i, "Submit Bug Report"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getResources().getString(R.string.error_no_email_clients), Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.action_feedback) {
            final Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@acme-apps.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "Swipe for Facebook - Feedback");

            try {
                startActivity(Intent.createChooser(i, "Send Feedback"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getResources().getString(R.string.error_no_email_clients), Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Row cases toggle their switch and then call callOnClick, so the matching switch case below
     * is the only place each value is saved. When the switch itself is tapped, it has already
     * flipped its checked state before this listener runs, so the switch cases just read
     * isChecked.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            // Load All Tabs
            case R.id.load_all_tabs:
                switchLoadAllTabs.toggle();
                switchLoadAllTabs.callOnClick();
                break;

            case R.id.switch_load_all_tabs:
                UserPrefs.saveIsLoadAllTabsEnabled(this, switchLoadAllTabs.isChecked());
                break;
            // Location Access
            case R.id.location_access:
                switchLocationAccess.toggle();
                switchLocationAccess.callOnClick();
                break;

            case R.id.switch_location_access:
                UserPrefs.saveIsLocationAccessEnabled(this, switchLocationAccess.isChecked());
                break;
            // Open Links With...
            case R.id.open_links_with:
                // Cleared on open so a value left from an earlier dialog cannot be saved by a
                // later confirm.
                SELECTED_LINK_OPEN = -1;
                final AlertDialog.Builder builderOL = new AlertDialog.Builder(this);
                final String[] linkOptions = getResources().getStringArray(R.array.open_links_with_options);

                // Preselects the stored option. Tapping a row only records the pending index;
                // nothing is saved until confirm.
                builderOL.setSingleChoiceItems(linkOptions, UserPrefs.getOpenLinksWith(this), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        SELECTED_LINK_OPEN = which;
                    }
                });
                builderOL.setPositiveButton(getResources().getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Confirming without tapping any row leaves SELECTED_LINK_OPEN at -1, so
                        // the stored value and label stay unchanged.
                        if (SELECTED_LINK_OPEN >= 0) {
                            openLinksWithText.setText(linkOptions[SELECTED_LINK_OPEN]);
                            UserPrefs.saveOpenLinksWith(SettingsActivity.this, SELECTED_LINK_OPEN);
                        }
                        SELECTED_LINK_OPEN = -1;
                        dialog.dismiss();
                    }
                });
                builderOL.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        SELECTED_LINK_OPEN = -1;
                        dialog.dismiss();
                    }
                });
                builderOL.setTitle(getResources().getString(R.string.settings_chrome_open_links_with_title));

                final AlertDialog dialogOL = builderOL.create();
                // The colors are applied in onShow because the dialog's buttons are only available
                // from getButton once it has been shown.
                dialogOL.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface shownDialog) {

                        dialogOL.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorGray));
                        dialogOL.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
                    }
                });
                dialogOL.show();
                break;
            // Peek
            case R.id.peek:
                switchPeek.toggle();
                switchPeek.callOnClick();
                break;

            case R.id.switch_peek:
                UserPrefs.saveIsPeekEnabled(this, switchPeek.isChecked());
                // Peek changes take effect only after a restart. The flag asks for one, and the
                // snackbar tells the user to leave settings.
                UserPrefs.setShouldRestart(this, true);
                createRestartSnackbar();
                break;
            // Security Lock
            case R.id.security_lock:
                switchSecurityLock.toggle();
                switchSecurityLock.callOnClick();
                break;

            case R.id.switch_security_lock:
                UserPrefs.saveIsSecurityLockEnabled(this, switchSecurityLock.isChecked());

                // Turning the lock off clears the PIN and also turns off the fingerprint lock,
                // which the fingerprint case below refuses to enable without a PIN.
                if (!UserPrefs.getIsSecurityLockEnabled(this)) {
                    UserPrefs.saveSecurityPIN(this, null);
                    UserPrefs.saveIsFingerprintLockEnabled(this, false);
                    switchFingerprintLock.setChecked(false);
                } else {
                    Intent passwordIntent;
                    // Picks the PIN screen by API level: one class above KitKat, another on KitKat
                    // and below. Both get the same extra.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        passwordIntent = new Intent(this, PasswordActivity.class);
                    } else {
                        passwordIntent = new Intent(this, PasswordActivityKitKat.class);
                    }

                    // The "from" extra tells the PIN screen it was opened from settings.
                    passwordIntent.putExtra("from", "settings");
                    startActivity(passwordIntent);

                    // The slide transition is skipped in power-saving mode, and the system default
                    // is used instead.
                    if (!UserPrefs.getIsPowerSavingModerEnabled(this))
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
            // Fingerprint Lock
            case R.id.fingerprint_lock:
                switchFingerprintLock.toggle();
                switchFingerprintLock.callOnClick();
                break;

            case R.id.switch_fingerpint_lock:
                // Fingerprint lock requires the PIN lock. Without it the switch is unchecked again
                // and a toast explains why.
                if (!UserPrefs.getIsSecurityLockEnabled(this)) {
                    Toast.makeText(this, getResources().getString(R.string.error_fingerprint_no_pin), Toast.LENGTH_LONG).show();
                    switchFingerprintLock.setChecked(false);

                } else {
                    // The choice is saved before the permission result arrives.
                    // onRequestPermissionsResult may revert it to false if there is no sensor or
                    // no enrolled finger, and on a grant with a finger enrolled it creates the
                    // key.
                    UserPrefs.saveIsFingerprintLockEnabled(this, switchFingerprintLock.isChecked());
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.USE_FINGERPRINT},
                            FINGERPRINT_PERMISSION_REQUEST_CODE);
                }
                break;
            // Confirm before exit
            case R.id.confirm_close:
                switchConfirmClose.toggle();
                switchConfirmClose.callOnClick();
                break;

            case R.id.switch_confirm_close:

                UserPrefs.saveIsConfirmCloseEnabled(this, switchConfirmClose.isChecked());
                break;
            // Change Language
            case R.id.language:
                SELECTED_LANGUAGE = -1;
                AlertDialog.Builder builderLG = new AlertDialog.Builder(this);

                final ArrayList<String> displayLanguages = new ArrayList<>();

                // Builds display names for every code each time the dialog opens, in the same
                // order as languages, so an index picked in the dialog maps straight to
                // languages[index].
                for (String code : languages) {
                    Locale locale = Helpers.getLocaleFromString(code);
                    displayLanguages.add(locale.getDisplayName() + " - " +  locale.getDisplayName(locale));
                }

                // If the stored code is not in languages, indexOf gives -1 and no row starts
                // checked.
                builderLG.setSingleChoiceItems(displayLanguages.toArray(new String[0]), Arrays.asList(languages).indexOf(UserPrefs.getAppLanguage(this)), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        SELECTED_LANGUAGE = which;
                    }
                });
                builderLG.setPositiveButton(getResources().getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // On confirm the code is saved and a restart requested. The mobile site's
                        // language page then opens full screen in PeekActivity, and settings
                        // closes with finish.
                        if (SELECTED_LANGUAGE >= 0) {
                            languageText.setText(displayLanguages.get(SELECTED_LANGUAGE));
                            UserPrefs.saveAppLanguage(SettingsActivity.this, languages[SELECTED_LANGUAGE]);
                            UserPrefs.setShouldRestart(SettingsActivity.this, true);

                            Intent peekIntent = new Intent(SettingsActivity.this, PeekActivity.class);
                            peekIntent.putExtra("url", "https://m.facebook.com/language.php");
                            peekIntent.putExtra("fullscreen", true);
                            startActivity(peekIntent);
                            overridePendingTransition(R.anim.slide_in_right_fast, R.anim.stay);

                            UserPrefs.saveOverridePasswordRequired(SettingsActivity.this, false);
                            finish();
                        }

                        SELECTED_LANGUAGE = -1;
                        dialog.dismiss();
                    }
                });
                builderLG.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        SELECTED_LANGUAGE = -1;
                        dialog.dismiss();
                    }
                });
                builderLG.setTitle(getResources().getString(R.string.settings_language));

                final AlertDialog dialogLG = builderLG.create();
                dialogLG.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface shownDialog) {

                        dialogLG.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorGray));
                        dialogLG.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
                    }
                });
                dialogLG.show();
                break;
            // Widget Settings
            case R.id.widget_settings:
                Intent widgetIntent;
                try {
                    // getPackageInfo throws when the companion widget app is not installed. The
                    // catch then opens its store page instead of launching it.
                    getPackageManager().getPackageInfo("com.gartevia.studios.swipewidgetforfacebook", 0);
                    widgetIntent = new Intent();
                    widgetIntent.setClassName("com.gartevia.studios.swipewidgetforfacebook",
                            "com.gartevia.studios.swipewidgetforfacebook.main.MainActivity");
                } catch (Exception e) {
                    widgetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.gartevia.studios.swipewidgetforfacebook"));
                }
                startActivity(widgetIntent);
                break;
            // Notifications Shortcut
            case R.id.enable_notifs_shortcut:
                switchNotifsShortcut.toggle();
                switchNotifsShortcut.callOnClick();
                break;

            case R.id.switch_enable_notifs_shortcut:
                UserPrefs.saveIsNotifsShortcutEnabled(this, switchNotifsShortcut.isChecked());

                // Turns the NotifsLauncher component on or off in the package manager to match the
                // switch. DONT_KILL_APP keeps this process running through the change.
                if (UserPrefs.getIsNotifsShortcutEnabled(this)) {
                    PackageManager pm  = this.getPackageManager();
                    ComponentName componentName = new ComponentName(this, NotifsLauncher.class);
                    pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else{

                    PackageManager pm  = this.getPackageManager();
                    ComponentName componentName = new ComponentName(this, NotifsLauncher.class);
                    pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
                break;
            // Messages Shortcut
            case R.id.enable_messages_shortcut:
                switchMessagesShortcut.toggle();
                switchMessagesShortcut.callOnClick();
                break;

            case R.id.switch_enable_messages_shortcut:
                UserPrefs.saveIsMessagesShortcutEnabled(this, switchMessagesShortcut.isChecked());
                // Same pattern as the notifications shortcut, applied to the MessageLauncher
                // component.
                if (UserPrefs.getIsMessagesShortcutEnabled(this)) {
                    PackageManager pm  = this.getPackageManager();
                    ComponentName componentName = new ComponentName(this, MessageLauncher.class);
                    pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else{
                    PackageManager pm  = this.getPackageManager();
                    ComponentName componentName = new ComponentName(this, MessageLauncher.class);
                    pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
                break;
            // Enable Notifications
            case R.id.enable_notifs:
                switchEnableNotifs.toggle();
                switchEnableNotifs.callOnClick();
                break;

            case R.id.switch_enable_notifs:
                UserPrefs.saveIsNotifsEnabled(this, switchEnableNotifs.isChecked());
                // Re-evaluates dependent rows: filters follow notifications alone, and the
                // sound/sync rows follow notifications or messages.
                updateSettings();
                break;
            // Enable Messages
            case R.id.enable_messages:
                switchEnableMessages.toggle();
                switchEnableMessages.callOnClick();
                break;

            case R.id.switch_enable_messages:
                UserPrefs.saveIsMessagesEnabled(this, switchEnableMessages.isChecked());
                updateSettings();
                break;
            // Optimize Messages
            case R.id.optimize_messages:
                switchOptimizeMessages.toggle();
                switchOptimizeMessages.callOnClick();
                break;

            case R.id.switch_optimize_messages:
                UserPrefs.saveIsMessagesOptimized(this, switchOptimizeMessages.isChecked());
                break;
            // Notification Sound
            case R.id.notif_sound:
                // Tapping the sound row opens the system ringtone picker rather than toggling the
                // switch; only the switch itself turns sound on or off. The picker hides "silent",
                // offers "default" and preselects the stored sound URI.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(UserPrefs.getNotifSound(this)));

                // The result comes back in onActivityResult under NOTIF_SOUND_REQUEST.
                this.startActivityForResult(intent, NOTIF_SOUND_REQUEST);
                break;

            case R.id.switch_notif_sound:
                UserPrefs.saveIsNotifSoundEnabled(this, switchNotifSound.isChecked());
                break;
            // Notification Vibration
            case R.id.notif_vibrate:
                switchNotifVibration.toggle();
                switchNotifVibration.callOnClick();
                break;

            case R.id.switch_notif_vibrate:

                UserPrefs.saveIsNotifVibrationEnabled(this, switchNotifVibration.isChecked());
                break;
            // Notification LED
            case R.id.notif_led:
                switchNotifLed.toggle();
                switchNotifLed.callOnClick();
                break;

            case R.id.switch_notif_led:

                UserPrefs.saveIsNotifLedEnabled(this, switchNotifLed.isChecked());
                break;
            // Notification Frequency
            case R.id.notif_sync_frequency:
                // Seeded with the stored interval, so confirming without touching the list saves
                // the same value again.
                SELECTED_INTERVAL = UserPrefs.getNotifSyncFrequency(this);

                final AlertDialog.Builder builderSF = new AlertDialog.Builder(this);

                builderSF.setSingleChoiceItems(timeIntervals, Arrays.asList(timeIntervalMillis).indexOf(SELECTED_INTERVAL), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        SELECTED_INTERVAL = timeIntervalMillis[which];
                    }
                });
                builderSF.setPositiveButton(getResources().getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // 300000 ms is 5 minutes, the smallest entry, so any real pick passes and
                        // the -1 left after a reset does not. For example, picking "1 hour" sets
                        // 3600000, which is saved and relabelled.
                        if (SELECTED_INTERVAL >= 300000) {
                            UserPrefs.saveNotifSyncFrequency(SettingsActivity.this, SELECTED_INTERVAL);
                            notifSyncFrequencyText.setText(getResources().getString(R.string.settings_notif_frequency_prefix) + " " + timeIntervals[Arrays.asList(timeIntervalMillis).indexOf(SELECTED_INTERVAL)]);
                        }

                        SELECTED_INTERVAL = -1;
                        dialog.dismiss();
                    }
                });
                builderSF.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        SELECTED_INTERVAL = -1;
                        dialog.dismiss();
                    }
                });
                builderSF.setTitle(getResources().getString(R.string.settings_notif_frequency_title));

                final AlertDialog dialogSF = builderSF.create();
                dialogSF.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface shownDialog) {

                        dialogSF.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorGray));
                        dialogSF.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
                    }
                });
                dialogSF.show();
                break;
            // Foreground Sync
            case R.id.foreground_sync:
                switchForegroundSync.toggle();
                switchForegroundSync.callOnClick();
                break;

            case R.id.switch_foreground_sync:
                UserPrefs.saveIsForegroundSyncEnabled(this, switchForegroundSync.isChecked());
                break;
            // Notification filters and quiet hours are upgrade-only. Their rows only show the
            // upgrade prompt.
            case R.id.notif_filters:
                promptProVersion();
                break;
            case R.id.quiet_hours:
                promptProVersion();
                break;
            // Look & Feel
            case R.id.look_feel:
                AlertDialog.Builder builderLF = new AlertDialog.Builder(this);

                // Indices 0 and 1 are free layouts; 2 and 3 are marked Pro.
                CharSequence layouts[] = new CharSequence[] {"Swipe (Default)", "Facebook Classic", "Facebook iOS (Pro)", "Google Plus (Pro)"};

                builderLF.setSingleChoiceItems(layouts, UserPrefs.getLookFeel(this), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        SELECTED_LAYOUT = which;
                    }
                });
                builderLF.setPositiveButton(getResources().getString(R.string.dialog_apply), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // A Pro layout (index 2 or 3) dismisses this dialog and opens the upgrade
                        // prompt without saving. A free pick is saved and requests a restart.
                        if (SELECTED_LAYOUT > 1) {
                            dialog.dismiss();
                            promptProVersion();
                        } else {
                            if (SELECTED_LAYOUT >= 0) {
                                UserPrefs.saveLookFeel(SettingsActivity.this, SELECTED_LAYOUT);
                                UserPrefs.setShouldRestart(SettingsActivity.this, true);

                                createRestartSnackbar();
                            }

                            SELECTED_LAYOUT = -1;
                            dialog.dismiss();
                        }
                    }
                });
                builderLF.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        SELECTED_LAYOUT = -1;
                        dialog.dismiss();
                    }
                });
                builderLF.setTitle(getResources().getString(R.string.settings_look_feel_title));

                final AlertDialog dialogLF = builderLF.create();
                dialogLF.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface shownDialog) {

                        dialogLF.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorGray));
                        dialogLF.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
                    }
                });
                dialogLF.show();

                break;
            // App Theme
            case R.id.app_theme:
                AlertDialog.Builder builderTheme = new AlertDialog.Builder(this);
                builderTheme.setTitle(getResources().getString(R.string.settings_app_theme_title));

                CharSequence appThemes[] = new CharSequence[] {"Facebook Blue", "Material Dark", "AMOLED Black", "YouTube Red (Pro)", "Whatsapp Green (Pro)", "LINE Lime Green (Pro)", "Keep Yellow (Pro)", "Twitter Cyan (Pro)", "Viber Purple (Pro)", "Reddit Slate (Pro)", "Ribbon Pink (Pro)"};

                builderTheme.setSingleChoiceItems(appThemes, UserPrefs.getAppTheme(this), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        SELECTED_APP_THEME = which;
                    }
                });
                builderTheme.setPositiveButton(getResources().getString(R.string.dialog_apply), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Theme indices 3 and up are Pro and lead to the upgrade prompt. The first
                        // three are saved directly, with no restart flag or snackbar.
                        if (SELECTED_APP_THEME > 2) {
                            dialog.dismiss();
                            promptProVersion();
                        } else {
                            if (SELECTED_APP_THEME >= 0) {
                                UserPrefs.saveAppTheme(SettingsActivity.this, SELECTED_APP_THEME);
                            }

                            SELECTED_APP_THEME = -1;
                            dialog.dismiss();
                        }
                    }
                });
                builderTheme.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        SELECTED_APP_THEME = -1;
                        dialog.dismiss();
                    }
                });

                final AlertDialog themeDialog = builderTheme.create();
                themeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface shownDialog) {

                        themeDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorGray));
                        themeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
                    }
                });
                themeDialog.show();

                break;
            // Night Theme
            case R.id.night_theme:
                AlertDialog.Builder builderNightTheme = new AlertDialog.Builder(this);
                builderNightTheme.setTitle(getResources().getString(R.string.settings_night_theme_title));

                CharSequence nightThemes[] = new CharSequence[] {"Facebook Blue", "Material Dark", "AMOLED Black", "YouTube Red (Pro)", "Whatsapp Green (Pro)", "LINE Lime Green (Pro)", "Keep Yellow (Pro)", "Twitter Cyan (Pro)", "Viber Purple (Pro)", "Reddit Slate (Pro)", "Ribbon Pink (Pro)"};

                builderNightTheme.setSingleChoiceItems(nightThemes, UserPrefs.getNightTheme(this), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        SELECTED_NIGHT_THEME = which;
                    }
                });
                builderNightTheme.setPositiveButton(getResources().getString(R.string.dialog_apply), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // As in the app theme picker, indices 3 and up are "(Pro)" and lead to the
                        // upgrade prompt instead of being saved. -1 means nothing was picked.
                        if (SELECTED_NIGHT_THEME > 2) {
                            dialog.dismiss();
                            promptProVersion();
                            return;
                        }
                        if (SELECTED_NIGHT_THEME >= 0) {
                            UserPrefs.saveNightTheme(SettingsActivity.this, SELECTED_NIGHT_THEME);
                        }

                        SELECTED_NIGHT_THEME = -1;
                        dialog.dismiss();
                    }
                });
                builderNightTheme.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        SELECTED_NIGHT_THEME = -1;
                        dialog.dismiss();
                    }
                });

                final AlertDialog nightThemeDialog = builderNightTheme.create();
                nightThemeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface shownDialog) {

                        nightThemeDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorGray));
                        nightThemeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
                    }
                });
                nightThemeDialog.show();
                break;
            // Enable Night Theme
            case R.id.switch_night_theme:

                // Saves the on/off state and lets updateSettings show or hide the hours row to
                // match.
                UserPrefs.saveIsNightThemeEnabled(this, switchNightTheme.isChecked());
                updateSettings();
                break;
            // Night hours use two pickers in a row. SELECTED_NIGHT_THEME_HOURS_DIALOG is 0 for the
            // start time and 1 for the end time, and onTimeSet advances it.
            case R.id.night_theme_hours:
                FragmentManager manager = this.getFragmentManager();
                Calendar calendar = Calendar.getInstance();
                String time;
                if (SELECTED_NIGHT_THEME_HOURS_DIALOG == 0) {
                    time = UserPrefs.getNightThemeHoursStart(this);
                } else {
                    time = UserPrefs.getNightThemeHoursEnd(this);
                }

                try {
                    // The stored time is "HHmm" text. For example, "2130" parses to 21:30, and its
                    // hour and minute seed the picker. If parsing fails, the stack trace is
                    // printed and the picker opens at the current time.
                    Date date = new SimpleDateFormat("HHmm", Locale.getDefault()).parse(time);
                    calendar.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // This activity is passed as the listener, so the chosen time arrives in
                // onTimeSet.
                TimePickerDialog tp = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                tp.setTitle(getResources().getString(R.string.settings_night_hours_title));
                tp.setOkText(getResources().getString(R.string.dialog_confirm));
                tp.setCancelText(getResources().getString(R.string.dialog_cancel));

                if (SELECTED_NIGHT_THEME_HOURS_DIALOG == 0) {
                    tp.setHeaderMessage("Night Start Time");
                } else {
                    tp.setHeaderMessage("Night End Time");
                }
                tp.show(manager, "TimepickerDialog");
                break;
            // Use Material Injection
            case R.id.material_injection:
                promptProVersion();
                break;
            // Enable Swipe Tabs
            case R.id.swipe_tabs:
                switchSwipeTabs.toggle();
                switchSwipeTabs.callOnClick();
                break;

            case R.id.switch_swipe_tabs:
                UserPrefs.saveIsSwipeTabsEnabled(this, switchSwipeTabs.isChecked());
                break;
            // Automatically collapse toolbar
            case R.id.collapse_toolbar:
                switchCollapseToolbar.toggle();
                switchCollapseToolbar.callOnClick();
                break;

            case R.id.switch_collapse_toolbar:

                UserPrefs.saveIsCollapseToolbarEnabled(this, switchCollapseToolbar.isChecked());
                break;
            // Enable floating action button
            case R.id.enable_fab:
                switchEnableFab.toggle();
                switchEnableFab.callOnClick();
                break;

            case R.id.switch_enable_fab:

                UserPrefs.saveIsFabEnabled(this, switchEnableFab.isChecked());
                break;
            // Use a launch screen
            case R.id.enable_splash_screen:
                switchEnableSplashScreen.toggle();
                switchEnableSplashScreen.callOnClick();
                break;

            case R.id.switch_enable_splash_screen:

                UserPrefs.saveIsSplashScreenEnabled(this, switchEnableSplashScreen.isChecked());
                break;
            // Prefer top feed
            case R.id.top_feed:
                switchPreferTopFeed.toggle();
                switchPreferTopFeed.callOnClick();
                break;

            case R.id.switch_top_feed:

                UserPrefs.saveIsTopFeedPreferred(this, switchPreferTopFeed.isChecked());
                break;
            // Messaging Client
            case R.id.messaging_client:
                AlertDialog.Builder messagingClientBuilder = new AlertDialog.Builder(this);
                messagingClientBuilder.setTitle(getResources().getString(R.string.settings_messages_workaround_title));

                // Preselects the stored client index into workarounds. Applying stores the index
                // and requests a restart.
                messagingClientBuilder.setSingleChoiceItems(workarounds, UserPrefs.getMessagingClient(this), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        SELECTED_MESSAGING_CLIENT = which;
                    }
                });
                messagingClientBuilder.setPositiveButton(getResources().getString(R.string.dialog_apply), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        if (SELECTED_MESSAGING_CLIENT >= 0) {
                            UserPrefs.saveMessagingClient(SettingsActivity.this, SELECTED_MESSAGING_CLIENT);
                            UserPrefs.setShouldRestart(SettingsActivity.this, true);

                            createRestartSnackbar();
                        }

                        SELECTED_MESSAGING_CLIENT = -1;
                        dialog.dismiss();

                        // The label is rebuilt from the stored value after applying, so it shows
                        // whatever UserPrefs now holds.
                        messagingClientText.setText(workarounds[UserPrefs.getMessagingClient(SettingsActivity.this)] + getResources().getString(R.string.settings_messages_workaround_message));
                    }
                });
                messagingClientBuilder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        SELECTED_MESSAGING_CLIENT = -1;
                        dialog.dismiss();
                    }
                });

                final AlertDialog messagingClientDialog = messagingClientBuilder.create();
                messagingClientDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface shownDialog) {

                        messagingClientDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorGray));
                        messagingClientDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
                    }
                });
                messagingClientDialog.show();
                break;
            // Hide composer
            case R.id.hide_composer:
                switchHideComposer.toggle();
                switchHideComposer.callOnClick();
                break;

            case R.id.switch_hide_composer:

                UserPrefs.saveIsComposerHidden(this, switchHideComposer.isChecked());
                break;
            // Hide people list
            case R.id.hide_people:
                switchHidePeople.toggle();
                switchHidePeople.callOnClick();
                break;

            case R.id.switch_hide_people:

                UserPrefs.saveIsPeopleHidden(this, switchHidePeople.isChecked());
                break;
            // Hide sponsored posts
            case R.id.hide_sponsored:
                promptProVersion();
                break;
            // Clear cache
            case R.id.clear_cache:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.settings_clear_cache_title));
                builder.setMessage(getResources().getString(R.string.settings_clear_cache_confirm));
                builder.setPositiveButton(getResources().getString(R.string.settings_clear_cache_title), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Only sets a flag; the cache itself is cleared elsewhere, by whatever
                        // reads the flag.
                        UserPrefs.saveIsClearCacheTrue(SettingsActivity.this, true);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });

                final AlertDialog dialog2 = builder.create();
                dialog2.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface shownDialog) {

                        dialog2.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorGray));
                        dialog2.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
                    }
                });
                dialog2.show();
                break;
            // Log out
            case R.id.log_out:
                AlertDialog.Builder logout = new AlertDialog.Builder(this);
                logout.setTitle(getResources().getString(R.string.settings_log_out));
                logout.setMessage(getResources().getString(R.string.settings_log_out_confirm));
                logout.setPositiveButton(getResources().getString(R.string.settings_log_out), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // From API 22 cookies are removed with removeAllCookies and written out
                        // with flush. Older versions go through CookieSyncManager, syncing after
                        // removal so the deletion is persisted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            CookieManager.getInstance().removeAllCookies(null);
                            CookieManager.getInstance().flush();
                        } else {
                            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(SettingsActivity.this);
                            cookieSyncMngr.startSync();
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.removeAllCookie();
                            cookieManager.removeSessionCookie();
                            cookieSyncMngr.stopSync();
                            cookieSyncMngr.sync();
                        }

                        // After cookies are gone, pending notifications are cleared and
                        // notification and message syncing are turned off. Restart and cache-clear
                        // flags are set so the rest of the app starts fresh.
                        Notifications.clearMessages();
                        Notifications.clearNotifications();

                        UserPrefs.saveIsNotifsEnabled(SettingsActivity.this, false);
                        UserPrefs.saveIsMessagesEnabled(SettingsActivity.this, false);

                        Toast.makeText(SettingsActivity.this, getResources().getString(R.string.settings_log_out_success), Toast.LENGTH_SHORT).show();
                        UserPrefs.setShouldRestart(SettingsActivity.this, true);
                        UserPrefs.saveIsClearCacheTrue(SettingsActivity.this, true);
                    }
                });
                logout.setNegativeButton(getResources().getString(R.string.dialog_dismiss), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                final AlertDialog logOutDialog = logout.create();
                logOutDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface shownDialog) {

                        logOutDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorGray));
                        logOutDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
                    }
                });
                logOutDialog.show();
                break;

            case R.id.font_size:
                // Seeds the pending size with the stored size, via a round trip through the array
                // that returns the same value when it is listed.
                SELECTED_FONT_SIZE = fontSizesInt[Arrays.asList(fontSizesInt).indexOf(UserPrefs.getFontSize(this))];

                AlertDialog.Builder fontSizeBuilder = new AlertDialog.Builder(this);
                fontSizeBuilder.setTitle(getResources().getString(R.string.settings_text_scaling_title));

                fontSizeBuilder.setSingleChoiceItems(fontSizes, Arrays.asList(fontSizesInt).indexOf(SELECTED_FONT_SIZE), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        SELECTED_FONT_SIZE = fontSizesInt[which];
                    }
                });
                fontSizeBuilder.setPositiveButton(getResources().getString(R.string.dialog_apply), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Every size in fontSizesInt is positive, so this passes for any pick or
                        // the seeded value and fails only for the -1 left after cancel. A saved
                        // size needs a restart.
                        if (SELECTED_FONT_SIZE >= 0) {
                            UserPrefs.saveFontSize(SettingsActivity.this, SELECTED_FONT_SIZE);
                            fontSizeText.setText(fontSizes[Arrays.asList(fontSizesInt).indexOf(SELECTED_FONT_SIZE)]);
                            UserPrefs.setShouldRestart(SettingsActivity.this, true);

                            createRestartSnackbar();
                        }

                        SELECTED_FONT_SIZE = -1;
                        dialog.dismiss();
                    }
                });
                fontSizeBuilder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        SELECTED_FONT_SIZE = -1;
                        dialog.dismiss();
                    }
                });

                final AlertDialog fontSizeDialog = fontSizeBuilder.create();
                fontSizeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface shownDialog) {

                        fontSizeDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorGray));
                        fontSizeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
                    }
                });
                fontSizeDialog.show();
                break;

            case R.id.selectable_text:
                switchSelectableText.toggle();
                switchSelectableText.callOnClick();
                break;

            case R.id.switch_selectable_text:

                UserPrefs.saveIsTextSelectable(this, switchSelectableText.isChecked());
                break;
            case R.id.power_saving_mode:
                switchPowerSavingMode.toggle();
                switchPowerSavingMode.callOnClick();
                break;

            case R.id.switch_power_saving_mode:

                // Saves right away and hides or shows the tab rows. Whether the app relaunches is
                // decided in onBackPressed by comparing against the creation-time snapshot.
                UserPrefs.saveIsPowerSavingModeEnabled(this, switchPowerSavingMode.isChecked());

                updateSettings();
                createRestartSnackbar();
                break;
            // Changelog
            case R.id.changelog:
                // The changelog dialog is built by Helpers from this activity's context.
                Helpers.buildUpdatesDialog(this);
                break;
            // Contact, App & Developer Info
            case R.id.about:
                // Three-button dialog: the positive button starts an email with device info, the
                // negative opens the developer's site, and the neutral dismisses. Only the neutral
                // button is gray.
                AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(this);
                aboutBuilder.setTitle("Swipe for Facebook");
                aboutBuilder.setMessage(Html.fromHtml("This app was built and designed by Alex Morgan of Acme Apps<br/><br/>For more info and inquiries, email us at <b>contact@acme-apps.example</b>"));

                aboutBuilder.setPositiveButton("Contact Us", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("message/rfc822");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@acme-apps.example"});
                        i.putExtra(Intent.EXTRA_SUBJECT, "Re: Swipe for Facebook");
                        i.putExtra(Intent.EXTRA_TEXT, Helpers.getDeviceInfo(SettingsActivity.this));

                        try {
                            startActivity(Intent.createChooser(i, "Contact Acme Apps"));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(SettingsActivity.this, getResources().getString(R.string.error_no_email_clients), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                aboutBuilder.setNegativeButton("Our Work", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.acme-apps.example/")));
                    }
                });
                aboutBuilder.setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                final AlertDialog aboutDialog = aboutBuilder.create();

                aboutDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override public void onShow(DialogInterface dialog) {

                        aboutDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorGray));
                        aboutDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(buttonColor);
                        aboutDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
                    }
                });
                aboutDialog.show();
                break;

            case R.id.rate:
                // The market: scheme targets an installed store app. NO_HISTORY with MULTIPLE_TASK
                // keeps the store page out of this app's back stack, and with no handler the web
                // store page opens instead.
                Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
                }
                break;
            case R.id.translate:
                // Translation and community links both open in whatever app handles an http(s)
                // view intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.reddit.com/r/swipeforfacebook/comments/58iovf/looking_to_translate_swipe_to_your_language_in/")));
                break;
            case R.id.subreddit:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.reddit.com/r/swipeforfacebook/")));
                break;
            case R.id.credits:
                AlertDialog.Builder creditsBuilder = new AlertDialog.Builder(this);

                // The credits text is HTML, so Html.fromHtml turns its <b> and <br/> tags into
                // bold text and line breaks inside the dialog.
                creditsBuilder.setMessage(Html.fromHtml(
                        "I just wanted to extend my sincere gratitude to everyone that had helped made Swipe a success. This app would not have been possible without the wonderful contributions from the following people's work, as well as the following third party libraries:<br/><br/>" +

                        "<br/><b>DEVELOPER CONTIBUTIONS</b><br/><br/>" +

                        "<b>Sam 'Dev' Carter (FaceSlim)</b><br/>Notifications, Theme CSS Injection, and General WebView Stability.<br/><br/>" +
                        "<b>Bright Ideas Co. (Folio)</b><br/>Notifications and a super amazing app, which brought me to come up with the idea of Swipe in the first place.<br/><br/>" +
                        "<b>Jordan Lee (Toffeed)</b><br/>JavaScript and WebView functionality.<br/><br/>" +

                        "<br/><b>THIRD PARTY LIBRARIES</b><br/><br/>" +

                        "<b>Robin Hale</b><br/>Android RSS Reader<br/><br/>" +
                        "<b>Taylor Brooks</b><br/>Jsoup<br/><br/>" +
                        "<b>devuser01</b><br/>NestedWebView<br/><br/>" +
                        "<b>Casey Quinn</b><br/>Clans Floating Action Button<br/><br/><br/>" +
                        "<b>Drew Ellis</b><br/>Photo View Attacher<br/><br/>" +

                        "<br/><b>INSPIRATION & SUPPORT</b><br/><br/>" +

                        "<b>Pat Rivers</b><br/>for continual love, support, and understanding, despite me always working<br/><br/>" +
                        "<b>Jamie Stone</b><br/>for being my partner in crime, other development half, and Co-Founder of Acme Apps<br/><br/>" +
                        "<b>Riley Fox</b><br/>for thoughtful critique and being my design confidant<br/><br/>" +
                        "<b>Morgan Blake</b><br/>for lending me a handful of old Android phones for testing purposes<br/><br/>" +
                        "<b>Avery Cole</b><br/>for solid marketing and business development advice<br/><br/>" +
                        "<b>Lee & Dana Morgan</b><br/>for continual support, enthusiasm, and care for everything I do<br/><br/>" +
                        "<b>r/Android & r/AndroidApps</b><br/>for the massive support, tons of feedback, and highly positive reception; for believing and propelling Swipe to where it is today" +

                        "<br/><br/><br/>Absolutely amazing translation work by the following people. Wouldn't have been able to bring Swipe to these languages without the help of these astoundingly generous people.<br/><br/>" +

                        "<b>Kim Weber</b><br/>German<br/><br/>" +
                        "<b>Sky Parker & Jamie Stone</b><br/>Dutch<br/><br/>" +
                        "<b>Ari Lopez</b><br/>Spanish<br/><br/>" +
                        "<b>Rafa Silva</b><br/>Brazilian Portuguese<br/><br/>" +
                        "<b>Noel Martin</b><br/>French<br/><br/>" +
                        "<b>Finn Jensen </b><br/>Danish<br/><br/>" +
                        "<b>Alexis Demos</b><br/>Greek<br/><br/>" +
                        "<b>Marko Horvat </b><br/>Croatian<br/><br/>" +
                        "<b>Luca Rossi, Marco Bianchi, Paolo Neri, & Gino</b><br/>Italian<br/><br/>" +
                        "<b>Jonas Petraitis </b><br/>Lithuanian<br/><br/>" +
                        "<b>Sam Carter, Piotr Nowak, & Jan Kowalski</b><br/>Polish<br/><br/>" +
                        "<b>Olek Shevchuk</b><br/>Ukrainian<br/><br/>" +
                        "<b>translator42</b><br/>Swedish<br/><br/>" +
                        "<b>Minh Tran </b><br/>Vietnamese<br/><br/>" +
                        "<b>Aiman Rahman </b><br/>Malay<br/><br/>" +
                        ""));

                creditsBuilder.setTitle("Special Thanks & Credits");

                creditsBuilder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                final AlertDialog creditsDialog = creditsBuilder.create();

                creditsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override public void onShow(DialogInterface dialog) {

                        creditsDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
                    }
                });
                creditsDialog.show();
                break;

            case R.id.support_development:
                promptProVersion();
                break;
        }
    }


    /**
     * An indefinite snackbar on the settings root stays up until dismissed or until the screen
     * closes. It asks the user to leave settings so the flagged restart can happen.
     */
    private void createRestartSnackbar() {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.root_settings), getResources().getString(R.string.settings_exit_to_apply), Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
    }

    /**
     * Shared upgrade prompt for every Pro-only row. It uses the same market-then-web fallback as
     * the rate row, pointed at the pro package, and unlike the other dialogs it does not recolor
     * its buttons.
     */
    private void promptProVersion() {
        AlertDialog.Builder proBuilder = new AlertDialog.Builder(SettingsActivity.this);
        proBuilder.setTitle(getResources().getString(R.string.support_development_title));
        proBuilder.setMessage(getString(R.string.support_development_message));

        proBuilder.setPositiveButton(getResources().getString(R.string.support_development_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Uri uri = Uri.parse("market://details?id=com.gartevia.studios.swipeforfacebookpro");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.gartevia.studios.swipeforfacebookpro")));
                }
            }
        });
        proBuilder.setNegativeButton(getResources().getString(R.string.support_development_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog proDialog = proBuilder.create();
        proDialog.show();
    }

    /**
     * Only called for configuration changes the manifest declares as handled by the activity;
     * nothing beyond the default handling is done.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] state) {

        // Treated as granted only if at least one result came back and the first one is a grant.
        // The request code is not checked.
        boolean isFingerprintPermissionGranted = state.length > 0 && state[0] == PackageManager.PERMISSION_GRANTED;

        if (isFingerprintPermissionGranted) {

            // The sensor and an enrolled finger are both required. If either is missing, the
            // switch and stored value go back to off with a toast; otherwise the key is created.
            if (!mFingerprintManager.isHardwareDetected()) {
                switchFingerprintLock.setChecked(false);
                UserPrefs.saveIsFingerprintLockEnabled(this, false);

                Toast.makeText(this, "Go to 'Settings -> Security -> Fingerprint' to set up a fingerprint", Toast.LENGTH_LONG).show();

            } else if (!mFingerprintManager.hasEnrolledFingerprints()) {
                switchFingerprintLock.setChecked(false);
                UserPrefs.saveIsFingerprintLockEnabled(this, false);

                Toast.makeText(this, "Go to 'Settings -> Security -> Fingerprint' and register at least one fingerprint", Toast.LENGTH_LONG).show();

            } else {
                createKey();
            }
        }
    }

    /**
     * mKeyStore holds the Android keystore loaded in createKey. KEY_NAME is the alias the
     * generated key is stored under.
     */
    private KeyStore mKeyStore;
    FingerprintManagerCompat mFingerprintManager;
    private Cipher mCipher;
    private static final String KEY_NAME = "swipe_fingerprint_key";
    /**
     * Request code passed when the fingerprint permission is requested from the switch case.
     */
    private static final int FINGERPRINT_PERMISSION_REQUEST_CODE = 0;

    /**
     * Reached only from onRequestPermissionsResult after the sensor and enrollment checks. The M
     * target matches the fingerprint row being visible only from Marshmallow up.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void createKey() {
        // Generates an AES key in the Android keystore that requires user authentication
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore has no backing stream, so it is loaded with null; it must be loaded
            // before it can be used.
            mKeyStore.load(null);

            KeyGenerator keyGenerator = KeyGenerator
                    .getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            // AES key for encrypt and decrypt, CBC with PKCS7 padding. Because user authentication
            // is required, the keystore allows the key to be used only after the user
            // authenticates.
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());

            keyGenerator.generateKey();

        } catch (NoSuchAlgorithmException
                | InvalidAlgorithmParameterException | KeyStoreException
                | CertificateException | NoSuchProviderException
                | IOException exc) {
            // Every checked keystore or generator failure is rethrown unchecked, so a failure here
            // ends the call with an exception instead of being silently ignored.
            throw new RuntimeException(exc);
        }
    }

    // Notification sync intervals
    private final String[] timeIntervals = {"5 minutes", "15 minutes", "30 minutes", "1 hour", "2 hours", "3 hours", "6 hours", "12 hours"};
    /**
     * Parallel to timeIntervals: index i labels timeIntervalMillis[i], from 5*60*1000 = 300000 up
     * to 720*60*1000 = 43200000 (12 hours). Integer rather than int so Arrays.asList(...).indexOf
     * works on the elements.
     */
    private final Integer[] timeIntervalMillis = {5 * 60 * 1000, 15 * 60 * 1000, 30 * 60 * 1000, 60 * 60 * 1000, 120 * 60 * 1000, 180 * 60 * 1000, 360 * 60 * 1000, 720 * 60 * 1000};
    /**
     * Pending interval from the frequency dialog. It is seeded from the stored value, and -1 marks
     * "nothing to save".
     */
    private int SELECTED_INTERVAL = -1;

    private final String[] listHours = {"1 AM", "2 AM", "3 AM", "4 AM", "5 AM", "6 AM", "7 AM", "8 AM", "9 AM", "10 AM", "11 AM", "12 PM (Noon)", "1 PM", "2 PM", "3 PM", "4 PM", "5 PM", "6 PM", "7 PM", "8 PM", "9 PM", "10 PM", "11 PM", "12 AM (Midnight)"};
    /**
     * Pending indices for the layout, app theme and night theme dialogs. -1 means no row has been
     * tapped since the last reset.
     */
    private int SELECTED_LAYOUT = -1;
    private int SELECTED_APP_THEME = -1;
    private int SELECTED_NIGHT_THEME = -1;
    /**
     * 0 means the next night-hours picker sets the start time, 1 the end time. The field outlives
     * each picker, so a start saved without its end leaves the next tap on the row opening the end
     * picker.
     */
    private int SELECTED_NIGHT_THEME_HOURS_DIALOG = 0;

    /**
     * Formats the chosen time as "HHmm" on today's calendar; for example, 21:05 is stored as
     * "2105". The label is refreshed after either step.
     */
    @Override public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);

        Date date = cal.getTime();

        if (SELECTED_NIGHT_THEME_HOURS_DIALOG == 0) {
            UserPrefs.saveNightThemeHoursStart(this, new SimpleDateFormat("HHmm", Locale.getDefault()).format(date));
            SELECTED_NIGHT_THEME_HOURS_DIALOG = 1;

            // Re-entering the row's click case with the flag now 1 opens the end-time picker
            // straight after the start time is saved.
            nightThemeHours.callOnClick();

        } else {
            SELECTED_NIGHT_THEME_HOURS_DIALOG = 0;
            UserPrefs.saveNightThemeHoursEnd(this, new SimpleDateFormat("HHmm", Locale.getDefault()).format(date));
        }

        nightThemeHoursText.setText(getResources().getString(R.string.settings_night_hours_message) + " " + UserPrefs.getNightThemeHoursText(this) + getResources().getString(R.string.settings_night_hours_message_suffix));
    }

    /*
     * Messaging client options
     */
    private CharSequence[] workarounds = new CharSequence[] {"m.facebook.com/messages (Default)", "m.facebook.com/messages (Desktop User Agent)", "touch.facebook.com/messages", "mbasic.facebook.com/messages", "www.messenger.com", "Messenger", "Messenger Lite", "Disa"};
    /**
     * Pending index into workarounds. -1 means nothing picked, and applying then stores nothing.
     */
    private int SELECTED_MESSAGING_CLIENT = -1;

    /*
     * Font Scaling
     */
    private final String[] fontSizes = {"75%", "80%", "90%", "100% (Default)", "110%", "120%", "125%", "150%", "175%", "200%", "225%", "250%"};
    /**
     * Parallel to fontSizes: index i is the percentage shown as fontSizes[i]; for example, index 3
     * is 100, the default.
     */
    private final Integer[] fontSizesInt = {75, 80, 90, 100, 110, 120, 125, 150, 175, 200, 225, 250};
    private int SELECTED_FONT_SIZE = -1;

    /*
     * Notification Sound
     */
    private int NOTIF_SOUND_REQUEST = 1;

    /**
     * Only the ringtone request is handled. The picked URI is stored as its string form, which the
     * sound row parses back with Uri.parse the next time the picker opens. A cancelled pick or
     * null URI leaves the stored sound unchanged.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == NOTIF_SOUND_REQUEST) {
            if (resultCode == RESULT_OK && data.getExtras().get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI) != null) {
                UserPrefs.saveNotifSound(this, String.valueOf(data.getExtras().get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes settings after a change flagged for a restart (version N's language dialog); the main
     * screen then restarts on resume, as after the language setting here.
     */
    public void restart() {
        finish();
    }
}
