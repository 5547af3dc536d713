/*
 * Shows the launch screen, runs upgrade steps keyed on the stored app version, and then forwards
 * to the main screen. onCreate reads the version from UserPreferences and clears the cache or
 * reapplies bar colours as that version requires. It then either waits briefly on a themed splash
 * layout or, when the version is "1.0" and animations are on, shows an intro card whose switches
 * write the notification, chat head and sponsored-post preferences. When pro is not unlocked, a
 * Play billing service is bound: owned purchases update the pro flag, and the support dialog
 * starts a purchase whose result comes back in onActivityResult. openMainDelayed is the only way
 * out; it records the version and finishes this activity.
 */
package com.gartevia.studios.swipeforfacebook.activities;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.vending.billing.IInAppBillingService;

import com.crashlytics.android.Crashlytics;
import com.gartevia.studios.swipeforfacebookfree.MyApplication;
import com.gartevia.studios.swipeforfacebook.adapters.ThemeAdapter;
import com.gartevia.studios.swipeforfacebook.preferences.AppSettings;
import com.gartevia.studios.swipeforfacebook.preferences.AppUtils;
import com.gartevia.studios.swipeforfacebook.preferences.UserPreferences;
import com.gartevia.studios.swipeforfacebook.theme.ThemeColors;
import com.gartevia.studios.swipeforfacebook.theme.ThemeHelper;
import com.gartevia.studios.swipeforfacebook.theme.ThemeList;
import com.gartevia.studios.swipeforfacebook.theme.ThemeUtils;
import com.gartevia.studios.swipeforfacebook.links.Helpers;
import com.gartevia.studios.swipeforfacebookfree.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Colour strings from ThemeColors, each passed to Color.parseColor; indices 0 to 10 are read
     * in this class, so the array must be at least eleven long.
     */
    public String[] colorPalette;
    /**
     * Null until onServiceConnected runs and again after a disconnect, so any code that uses it
     * has to cope with null.
     */
    IInAppBillingService billingService;
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            // Purchases are checked as soon as the binder is available, because no other method in
            // this class calls queryPurchases.
            queryPurchases();
        }
    };
    /**
     * The intro views below are assigned only in initViews, which runs only on the "1.0" path; on
     * every other path they stay null.
     */
    View introBackground;
    CardView introCard;
    TextView helloText;
    TextView themeText;
    TextView notifsText;
    TextView chatheadsText;
    TextView adblockText;
    TextView copyrightText;
    TextView versionText;
    SwitchCompat notifsSwitch;
    SwitchCompat chatheadsSwitch;
    SwitchCompat adblockSwitch;

    @Override
    protected void attachBaseContext(Context base) {
        // Every context call this activity makes, including resource lookups, goes through the
        // base returned by the wrapper.
        super.attachBaseContext(MyApplication.contextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindBillingService();

        final String version = UserPreferences.getAppVersion(this);
        // Example: a stored "7.4" takes the default branch, so the cache is cleared and the legacy
        // bar colours are applied; "8.1.2" changes nothing; "1.0" applies only the legacy colours.
        switch (version) {
            case "1.0":
                ThemeHelper.applyLegacyBarColors(this);
                break;
            case "8.1.2":
                break;
            default:
                Helpers.clearCache(this);
                if(version.startsWith("7."))
                    ThemeHelper.applyLegacyBarColors(this);
                break;
        }

        colorPalette = ThemeColors.getColors(this);
        ThemeColors.refresh(this);

        // The user agent is cached again when none is stored or when the stored version is
        // anything other than "8.1.2".
        if(UserPreferences.getDeviceUserAgent(this) == null || !version.equals("8.1.2")){
            UserPreferences.cacheDeviceUserAgent(this);
        }

        int delay = 0;

        // With animations off, no layout is set and the delay stays 0, so the main screen opens at
        // once.
        if(AppUtils.areAnimationsEnabled(this)){
            if(version.equals("1.0")){
                setContentView(R.layout.activity_splash_new);
                initViews();
                // Returning here skips openMainDelayed, so on the intro path the main screen opens
                // only when the login view is tapped.
                return;
            }else{
                setContentView(R.layout.activity_splash);
                ((ImageView) findViewById(R.id.text_logo)).setColorFilter(Color.parseColor(colorPalette[2]));
                // On this path applyThemeColors returns right after the window colours, because
                // the version is not "1.0" and the intro views are null.
                applyThemeColors();
                delay = 500;
            }
        }

        openMainDelayed(delay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is always non-null, so unbinding is always tried; when binding was skipped
        // because pro was already unlocked, unbindService throws IllegalArgumentException, which
        // is caught here.
        if (billingConnection != null) {
            try {
                unbindService(billingConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private void openMainDelayed(int delay){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The intro and the version upgrade steps are done once the main screen opens.
                UserPreferences.storeAppVersion(SplashActivity.this);
                Intent intent = Helpers.createMainActivityIntent(SplashActivity.this);
                // FLAG_ACTIVITY_CLEAR_TOP, together with finish below, keeps this splash out of
                // the back stack once the main screen is open.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                if (AppUtils.areAnimationsEnabled(SplashActivity.this))
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                SplashActivity.this.finish();
            }
        }, delay);
    }

    private void initViews(){
        helloText = findViewById(R.id.splash_hello);
        // Character.toChars turns the code point into a char array, two chars when the code point
        // is above 0xFFFF, which is then placed before the localized greeting.
        helloText.setText(new String(Character.toChars(0x1F603)) + " " + getResources().getString(R.string.splash_hello));

        // Settings text
        themeText = findViewById(R.id.splash_settings_theme_text); notifsText = findViewById(R.id.splash_settings_notifs_text); chatheadsText = findViewById(R.id.splash_settings_chatheads_text); adblockText = findViewById(R.id.splash_settings_adblock_text);

        // The year comes from the device clock each time the view is built.
        copyrightText = findViewById(R.id.splash_copyright); copyrightText.setText("© " + Calendar.getInstance().get(Calendar.YEAR) + " " + "Example Apps");
        versionText = findViewById(R.id.splash_app_version); versionText.setText(getResources().getString(R.string.app_name) + " 8.1.2");

        introBackground = findViewById(R.id.splash_intro_bg);
        introCard = findViewById(R.id.splash_intro_card);

        final View logoHolderHelper = findViewById(R.id.logo_holder_helper);
        final View logoText = findViewById(R.id.logo_text);
        final View splashIntro = findViewById(R.id.splash_intro);

        // Timing: after 2200 ms the logo is hidden and the intro background is shown, and 200 ms
        // later the intro card appears, 2400 ms after this call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                logoText.setVisibility(View.GONE); logoHolderHelper.setVisibility(View.GONE); introBackground.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        splashIntro.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        }, 2200);

        // Click Listeners
        findViewById(R.id.splash_login).setOnClickListener(this);
        findViewById(R.id.splash_settings_theme_bg).setOnClickListener(this); findViewById(R.id.splash_settings_notifs_bg).setOnClickListener(this); findViewById(R.id.splash_settings_chatheads_bg).setOnClickListener(this); findViewById(R.id.splash_settings_adblock_bg).setOnClickListener(this);

        notifsSwitch = findViewById(R.id.splash_settings_notifs);
        // Both preferences are set to off before the switch reads them, so the notification switch
        // always starts unchecked; the chat head switch below works the same way.
        UserPreferences.setNotifsEnabled(this, false);
        UserPreferences.setMessagesEnabled(this, false);
        notifsSwitch.setChecked(UserPreferences.isNotifsEnabled(this) && UserPreferences.isMessagesEnabled(this)); notifsSwitch.setOnClickListener(this);

        chatheadsSwitch = findViewById(R.id.splash_settings_chatheads);
        UserPreferences.setChatHeadsEnabled(this, false);
        chatheadsSwitch.setChecked(UserPreferences.isChatHeadsEnabled(this)); chatheadsSwitch.setOnClickListener(this);

        adblockSwitch = findViewById(R.id.splash_settings_adblock);
        // Unlike the two switches above, the ad block switch shows the stored preference as it is.
        adblockSwitch.setChecked(UserPreferences.isSponsoredPostsHidden(this)); adblockSwitch.setOnClickListener(this);

        // This must come after every findViewById above, because on the "1.0" path
        // applyThemeColors writes to all of these fields.
        applyThemeColors();
    }

    private void showSupportDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, ThemeUtils.getDialogTheme(this));
        builder.setTitle(getResources().getString(R.string.support_development_title));
        builder.setMessage(getString(R.string.support_development_message));

        builder.setPositiveButton(getResources().getString(R.string.support_development_yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // If billing never connected, billingService is null and the outer catch logs
                    // the failure, so the dialog simply closes.
                    Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "swipekey", "inapp", null);
                    // A response code of 0 is taken as success; any other code leaves the dialog
                    // closed without starting a purchase.
                    if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        try {
                            // Request code 1001 must match the check in onActivityResult, or the
                            // purchase result is ignored.
                            startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.support_development_no), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void applyThemeColors(){
        ThemeHelper.applyContentBackground(this, Color.parseColor(colorPalette[0]));
        ThemeHelper.applyStatusBarColor(this, Color.parseColor(colorPalette[9]));
        ThemeHelper.applyNavigationBarColor(this, Color.parseColor(colorPalette[10]));

        // Only the "1.0" intro layout has the logo text, card, labels and switches, so every other
        // version stops after the window colours.
        if(!UserPreferences.getAppVersion(this).equals("1.0"))
            return;

        ((ImageView) findViewById(R.id.logo_text)).setColorFilter(Color.parseColor(colorPalette[2]));

        introBackground.setBackgroundColor(Color.parseColor(colorPalette[8]));
        introCard.setCardBackgroundColor(Color.parseColor(colorPalette[7]));

        helloText.setTextColor(Color.parseColor(colorPalette[6]));
        themeText.setTextColor(Color.parseColor(colorPalette[6])); notifsText.setTextColor(Color.parseColor(colorPalette[6])); chatheadsText.setTextColor(Color.parseColor(colorPalette[6])); adblockText.setTextColor(Color.parseColor(colorPalette[6]));
        versionText.setTextColor(Color.parseColor(colorPalette[6])); copyrightText.setTextColor(Color.parseColor(colorPalette[6]));

        ThemeHelper.tintSwitch(notifsSwitch, Color.parseColor(colorPalette[1]));
        ThemeHelper.tintSwitch(chatheadsSwitch, Color.parseColor(colorPalette[1]));
        ThemeHelper.tintSwitch(adblockSwitch, Color.parseColor(colorPalette[1]));
    }

    public void queryPurchases() {
        if (billingService == null) {
            return;
        }

        // getPurchases is a blocking binder call, and onServiceConnected runs on the main thread,
        // so the query is moved to a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
                    if (ownedItems != null && ownedItems.getInt("RESPONSE_CODE") == 0) {
                        ArrayList<String> productList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        // A present but empty purchase list clears the pro flag; a non-zero
                        // response code or a null bundle leaves the flag as it was.
                        AppSettings.setProUnlocked(SplashActivity.this, productList != null && !productList.isEmpty());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.splash_settings_theme_bg:
                showThemeDialog();
                break;
            case R.id.splash_settings_notifs_bg:
                // Tapping a row toggles its switch and then runs that switch's click case, so row
                // taps and switch taps share one path. Example: an unchecked notification switch
                // becomes checked, and both notification preferences are written as true.
                notifsSwitch.toggle();
                notifsSwitch.callOnClick();
                break;
            case R.id.splash_settings_chatheads_bg:
                chatheadsSwitch.toggle();
                chatheadsSwitch.callOnClick();
                break;
            case R.id.splash_settings_adblock_bg:
                adblockSwitch.toggle();
                adblockSwitch.callOnClick();
                break;
            case R.id.splash_settings_notifs:
                boolean notifsSet = notifsSwitch.isChecked();
                UserPreferences.setNotifsEnabled(this, notifsSet);
                UserPreferences.setMessagesEnabled(this, notifsSet);
                break;
            case R.id.splash_settings_chatheads:
                UserPreferences.setChatHeadsEnabled(this, chatheadsSwitch.isChecked());
                break;
            case R.id.splash_settings_adblock:
                // Without pro, the switch is put back to unchecked and the support dialog is shown
                // instead of saving the preference.
                if(AppSettings.isProUnlocked(this)){
                    UserPreferences.setSponsoredPostsHidden(this, adblockSwitch.isChecked());
                }else{
                    adblockSwitch.setChecked(false);
                    showSupportDialog();
                }
                break;
            case R.id.splash_login:
                // Goes to the main screen with no delay; this is the only way forward from the
                // intro layout.
                openMainDelayed(0);
                break;
        }
    }

    public void showThemeDialog() {
        final Dialog dialog = new Dialog(this, ThemeUtils.getDialogTheme(this));
        // getWindow can return null, so the width and height are set only when a window exists.
        if(dialog.getWindow() != null)
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(R.layout.dialog_recycler_themes);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        // This runs after show, once the dialog content is in place for findViewById.
        ThemeHelper.applyBackgroundColor(this, dialog.findViewById(R.id.root_themes_dialog));

        final RecyclerView recyclerView = dialog.findViewById(R.id.recycler_themes);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final ThemeAdapter adapter = new ThemeAdapter(this, dialog, ThemeList.getThemes());
        recyclerView.setAdapter(adapter);
    }

    public void bindBillingService() {
        // Binding is skipped when pro is already unlocked, so billingService stays null and
        // queryPurchases is never called.
        if(!AppSettings.isProUnlocked(this)) {
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // Naming the package makes the service intent explicit, which Android 5.0 and later
            // require for bindService.
            serviceIntent.setPackage("com.android.vending");
            try {
                this.bindService(serviceIntent, this.billingConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
                // Bind failures are sent to Crashlytics as well as logged, and startup carries on
                // without billing.
                Crashlytics.log(e.toString());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (purchaseData == null) return;

            try {
                // A missing "productId" key makes getString throw JSONException, which is logged,
                // and no dialog is shown.
                JSONObject purchaseDataJSON = new JSONObject(purchaseData);
                if(purchaseDataJSON.getString("productId") != null)
                    new AlertDialog.Builder(this, ThemeUtils.getDialogTheme(this))
                            .setTitle("Swipe for Facebook")
                            .setMessage("Thank you for purchasing Swipe Pro.\n\nFacebook Ad Blocking, Chathead Themes, and Widget Themes have now been unlocked and enabled.")
                            .setPositiveButton(getResources().getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // The pro flag, the hidden sponsored posts and the switch
                                    // state are updated only when the confirm button is pressed;
                                    // the switch exists because this result follows the support
                                    // dialog from the intro layout.
                                    AppSettings.setProUnlocked(SplashActivity.this, true);
                                    UserPreferences.setSponsoredPostsHidden(SplashActivity.this, true);
                                    adblockSwitch.setChecked(true);
                                }
                            }).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The superclass is always called, including for request codes this activity does not
        // handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Uses the default back behaviour; the splash finishes without opening the main screen.
        super.onBackPressed();
    }
}
