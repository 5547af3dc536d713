/*
 * Static helpers that the app's activities and services call for device checks, network and
 * permission checks, media downloads, dialogs, WebView setup and activity routing. Most methods
 * read or write stored preferences through UserPrefs, and the class keeps no mutable state of its
 * own; its static fields are constants. Downloads follow a fixed order: a network check, then a
 * storage-permission check, then an availability check on the system download manager, and only
 * then a queued request. When permission is missing, the method only asks for it and returns, so
 * the caller must start the download again after the grant. The dialog builders are all
 * non-cancelable, so each button decides which preference flag gets saved.
 */
package com.gartevia.studios.swipeforfacebookfree.utils;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import angtrim.com.fivestarslibrary.FiveStarsDialog;
import angtrim.com.fivestarslibrary.NegativeReviewListener;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.main.LiteActivity;
import com.gartevia.studios.swipeforfacebookfree.main.MainActivity;
import com.gartevia.studios.swipeforfacebookfree.service.Notifications;
import com.gartevia.studios.swipeforfacebook.links.DownloadManagerChecker;
import com.gartevia.studios.swipeforfacebookfree.webviewhelpers.CSSInjector;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Has no instance state; every method is static and works only on its arguments, system services
 * and the preferences it reads.
 */
public class Helpers {

    /**
     * Log tag for every message from these helpers; it is MainActivity's simple class name, so
     * these entries appear under that activity's tag.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Converts density-independent pixels to raw pixels by scaling with the display density, e.g.
     * 16 dp on a density-2.0 screen gives 32.0 px; the result is a float and is not rounded.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    /**
     * Measures the default display in its current rotation, so the same device can answer
     * differently in portrait and landscape; a width of 320 px returns true, and 480 px or more
     * returns false.
     */
    public static boolean deviceIsLowRes(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels < 480;
    }

    /**
     * Decides from the total RAM in /proc/meminfo whether the device has at least 2 GB, with fixed
     * fallbacks for old API levels and unreadable data.
     */
    public static boolean deviceHasSufficientMemory() {
        boolean enough;

        // Below API 20 the answer is false straight away, and the meminfo file is never read.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            enough = false;
        } else {
            try {
                // Starts a shell process and reads all of its output, so each call does blocking
                // I/O on the calling thread.
                Process process = Runtime.getRuntime().exec("cat /proc/meminfo");
                InputStream in = process.getInputStream();
                String memory = getStringFromInputStream(in);

                if(memory.contains("MemTotal:") && memory.contains("kB")) {
                    // Keeps the text from "MemTotal:" up to the first "kB" in the whole output,
                    // then strips the label and spaces; "MemTotal:   2097152 kB" becomes
                    // "2097152", which divides to exactly 2.0 GB and counts as enough.
                    memory = memory.substring(memory.indexOf("MemTotal:"), memory.indexOf("kB"));
                    memory = memory.replace("MemTotal:", "");
                    memory = memory.replace(" ", "");
                }

                // When either marker is missing, memory still holds the whole output, so valueOf
                // throws NumberFormatException and the catch below returns true; any parse or I/O
                // failure ends the same way.
                Double ramInKb = Double.valueOf(memory);
                Double ramInGb = ramInKb / 1024.0 / 1024.0;

                // Devices with at least 2GB of RAM count as sufficient
                enough = ramInGb >= 2.0;
            } catch (Exception e) {
                // If the memory can't be read, the device is assumed to be sufficient
                enough = true;
                Log.e(TAG, "------ deviceHasSufficientMemory " +  e.getMessage());
            }
        }

        return enough;
    }


    /**
     * Reads the stream line by line into one string and appends a newline after each line, so the
     * result keeps the line breaks and ends with one.
     */
    private static String getStringFromInputStream(InputStream in) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            br = new BufferedReader(new InputStreamReader(in));
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }

        } catch (IOException e) {
            // A read error is only logged, and the text collected before it is still returned, so
            // callers may get partial or empty output.
            Log.e(TAG, "------ getStringFromInputStream " +  e.getMessage());
        } finally {
            // Closing the reader also closes the wrapped stream; a failure here is logged and does
            // not change the result.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(TAG, "------ getStringFromInputStream " + e.getMessage());
                }
            }
        }

        return sb.toString();
    }

    /**
     * Reads a raw resource and joins its lines with no separator, so a file holding "a" and "b" on
     * two lines comes back as "ab".
     */
    public static String readRawTextFile(Context ctx, int resId) {
        InputStream inputStream = ctx.getResources().openRawResource(resId);

        InputStreamReader inputReader = new InputStreamReader(inputStream);
        BufferedReader buffReader = new BufferedReader(inputReader);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while ((line = buffReader.readLine()) != null) {
                text.append(line);
            }
        } catch (IOException e) {
            // On a read error it returns a single space instead of the partial text; the finally
            // block still closes the reader before the method returns.
            return " ";
        } finally {
            try {
                buffReader.close();
            } catch (IOException ignored) {
            }
        }
        return text.toString();
    }

    /**
     * Rewrites a stored messaging-client value of 6 to 7; any other stored value stays as it is.
     */
    public static void updateUserPreferencesIfNeeded(Context context) {
        if (UserPrefs.getMessagingClient(context) == 6) {
            UserPrefs.saveMessagingClient(context, 7);
        }
    }

    /**
     * Builds a plain-text report of app, OS, screen, locale and preference values, one "label:
     * value" per line; it is used as the body of the feedback and bug-report emails.
     */
    public static String getDeviceInfo(Activity activity) {
        StringBuilder sb = new StringBuilder();

        try {
            PackageManager manager = activity.getPackageManager();
            // If the package lookup fails, the three app lines are left out and the rest of the
            // report is still built.
            PackageInfo pInfo = manager.getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

            sb.append("\nApp Package Name: ").append(activity.getPackageName());
            sb.append("\nApp Version Name: ").append(pInfo.versionName);
            sb.append("\nApp Version Code: ").append(pInfo.versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getDeviceInfo", e.getMessage());
        }

        sb.append("\nOS Version: ").append(System.getProperty("os.version")).append(" (").append(Build.VERSION.RELEASE).append(")");
        sb.append("\nOS API Level: ").append(Build.VERSION.SDK_INT);
        sb.append("\nDevice: ").append(Build.DEVICE);
        sb.append("\nModel: ").append(Build.MODEL);
        sb.append("\nManufacturer: ").append(Build.MANUFACTURER);

        DisplayMetrics met = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(met);
        // Height is written before width, e.g. "1920 x 1080" on a portrait phone.
        sb.append("\nScreen: ").append(met.heightPixels).append(" x ").append(met.widthPixels);

        sb.append("\nLocale: ").append(Locale.getDefault().toString());
        sb.append("\n");

        sb.append("\nDevice LowRes: ").append(Helpers.deviceIsLowRes(activity));
        // This runs the meminfo read, so on API 20 and later building the report also starts a
        // shell process.
        sb.append("\nDevice Sufficient Memory: ").append(Helpers.deviceHasSufficientMemory());
        sb.append("\nDevice User Agent: ").append(UserPrefs.getDefaultUserAgent(activity));
        sb.append("\nOpen Links With: ").append(UserPrefs.getOpenLinksWith(activity));
        sb.append("\nMaterialize Swipe: ").append(UserPrefs.getIsMaterial(activity));
        sb.append("\nNotifications: ").append(UserPrefs.getIsNotifsEnabled(activity));
        sb.append("\nNotif Sync: ").append(UserPrefs.getNotifSyncFrequency(activity));
        sb.append("\nNotif Foreground: ").append(UserPrefs.getIsForegroundSyncEnabled(activity));
        sb.append("\nMessages: ").append(UserPrefs.getIsMessagesEnabled(activity));
        sb.append("\nMessaging Client: ").append(UserPrefs.getMessagingClient(activity));
        sb.append("\nMessages Optimized: ").append(UserPrefs.getIsMessagesOptimized(activity));
        sb.append("\nNotif Foreground: ").append(UserPrefs.getIsForegroundSyncEnabled(activity));
        sb.append("\nLocation: ").append(UserPrefs.getIsLocationAccessEnabled(activity));
        sb.append("\nPower Saver: ").append(UserPrefs.getIsPowerSavingModerEnabled(activity));
        sb.append("\n");
        // Ends with a prompt line where the user types their message under the collected details.
        sb.append("\nDescribe bug / feedback here...\n\n");

        return sb.toString();
    }

    /**
     * Returns whether an active network is connected and, when it is not, also shows a retry bar
     * to the user.
     */
    public static boolean isNetworkAvailable(final Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // A missing active network, as in airplane mode, counts as not connected.
        Boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if (!isConnected) {
            // The indefinite Snackbar stays until its action is pressed; it is anchored to the
            // view with id root_main, so the calling activity's layout must contain that view.
            Snackbar.make(activity.findViewById(R.id.root_main), activity.getResources().getString(R.string.snackbar_no_network), Snackbar.LENGTH_INDEFINITE).setAction(activity.getResources().getString(R.string.snackbar_retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry runs the same check again and discards its result; if the device is
                    // still offline, another Snackbar is shown.
                    isNetworkAvailable(activity);
                }
            }).show();
        }

        return isConnected;
    }

    /**
     * Turns a stored language code into a Locale: "pt_BR" gives language "pt" with country "BR",
     * and "de" gives a language-only Locale.
     */
    public static Locale getLocaleFromString(String language) {
        Locale locale;

        if (language.contains("_")) {
            String [] languageCountry = language.split("_");
            // Only the first two underscore parts are used, so "en_US_POSIX" yields the same
            // Locale as "en_US".
            locale = new Locale(languageCountry[0], languageCountry[1]);
        } else {
            locale = new Locale(language);
        }

        return locale;
    }


    /**
     * Same connectivity test as isNetworkAvailable, but with no UI, so it can be called with any
     * Context, such as from a service.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Judged only by the type of the active network; with no active network it returns false.
     */
    public static boolean isOnWiFi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // If connected via WiFi
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }


    /**
     * Returns true only when the night theme is enabled and the current local time falls in the
     * stored start-to-end window.
     */
    public static boolean isNight(Context context) {
        boolean night;

        if (UserPrefs.getIsNightThemeEnabled(context)) {
            String nightStart = UserPrefs.getNightThemeHoursStart(context);
            String nightEnd = UserPrefs.getNightThemeHoursEnd(context);

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, 0);

            Date d = cal.getTime();
            // Formats the current hour and minute the same way as the stored values, so "0745"
            // parses to 745 and compares directly with, say, a start of 2200; the stored strings
            // must hold only digits, or parseInt throws.
            SimpleDateFormat sdf = new SimpleDateFormat("HHmm", Locale.getDefault());
            String dateStr = sdf.format(d);
            int startTime = Integer.parseInt(nightStart);
            int endTime = Integer.parseInt(nightEnd);
            int nowTime = Integer.parseInt(dateStr);

            // Times are "HHmm" strings compared as plain integers, for example "2200" becomes
            // 2200. When start is after end the window wraps past midnight. In both cases the
            // start minute is night and the end minute is not: with 2200 to 0600, 2200 and 0559
            // are night but 0600 is not.
            if (startTime > endTime) {
                night = nowTime >= startTime || nowTime < endTime;
            } else if(startTime < endTime) {
                night = nowTime >= startTime && nowTime < endTime;
            } else {
                // Equal start and end, such as 2200 to 2200, define an empty window, so it is
                // never night.
                night = false;
            }
        } else {
            // With the night theme turned off, the stored hours are not read at all.
            night = false;
        }

        return night;
    }

    // REQUESTING PERMISSIONS
    private static final int REQUEST_STORAGE = 1;
    /**
     * Request codes passed to requestPermissions; the activity's permission-result callback
     * receives 1 for storage and 2 for location, so its handling must use these same values.
     */
    public static final int REQUEST_LOCATION = 2;

    /**
     * Asks for write access to external storage only when it is not already granted; otherwise it
     * does nothing, and the grant result arrives later in the activity's callback.
     */
    public static void requestStoragePermission(Activity activity) {
        final String[] STORAGE_PERMISSION = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (!hasStoragePermission(activity)) {
            Log.e(TAG, "No storage permission at the moment. Requesting...");
            // Clears the override-password-required flag before the system permission dialog
            // opens.
            UserPrefs.saveOverridePasswordRequired(activity, false);
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSION, REQUEST_STORAGE);
        }
    }

    public static boolean hasStoragePermission(Activity activity) {
        String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int hasPermission = ContextCompat.checkSelfPermission(activity, storagePermission);
        return hasPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same pattern as requestStoragePermission for fine location, except that no preference is
     * changed and the already-granted case only logs.
     */
    public static void requestLocationPermission(Activity activity) {
        final String[] LOCATION_PERMISSION = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        if (!hasLocationPermission(activity)) {
            Log.e(TAG, "No location permission at the moment. Requesting...");
            ActivityCompat.requestPermissions(activity, LOCATION_PERMISSION, REQUEST_LOCATION);
        } else {
            Log.e(TAG, "We already have location permission. Yay!");
        }
    }

    public static boolean hasLocationPermission(Activity activity) {
        String locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;
        int hasPermission = ContextCompat.checkSelfPermission(activity, locationPermission);
        return hasPermission == PackageManager.PERMISSION_GRANTED;
    }

    // SAVE IMAGES AND VIDEOS
    public static void saveImage(Activity activity, String url) {
        // The network check comes first and may show the offline Snackbar; nothing else happens
        // while offline.
        if (Helpers.isNetworkAvailable(activity)) {
            // Without permission this call only requests it and returns; no download is queued, so
            // the user must trigger the save again after granting.
            if (!hasStoragePermission(activity)) {
                // Downloading image without storage permission is not possible
                // Start storage request
                final String[] STORAGE_PERMISSION = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                Log.e(TAG, "No storage permission at the moment. Requesting...");
                UserPrefs.saveOverridePasswordRequired(activity, false);
                ActivityCompat.requestPermissions(activity, STORAGE_PERMISSION, REQUEST_STORAGE);
            } else {
                // We have storage permission
                if (DownloadManagerChecker.checkDownloadManager(activity)) {
                    // The directory check and request building sit in one try so that failures
                    // turn into a toast instead of a crash.
                    try {
                        // The folder name is the app name with spaces removed, e.g. "My App"
                        // becomes "MyApp", under the public Pictures directory.
                        String appDirectoryName = activity.getResources().getString(R.string.app_name).replace(" ", "");
                        final File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appDirectoryName);

                        if (!imageStorageDir.exists()) {
                            // The mkdirs result is ignored; if the folder still cannot be used,
                            // setDestinationInExternalPublicDir throws IllegalStateException,
                            // which reaches the storage-error toast below.
                            imageStorageDir.mkdirs();
                        }

                        String imgExtension = ".jpg"; // .jpeg is the same as .jpg
                        // Picks the extension by substring anywhere in the URL, checking ".gif"
                        // before ".png": "a.png?x=1" gives .png, "a.gif" gives .gif, and a URL
                        // with neither falls back to .jpg.
                        if (url.contains(".gif")) imgExtension = ".gif";
                        else if (url.contains(".png")) imgExtension = ".png";

                        // Names the file from the current epoch milliseconds, e.g.
                        // IMG_1500000000000.png, so two saves in the same millisecond would get
                        // the same name.
                        String file = "IMG_" + System.currentTimeMillis() + imgExtension;

                        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        Uri downloadUri = Uri.parse(url);
                        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                        // Allows both Wi-Fi and mobile data, and keeps the system notification
                        // visible while downloading and after completion.
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES + File.separator + appDirectoryName, file)
                                .setTitle(file)
                                .setDescription(activity.getResources().getString(R.string.context_downloading_image))
                                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        // The returned download id is dropped; the system service does the
                        // transfer, so the toast only confirms that the request was queued, not
                        // that the file arrived.
                        dm.enqueue(request);
                        Toast.makeText(activity, activity.getResources().getString(R.string.context_downloading_image), Toast.LENGTH_LONG).show();
                    } catch (IllegalStateException e) {
                        // Informs the user of storage permissions issue
                        Toast.makeText(activity, activity.getResources().getString(R.string.error_storage), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        // Catches any other failure, such as DownloadManager.Request rejecting a
                        // URI that is not http or https with IllegalArgumentException.
                        Toast.makeText(activity, activity.getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Same flow as saveImage, but it saves into the Movies directory with a VID_ prefix and picks
     * the extension from a video list.
     */
    public static void saveVideo(Activity activity, String url) {
        if (Helpers.isNetworkAvailable(activity)) {
            if (!hasStoragePermission(activity)) {
                // Downloading video without storage permission is not possible
                // Start storage request
                final String[] STORAGE_PERMISSION = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                Log.e(TAG, "No storage permission at the moment. Requesting...");
                UserPrefs.saveOverridePasswordRequired(activity, false);
                ActivityCompat.requestPermissions(activity, STORAGE_PERMISSION, REQUEST_STORAGE);
            } else {
                // We have storage permission
                if (DownloadManagerChecker.checkDownloadManager(activity)) {
                    try {
                        String appDirectoryName = activity.getResources().getString(R.string.app_name).replace(" ", "");
                        final File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), appDirectoryName);

                        if (!imageStorageDir.exists()) {
                            imageStorageDir.mkdirs();
                        }

                        String imgExtension = ".mp4";
                        // Checks ".avi", ".mkv" and ".wav" in that order and uses the first one
                        // found in the URL; "clip.mkv" gives .mkv, and a URL with none of them
                        // falls back to .mp4.
                        if (url.contains(".avi")) imgExtension = ".avi";
                        else if (url.contains(".mkv")) imgExtension = ".mkv";
                        else if (url.contains(".wav")) imgExtension = ".wav";

                        String file = "VID_" + System.currentTimeMillis() + imgExtension;

                        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        Uri downloadUri = Uri.parse(url);
                        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                                .setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES + File.separator + appDirectoryName, file)
                                .setTitle(file)
                                .setDescription(activity.getResources().getString(R.string.context_downloading_video))
                                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        dm.enqueue(request);
                        Toast.makeText(activity, activity.getResources().getString(R.string.context_downloading_video), Toast.LENGTH_LONG).show();
                    } catch (IllegalStateException e) {
                        // Informs the user of storage permissions issue
                        Toast.makeText(activity, activity.getResources().getString(R.string.error_storage), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    // DIALOG ACTIONS (UPDATES, INFO, REVIEW, ALERT OF DISABLED THINGS)
    public static void buildMessagesDialog(final Activity activity) {
        // Builds a non-cancelable dialog that explains a phantom new-message badge and offers to
        // open the mobile site in an external browser.
        AlertDialog.Builder updatesBuilder = new AlertDialog.Builder(activity);
        updatesBuilder.setTitle("Are you experiencing a\n1 New Message issue?");
        updatesBuilder.setMessage(Html.fromHtml("Facebook is doing something funky on their mobile site, showing a <b>1 Message</b> even though you don't have any. After some investigation, it's an announcement to Install Messenger. Here's how we can remove it:<br/><br/><b>1. Open m.facebook.com in your browser.</b><br/><b>2. Press on the messages tab.</b><br/><br/>Simply press on <b>Open Browser</b> and follow the steps above to remove the 1 Message. If you're not experiencing this, press on <b>Dismiss.</b><br/><br/>Cheers,<br/>Sam"));

        updatesBuilder.setPositiveButton("Open Browser", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the site's home page in whatever app handles VIEW for that URL.
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/home.php"));
                try {
                    activity.startActivity(browser);

                    // After a successful launch, only the override-password-required flag is set;
                    // the announcement-shown flag is not saved on this path.
                    UserPrefs.saveOverridePasswordRequired(activity, true);
                } catch (ActivityNotFoundException ex) {
                    // With no app able to open the link, the dialog is closed and the announcement
                    // is marked shown, the same result as Dismiss.
                    Log.e("messengerFix", "" + ex.getMessage());
                    ex.printStackTrace();
                    dialog.dismiss();
                    UserPrefs.saveIsMeesagesAnnouncementShown(activity);
                }
            }
        });

        updatesBuilder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Marks the announcement shown, which is the stored state callers can read to
                // decide whether to show this dialog again.
                UserPrefs.saveIsMeesagesAnnouncementShown(activity);
            }
        });

        AlertDialog updatesDialog = updatesBuilder.create();
        // Outside touches and the back key are both disabled, so only the two buttons can close
        // the dialog, and each one decides which flags get saved.
        updatesDialog.setCanceledOnTouchOutside(false);
        updatesDialog.setCancelable(false);
        updatesDialog.show();
    }

    public static void buildAnnouncementsDialog(final Activity activity) {
        // Single-button, non-cancelable announcement; its only exit saves the announcement-shown
        // flag.
        AlertDialog.Builder updatesBuilder = new AlertDialog.Builder(activity);
        updatesBuilder.setTitle("A Special Announcement, and Swipe Pro 50% SALE!");
        updatesBuilder.setMessage(Html.fromHtml("Hello there,<br/><br/>I just wanted to take a moment to extend my thanks to everyone that's helped get Swipe to where it is today.<br/><br/>It's been such an amazing journey, and it's so exciting to see how far we've gotten since I first released Swipe 7 months ago. I'm so proud to finally announce we've just hit <b>1 Million downloads</b>. This is such a major milestone, and I'm so happy to be able to share it with you.<br/><br/>Thank you so much for sticking with Swipe, amongst the endless updates and bug fixes. Your feedback and support have in many ways transformed Swipe to what it is today. Thank you.<br/><br/>There are still tons to do, so here's to the next year. Wishing you a Merry Christmas and Wonderful 2017.<br/><br/><i>PS: Swipe Pro is now on sale til after the new year.</i><br/><br/>- Sam<br/><br/>"));

        updatesBuilder.setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserPrefs.saveIsAnnouncementShown(activity);
                dialog.dismiss();
            }
        });

        AlertDialog updatesDialog = updatesBuilder.create();
        updatesDialog.setCanceledOnTouchOutside(false);
        updatesDialog.setCancelable(false);
        updatesDialog.show();
    }

    public static void buildUpdatesDialog(final Activity activity) {
        // Shows release notes with one button; unlike the other dialogs, it saves no flag, so
        // whether it appears again depends on the caller.
        AlertDialog.Builder updatesBuilder = new AlertDialog.Builder(activity);
        updatesBuilder.setTitle("NEW in Swipe 6.2.3");
        updatesBuilder.setMessage(Html.fromHtml("Hi, there! A lot has happened in the last week. Let's get you up-to-date.<br/><br/><h4>Here's what new in this update:</h4>• Fixed issue with bookmarks not working with Power Saving Mode off<br/><br/>• Reduced in-app keyboard lag<br/><br/>• Slight tweaks for improved performance and smoothness.<br/><br/><br/><h4>Version 6.0.0:</h4>• <b>Enhanced Navigation</b><br/>  - Never lose your position in the News Feed again!<br/>  - Swipe back at any time to return to the home screen.<br/><br/>• <b>Improvements to Peek</b><br/>  - Pop open Peek views!</br>  -Swipe the Peek view up or down to dismiss them.<br/><br/>• <b>Improvements to Image Viewer</b><br/>  - View Images Full Size by long-pressing (on the News Feed)<br/>  - Open an image's comments from the Photo Viewer<br/><br/>• <b>A NEW Video Viewer</b><br/>  - An all-new video viewer that improves performance and is better on memory<br/>  - Also, DOWNLOAD Videos!<br/><br/>• <b>A NEW Swipe Browser</b><br/>  - Chrome Custom Tabs has been changed to Open Links Externally. When enabled, it will either open links in Chrome Custom Tabs or an external browser. When disabled, Swipe's Browser is used.<br/><br/>• Added option to choose between Chrome Custom Tabs, Browser, and Swipe for opening links<br/><br/>• Added option to disable peek<br/><br/>• Added translations for Chinese (Simplified), Bahasa Indonesian, Thai, Turkish, Romanian, and Serbian. Translation improvements for Chinese (Traditional), German, Italian, and Croatian.<br/><br/>• Fixed a bug with Notification Filters!<br/><br/>• Fixed bug with Collapse Toolbar On Scroll<br/><br/>• Improvements to reliability and speed<br/><br/><br/><h4>Highlights from version 5.2.0:</h4>• Support bumped up to Android 7.1<br/><br/>• Added Rounded Icons for Pixel Launcher (Android 7.1)<br/><br/>• Added Support for Quick Shortcuts (Android 7.1)<br/><br/>• Added Language Selection setting!<br/><br/>• Greatly improved notification reliability<br/><br/>• Improved support for giphy GIFs<br/><br/>• Added translations for Chinese (Traditional), Korean, Czech, and Slovenian. Translation improvements for Finnish, French, Bahasa Malay, Greek, Croatian, and Spanish.<br/><br/><br/>Again, thank you so much for updating and continuing to use Swipe, and if you experience any bugs or crashes, please submit a bug report. I will get back to you via email shortly.<br/><br/><br/><b>Upcoming features (stuff I'm working on)</b><br/>• Translation Improvements (COMING SOON)<br/>• Themes and Layouts overhaul<br/>• Image Viewer improvements<br/>• Settings layout improvements<br/>• Downloading Videos<br/>• Fix for horizontal scrolling<br/>• Caching tabs for faster reloads<br/><br/>All of these are currently in the works and will be available very soon. :)"));

        updatesBuilder.setPositiveButton("Awesome, Thanks!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog updatesDialog = updatesBuilder.create();
        updatesDialog.setCanceledOnTouchOutside(false);
        updatesDialog.setCancelable(false);
        updatesDialog.show();
    }

    public static void makeReviewDialog(final Activity activity) {
        // Hands the rating prompt to FiveStarsDialog and supplies the contact address, texts,
        // settings and a listener for low ratings; showAfter(5) leaves the display timing to the
        // library.
        FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(activity, "contact@mail.example");
        fiveStarsDialog.setRateText(activity.getResources().getString(R.string.rating_message))
                .setTitle(activity.getResources().getString(R.string.rating_title))
                .setForceMode(true)
                .setUpperBound(4)
                .setNegativeReviewListener(new NegativeReviewListener() {
                    @Override
                    public void onNegativeReview(int stars) {
                        // Index 0 of this array is the feedback option and index 1 is the
                        // bug-report option; the switch below depends on this order.
                        final String [] options = new String [] {
                                activity.getResources().getString(R.string.action_feedback),
                                activity.getResources().getString(R.string.action_bug)
                        };

                        AlertDialog.Builder negativeReviewBuilder = new AlertDialog.Builder(activity);
                        negativeReviewBuilder.setTitle(activity.getResources().getString(R.string.rating_negative_title));
                        // Passing -1 means no item starts selected; tapping an item runs the
                        // listener at once, since the dialog has no confirm button.
                        negativeReviewBuilder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                switch (i) {
                                    case 0: {
                                        // The message/rfc822 type limits the chooser to mail apps,
                                        // and the body is the getDeviceInfo report, so the user
                                        // writes under the collected details.
                                        Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
                                        feedbackIntent.setType("message/rfc822");
                                        feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                                        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "Swipe for Facebook - Feedback");
                                        feedbackIntent.putExtra(Intent.EXTRA_TEXT, Helpers.getDeviceInfo(activity));
                                        try {
                                            activity.startActivity(Intent.createChooser(feedbackIntent, "Send Feedback"));
                                        } catch (ActivityNotFoundException ex) {
                                            // With no mail app installed, a short toast explains
                                            // it, and the dialog is still dismissed right after.
                                            Toast.makeText(activity, activity.getResources().getString(R.string.error_no_email_clients), Toast.LENGTH_SHORT).show();
                                        }

                                        dialog.dismiss();
                                        break;
                                    }
                                    // Same as case 0 apart from the subject line and chooser
                                    // title.
                                    case 1: {
                                        Intent bugReportIntent = new Intent(Intent.ACTION_SEND);
                                        bugReportIntent.setType("message/rfc822");
                                        bugReportIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                                        bugReportIntent.putExtra(Intent.EXTRA_SUBJECT, "Swipe for Facebook - Bug Report");
                                        bugReportIntent.putExtra(Intent.EXTRA_TEXT, Helpers.getDeviceInfo(activity));
                                        try {
                                            activity.startActivity(Intent.createChooser(bugReportIntent, "Submit Bug Report"));
                                        } catch (ActivityNotFoundException ex) {
                                            Toast.makeText(activity, activity.getResources().getString(R.string.error_no_email_clients), Toast.LENGTH_SHORT).show();
                                        }

                                        dialog.dismiss();
                                        break;
                                    }
                                }
                            }
                        });

                        AlertDialog negativeDialog = negativeReviewBuilder.create();
                        // Non-cancelable, so picking one of the two options is the only way out.
                        negativeDialog.setCancelable(false);
                        negativeDialog.setCanceledOnTouchOutside(false);
                        negativeDialog.show();
                    }
                })
                .showAfter(5);
    }

    public static void setUpWebViewSettings(Context context, WebSettings webSettings) {
        // CookieManager is a process-wide singleton, so accepting cookies here applies to every
        // WebView in the app, not just this one.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // JavaScript, file access and form-data saving are turned on, and the user agent comes
        // from the stored preference.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSaveFormData(true);
        webSettings.setUserAgentString(UserPrefs.getDefaultUserAgent(context));

        // Caching
        webSettings.setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        // Enables the application cache in the app's cache directory; setAppCachePath above
        // supplies the location this cache uses.
        webSettings.setAppCacheEnabled(true);
        // LOAD_DEFAULT uses cached responses when the HTTP cache headers allow it and goes to the
        // network otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Zooming, rendering, passwords
        webSettings.setLoadWithOverviewMode(true);
        // Pinch zoom works through the built-in handling while the on-screen zoom buttons stay
        // hidden.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false); // This hides the default zoom icon that is shown when zooming
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        // Text zoom is a percentage, so a stored 100 is normal size and 120 draws text 20% larger.
        webSettings.setTextZoom(UserPrefs.getFontSize(context));
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    public static void scrollToTop(final WebView webView) {
        // Animates the view's scrollY property from its current offset to 0 over 500 ms through
        // setScrollY, so the page scrolls smoothly to the top instead of jumping.
        ObjectAnimator anim = ObjectAnimator.ofInt(webView, "scrollY", webView.getScrollY(), 0);
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Picks the entry activity: LiteActivity when power-saving mode is on, MainActivity otherwise.
     */
    public static Intent getLaunchIntent(Context context) {
        Intent intent;

        if (UserPrefs.getIsPowerSavingModerEnabled(context)) {
            intent = new Intent(context, LiteActivity.class);
        } else {
            intent = new Intent(context, MainActivity.class);
        }

        // Prevent multiple instances of the activity from opening
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }

    /**
     * Re-applies only image loading and geolocation from the preferences, so it can run on
     * settings that setUpWebViewSettings already configured without resetting the rest.
     */
    public static void updateWebViewSettings(Context context, WebSettings webSettings) {
        if (UserPrefs.getIsImageBlockEnabled(context)) {
            // With image blocking on, pages load without images.
            webSettings.setLoadsImagesAutomatically(false);
        } else {
            webSettings.setLoadsImagesAutomatically(true);
        }


        // SUPPORT FOR GEOLOCATION
        if (UserPrefs.getIsLocationAccessEnabled(context)) {
            webSettings.setGeolocationEnabled(true);
            // Geolocation keeps its database in the app's files directory; disabling it also
            // clears that path.
            webSettings.setGeolocationDatabasePath(context.getFilesDir().getPath());
        } else {
            webSettings.setGeolocationEnabled(false);
            webSettings.setGeolocationDatabasePath(null);
        }
    }

    /**
     * Recolors the WebView background and refresh spinner, then either injects theme CSS into the
     * loaded page or triggers a refresh, depending on the current and wanted theme numbers.
     */
    public static void switchTheme(Activity activity, WebView webView, SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshLayout.OnRefreshListener onRefreshListener, int currentTheme, int shouldTheme) {
        // Colors are applied before the branch, so they change even when the page is reloaded.
        webView.setBackgroundColor(AppCustomizer.getColorBg(activity));
        swipeRefreshLayout.setColorSchemeColors(AppCustomizer.getColorPrimaryDark(activity));

        // Either injects the theme CSS or reloads, depending on the current and wanted theme
        if (currentTheme == 0) {
            CSSInjector.injectTheme(activity, webView);
        } else if (currentTheme > 2) {
            if (shouldTheme <= 2) {
                onRefreshListener.onRefresh();
            } else {
                CSSInjector.injectTheme(activity, webView); // Injects CSS
            }
        } else {
            if (shouldTheme == 1 || shouldTheme == 2) {
                CSSInjector.injectTheme(activity, webView); // Injects CSS
            } else onRefreshListener.onRefresh();
        }
    }

    /**
     * Hides only the direct children; nested views keep their own visibility, and the group itself
     * stays visible.
     */
    public static void hideAllViews(final ViewGroup view) {
        int childcount = view.getChildCount();

        for (int i=0; i < childcount; i++) {
            view.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of hideAllViews; it makes every direct child VISIBLE, even children that were hidden
     * before hideAllViews ran.
     */
    public static void showAllViews(final ViewGroup view) {
        int childcount = view.getChildCount();

        for (int i=0; i < childcount; i++) {
            view.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Freezes the view's current look by making a snapshot of it the view's own background.
     */
    public static void screenshotActivity(Activity activity, View v) {
        try {
            // Sets the view drawing cache
            // Provides the Bitmap and turns off drawing cache
            v.setDrawingCacheEnabled(true);
            // The cached bitmap is copied with createBitmap because disabling the drawing cache
            // right after destroys the cached bitmap; if getDrawingCache returns null, for example
            // for a view too large to cache, the copy throws and the fallback runs.
            v.setBackground(new BitmapDrawable(activity.getResources(),
                    Bitmap.createBitmap(v.getDrawingCache())));
            v.setDrawingCacheEnabled(false);
            v.invalidate();
        } catch (Exception e) {
            e.printStackTrace();

            // Draws canvas and sets as background
            try {
                // Fallback draws the view into a fresh ARGB_8888 bitmap of its own size; a view
                // not yet laid out has zero width or height, so createBitmap throws, the error is
                // only logged, and the background stays unchanged.
                Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                v.draw(canvas);
                v.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                v.invalidate();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Same two-step snapshot as screenshotActivity, but the image becomes the background of the
     * parent, so it shows behind the WebView while the WebView's content changes.
     */
    public static void screenshotWebView(Activity activity, View v, View parent) {
        try {
            // Sets the webview drawing cache
            // Provides the Bitmap and turns off drawing cache
            v.setDrawingCacheEnabled(true);
            parent.setBackground(new BitmapDrawable(activity.getResources(),
                    Bitmap.createBitmap(v.getDrawingCache())));
            v.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();

            // Draws canvas and sets as background
            try {
                Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                v.draw(canvas);
                parent.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public static void handleIncomingIntents(Activity activity) {
        // Routes an external intent to the right entry activity, with the flags getLaunchIntent
        // sets so that an existing instance is reused.
        Intent intent = Helpers.getLaunchIntent(activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Copies all extras of the incoming intent first, so the extras added below go on top of
        // them.
        intent.putExtras(activity.getIntent());

        // A VIEW intent adds its data URI as the "view" extra, a SEND intent adds its shared text
        // as the "share" extra, and any other action, or none, forwards only the copied extras.
        if (activity.getIntent().getAction() != null) {
            if (activity.getIntent().getAction().equals(Intent.ACTION_VIEW)) {
                // We're trying to view something
                intent.putExtra("view", activity.getIntent().getData().toString());
            } else if (activity.getIntent().getAction().equals(Intent.ACTION_SEND)) {
                // We're trying to share something
                intent.putExtra("share", activity.getIntent().getStringExtra(Intent.EXTRA_TEXT));
            }
        }

        // The calling activity finishes right after starting the target, so it does not stay in
        // the back stack.
        activity.startActivity(intent);
        activity.finish();
    }

    // This ensures that the Notifications service can run either for Notifications or for Messages
    public static void scheduleNotificationsIfEnabled(Context context) {
        // We run notifications if they're enabled or if messages are enabled
        if (!UserPrefs.getIsNotifsEnabled(context) && !UserPrefs.getIsMessagesEnabled(context)) {
            // We stop service
            context.getApplicationContext().stopService(new Intent(context, Notifications.class));
        } else {
            // We start service
            context.getApplicationContext().startService(new Intent(context, Notifications.class));
        }
    }

}
