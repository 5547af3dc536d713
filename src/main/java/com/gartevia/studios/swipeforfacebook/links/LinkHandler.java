/*
 * Routes the URLs and HTML snippets that the app's WebViews and chat heads produce to the right
 * target. Targets include the dialer, mail, map and browser intents, the download manager, custom
 * tabs, in-app pages, the photo, album, GIF and video viewers, and message threads. Most paths
 * first normalise the string: cleanUrl cuts tracking parameters and undoes escapes,
 * redirect-wrapper prefixes and "h=" tails are removed, toThreadUrl and extractThreadId turn
 * message links into thread URLs or ids, and Jsoup pulls image sources and post details out of
 * HTML. shouldOverrideUrl and handleHitTest are the broad entry points, and both record the target
 * through AppSettings.setPageUrl at MyApplication.getPageDepth() + 1 before dispatching. The class
 * keeps no fields; user choices are read from UserPreferences on each call.
 */
package com.gartevia.studios.swipeforfacebook.links;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import android.support.customtabs.CustomTabsIntent;

import com.crashlytics.android.Crashlytics;
import com.gartevia.studios.swipeforfacebookfree.MyApplication;
import com.gartevia.studios.swipeforfacebook.activities.BaseActivity;
import com.gartevia.studios.swipeforfacebookfree.main.PeekActivity;
import com.gartevia.studios.swipeforfacebook.activities.WebViewActivity;
import com.gartevia.studios.swipeforfacebook.parser.Photo;
import com.gartevia.studios.swipeforfacebook.service.ServiceController;
import com.gartevia.studios.swipeforfacebook.preferences.AppSettings;
import com.gartevia.studios.swipeforfacebook.preferences.UserPreferences;
import com.gartevia.studios.swipeforfacebookfree.main.PhotoActivity;
import com.gartevia.studios.swipeforfacebookfree.main.VideoActivity;
import com.gartevia.studios.swipeforfacebook.webclient.WebPageInjector;
import com.gartevia.studios.swipeforfacebookfree.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

/**
 * A set of helper methods to open and get proper URLs
 */

public class LinkHandler {

    private static String toThreadUrl(String url) {
        //change a m.me URL into a thread id URL
        if (url.contains("intent://user/")) {
            url = url.substring(url.indexOf("intent://user/")).replace("intent://user/", "");

            if (!url.isEmpty() && Character.isDigit(url.charAt(0)) && url.contains("/")) {
                String threadId = url.substring(0, url.indexOf("/"));
                url = "https://m.facebook.com/messages/thread/" + threadId;
            }
        } else if (url.contains("/m.me/")) {
            // Everything after "/m.me/" becomes the id, query string included, since nothing here
            // cuts at '?' or '/'.
            String threadId = url.substring(url.indexOf("/m.me/")).replace("/m.me/", "");
            url = "https://m.facebook.com/messages/thread/" + threadId;
        }
        return url;
    }

    /**
     * Returns myId unchanged for a null or empty URL, a numeric id when one can be found, and null
     * otherwise. It also returns null when an index error is thrown while scanning. Only two URL
     * shapes are understood: paths holding "messages/thread/" and paths holding "messages/read/".
     */
    public static String extractThreadId(String url, String myId) {
        if (url != null && !url.isEmpty()) {
            if (url.contains("messages/thread/")) {
                //if we have that URL, we already have a thread id, so let's scrap it
                String threadId = url.substring(url.indexOf("messages/thread/")).replace("messages/thread/", "").trim();

                try {
                    // The digit check ensures the loop below stops before the string runs out,
                    // because only non-digit characters are ever removed.
                    if (threadId.matches(".*\\d+.*")) {
                        //clean from any non-digit at the beginning of the String
                        while (!Character.isDigit(threadId.charAt(0))) {
                            // replace removes every copy of the leading character, not just the
                            // first one, so the same character later in the id also disappears.
                            // Example: "?456/?x" drops both '?' and gives "456/x", and the '/' cut
                            // then leaves "456".
                            threadId = threadId.replace(String.valueOf(threadId.charAt(0)), "");
                        }

                        //truncate anything that may come after the number
                        if (threadId.contains("/")) {
                            threadId = threadId.substring(0, threadId.indexOf("/"));
                        }

                        if (!threadId.isEmpty() && threadId.length() > 0) {
                            return threadId;
                        }
                    }
                } catch (Exception e) {
                    // The only expected throw here is an index error from the scanning above; it
                    // is turned into null.
                    return null;
                }
            } else if (url.contains("messages/read/")) {
                //if we have that URL, we already have a thread id, so let's scrap it
                try {

                    //clean from any non-digit at the beginning of the String
                    while (!Character.isDigit(url.charAt(0))) {
                        // Strips from the front of the whole URL, so the first digit anywhere in
                        // it starts the id. A URL with no digit at all is emptied, and charAt(0)
                        // then throws and is caught as null.
                        url = url.substring(1);
                    }

                    //truncate anything that may come after the number
                    if (url.contains("&")) {
                        url = url.substring(0, url.indexOf("&"));
                    }

                    if (url.contains("?")) {
                        url = url.substring(0, url.indexOf("?"));
                    }

                    //Some threads have the pattern /read/<ID>:<ID>
                    url = url.replace(myId, "");
                    // Worked example: "…/messages/read/?tid=111%3A222&x" with myId "111" becomes
                    // "111%3A222&x" after the front strip, "111%3A222" after the '&' cut, "%3A222"
                    // after removing myId, and "222" once the encoded and plain colons are gone.
                    url = url.replace("%3A", "");
                    url = url.replace(":", "");

                    if (!url.isEmpty()) {
                        return url;
                    }
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }
        // Only a null or empty URL reaches here; any other URL that matched neither pattern
        // already returned null.
        return myId;
    }

    /**
     * Messaging-client values 2, 3 and 4 each pick an external app package. Any other value opens
     * the in-app WebViewActivity and returns early: the messages page when linkActivity is true,
     * otherwise the online friends list.
     */
    public static void launchMessenger(Activity activity, Boolean linkActivity) {

        // Runs before the client switch, so a sync is scheduled whichever client is chosen.
        Helpers.scheduleSyncIfNeeded(activity);

        String packageId;
        switch (UserPreferences.getUserMessagingClient(activity)) {
            case 2:
                packageId = "com.facebook.orca";
                break;

            case 3:
                packageId = "com.facebook.mlite";
                break;

            case 4:
                packageId = "com.disa";
                break;

            default:
                //Open the messages page, or else the online friends list, inside the app
                if (linkActivity) {
                    activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("url", "https://m.facebook.com/messages").putExtra("title", activity.getResources().getString(R.string.action_messages)));
                    // The page is stored at depth 0, while the link handlers in this class store
                    // at the current depth plus one.
                    AppSettings.setPageUrl(activity, 0, "https://m.facebook.com/messages");
                    activity.overridePendingTransition(R.anim.slide_in_right_fast, R.anim.stay);
                    // Only the messages case notifies ServiceController; the friends-list case
                    // does not.
                    ServiceController.onMessagesOpened();
                } else {
                    activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("url", "https://m.facebook.com/buddylist.php").putExtra("title", activity.getResources().getString(R.string.action_friends_online)));
                    AppSettings.setPageUrl(activity, 0, "https://m.facebook.com/buddylist.php");
                    activity.overridePendingTransition(R.anim.slide_in_right_fast, R.anim.stay);
                }

                return;
        }

        //Try to launch messenger App
        try {
            // Any exception from resolving or starting the package's launch intent is treated as
            // "not installed" and falls through to the store links.
            Intent messengerIntent = activity.getPackageManager().getLaunchIntentForPackage(packageId);
            activity.startActivity(messengerIntent);
        } catch (Exception e) {
            //Messenger not installed. Try to go to Google Play
            Uri uri = Uri.parse("market://details?id=" + packageId);
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store activity off the back stack once the user leaves it.
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                // If the store URI has no handler, the web store page is tried. An
                // ActivityNotFoundException from that last attempt is not caught here.
                activity.startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException anfe) {
                //Google Play not installed. Use an alternative URL to get Messenger
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageId)));
            }
        }
    }

    public static void applyUserAgent(Context context, WebSettings settings, String url) {
        //Confirm WebView needs to be set as Messenger
        if (url.contains("messenger.com") || url.contains("facebook.com/messages") || url.contains("buddylist.php")) {
            // Message, messenger and buddy-list URLs get the desktop agent with a wide viewport
            // for every client except 1. Client 1 breaks out of the switch and reaches the mobile
            // settings at the end of the method.
            switch (UserPreferences.getUserMessagingClient(context)) {
                case 1:
                    break;
                default:
                    settings.setUserAgentString(UserPreferences.getDesktopUserAgent());
                    settings.setUseWideViewPort(true);
                    return;
            }
        } else {
            // The leading dot means a host with no subdomain, such as plain facebook.com, fails
            // this test and gets the desktop agent in the else branch.
            if (url.contains(".facebook.com") || url.contains(".fb.com")) {
                //Confirm the WebView it is not messages anymore and set to the regular user agent
                settings.setUserAgentString(UserPreferences.getMobileUserAgent());
                settings.setUseWideViewPort(false);
                return;
            } else {
                settings.setUserAgentString(UserPreferences.getDesktopUserAgent());
                settings.setUseWideViewPort(false);
                return;
            }
        }

        // Reached only for message URLs when the messaging client is 1.
        settings.setUserAgentString(UserPreferences.getMobileUserAgent());
        settings.setUseWideViewPort(false);
    }

    /**
     * Context-only dispatcher, with no BaseActivity needed. tel:, mailto: and geo: go to system
     * intents. URLs naming .jpg, .jpeg or .png are downloaded to the public Pictures folder. Any
     * other URL is either opened per the open-links preference, when it is a redirect wrapper or
     * not a facebook.com URL, or handed to the main activity.
     */
    public static void handleLink(Context context, String url) {
        if (url.startsWith("tel:")) {
            dialNumber(context, url);
        } else if (url.startsWith("mailto:")) {
            sendMail(context, url);
        } else if (url.startsWith("geo:")) {
            openInBrowser(context, url);
        } else if (url.contains(".jpg") || url.contains(".jpeg") || url.contains(".png")) {

            // An offline tap on an image returns silently, with no message shown.
            if (!Helpers.isNetworkConnected(context)) {
                return;
            }

            // Without storage permission the app's system settings page opens and nothing is
            // downloaded; the link must be tapped again once permission is granted.
            if (!Helpers.hasStoragePermission(context)) {

                Toast.makeText(context, "No storage permission at the moment. Please grant to continue.", Toast.LENGTH_LONG).show();

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // NEW_TASK is needed because the context here may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
                return;
            }

            // Any false result from the checker stops the download before a folder is created.
            if (!DownloadManagerChecker.checkDownloadManager(context)) {
                return;
            }

            try {

                // Spaces are removed from the app name so it can serve as a folder name. The same
                // name is used for mkdirs and for setDestinationInExternalPublicDir, so both point
                // at one folder.
                String appName = context.getResources().getString(R.string.app_name).replace(" ", "");

                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName);

                if (!folder.exists()) {
                    folder.mkdirs();
                }

                // This branch only runs for .jpg, .jpeg or .png URLs, so ".gif" wins only when it
                // also appears. A .jpeg URL is saved with the ".jpg" extension.
                String extension = ".jpg";

                if (url.contains(".gif")) {
                    extension = ".gif";
                } else if (url.contains(".png")) {
                    extension = ".png";
                }

                // The name uses a millisecond timestamp, so two downloads started in different
                // milliseconds get different files.
                String title = "IMG_" + System.currentTimeMillis() + extension;

                // The request allows Wi-Fi and mobile data and shows a notification that stays
                // after completion; enqueue only queues the download, and the toast follows right
                // away.
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Activity.DOWNLOAD_SERVICE);
                Uri imageUri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(imageUri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES + File.separator + appName, title)
                        .setTitle(title)
                        .setDescription(context.getResources().getString(R.string.context_downloading_image))
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                downloadManager.enqueue(request);

                Toast.makeText(context, context.getResources().getString(R.string.context_downloading_image), Toast.LENGTH_LONG).show();

            } catch (IllegalStateException e) {
                // The download request builder throws IllegalStateException when the external
                // destination cannot be used, so that case gets the storage error message.
                Toast.makeText(context, context.getResources().getString(R.string.error_storage), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(context, context.getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
            }

        } else {

            // Redirect wrappers and every URL without "facebook.com" take this branch; everything
            // else on facebook.com is handled in the else branch.
            if (url.contains("l.facebook.com") || url.contains("lm.facebook.com") || !url.contains("facebook.com")) {
                String correctedUrl = url;
                if (url.startsWith("http://lm.")) {
                    String toRemove = "http://lm.facebook.com/l.php?u=";
                    correctedUrl = url.replace(toRemove, "");
                } else if (url.startsWith("https://lm.")) {
                    String toRemove = "https://lm.facebook.com/l.php?u=";
                    correctedUrl = url.replace(toRemove, "");
                } else if (url.startsWith("http://l.")) {
                    String toRemove = "http://l.facebook.com/?u=";
                    correctedUrl = url.replace(toRemove, "");
                } else if (url.startsWith("https://l.")) {
                    String toRemove = "https://l.facebook.com/?u=";
                    correctedUrl = url.replace(toRemove, "");
                }

                try {
                    // This decodes the whole remaining string, so an unwrapped link that was not
                    // encoded can change if it holds '+' or '%' sequences.
                    correctedUrl = URLDecoder.decode(correctedUrl, "UTF-8");

                    // Everything from "?h=" or "&h=" on is dropped, so any parameters after the h
                    // value are lost as well.
                    if (correctedUrl.contains("?h=")) {
                        correctedUrl = correctedUrl.substring(0, correctedUrl.indexOf("?h="));
                    }

                    if (correctedUrl.contains("&h=")) {
                        correctedUrl = correctedUrl.substring(0, correctedUrl.indexOf("&h="));
                    }

                    // Value 2 opens the link inside the app; any other value uses the system
                    // ACTION_VIEW with the unwrapped and decoded URL.
                    switch (UserPreferences.getOpenLinksWith(context)) {
                        case 2:
                            //The in-app view gets the original link
                            Intent intent = Helpers.createMainActivityIntent(context);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setAction(Intent.ACTION_VIEW);
                            // The in-app view receives the original url, not correctedUrl, so it
                            // still carries the wrapper and the h parameter.
                            intent.putExtra("view", url);
                            context.startActivity(intent);
                            break;

                        default:
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(correctedUrl));
                            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(viewIntent);
                            } catch (ActivityNotFoundException e) {
                                // A missing handler is only logged; the user gets no feedback.
                                Log.e("peekActivity", "" + e.getMessage());
                                e.printStackTrace();
                            }
                            break;
                    }

                } catch (UnsupportedEncodingException e) {
                    // "UTF-8" is a charset every Java platform must support, so this branch only
                    // guards the checked exception. It opens the URL without decoding.
                    e.printStackTrace();
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(correctedUrl));
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(viewIntent);
                    } catch (ActivityNotFoundException e1) {
                        Log.e("peekActivity", "" + e1.getMessage());
                        e1.printStackTrace();
                    }
                }
            } else {

                // Facebook URLs starting with cdn.fb go to an external viewer. All other
                // facebook.com URLs open in the main activity with NEW_TASK but without CLEAR_TOP,
                // unlike the preference-2 path above.
                if (url.startsWith("https://cdn.fb") || url.startsWith("http://cdn.fb")) {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(viewIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("peekActivity", "" + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = Helpers.createMainActivityIntent(context);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra("view", url);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Activity-bound counterpart of the external-link part of handleLink. The preference values
     * are 0 for a custom tab, 1 for the system browser and 2 for activity.openPage. Any other
     * value does nothing.
     */
    public static void openLink(BaseActivity activity, String url) {

        if (url.contains("l.facebook.com") || url.contains("lm.facebook.com") || !url.contains("facebook.com")) {

            // Same wrapper removal as in handleLink. Here, though, cleanUrl does the decoding, so
            // its early return for ".jpg" and ".mp4" URLs can leave a wrapped media link still
            // percent-encoded.
            if (url.startsWith("http://lm.")) {
                String toRemove = "http://lm.facebook.com/l.php?u=";
                url = url.replace(toRemove, "");
            } else if (url.startsWith("https://lm.")) {
                String toRemove = "https://lm.facebook.com/l.php?u=";
                url = url.replace(toRemove, "");
            } else if (url.startsWith("http://l.")) {
                String toRemove = "http://l.facebook.com/?u=";
                url = url.replace(toRemove, "");
            } else if (url.startsWith("https://l.")) {
                String toRemove = "https://l.facebook.com/?u=";
                url = url.replace(toRemove, "");
            }

            url = cleanUrl(url);

            if (url.contains("?h=")) {
                url = url.substring(0, url.indexOf("?h="));
            }

            if (url.contains("&h=")) {
                url = url.substring(0, url.indexOf("&h="));
            }

            // The "h=" tail is cut after cleanUrl, because cleanUrl decodes "%26h%3D" into "&h="
            // first.
            switch (UserPreferences.getOpenLinksWith(activity)) {
                case 0:
                    Uri uri = Uri.parse(url);
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    // themeColors[0] must be a colour string that Color.parseColor accepts, such
                    // as "#RRGGBB". The parse runs outside the try, so a bad value throws to the
                    // caller.
                    builder.setToolbarColor(Color.parseColor(activity.themeColors[0]));
                    builder.setStartAnimations(activity, R.anim.slide_in_right, R.anim.stay);
                    builder.setExitAnimations(activity, R.anim.stay, R.anim.slide_out_right);
                    builder.setShowTitle(true);
                    CustomTabsIntent customTabsIntent = builder.build();
                    try {
                        customTabsIntent.launchUrl(activity, uri);
                    } catch (Exception e) {
                        Log.e("shouldOverrideUrlLoad", "" + e.getMessage());
                        e.printStackTrace();
                    }
                    break;

                case 1:
                    // No NEW_TASK flag is needed here because an Activity starts the intent.
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        activity.startActivity(viewIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("peekActivity", "" + e.getMessage());
                        e.printStackTrace();
                    }
                    break;

                case 2:
                    activity.openPage(url, "");
                    break;
            }
        } else {

            if (url.startsWith("https://cdn.fb") || url.startsWith("http://cdn.fb")) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    activity.startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    Log.e("peekActivity", "" + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                activity.openPage(url, "");
            }
        }
    }

    /**
     * Handle a long click via a possible long link
     *
     * @param activity The activity
     * @param webView a webview
     * @return True if handled
     */
    public static boolean handleHitTest(BaseActivity activity, WebView webView) {

        // A true result tells the caller the long press is consumed. Offline, a null view, a null
        // hit result, a null extra and the block-listed links all end here with no action.
        if (!Helpers.checkNetworkWithSnackbar(activity)) {
            return true;
        }

        if (webView == null) {
            return true;
        }

        WebView.HitTestResult result = webView.getHitTestResult();

        if (result == null) {
            //Prevents a possible crash if the result is null
            return true;
        }

        // Nothing to handle for text fields or unknown targets
        if (result.getType() == WebView.HitTestResult.EDIT_TEXT_TYPE || result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
            // Text fields and unknown targets return false and are left to default handling. Other
            // hit types that reach the end, such as phone or email, also return false, but only
            // after their URL has been recorded.
            return false;
        }

        String url = result.getExtra();

        if (url == null) {
            return true;
        }

        // The block list below is checked against the cleaned URL, so tracking tails cut by
        // cleanUrl cannot hide a match.
        url = LinkHandler.cleanUrl(url);

        // Links that trigger likes, comments, paging or redirects are swallowed here. This list
        // differs from shouldIgnoreUrl, which also lists sharer, privacy and picture-edit links
        // but not staticxx, sem_campaigns or /reaction/.
        if (url.equals("about:blank") || url.contains("staticxx.facebook.com") || url.contains("sem_campaigns") || url.endsWith("#") || url.contains("&p=") || url.contains("messages/?folder")
                || url.contains("/reaction/") || url.contains("pagination") || url.contains("action_redirect") || url.contains("like.php")
                || url.contains("a/comment.php") || url.contains("a/like") || url.contains("like_")) {
            //Links that should not be handled
            return true;
        }

        // Recorded before the type checks, so tel:, mailto: and geo: targets are stored as page
        // URLs too.
        AppSettings.setPageUrl(activity, MyApplication.getPageDepth() + 1, url);

        //Images open in the photo viewer
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
            // The page currently in the WebView is passed as the second argument to openPhoto.
            activity.openPhoto(url, webView.getUrl());
            return true;
        } else if (result.getType() == WebView.HitTestResult.ANCHOR_TYPE || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {

            if (url.startsWith("tel:")) {
                Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                activity.startActivity(intentPhone);
            } else if (url.startsWith("mailto:")) {
                Intent intentEmail = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                activity.startActivity(intentEmail);
            } else if (url.startsWith("geo:")) {
                Intent intentMapPlace = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intentMapPlace);
            } else {
                // Photoset links without "fs=" become story URLs through buildStoryUrl and open in
                // PeekActivity with the peek animation.
                if (url.contains("photoset") && !url.contains("fs=")) {
                    Intent peekIntent = new Intent(activity, PeekActivity.class);
                    String storyUrl = LinkHandler.buildStoryUrl(url);
                    peekIntent.putExtra("url", storyUrl);
                    activity.startActivity(peekIntent);
                    activity.overridePendingTransition(R.anim.peek, R.anim.stay);
                    return true;
                } else if (url.contains("jpg") || url.contains("photo/view_full_size")) {
                    activity.openPhoto(url, webView.getUrl());
                    return true;
                } else if (url.startsWith("https://video") || url.startsWith("http://video") || url.contains(".mp4") || url.contains(".avi") || url.contains(".mkv") || url.contains(".wav")) {

                    // The real video address is the decoded value after "src=". The WebView then
                    // steps back one history entry before the video is handed off.
                    if (url.contains("/video_redirect/?src=")) {
                        url = url.substring(url.indexOf("/video_redirect/?src=")).replace("/video_redirect/?src=", "");
                        try {
                            url = URLDecoder.decode(url, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        webView.goBack();
                    }

                    // Pauses, empties and removes the first <video> element so inline playback
                    // stops before the player opens. On a page with no video element, elements[0]
                    // is undefined and the script fails inside the page only.
                    webView.loadUrl("javascript: var elements = document.getElementsByTagName('video'); elements[0].pause(); elements[0].src=\"\"; elements[0].load(); elements[0].parentNode.removeChild(elements[0]);");
                    activity.playVideo(url);
                    return true;
                } else if (url.contains(".gif") || url.contains("giphy.com")) {
                    LinkHandler.openGif(activity, url);
                    return true;
                } else if (url.contains("facebook.com/messages") || url.contains("/messages/read/") || url.contains("/messages/thread/") || url.contains("/m.me/") || url.contains("intent://user") && UserPreferences.isChatHeadsEnabled(activity)) {
                    openMessageLink(activity, url);
                    return true;
                } else {
                    // Other anchors open in PeekActivity only when peekEnabled is set. Otherwise
                    // nothing happens, but true is still returned.
                    if (activity.peekEnabled) {
                        Intent peekIntent = new Intent(activity, PeekActivity.class);
                        peekIntent.putExtra("url", url);
                        activity.startActivity(peekIntent);
                        activity.overridePendingTransition(R.anim.peek, R.anim.stay);
                    }
                }
            }
            return true;
        }
        return false;
    }


    /**
     * Decodes pseudo-URLs of the form "<kind>: <field> , <field>" for the photo and album kinds,
     * and a raw HTML fragment for the attachment kind. Returns true only when a viewer was opened.
     */
    public static boolean handleSpecialScheme(final BaseActivity activity, final WebView view, String url) {
        if (url.startsWith("photo: ")) {
            // Both fields must be present; without a " , " separator, segments[1] throws
            // ArrayIndexOutOfBoundsException to the caller.
            String[] segments = url.replace("photo: ", "").split(" , ");
            String commentsUrl = segments[0];
            String imageUrl = segments[1];

            commentsUrl = LinkHandler.fixHashbangUrl(commentsUrl);

            // A comments URL carrying "fs=" opens as a page instead of in the photo viewer.
            if (commentsUrl.contains("fs=")) {
                activity.openPage(commentsUrl, "");
                return true;
            }

            String bitmapUrl = null;

            if (imageUrl != null) {
                // The second field is a CSS style string; extractUrlFromStyle returns null when it
                // finds no usable https URL, and the method then returns false.
                bitmapUrl = LinkHandler.extractUrlFromStyle(imageUrl);
            }

            if (bitmapUrl != null) {
                activity.openPhoto(bitmapUrl, commentsUrl);
                return true;
            }
        } else if (url.startsWith("album: ")) {
            // The first field is opened as a photo URL when album parsing fails, and otherwise it
            // becomes the album caption. The second field is HTML holding both the image list and
            // the post header.
            String[] segments = url.replace("album: ", "").split(" , ");
            String captionUrl = segments[0];
            String bitmapsUrl = segments[1];

            final ArrayList<String> imageURLs;
            final Photo post;

            if (bitmapsUrl != null) {
                imageURLs = LinkHandler.extractImageUrls(bitmapsUrl);
                post = LinkHandler.parsePost(bitmapsUrl);
            } else {
                imageURLs = null;
                post = null;
            }

            // parsePost never returns null, so whether the album opens depends on extractImageUrls
            // finding at least one .jpg image.
            if (imageURLs != null && post != null) {
                try {
                    post.setCaption(captionUrl);

                    // view.post runs the Runnable later on the UI thread. The view's URL is read
                    // at that point, after this method has already returned true.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            post.setImageUrl(view.getUrl());
                            activity.openAlbum(imageURLs, post);
                        }
                    });
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (captionUrl != null) {
                    activity.openPhoto(captionUrl, "");
                }
            }
        } else if (url.startsWith("attachment: ")) {
            // The whole string, prefix included, is parsed as HTML. Only the first element
            // carrying a src attribute is examined.
            Element element = Jsoup.parse(url);
            if (element != null) {
                Node srcNode = element.getElementsByAttribute("src").first();
                if (srcNode != null) {
                    String srcUrl = srcNode.attr("src");
                    if (srcUrl != null && !srcUrl.isEmpty()) {
                        srcUrl = srcUrl.replace("&amp;", "&");
                        // Only jpg, jpeg and png sources open, and any source also naming .gif is
                        // refused. The null second argument means no page is passed to openPhoto.
                        if ((srcUrl.contains(".jpg") || srcUrl.contains(".jpeg") || srcUrl.contains(".png")) && !srcUrl.contains(".gif")) {
                            activity.openPhoto(srcUrl, null);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static String fixHashbangUrl(String url) {
        if (url.contains("#!/")) {
            // Example: "…/home.php#!/profile.php?id=1" is cut to "#!/profile.php?id=1", then
            // substring(2) gives "/profile.php?id=1", which is placed after the m.facebook.com
            // host. URLs without "#!/" are returned unchanged.
            url = url.substring(url.indexOf("#!/")).substring(2);

            if (!url.isEmpty()) {
                if (url.startsWith("/")) {
                    url = "https://m.facebook.com" + url;
                } else {
                    url = "https://m.facebook.com/" + url;
                }
            }
        }
        return url;
    }

    /**
     * Builds the large graph picture URL for the id that extractThreadId finds. The URL check runs
     * again here because extractThreadId returns myId for a null or empty URL, and that case must
     * yield "" instead.
     */
    public static String getProfilePictureUrl(String url, String myId) {
        String thread = extractThreadId(url, myId);

        if (url != null && !url.isEmpty() && thread != null && !thread.isEmpty()) {
            return "https://graph.facebook.com/" + thread + "/picture?type=large";
        }

        return "";
    }

    /**
     * Turns a message link into a chat URL and passes it to openChat. Message links without a page
     * id, a bookmarks reference or any digit are dropped silently.
     */
    public static void openMessageLink(BaseActivity activity, String url) {
        // toThreadUrl runs first so deep links become thread URLs before cleanUrl cuts tracking
        // tails from them.
        url = cleanUrl(toThreadUrl(url));

        // Everything before "/messages" is dropped so the host can be re-added below. A URL
        // without "/messages" keeps its full text.
        if (url.contains("/messages")) {
            url = url.substring(url.indexOf("/messages"));
        }

        // The order of the checks matters: a page id wins over a bookmarks reference, and both win
        // over the digit test. Example: "/m.me/789" becomes the thread URL, is cut to
        // "/messages/thread/789", contains a digit, and gets the host prefixed.
        if (url.contains("pageID")) {
            url = "https://m.facebook.com" + url;
        } else if (url.contains("ref=bookmarks")) {
            url = "https://m.facebook.com/messages";
        } else if (url.matches(".*\\d.*")) {
            // The link contains a thread id
            //Drop the buddy list click reference
            if (url.contains("/messages/thread") && url.contains("?click=_type=buddylist")) {
                url = url.replace("?click=_type=buddylist", "");
            }
            url = "https://m.facebook.com" + url;
        } else {
            return;
        }
        activity.openChat(url);
    }

    /**
     * Opens PhotoActivity from a chat-head HTML snippet. The first src attribute is tried first;
     * only when no element has a src is the first style attribute searched for an image URL.
     * Returns false when neither yields a jpg, jpeg or png URL.
     */
    public static boolean openChatHeadPhoto(Context context, String html) {
        final Element element = Jsoup.parse(html);

        if (element != null) {
            Node srcNode = element.getElementsByAttribute("src").first();
            if (srcNode != null) {
                String srcUrl = srcNode.attr("src");
                if (srcUrl != null && !srcUrl.isEmpty()) {
                    srcUrl = srcUrl.replace("&amp;", "&");
                    if ((srcUrl.contains(".jpg") || srcUrl.contains(".jpeg") || srcUrl.contains(".png")) && !srcUrl.contains(".gif")) {
                        Intent intent = new Intent(context, PhotoActivity.class);
                        intent.putExtra("imageUrl", srcUrl);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return true;
                    }
                }
            } else {
                // This fallback is skipped whenever any src element exists, even one that is not
                // an image.
                Node styleNode = element.getElementsByAttribute("style").first();
                if (styleNode != null) {
                    String styleString = styleNode.attr("style");
                    if (styleString != null && !styleString.isEmpty()) {

                        String styleUrl = extractUrlFromStyle(styleString);

                        if (styleUrl != null && (styleUrl.contains(".jpg") || styleUrl.contains(".jpeg") || styleUrl.contains(".png")) && !styleUrl.contains(".gif")) {
                            Intent intent = new Intent(context, PhotoActivity.class);
                            intent.putExtra("imageUrl", styleUrl);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Handle full size photo links
     *
     * @param activity The parent app
     * @param webView The webview
     * @param url The URL to handle
     * @return true if handled, false otherwise
     */
    public static boolean handleFullSizePhoto(BaseActivity activity, WebView webView, String url) {
        if (url.contains(".jpg") || url.contains(".png")) {
            activity.openPhoto(url, null);
            // When the WebView is showing a full-size photo page, it steps back one entry after
            // the viewer opens. Any .jpg or .png URL is still handled when that is not the case.
            if (webView != null && webView.getUrl() != null && webView.getUrl().contains("/view_full_size/")) {
                //Go back to the last web page.
                webView.goBack();
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * Clean the URL
     *
     * @param url The URL
     * @return The cleaned/stripped URL
     */
    public static String cleanUrl(String url) {

        // .mp4 URLs come back untouched unless they are video redirects; for those, the part after
        // "src=" continues through the cleanup and decoding below.
        if (url.contains(".mp4")) {
            if (url.contains("/video_redirect/?src=")) {
                url = url.substring(url.indexOf("/video_redirect/?src=")).replace("/video_redirect/?src=", "");
            } else {
                return url;
            }
        }

        // Any URL containing ".jpg", including a percent-encoded one, returns here without
        // trimming or decoding.
        if (url.contains(".jpg")) {
            return url;
        }

        // Each marker cuts the URL at its first occurrence, and all later parameters go with it.
        // Example: "/story.php?story_fbid=1&id=2&refid=8&ref=x" is cut at "&refid=" to
        // "/story.php?story_fbid=1&id=2".
        if (url.contains("&source=")) {
            url = url.substring(0, url.indexOf("&source="));
        }

        if (url.contains("&refid=")) {
            url = url.substring(0, url.indexOf("&refid="));
        }

        if (url.contains("&ref=")) {
            url = url.substring(0, url.indexOf("&ref="));
        }

        if (url.contains("&_rd")) {
            url = url.substring(0, url.indexOf("&_rd"));
        }

        if (url.contains("&acontext=")) {
            url = url.substring(0, url.indexOf("&acontext="));
        }

        if (url.contains("&aref=")) {
            url = url.substring(0, url.indexOf("&aref="));
        }

        // The "?" forms are checked after all the "&" forms, so a marker starting the query string
        // removes the whole query.
        if (url.contains("?source=")) {
            url = url.substring(0, url.indexOf("?source="));
        }

        if (url.contains("?refid=")) {
            url = url.substring(0, url.indexOf("?refid="));
        }

        if (url.contains("?ref=")) {
            url = url.substring(0, url.indexOf("?ref="));
        }

        if (url.contains("?_rd")) {
            url = url.substring(0, url.indexOf("?_rd"));
        }

        if (url.contains("?acontext=")) {
            url = url.substring(0, url.indexOf("?acontext="));
        }

        if (url.contains("?aref=")) {
            url = url.substring(0, url.indexOf("?aref="));
        }

        // The cut is at the first "/null", which is the trailing one unless the same text also
        // appears earlier.
        if (url.endsWith("/null")) {
            url = url.substring(0, url.indexOf("/null"));
        }

        try {
            // A '%' not followed by two hex digits is escaped as "%25" so URLDecoder does not
            // throw, and '+' becomes "%2B" so it stays a plus instead of turning into a space.
            // Example: "50%off+x" becomes "50%25off%2Bx" and decodes back to "50%off+x".
            url = url.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            url = url.replaceAll("\\+", "%2B");
            url = URLDecoder.decode(url, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Unescape Java and HTML escaped characters
        url = StringEscapeUtils.unescapeHtml4(StringEscapeUtils.unescapeJava(url));

        // The unescaping is applied to every URL that gets past the early returns. For example,
        // unescapeJava turns a backslash-u0026 sequence into '&', and unescapeHtml4 turns "&amp;"
        // into '&'.
        return url;
    }

    /**
     * Like openMessageLink, but the chat is routed by the messaging-client preference. A page-id
     * link opens in openMessages. A bookmarks reference or a bare messages URL launches the
     * messaging client. A link with a digit opens either the external app (client 2) or the in-app
     * messages view.
     */
    public static void openMessageThread(BaseActivity activity, String url) {

        // Unlike openMessageLink, cleanUrl is not applied here; shouldOverrideUrl has already
        // cleaned the URL before calling.
        url = toThreadUrl(url);

        if (url.contains("/messages")) {
            url = url.substring(url.indexOf("/messages"));
        }

        if (url.contains("pageID")) {
            url = "https://m.facebook.com" + url;
            activity.openMessages(url, activity.getResources().getString(R.string.action_messages));
        } else {
            if (url.contains("ref=bookmarks")) {
                launchMessenger(activity, true);
            } else {
                // Any digit counts as a thread id, so a non-thread messages URL that happens to
                // contain a digit also takes this path.
                if (url.matches(".*\\d.*")) {
                    // The link contains a thread id
                    //Drop the buddy list click reference
                    if (url.contains("/messages/thread") && url.contains("?click=_type=buddylist")) {
                        url = url.replace("?click=_type=buddylist", "");
                    }

                    switch (UserPreferences.getUserMessagingClient(activity)) {
                        case 2:

                            // The stored user id is passed so that combined "read" ids drop it.
                            // extractThreadId may return null, which then ends up in the thread
                            // link as the text "null".
                            String threadId = extractThreadId(url, AppSettings.getUserId(activity));

                            Intent intentToThread;

                            //Use the Messenger app if installed, else its store page
                            try {
                                intentToThread = new Intent(Intent.ACTION_VIEW);
                                // getPackageInfo throws NameNotFoundException when the package is
                                // absent. That moves control to the catch, which targets the store
                                // page instead of the thread.
                                activity.getPackageManager().getPackageInfo("com.facebook.orca", 0);
                                intentToThread.setData(Uri.parse("https://www.messenger.com/t/" + threadId));
                            } catch (Exception e) {
                                // If nothing can resolve the store URI, the web store page is used
                                // instead.
                                intentToThread = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.orca"));
                                if (intentToThread.resolveActivity(activity.getPackageManager()) == null) {
                                    intentToThread = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.orca"));
                                }
                            }
                            activity.startActivity(intentToThread);
                            return;

                        default:
                            activity.openMessages("https://m.facebook.com" + url, "");
                            break;
                    }

                } else if (url.endsWith("messages")) {
                    launchMessenger(activity, true);
                }
            }
        }
    }

    public static boolean openChatHeadVideo(Context context, String message) {
        //System for chat heads

        if (message.startsWith("{") && message.contains(".mp4") && message.endsWith("}")) {

            try {

                // A message without "http" makes substring throw; the exception is logged to
                // Crashlytics and false is returned.
                String videoUrl = message.substring(message.indexOf("http"));

                if (videoUrl.contains("\"")) {
                    videoUrl = videoUrl.substring(0, videoUrl.indexOf("\""));
                }

                if (videoUrl.contains("<")) {
                    videoUrl = videoUrl.substring(0, videoUrl.indexOf("<"));
                }

                videoUrl = videoUrl.replaceAll("&amp;", "&");
                videoUrl = StringEscapeUtils.unescapeJava(videoUrl);

                Intent videoIntent = new Intent(context, VideoActivity.class);
                videoIntent.putExtra("url", videoUrl);
                videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(videoIntent);
                return true;
            } catch (Exception e) {
                Crashlytics.logException(e);
                return false;
            }
        }
        return false;
    }


    /**
     * A true result means this method dealt with the URL, including refusing it; false leaves the
     * URL to the caller. Unloadable URLs return true, while ignored links, reply threads and
     * photo-set comment pages return false.
     */
    public static boolean shouldOverrideUrl(BaseActivity activity, WebView view, String url) {

        if (!isLoadable(activity, url)) {
            return true;
        }

        // The URL is cleaned before the ignore check and before every branch, so all the handlers
        // below see it without tracking tails.
        url = cleanUrl(url);

        if (shouldIgnoreUrl(url)) {
            return false;
        }

        // Recorded only after the load and ignore filters, so refused and ignored URLs never reach
        // the page store.
        AppSettings.setPageUrl(activity, MyApplication.getPageDepth() + 1, url);

        if (url.startsWith("tel:")) {
            dialNumber(activity, url);
        } else if (url.startsWith("mailto:")) {
            sendMail(activity, url);
        } else if (url.startsWith("geo:")) {
            openInBrowser(activity, url);
        } else {
            // Story viewers open as pages and return immediately, which skips the delayed CSS step
            // at the end.
            if (url.contains("/story/view") || url.contains("/stories/view")) {
                activity.openPage(url, "");
                return true;
            } else if (url.contains("photo") && !url.contains("//video.") && !url.contains("photoset") && !url.contains("fs=") && !url.contains("photos?lst=") && !url.contains("composer")) {
                // Photo URLs exclude video hosts, photosets, "fs=" pages, photo lists and composer
                // links. Reply threads under a photo are left to the caller.
                if (url.contains("/comment/replies/")) {
                    return false;
                } else {
                    // When both the target and the current page carry "&set=", false is returned.
                    // In every other case the photo page opens through openPage.
                    if (url.contains("&set=") && view != null && view.getUrl() != null) {
                        if (view.getUrl().contains("&set=")) {
                            // this is a photo comment page. Allow user to open it.
                            return false;
                        }
                        activity.openPage(url, "");
                    } else {
                        activity.openPage(url, "");
                    }
                }
            } else if (url.contains("facebook.com/messages") || url.contains("messages/read/") || url.contains("messages/thread/") || url.contains("/m.me/") || url.contains("intent://user")) {
                // openMessageThread receives the cleaned URL and decides by itself between the
                // in-app view, the messaging client and doing nothing.
                openMessageThread(activity, url);
            } else {
                if (url.contains(".jpg")) {
                    //Check if we were previously on a preview. If we are now going to another gallery photo, we don't want a back reference because the next/previous button won't work
                    String referer;

                    // The current page becomes the photo referer unless there is no view or it is
                    // an attachment preview; in those cases the referer is null. A view with no
                    // URL also gives null.
                    if (view == null) {
                        referer = null;
                    } else if (view.getUrl() == null) {
                        referer = view.getUrl();
                    } else if (view.getUrl().contains("/attachment_preview")) {
                        referer = null;
                    } else {
                        referer = view.getUrl();
                    }

                    activity.openPhoto(url, referer);
                } else {
                    if (url.startsWith("https://video") || url.startsWith("http://video") || url.contains(".mp4") || url.contains(".avi") || url.contains(".mkv") || url.contains(".wav") || url.contains("/video_redirect/")) {

                        // Same redirect unwrapping as in handleHitTest, but each WebView call is
                        // guarded because view may be null here.
                        if (url.contains("/video_redirect/?src=")) {
                            url = url.substring(url.indexOf("/video_redirect/?src=")).replace("/video_redirect/?src=", "");
                            try {
                                url = URLDecoder.decode(url, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            if (view != null) {
                                view.goBack();
                            }
                        }

                        if (view != null) {
                            view.loadUrl("javascript: var elements = document.getElementsByTagName('video'); elements[0].pause(); elements[0].src=\"\"; elements[0].load(); elements[0].parentNode.removeChild(elements[0]);");
                        }
                        activity.playVideo(url);
                    } else {
                        if (url.contains(".gif") || url.contains("giphy.com")) {
                            LinkHandler.openGif(activity, url);
                        } else {
                            // Redirect wrappers and hosts outside facebook and messenger go to
                            // openLink, which applies the open-links preference. The host test
                            // here uses ".facebook.com" with a dot, while openLink itself tests
                            // "facebook.com" without one.
                            if (url.contains("l.facebook.com") || url.contains("lm.facebook.com") || (!url.contains(".facebook.com") && !url.contains(".messenger.com"))) {
                                openLink(activity, url);
                            } else {
                                activity.openPage(url, "");
                            }
                        }
                    }
                }
            }
        }

        // Half a second after dispatch, if the view still shows a facebook or messenger page,
        // WebPageInjector.applyUrlCss is run for whatever URL it then holds. Early returns above
        // skip this step.
        if (view != null) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view.getUrl() != null && (view.getUrl().contains("facebook.com") || view.getUrl().contains("messenger.com"))) {
                        WebPageInjector.applyUrlCss(view, view.getUrl());
                    }
                }
            }, 500);
        }

        return true;
    }

    /**
     * Decides whether targetUrl counts as the page sourceUrl already shows. The test is one-way:
     * the cleaned target must contain the source.
     */
    public static boolean isSameLink(String sourceUrl, String targetUrl) {
        if (targetUrl.endsWith("/")) {
            targetUrl = targetUrl.substring(0, targetUrl.length() - 1);
        }

        if (sourceUrl.endsWith("/")) {
            sourceUrl = sourceUrl.substring(0, sourceUrl.length() - 1);
        }

        // The source gets only the hashbang fix while the target is fully cleaned, so tracking
        // tails left on the source can prevent a match.
        sourceUrl = fixHashbangUrl(sourceUrl);
        targetUrl = cleanUrl(targetUrl);

        // A full-size photo target never matches a page that is not itself a full-size photo page.
        if (targetUrl.contains("photo/view_full_size") && !sourceUrl.contains("photo/view_full_size")) {
            return false;
        } else if (sourceUrl.endsWith("facebook.com/marketplace") && targetUrl.contains(sourceUrl)) {
            return false;
        } else if (sourceUrl.contains("facebook.com/saved") && targetUrl.contains(sourceUrl)) {
            return false;
        } else if (sourceUrl.contains("facebook.com/events") && targetUrl.contains(sourceUrl)) {
            return false;
        } else if (sourceUrl.contains("facebook.com/groups") && targetUrl.contains(sourceUrl)) {
            return false;
        } else if (targetUrl.contains(sourceUrl)) {
            return true;
        } else if ((targetUrl + "?_rdr").contains(sourceUrl)) {
            return true;
        } else if ((targetUrl + "&_rdr").contains(sourceUrl)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses ACTION_SENDTO with the mailto URI as given. There is no catch, so a missing mail app
     * throws ActivityNotFoundException to the caller; dialNumber and openInBrowser behave the same
     * way.
     */
    public static void sendMail(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
    }

    /**
     * Same message format and URL extraction as openChatHeadVideo, but the video plays through the
     * activity's own player rather than VideoActivity.
     */
    public static boolean playEmbeddedVideo(BaseActivity activity, String message) {
        if (message.startsWith("{") && message.contains(".mp4") && message.endsWith("}")) {
            try {
                // The video URL runs from the first "http" up to the next quote or '<'. A message
                // with no "http" makes substring throw, which is logged and returns false. "&amp;"
                // and escapes such as "\/" are then undone.
                String videoUrl = message.substring(message.indexOf("http"));

                if (videoUrl.contains("\"")) {
                    videoUrl = videoUrl.substring(0, videoUrl.indexOf("\""));
                }

                if (videoUrl.contains("<")) {
                    videoUrl = videoUrl.substring(0, videoUrl.indexOf("<"));
                }

                videoUrl = videoUrl.replaceAll("&amp;", "&");
                videoUrl = StringEscapeUtils.unescapeJava(videoUrl);

                activity.playVideo(videoUrl);
                return true;
            } catch (Exception e) {
                Crashlytics.logException(e);
                return false;
            }
        }
        return false;
    }

    /**
     * URLs matching these patterns make shouldOverrideUrl return false. They include javascript
     * URLs, links ending in '#', paging links, like and comment actions, sharer links, profile and
     * cover picture edits, graph search and privacy actions.
     */
    private static boolean shouldIgnoreUrl(String url) {
        return url.startsWith("javascript") || url.endsWith("#") || url.contains("&p=") || url.contains("sharer") || url.contains("messages/?folder") || url.contains("profile/picture") || url.contains("picture/confirmation") || url.contains("timeline/cover") || url.contains("pagination") || url.contains("action_redirect") || url.contains("/graphsearch/") || url.contains("like.php") || url.contains("/privacy/save") || url.contains("view_privacy") || url.contains("a/comment.php") || url.contains("a/like") || url.contains("like_");
    }

    public static void openInBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * GIF URLs open directly. Other URLs are unwrapped and, for giphy page links, rewritten to the
     * media GIF before going to openPhoto with no referer.
     */
    public static void openGif(BaseActivity activity, String url) {
        if (url.endsWith(".gif")) {
            activity.openPhoto(url, null);
        } else {
            // Only wrappers written with slashes on both sides of the host are unwrapped here,
            // after which the same cleanUrl and "h=" steps as in openLink follow.
            if (url.contains("/l.facebook.com/") || url.contains("/lm.facebook.com/")) {
                if (url.startsWith("http://lm.")) {
                    String toRemove = "http://lm.facebook.com/l.php?u=";
                    url = url.replace(toRemove, "");
                } else if (url.startsWith("https://lm.")) {
                    String toRemove = "https://lm.facebook.com/l.php?u=";
                    url = url.replace(toRemove, "");
                } else if (url.startsWith("http://l.")) {
                    String toRemove = "http://l.facebook.com/?u=";
                    url = url.replace(toRemove, "");
                } else if (url.startsWith("https://l.")) {
                    String toRemove = "https://l.facebook.com/?u=";
                    url = url.replace(toRemove, "");
                }

                url = cleanUrl(url);

                if (url.contains("?h=")) {
                    url = url.substring(0, url.indexOf("?h="));
                }

                if (url.contains("&h=")) {
                    url = url.substring(0, url.indexOf("&h="));
                }
            }

            // Since && binds tighter than ||, any giphy URL without "//media" is rewritten. A
            // "//media" URL is rewritten only if it also lacks ".giphy.com/media" and contains
            // "giphy.com/gifs".
            if (url.contains("giphy") && (!url.contains("//media") || !url.contains(".giphy.com/media") && url.contains("giphy.com/gifs"))) {
                //We can get a GIF from the regular GIF
                if (url.contains("-")) {
                    // The id is the text after the last '-'. Example:
                    // "giphy.com/gifs/cat-dance-abc123" gives "abc123", which is placed into the
                    // media GIF URL.
                    String[] giphySegments = url.split("-");
                    String[] lastSegments = Arrays.copyOfRange(giphySegments, giphySegments.length - 1, giphySegments.length);
                    url = String.format("http://media.giphy.com/media/%s/giphy.gif", lastSegments[0]);
                } else if (url.contains("http://giphy.com/gifs/")) {
                    // This exact match only covers an http gifs URL with no '-'; an https URL
                    // without a '-' is left unchanged.
                    url = String.format("http://media.giphy.com/media/%s/giphy.gif", url.replace("http://giphy.com/gifs/", ""));
                }
            }

            activity.openPhoto(url, null);
        }
    }

    /**
     * True only for the messages root. Thread, read and folder URLs, and any URL with a trailing
     * slash or other path after "messages", give false.
     */
    public static boolean isMessagesPage(String url) {
        if (url != null && !url.isEmpty()) {
            if (url.contains("facebook.com/messages")) {
                //ensure it's just the messages page, and not something like a new message page
                if (!url.contains("/read/") && !url.contains("/thread/") && !url.contains("folder=")) {
                    // Example: "…facebook.com/messages?_rdr" is cut at "?_rd" and then ends with
                    // "facebook.com/messages", so it counts as the messages root.
                    if (url.contains("&_rd")) {
                        url = url.substring(0, url.indexOf("&_rd"));
                    }

                    if (url.contains("?_rd")) {
                        url = url.substring(0, url.indexOf("?_rd"));
                    }

                    if (url.endsWith("facebook.com/messages")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void dialNumber(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
    }

    public static boolean isLoadable(BaseActivity activity, String url) {

        // The network check runs first, so offline returns false even for a null or empty URL.
        if (!Helpers.checkNetworkWithSnackbar(activity)) {
            return false;
        }

        if (url == null) {
            return false;
        }

        if (url.isEmpty()) {
            return false;
        }

        if (url.equals("about:blank") || url.contains("sem_campaigns")) {
            return false;
        }

        return true;
    }

    /**
     * tel:, mailto: and geo: always count as external. So does any other string containing "://",
     * which includes ordinary http and https links.
     */
    public static boolean isExternalScheme(String url) {
        if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("geo:")) {
            return true;
        } else {
            return url.contains("://");
        }
    }

    /**
     * Always returns a Photo object; fields whose elements are missing are not set. Only the first
     * div._tmc header is read. Its first link supplies the page URL (href) and the owner value
     * (link text), the first abbr supplies the timestamp, and the first span in div._26p9 supplies
     * the caption.
     */
    public static Photo parsePost(String html) {
        Photo post = new Photo();

        final Element element = Jsoup.parse(html);

        if (element != null) {
            Element headerElement = element.select("div._tmc").first();

            if (headerElement != null) {

                Element linksElement = headerElement.select("a").first();

                if (linksElement != null) {

                    if (linksElement.attr("href") != null && !linksElement.attr("href").isEmpty()) {
                        post.setPageUrl(linksElement.attr("href"));
                    }

                    if (linksElement.text() != null && !linksElement.text().isEmpty()) {
                        post.setOwnerUrl(linksElement.text());
                    }
                }

                Element timeElement = headerElement.select("abbr").first();

                if (timeElement != null) {
                    String timestamp = timeElement.text();

                    if (timestamp != null && !timestamp.isEmpty()) {
                        post.setTimestamp(timestamp);
                    }
                }

                Element captionElement = headerElement.select("div._26p9").select("span").first();

                if (captionElement != null) {
                    String caption;
                    try {
                        // Html.fromHtml turns the span's markup into plain text. If it throws,
                        // Jsoup's text() is used instead.
                        caption = Html.fromHtml(captionElement.html()).toString();
                    } catch (Exception e) {
                        caption = captionElement.text();
                    }

                    if (caption != null && !caption.isEmpty()) {
                        // U+FFFC is the object replacement character that Html.fromHtml leaves for
                        // images; it is removed along with a space before it, then the caption is
                        // trimmed and stored with setSourceUrl.
                        caption = caption.replace(" \ufffc", "");
                        caption = caption.replace("\ufffc", "");
                        caption = caption.trim();

                        post.setSourceUrl(caption);
                    }
                }
            }
        }
        return post;
    }

    /**
     * Returns the src values in document order, or null when the fragment has no matching images,
     * so callers treat null as "no album".
     */
    public static ArrayList<String> extractImageUrls(String html) {
        final Element element = Jsoup.parse(html);
        if (element != null) {
            // Only img elements inside div._i81 whose src contains ".jpg" are collected; png or
            // gif images are skipped.
            Elements images = element.select("div._i81 img[src*='.jpg']");

            if (images != null && !images.isEmpty()) {

                ArrayList<String> imageUrls = new ArrayList<>();

                for (Element imageElement : images) {

                    if (imageElement.attr("src") != null) {
                        imageUrls.add(imageElement.attr("src"));
                    }
                }

                return imageUrls;
            }
        }
        return null;
    }

    /**
     * "photo=" takes precedence over "pcb." for the story id. "profileid=" is read on its own, and
     * both ids are needed for the rewrite.
     */
    public static String buildStoryUrl(String url) {
        String storyId = null;
        String profileId = null;

        if (url.contains("photo=")) {
            String photoIdString = url.substring(url.indexOf("photo="));
            // Takes the value up to the next '&' or the end. Example: "...photo=123&profileid=45&x"
            // gives a story URL with story_fbid=123 and id=45. Without both ids, the URL is
            // returned unchanged.
            storyId = photoIdString.split("&")[0].replace("photo=", "");
        } else if (url.contains("pcb.")) {
            // With no "photo=" parameter, the story id is the text after "pcb." up to the next
            // '&'.
            String photoIdString = url.substring(url.indexOf("pcb."));
            storyId = photoIdString.split("&")[0].replace("pcb.", "");
        }

        if (url.contains("profileid=")) {
            String profileIdString = url.substring(url.indexOf("profileid="));
            profileId = profileIdString.split("&")[0].replace("profileid=", "");
        }

        if (storyId != null && profileId != null) {
            return "https://m.facebook.com/story.php?story_fbid=" + storyId + "&id=" + profileId;
        } else {
            return url;
        }
    }

    /**
     * Reduces a facebook URL to its path and cuts at most one source and one refid marker.
     * Example: "…m.facebook.com/groups/5?refid=7" becomes "/groups/5?refid=7" and then
     * "/groups/5". It cuts fewer markers than cleanUrl.
     */
    public static String stripTrackingParams(String url) {
        if (url.contains(".facebook.com/")) {
            // Everything up to ".facebook.com/" is replaced by a single "/", so the scheme and the
            // subdomain are both dropped.
            url = url.substring(url.indexOf(".facebook.com/")).replace(".facebook.com/", "/");
        }

        // For each marker pair, the "&" form is checked before the "?" form. Only one of the two
        // is cut, at its first occurrence.
        if (url.contains("&source=")) {
            url = url.substring(0, url.indexOf("&source="));
        } else if (url.contains("?source=")) {
            url = url.substring(0, url.indexOf("?source="));
        }

        if (url.contains("&refid=")) {
            url = url.substring(0, url.indexOf("&refid="));
        } else if (url.contains("?refid=")) {
            url = url.substring(0, url.indexOf("?refid="));
        }

        return url;
    }

    public static String extractUrlFromStyle(String string) {
        if (!string.startsWith("https://")) {
            try {
                if (string.contains(")")) {
                    string = string.substring(string.indexOf("https://"), string.indexOf(")"));
                } else {
                    string = string.substring(string.indexOf("https://"));
                }
                string = string.replace("\"", "");
                string = string.replace("'", "");
            } catch (Exception e) {
                // The fallback searches for "https" alone, so it accepts escaped forms such as
                // "https\3a //x\2f a.jpg". It also removes "&quot;" and trims the result.
                try {
                    String cleaned;
                    if (string.contains(")")) {
                        cleaned = string.substring(string.indexOf("https"), string.indexOf(")"));
                    } else {
                        cleaned = string.substring(string.indexOf("https"));
                    }
                    cleaned = cleaned.replace("\"", "");
                    cleaned = cleaned.replace("'", "");
                    cleaned = cleaned.replace("&quot;", "");
                    cleaned = cleaned.trim();

                    //Decode the escaped characters that end with a space
                    while (cleaned.contains(" ")) {
                        String partialEncoding = cleaned.substring(cleaned.indexOf(" ") - 3, cleaned.indexOf(" ") + 1);
                        String decoded = URLDecoder.decode(partialEncoding.replace("\\", "%").replace(" ", ""), "UTF-8");
                        cleaned = cleaned.replace(partialEncoding, decoded);
                    }
                    string = cleaned;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // On failure the style string is logged to Crashlytics and null is returned,
                    // which callers treat as "no image".
                    Crashlytics.log(Log.ERROR, "processImageUrlFromStyeString", "Unable to process Image Url from Style String. StyleString: " + string);
                    return null;
                }
            }
        }
        return string;
    }
}
