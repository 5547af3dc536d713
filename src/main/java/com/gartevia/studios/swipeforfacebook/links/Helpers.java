/*
 * Collects static helpers shared by the program's screens: unit and date formatting, WebView setup
 * and theming, media downloads through DownloadManager, permission and network checks, starting
 * the chat-head service, night-theme timing, and several dialogs (changelog, seasonal sale,
 * language, logout, rating). The class holds no state apart from the log tag, so methods depend
 * only on their arguments, UserPreferences and AppSettings. The image, video and plain-file
 * downloads run the same gate in order: a network check with a retry snackbar, a storage
 * permission request that ends the call, a DownloadManager check for media, and then an enqueued
 * request. Several helpers feed one another, such as getTodayDateString into the sale dialog and
 * buildDeviceInfo into the feedback emails.
 */
package com.gartevia.studios.swipeforfacebook.links;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import android.support.design.widget.Snackbar;
import com.gartevia.studios.swipeforfacebookfree.MyApplication;
import com.gartevia.studios.swipeforfacebook.activities.BaseActivity;
import com.gartevia.studios.swipeforfacebookfree.main.MainActivity;
import com.gartevia.studios.swipeforfacebookfree.main.PeekActivity;
import com.gartevia.studios.swipeforfacebookfree.main.SettingsActivity;
import com.gartevia.studios.swipeforfacebook.service.ServiceController;
import com.gartevia.studios.swipeforfacebook.theme.ThemeUtils;
import com.gartevia.studios.swipeforfacebook.preferences.AppSettings;
import com.gartevia.studios.swipeforfacebook.preferences.AppUtils;
import com.gartevia.studios.swipeforfacebook.preferences.UserPreferences;
import com.gartevia.studios.swipeforfacebook.views.ChatHeads.ChatHeadService;
import com.gartevia.studios.swipeforfacebook.views.RatingDialog;
import com.gartevia.studios.swipeforfacebook.webclient.WebPageInjector;
import com.gartevia.studios.swipeforfacebookfree.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import rating.dialog.listener.RatingDialogListener;

public class Helpers {
    /**
     * All log lines from this class use MainActivity's simple class name as their tag, so they
     * show up together with that screen's logs.
     */
    private static final String logTag = MainActivity.class.getSimpleName();

    /**
     * Scales by the logical density factor. For example, 16 dp at density 3.0 gives
     * round(16 × 3.0) = 48 px.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Only builds the intent. startChatHeadService is the method here that starts it, and it
     * carries the URL and the two flags as extras keyed url, notif and shouldOpen.
     */
    public static Intent createChatHeadIntent(Context context, String url, boolean notif, boolean shouldOpen) {
        Intent chatHeadService = new Intent(context, ChatHeadService.class);
        chatHeadService.putExtra("url", url);
        chatHeadService.putExtra("notif", notif);
        chatHeadService.putExtra("shouldOpen", shouldOpen);
        return chatHeadService;
    }

    /**
     * Copies the whole stream in 8 KB chunks into one fixed cache file, so each call overwrites
     * the previous copy whatever the content is. A null stream gives null and leaves the file
     * untouched. The output stream is closed in finally even when a read fails, and the
     * IOException still reaches the caller. The input stream is left open for the caller to close.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private static File saveStreamToTempFile(Context context, InputStream inputStream) throws IOException {
        if (inputStream != null) {
            byte[] buffer = new byte[8 * 1024];
            File file = getTempImageFile(context);
            OutputStream output = new FileOutputStream(file);
            int bytesRead;
            try {
                // read returns -1 only at end of stream, and only bytesRead bytes are written, so
                // a final partial chunk carries no stale buffer bytes. For example, a 20,000-byte
                // stream is written as 8192, 8192 and 3616 bytes.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
                output.flush();
            } finally {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return file;
        } else {
            return null;
        }
    }

    /**
     * Turns a content URI into a file path by copying its data into the shared temp file, because
     * a content provider exposes a stream rather than a path. A URI with no authority returns
     * null, and so does a failure to open or copy. Every call returns the same path, so a second
     * call replaces the content of the first.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String filePath = null;
        InputStream inputStream = null;
        if (uri.getAuthority() != null) {
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                File file = saveStreamToTempFile(context, inputStream);
                filePath = file.getPath();
            } catch (FileNotFoundException ignored) {
                // the path stays null
            } catch (IOException ignored) {
                // the path stays null
            } finally {
                // The input stream is closed here because saveStreamToTempFile closes only its own
                // output stream.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return filePath;
    }

    /**
     * Renders the view as a JPEG at quality 50 and returns it Base64-encoded with DEFAULT flags,
     * which break the text into lines. The drawing-cache route runs first. If it throws, for
     * example because a null cache makes createBitmap fail, the view is drawn onto a fresh RGB_565
     * bitmap of its current size instead. Null comes back only when both routes fail, for example
     * for a view with zero width or height, where createBitmap rejects the size.
     */
    public static String viewToBase64(View view) {
        try {
            view.setDrawingCacheEnabled(true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            return Base64.encodeToString(byteArray, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                byte[] byteArray = stream.toByteArray();
                // The temporary bitmap is recycled once its JPEG bytes are in the stream, because
                // only the encoded bytes are returned.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return Base64.encodeToString(byteArray, Base64.DEFAULT);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Reads line by line with the platform default charset and joins the lines with "\n", so after
     * a normal read the text ends with a newline. A read error is logged and whatever was read so
     * far is returned. Closing the reader in finally also closes the underlying stream.
     * hasSufficientMemory is the caller in this class.
     */
    private static String readStreamToString(InputStream inputStream) {
        StringBuilder string = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        try {
            line = reader.readLine();
            while (line != null) {
                string.append(line).append("\n");
                line = reader.readLine();
            }
        } catch (IOException e) {
            Log.e(logTag, "------ getStringFromInputStream " + e.getMessage());
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                Log.e(logTag, "------ getStringFromInputStream " + e.getMessage());
            }
        }
        return string.toString();
    }

    /**
     * Pattern ddMMyyyy gives an 8-character string: two-digit day, two-digit month and four-digit
     * year, with no separators. A new formatter is made on each call because SimpleDateFormat
     * instances are not thread-safe.
     */
    public static String formatDateDdMmYyyy(Date currentDate) {
        return new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).format(currentDate);
    }

    /**
     * A code such as "pt_BR" becomes language "pt" with country "BR". A code with no underscore,
     * such as "en", becomes a language-only Locale. Only the first two parts of the split are
     * used, so any third part is ignored.
     */
    public static Locale parseLocale(String language) {
        if (language.contains("_")) {
            String[] langArray = language.split("_");
            return new Locale(langArray[0], langArray[1]);
        } else {
            return new Locale(language);
        }
    }

    /**
     * Shows a fixed HTML changelog, rendered with Html.fromHtml, in a dialog that back and outside
     * touches cannot cancel, so the positive button is the only way out. The <small> wrapper
     * shrinks the whole message. Nothing is stored, so the caller decides whether and when the
     * dialog appears.
     */
    public static void showWhatsNewDialog(final Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, ThemeUtils.getDialogTheme(context));
        builder.setTitle("NEW in Swipe 8.1.2");
        builder.setMessage(Html.fromHtml("<small><br/>Hi, there! A lot has happened while you were away. Let's get you up-to-date.<br/><br/>" +
                "<em>This update contains fixes to the most prominent bugs reported after the 8.1 release.</em><br/><br/>" +

                "<b>8.1.2 BUG FIX UPDATE</b><br/>" +
                "• Better support for downloading images/videos for Android 10.<br/>" +
                "• Moved the Bookmarks section higher in the More Tab for easier access.<br/>" +
                "• Improvements and tweaks to the Welcome Page for first-time users.<br/>" +
                "• Improvements and tweaks for slightly faster reactions.<br/>" +
                "• Fix for infinite loading when trying to update status from the swipe-up actions menu.<br/>" +
                "• Fix for notification filters dialog displaying as blank when using a dark theme.<br/>" +
                "• Fix for issues with search and clicking on people's profiles.<br/>" +
                "• Fix for the News Feed status editor where certain elements are not themed correctly.<br/>" +
                "• Fix for visual glitch when using using edge-swipe navigation to go forward and backwards.<br/>" +
                "• Fix for visual glitch in the Notifications Tab when images are too wide.<br/>" +
                "• Fix for visual glitch in friend requests/suggestions.<br/>" +
                "• Theme tweak to improve replying/reacting to stories.<br/>" +
                "• Improved translations for Spanish and Kabyle.<br/><br/>" +

                "<b>ANDROID 10 SUPPORT</b><br/>" +
                "• Added support for Android 10 System Theming. To enable this, turn on Automatic Day/Night Theming and select <b>Follow System Theme</b>.<br/>" +
                "• Updated in-app dependencies to the latest Android 10 APIs and AndroidX.<br/><br/>" +
                "<b>UI & DESIGN</b><br/>" +
                "• Fresh new icons for the main tabs, as well as everywhere in the app for a nicer, more modern look more aligned with Material Design 2.<br/>" +
                "• Added even more preset colors to App/Night Themes and Widget Theme.<br/><br/>" +
                "<b>NOTIFICATIONS</b><br/>" +
                "• Fixed notifications showing <b>Unread</b> in the notification text.<br/><br/>" +

                "<b>PHOTOS/VIDEO UPLOAD</b><br/>" +
                "• Up to <b>10 photos can now be attached</b> when creating a post.<br/>" +
                "• Sharing photos from your gallery into Swipe will also now allow up to 10 photos.<br/>" +
                "• Fixed bug with uploading photos and videos where it would say \"Post Successful\" but the photos/video were not actually posted.<br/><br/>" +

                "<b>REFRESHED MORE TAB</b><br/>" +
                "• Newly Refreshed More Tab with a more cohesive look aligned with Material Design 2, with new icons to match.<br/>" +
                "• <b>The More Tab no longer needs to be fetched</b> and all items are preset to <b>useful links</b> (such as Marketplace, Groups, Pages, Photos, Events, etc), as well as <b>quick shortcuts</b> such as launching Chat Heads.<br/>" +
                "• Starred Bookmarks will now appear as a section in the More Tab.<br/>" +
                "• Fixed issue where the More Tab is empty.<br/>" +
                "• Fixed issue where the More Tab shows a list of true/false items.<br/><br/>" +
                "<b>IMPROVED BOOKMARKS</b><br/>" +
                "• <b>Starred Bookmarks</b> - starred bookmarks are placed alphabetically in a section in the More Tab, allowing for easier access. A maximum of 10 starred bookmarks will be shown in the More Tab.<br/>" +
                "• <b>Rename titles of existing bookmarks and edit their URLs.</b><br/>" +
                "• Add bookmarks manually from the Bookmarks page. Simply click on the plus button at the top right of the screen and provide a title and URL.<br/><br/>" +

                "<b>OTHER ENHANCEMENTS & BUG FIXES</b><br/>" +
                "• Fixed localization issues where the app would randomly switch back to English when set to a different language.<br/>" +
                "• Fixed navigation issues when opening Groups, Events, and Marketplace.<br/>" +
                "• Fixed issue where launching Chat Heads would show the password screen, even if launched from within the app.<br/>" +
                "• Fixed issue with peeking still working even when disabled.<br/>" +
                "• Fixed random crash occurring in the Friends Tab.<br/>" +
                "• Fixed display bug causing elements to be displayed behind Tabs.<br/>" +
                "• Various theme tweaks to profile, groups, pages, events, friends center, settings, 2FA auth, etc.<br/>" +
                "• LOTS of code cleanup<br/><br/>" +

                "<b>APP TRANSLATIONS</b><br/>" +
                "• Improved translations for Czech, Turkish, Chinese (Simplified), Chinese (Traditional)<br/><br/>" +

                "<i>Got a bug you need to report? Help out at <b>www.community.example/r/appsupport</b></i><br/>" +
                "<br/>Again, thank you so much for updating and continuing to use Swipe, and if you experience any bugs or crashes, please submit a bug report. I will get back " +
                "to you via email shortly.<br/><br/><br/>" +


                "-----<br/><br/><br/>" +

                "<h4>Major Changes in 8.0:</h4>" +
                "<b>It's finally here.</b> Today, we take Facebook wrappers into the FUTURE with the biggest design update to have ever been released.<br/><br/>" +
                "<b>MATERIAL DESIGN 2 IS HERE</b><br/>" +
                "• Swipe has a fresh new look. The entire app has been completely redesigned to conform with Google's new design guidelines.<br/><br/>" +
                "<b>NEW CUSTOMIZABLE APP THEMES</b><br/>" +
                "• Swipe been rebuilt from the ground up to be completely themable, down to specific colors for specific elements. With this update, Swipe is the most themable Facebook alternative ever.<br/>" +
                "• Pick your own theme colors - themes are now broken down into colors, where you are able to specify your primary/accent colors, toolbar and toolbar icon/text, tabs, and the page background and content colors: from a selection of new bright colors,as well as beloved classics from previous versions.<br/>" +
                "• If you aren't keen on building your own theme, you can always pick from a handful of gorgeous pre-built themes.<br/>" +
                "• You can now also input your own favorite colors via HexCode to make your Facebook experience truly personal.<br/><br/>" +
                "<b>NEW LOOK & FEEL STYLING CORE</b><br/>" +
                "• Customize practically every single layout aspect in Swipe to the minutia.<br/>" +
                "• Pick whether to center (Material Design 2) or left align toolbar titles (like in previous versions of Material Design)<br/>" +
                "• Choose if you want your tabs at the top or bottom, if you want tab text labels underneath, and if you want to be able to swipe them left and right.<br/>" +
                "• Take the new Cards Layout for a spin as well - it's really cool.<br/>" +
                "• Try out Swipe's new Bottom Action Menu for actions, or if you want, switch back to the classic Floating Action Button - or have no action menu at all to maintain a clean experience. The choice is yours!<br/><br/>" +
                "<b>NEW QUICK THEME SWITCHER</b><br/>" +
                "• At any time, switch between Day Theme, Night Theme, or the Auto Day/Night Theme from the new quick setting in Swipe's overflow menu. It's very easy and instantly toggles your themes.<br/><br/>" +
                "<b>NEW BOTTOM ACTION MENU</b><br/>" +
                "• The Bottom Action Menu has now replaced the Floating Action Button as the standard way of calling for quick actions in Swipe. It'll probably look familiar if you use Google Maps on a regular basis, and it is so intuitive to use. Simply swipe up from the bottom of your screen.<br/>" +
                "• The Bottom Action Menu also now allows you to easily switch between \"Most Recent\" and \"Top Feed\" as your default without having to go into Settings. Whenever you re-open the app, it will remember your selection.<br/><br/>" +
                "<b>NEW CUSTOMIZABLE WIDGET THEMES</b><br/>" +
                "• Just as mentioned it is with app, practically every single Theme and Look & Feel aspect can now be customized with Swipe's Widgets.<br/>" +
                "• Swipe's Widgets now include 3 different themes for the Free version (previously only 1).<br/><br/>" +
                "<b>IMPROVED WIDGET INTEGRATION</b><br/>" +
                "• Notifications now clear from within the app when you click on one from Swipe's Widgets, and vice versa.<br/>" +
                "• Launch ChatHeads directly from Swipe's Widgets, without having to open the app.<br/><br/>" +

                "<b>IMPROVED IMAGE VIEWER</b><br/>" +
                "• Swipe's Image Viewer now lets you swipe left and right after clicking on any picture far more reliably.<br/>" +
                "• Decreased memory usage when inside Swipe's Image Viewer.<br/><br/>" +
                "<b>IMPROVED CHATHEAD INTEGRATION</b><br/>" +
                "• Launch Swipe's Image Viewer when clicking on an image.<br/>" +
                "• Launch Swipe's Video Player when clicking on a video.<br/><br/>" +
                "<b>PERFORMANCE & USABILITY</b><br/>" +
                "• Drastically improved RAM Usage over previous versions<br/>" +
                "• Drastically improved Idle CPU Usage<br/>" +
                "• Improved performance and stability of Chatheads<br/>" +
                "• So many under-the-hood changes I don't know where to even begin<br/><br/>" +

                "<b>ENHANCEMENTS & BUG FIXES</b><br/>" +
                "• Peak view improvements<br/>" +
                "• Fix visual bug where pages initially load transparent<br/>" +
                "• Fix visual bugs with dialogs making titles unreadable<br/>" +
                "• Tons of dark/black theme updates - see new theme engine<br/>" +
                "• Far, far too many others to even list.<br/><br/>" +
                "<b>SETTINGS CHANGES</b><br/>" +
                "• Consolidated various settings to different pages<br/>" +
                "• Removed some redundant settings<br/><br/>" +
                "<em>That's it. Stop reading the changelog and give it a spin. <b>You'll feel the difference.</b></em><br/><br/><br/></small>"
        ));
        builder.setPositiveButton("Awesome, Thanks!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The flags are set on the created Dialog rather than on the builder, so they apply to
        // this instance before show.
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Decodes a Base64 image with Glide, asynchronously, at half size in RGB_565 to save memory,
     * and sets it as the view's background when ready. Glide.with(activity) ties the load to the
     * activity's lifecycle. Null or empty input does nothing and keeps the current background. A
     * malformed string makes Base64.decode throw IllegalArgumentException; that exception is
     * caught and printed, and the background stays as it was.
     */
    public static void setBackgroundFromBase64(final Activity context, final View view, String base64Background) {
        try {
            if (base64Background != null && !base64Background.isEmpty()) {
                Glide.with(context)
                        .load(Base64.decode(base64Background.getBytes(), Base64.DEFAULT))
                        .asBitmap()
                        .dontAnimate()
                        .sizeMultiplier(0.5f)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        view.setBackground(new BitmapDrawable(context.getResources(), resource));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        view.setBackground(null);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes WebView downloads by the URL text. A URL containing .mp4, .avi or .mkv goes to
     * downloadVideo, and one containing .jpg, .jpeg, .gif or .png goes to downloadImage. Anything
     * else is queued straight to DownloadManager under the name URLUtil guesses. The tests are
     * substring matches anywhere in the URL, and video is tested first, so a URL containing both
     * ".mp4" and ".jpg" is treated as a video.
     */
    public static void setupDownloadListener(final Activity context, final WebView webView) {
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (url.contains(".mp4") || url.contains(".avi") || url.contains(".mkv")) {
                    Helpers.downloadVideo(context, url);
                } else if (url.contains(".jpg") || url.contains(".jpeg") || url.contains(".gif") || url.contains(".png")) {
                    Helpers.downloadImage(context, url);
                } else {
                    // As in the image and video paths, being offline shows the retry snackbar and
                    // drops this download. Retrying checks the network again but does not restart
                    // the download.
                    if (!Helpers.checkNetworkWithSnackbar(context)) {
                        return;
                    }

                    // Requesting the permission ends this call, so the user has to start the
                    // download again once it is granted. Request code 1 matches the one
                    // requestStoragePermission uses.
                    if (!hasStoragePermission(context)) {
                        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        Log.e(logTag, "No storage permission at the moment. Requesting...");
                        ActivityCompat.requestPermissions(context, permissions, 1);
                        return;
                    }

                    // The folder name is the app name with its spaces removed; for example, "My
                    // App" gives "MyApp".
                    String subFolder = context.getResources()
                            .getString(R.string.app_name)
                            .replace(" ", "");

                    File destination = new File(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), subFolder);

                    if (!destination.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        destination.mkdirs();
                    }

                    // guessFileName builds the name from the URL, the Content-Disposition header
                    // and the MIME type. The request writes under that name in the public
                    // Downloads directory.
                    String guessedFileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    // Both Wi-Fi and mobile data are allowed. The notification stays visible while
                    // downloading and after completion.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, guessedFileName)
                            .setTitle(guessedFileName)
                            .setDescription("Downloading file...")
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // getSystemService can return null when the download service is unavailable,
                    // and the enqueue is skipped in that case.
                    if (downloadManager != null) {
                        downloadManager.enqueue(request);
                    }

                    Toast.makeText(context, "Downloading file...", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Queues an image download with DownloadManager under a generated name. The checks run in this
     * order, and any failure ends the call: network (with the retry snackbar), storage permission
     * (a request is started and the user has to retry), then DownloadManagerChecker. On Android 10
     * and above without legacy storage, subFolderPath stays empty, so DownloadManager writes
     * directly into the public Pictures directory. Otherwise the file goes to Pictures/<app name
     * without spaces>.
     */
    public static void downloadImage(Activity context, String url) {
        String requestedUrl = url;

        if (!checkNetworkWithSnackbar(context)) {
            return;
        }
        // Full-size photo links can arrive as site-relative paths. Prefixing the mobile site host
        // makes them absolute, which DownloadManager.Request needs because it accepts only http
        // and https URIs.
        if (requestedUrl.startsWith("/photo/view_full_size")) {
            requestedUrl = "https://m.facebook.com" + url;
        }
        if (!hasStoragePermission(context)) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            Log.e(logTag, "No storage permission at the moment. Requesting...");
            ActivityCompat.requestPermissions(context, permissions, 1);
            return;
        }

        if (!DownloadManagerChecker.checkDownloadManager(context)) {
            return;
        }

        try {
            String subFolder = context.getResources()
                    .getString(R.string.app_name)
                    .replace(" ", "");
            File destination;
            String subFolderPath = "";
            // isExternalStorageLegacy exists only from API 29 on, so the SDK check has to come
            // first in the && to short-circuit on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
                destination = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), subFolder);
            } else {
                destination = new File(Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), subFolder);
                subFolderPath = File.separator + subFolder;
            }
            if (!destination.exists()) {
                //noinspection ResultOfMethodCallIgnored
                destination.mkdirs();
            }

            // The extension comes from substrings of the URL, and ".gif" is checked before ".png".
            // Anything else, including .jpeg, is saved as .jpg. The name is IMG_ followed by
            // System.currentTimeMillis(), for example IMG_<millis>.png.
            String fileExtension = ".jpg";
            if (requestedUrl.contains(".gif")) {
                fileExtension = ".gif";
            } else if (requestedUrl.contains(".png")) {
                fileExtension = ".png";
            }
            String fileName = "IMG_" + System.currentTimeMillis() + fileExtension;

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(requestedUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // setDestinationInExternalPublicDir throws IllegalStateException when the public
            // directory cannot be used or created. The first catch turns that into the storage
            // error toast.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES + subFolderPath, fileName)
                    .setTitle(fileName)
                    .setDescription(context.getResources().getString(R.string.context_downloading_image))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            if (downloadManager != null) {
                downloadManager.enqueue(request);
            }

            Toast.makeText(context, context.getResources().getString(R.string.context_downloading_image), Toast.LENGTH_LONG).show();
        } catch (IllegalStateException e) {
            Toast.makeText(context, context.getResources().getString(R.string.error_storage), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Prepares a WebView for the site. It enables JavaScript, DOM storage, cookies, file access,
     * saved form data and passwords, sets the desktop user agent from UserPreferences and an app
     * cache in the cache directory, and enables pinch zoom without on-screen buttons. Text zoom
     * comes from the font size preference as a percentage, where 100 is normal size. Cookie
     * acceptance goes through the global CookieManager, so it applies to every WebView in the
     * process, not just the one these settings belong to.
     */
    public static void configureWebSettings(Context context, WebSettings webSettings) {
        CookieManager.getInstance().setAcceptCookie(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSaveFormData(true);

        webSettings.setUserAgentString(UserPreferences.getDesktopUserAgent());
        webSettings.setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAppCacheEnabled(true);
        // LOAD_DEFAULT uses cached resources while they are valid and the network otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Media starts only after a user tap, never on page load.
        webSettings.setMediaPlaybackRequiresUserGesture(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setTextZoom(UserPreferences.getFontSize(context));
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * Starts the program's background notifications (service.Notifications) when notifications or
     * messages are on, and stops them otherwise, as the program's own screens do.
     */
    private static void scheduleSync(Context context) {
        com.gartevia.studios.swipeforfacebookfree.utils.Helpers.scheduleNotificationsIfEnabled(context);
    }

    /**
     * Shows a one-time sale dialog to logged-in users on a fixed set of days. The comma-joined
     * list of ddMMyyyy strings serves both as the day filter and as the marker saved as the last
     * announcement, so once either button is tapped the dialog stays hidden for the rest of the
     * period. Today's 8-digit string is found with contains, and since it has no comma it can only
     * match a whole entry. The dialog cannot be cancelled by back or an outside touch, so closing
     * it always goes through a button that saves the marker.
     */
    public static void showBlackFridayDialog(final BaseActivity context) {
        if (!UserPreferences.isLoggedIn(context)) {
            return;
        }
        String blackFridayStart = "28112019, 29112019, 30112019, 01122019, 02122019, 03122019";
        if (blackFridayStart.equals(UserPreferences.getLastAnnouncement(context))) {
            return;
        }
        if (!blackFridayStart.contains(Helpers.getTodayDateString())) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, ThemeUtils.getDialogTheme(context));
        // Character.toChars turns a code point above U+FFFF into its surrogate pair, because a
        // single Java char cannot hold it.
        builder.setTitle("BLACK FRIDAY SALE - 50% OFF! " + new String(Character.toChars(0x1F60D)));
        builder.setMessage(Html.fromHtml("<small><br/>On behalf of myself and my family, I would just like to take this opportunity to wish everyone a Happy Thanksgiving! Hope you are having a " +
                "wonderful week with your loved ones.<br/><br/>" +
                "To commemorate this holiday season, <b>Swipe and Swipe Pro will be 50% OFF</b> til Tuesday, December 3, 2019 (Wednesday in some timezones).<br/><br/>" +

                "It's been an amazing journey, and it's so exciting to see how far we've gotten since the first Swipe release. I'm so " +
                "happy to say after the last few months the launch of Swipe 8 has been an absolute success and it's all thanks to you.<br/><br/>" +
                "I also want to say thanks  to everyone still around, especially to those that continually show their support by sending " +
                "in feedback, bug reports, and even personal messages.<br/><br/>" +
                "There are tons of new stuff coming that are already planned for release before the New Year and I can't wait to be " +
                "able to share them with you soon.<br/><br/>" +

                "Your contributions have in so many ways transformed Swipe into the app it is today. I couldn't have done it without you. Thank you. :) <br/><br/>" +
                "Happy Holidays, <br/>" +
                "Sam<br/></small>"));

        // The buy button appears only when Pro is not unlocked. Without it, DISMISS is the only
        // way out and still saves the marker.
        if (!AppSettings.isProUnlocked(context)) {
            builder.setPositiveButton("GET SWIPE PRO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // purchasePro is defined on BaseActivity, which is why this method takes a
                    // BaseActivity rather than a plain Activity.
                    context.purchasePro();
                    UserPreferences.setLastAnnouncement(context, blackFridayStart);
                    dialog.dismiss();
                }
            });
        }
        builder.setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserPreferences.setLastAnnouncement(context, blackFridayStart);
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Sets the pull-to-refresh color from the activity's theme colors and re-applies the injected
     * page theme. webView may be null: it is passed to WebPageInjector as is, and only the
     * background step checks it, also skipping an activity that is finishing. Color.parseColor
     * throws IllegalArgumentException if an entry is not a color string such as "#RRGGBB".
     */
    public static void applyWebViewTheme(BaseActivity context, @Nullable WebView webView, SwipeRefreshLayout swipeRefresh) {
        swipeRefresh.setColorSchemeColors(Color.parseColor(context.themeColors[1]));
        WebPageInjector.removeThemeStyle(webView);
        WebPageInjector.applyTheme(context, webView);
        if (webView != null && !context.isFinishing()) {
            webView.setBackgroundColor(Color.parseColor(context.themeColors[8]));
        }
    }

    /**
     * Deletes a file, or a directory tree depth-first with children before their directory,
     * because File.delete fails on a non-empty directory. It stops at the first child it cannot
     * delete and returns false, leaving the rest in place. A null argument returns false.
     */
    @SuppressWarnings("SameParameterValue")
    private static boolean deleteRecursively(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteRecursively(new File(dir, child));
                    if (!success) {
                        return false;
                    }
                }
            }

            return dir.delete();
        }

        return dir != null && dir.delete();
    }

    /**
     * Returns the same name every time, so each call of saveStreamToTempFile reuses and overwrites
     * one file in the external cache directory.
     */
    private static File getTempImageFile(Context context) {
        return new File(context.getExternalCacheDir(), "tempFile.jpg");
    }

    /**
     * Reads a raw resource as text with the default charset. Lines are joined with no separator,
     * so a resource containing "a\nb" comes back as "ab". A read error returns a single space
     * instead of the partial text. The reader is closed in finally, which closes the resource
     * stream with it.
     */
    public static String readRawResource(Context context, int resId) {
        InputStream inputStream = context.getResources().openRawResource(resId);
        InputStreamReader streamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(streamReader);
        StringBuilder stringBuilder = new StringBuilder();
        String text;
        try {
            while ((text = bufferedReader.readLine()) != null) {
                stringBuilder.append(text);
            }
        } catch (IOException ignored) {
            return " ";
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException ignored) {
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Lets the user pick the app language from R.array.supported_languages. Each code is shown by
     * its name in the current locale and then in its own language, for example "pt_BR" as
     * "Portuguese (Brazil) - português (Brasil)". The saved language preselects its row, or no row
     * when indexOf gives -1. Confirming saves the choice, flags a restart, opens the site's
     * language page in a full-screen PeekActivity, and restarts the caller if it is a
     * SettingsActivity.
     */
    public static void showLanguageDialog(final Activity activity) {
        // A one-element array lets the listeners, which can only capture final variables, change
        // the value. It stays -1 until a row is tapped, so confirming without a tap changes
        // nothing even when a row is preselected.
        final int[] selected = new int[]{-1};

        final String[] languagesCode = activity.getResources().getStringArray(R.array.supported_languages);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeUtils.getDialogTheme(activity));
        String[] languages = new String[]{};
        ArrayList<String> languagesList = new ArrayList<String>();
        for (String lang : languagesCode) {
            Locale locale = parseLocale(lang);
            languagesList.add(locale.getDisplayName() + " - " + locale.getDisplayName(locale));
        }
        // toArray is given an empty array, so it allocates and returns a new array of the right
        // size.
        languages = languagesList.toArray(languages);

        builder.setSingleChoiceItems(languages, Arrays.asList(languagesCode).indexOf(UserPreferences.getAppLanguage(activity)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selected[0] = which;
            }
        });
        builder.setPositiveButton(activity.getResources().getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selected[0] >= 0) {
                    String choice = languagesCode[selected[0]];
                    UserPreferences.setAppLanguage(activity, choice);
                    UserPreferences.setShouldRestart(activity, true);

                    Intent intent = new Intent(activity, PeekActivity.class);
                    intent.putExtra("url", "https://m.facebook.com/language.php");
                    intent.putExtra("fullscreen", true);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right_fast, R.anim.stay);

                    if (activity instanceof SettingsActivity) {
                        ((SettingsActivity) activity).restart();
                    }
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(activity.getResources().getString(R.string.settings_language));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Mirrors downloadImage for video: the same checks in the same order, the Movies directory
     * instead of Pictures, a VID_ prefix and the video description text. For the extension,
     * ".avi", ".mkv" and ".wav" are checked in that order, and any other URL, including .mp4
     * links, is saved as .mp4.
     */
    public static void downloadVideo(Activity context, String url) {
        String requestedUrl = url;

        if (!checkNetworkWithSnackbar(context)) {
            return;
        }
        if (!hasStoragePermission(context)) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            Log.e(logTag, "No storage permission at the moment. Requesting...");
            ActivityCompat.requestPermissions(context, permissions, 1);
            return;
        }

        if (!DownloadManagerChecker.checkDownloadManager(context)) {
            return;
        }

        try {
            String subFolder = context.getResources()
                    .getString(R.string.app_name)
                    .replace(" ", "");
            File destination;
            String subFolderPath = "";
            // Same API 29 short-circuit as in downloadImage: the SDK test must run before
            // isExternalStorageLegacy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
                destination = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), subFolder);
            } else {
                destination = new File(Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), subFolder);
                subFolderPath = File.separator + subFolder;
            }
            if (!destination.exists()) {
                //noinspection ResultOfMethodCallIgnored
                destination.mkdirs();
            }

            String fileExtension = ".avi";
            if (requestedUrl.contains(".avi")) {
                fileExtension = ".avi";
            } else if (requestedUrl.contains(".mkv")) {
                fileExtension = ".mkv";
            } else if (requestedUrl.contains(".wav")) {
                fileExtension = ".wav";
            } else {
                fileExtension = ".mp4";
            }

            String fileName = "VID_" + System.currentTimeMillis() + fileExtension;

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(requestedUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES + subFolderPath, fileName)
                    .setTitle(fileName)
                    .setDescription(context.getResources().getString(R.string.context_downloading_video))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            if (downloadManager != null) {
                downloadManager.enqueue(request);
            }

            Toast.makeText(context, context.getResources().getString(R.string.context_downloading_video), Toast.LENGTH_LONG).show();
        } catch (IllegalStateException e) {
            Toast.makeText(context, context.getResources().getString(R.string.error_storage), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Records the last-opened time first and then starts ChatHeadService with the URL and flags.
     * From Android 8 on, startForegroundService is required for a start that may happen from the
     * background, and the service must then call startForeground shortly after starting or the
     * system stops it.
     */
    public static void startChatHeadService(Context context, String url, boolean notif, boolean shouldOpen) {
        UserPreferences.updateTimeLastAppOpened(context);
        Intent service = createChatHeadIntent(context, url, notif, shouldOpen);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }

    /**
     * Animates scrollY from its current value to 0 over 500 ms. ObjectAnimator reaches the
     * property through the view's setScrollY, so the view needs no custom property.
     */
    public static void animateScrollToTop(View scrollView) {
        ObjectAnimator animation = ObjectAnimator.ofInt(scrollView, "scrollY", scrollView.getScrollY(), 0);
        animation.setDuration(500);
        animation.start();
    }

    // Reads the total RAM from /proc/meminfo; 2 GB or more counts as sufficient
    public static boolean hasSufficientMemory() {
        // Below API 20 the result is false without reading anything. Any exception, including text
        // that does not parse as a number, counts as sufficient memory.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            try {
                Process proc = Runtime.getRuntime().exec("cat /proc/meminfo");
                InputStream in = proc.getInputStream();
                String memTotalLine = readStreamToString(in);
                if (memTotalLine.contains("MemTotal:") && memTotalLine.contains("kB")) {
                    // If the first line reads "MemTotal: 3915776 kB", cutting it at the first "kB"
                    // and removing the label and spaces leaves "3915776".
                    memTotalLine = memTotalLine.substring(memTotalLine.indexOf("MemTotal:"), memTotalLine.indexOf("kB"));
                    memTotalLine = memTotalLine.replace("MemTotal:", "").replace(" ", "");
                }

                // The value is in kB, so two divisions by 1024 give GB. For example, 3915776 /
                // 1024 / 1024 ≈ 3.73, which passes the 2 GB test.
                return Double.valueOf(memTotalLine) / 1024 / 1024 >= 2;
            } catch (Exception e) {
                Log.e(logTag, "------ deviceHasSufficientMemory " + e.getMessage());
                return true;
            }
        }
        return false;
    }

    public static Date getCurrentDate() {
        return Calendar.getInstance().getTime();
    }

    /**
     * Lets AppSettings clear its part first, then deletes the whole cache directory including the
     * directory itself. getCacheDir creates it again on its next call. Errors are printed and
     * swallowed, and a partial deletion goes unreported.
     */
    public static void clearCache(Context context) {
        try {
            AppSettings.clearAppCache(context);
            deleteRecursively(context.getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the current width in pixels with 480, so the result can change with orientation. A
     * 320 x 480 screen counts as low-res in portrait (width 320) but not in landscape (width 480).
     */
    public static boolean isLowResDevice(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels < 480;
    }

    public static Intent createMainActivityIntent(Context context) {
        // The program's launch intent: MainActivity, or LiteActivity in power-saving mode. Its
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance at the top of the stack and hands
        // it the intent through onNewIntent, instead of creating a new instance.
        return com.gartevia.studios.swipeforfacebookfree.utils.Helpers.getLaunchIntent(context);
    }

    /**
     * Gives today's date in the same ddMMyyyy form that showBlackFridayDialog's day list uses.
     */
    public static String getTodayDateString() {
        return formatDateDdMmYyyy(getCurrentDate());
    }

    /**
     * Builds the plain-text body for the feedback and bug emails. It contains a placeholder for
     * the user's text, then the package name, version name and code, Pro state, OS and device
     * details, screen size as height x width in pixels, the locale, and the app settings that
     * matter most for support. If the package lookup fails, the app lines are left out and the
     * rest still follows. Each call runs hasSufficientMemory, which reads /proc/meminfo through a
     * shell command.
     */
    public static String buildDeviceInfo(Activity context) {
        StringBuilder body = new StringBuilder();
        body.append("\n" + "DESCRIBE BUG/FEEDBACK HERE" + "\n\n");
        body.append("\n");

        body.append("\n" + "DEVICE INFO:" + "\n\n");

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            body.append("\nApp Package Name: ")
                    .append(context.getPackageName())
                    .append("\nApp Version Name: ")
                    .append(pInfo.versionName)
                    .append("\nApp Version Code: ")
                    .append(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getDeviceInfo", e.getMessage());
        }
        body.append("\nApp Pro: ")
                .append(AppSettings.isProUnlocked(context))
                .append("\nOS Version: ")
                .append(System.getProperty("os.version"))
                .append(" (")
                .append(android.os.Build.VERSION.RELEASE)
                .append(")")
                .append("\nOS API Level: ")
                .append(android.os.Build.VERSION.SDK_INT)
                .append("\nDevice: ")
                .append(android.os.Build.DEVICE)
                .append("\nModel: ")
                .append(android.os.Build.MODEL)
                .append("\nManufacturer: ")
                .append(android.os.Build.MANUFACTURER);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        body.append("\nScreen: ")
                .append(displayMetrics.heightPixels)
                .append(" x ")
                .append(displayMetrics.widthPixels)
                .append("\nLocale: ")
                .append(Locale.getDefault().toString());

        body.append("\n")
                .append("\nDevice LowRes: ")
                .append(Helpers.isLowResDevice(context))
                .append("\nDevice Sufficient Memory: ")
                .append(Helpers.hasSufficientMemory())
                .append("\nDevice User Agent: ")
                .append(UserPreferences.getDeviceUserAgent(context))
                .append("\nOpen Links With: ")
                .append(UserPreferences.getOpenLinksWith(context))
                .append("\nCards Layout: ")
                .append(AppUtils.isCardLayoutEnabled(context))
                .append("\nNotifications: ")
                .append(UserPreferences.isNotifsEnabled(context))
                .append("\nNotif Sync: ")
                .append(UserPreferences.getNotifSyncFrequency(context))
                .append("\nMessages: ")
                .append(UserPreferences.isMessagesEnabled(context))
                .append("\nMessaging Client: ")
                .append(UserPreferences.getUserMessagingClient(context))
                .append("\nMessages Optimized: ")
                .append(UserPreferences.isMessagesOptimized(context));

        body.append("\n")
                .append("\n");

        return body.toString();
    }

    /**
     * Handles only intents that carry EXTRA_STREAM, and leaves the activity running for any other
     * intent. When the app already has activities, the stream is forwarded only if the last-opened
     * time is at most 1000 ms old. In both cases this activity finishes afterwards.
     */
    public static void handleShareIntent(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            // With no activity on screen the app is not running, and the main screen opens
            // instead of forwarding the stream.
            if (MyApplication.getActivityCount() <= 0) {
                activity.startActivity(Helpers.createMainActivityIntent(activity));
            } else {
                long difference = System.currentTimeMillis() - UserPreferences.getTimeLastAppOpened(activity);
                if (difference <= 1000L) {
                    AppSettings.handleSharedStream(activity, intent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
                }
            }
            activity.finish();
        }
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Restarts the launch activity with this intent's extras and then finishes the current
     * activity. Only extras are copied, not the action or data, so ACTION_VIEW data is passed on
     * as the "view" extra string and ACTION_SEND text as "share". CLEAR_TOP removes any activities
     * above an existing instance.
     */
    public static void relaunchWithIntentExtras(Activity activity) {
        Intent intent = Helpers.createMainActivityIntent(activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent oldIntent = activity.getIntent();
        if (oldIntent != null) {
            intent.putExtras(oldIntent);
            if (oldIntent.getAction() != null) {
                if (oldIntent.getAction().equals(Intent.ACTION_VIEW)) {
                    if (oldIntent.getData() != null) {
                        intent.putExtra("view", oldIntent.getData().toString());
                    }
                } else if (oldIntent.getAction().equals(Intent.ACTION_SEND)) {
                    if (oldIntent.getStringExtra(Intent.EXTRA_TEXT) != null) {
                        intent.putExtra("share", oldIntent.getStringExtra(Intent.EXTRA_TEXT));
                    }
                }
            }
        }

        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, and that counts as
     * offline.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean hasLocationPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The manual night theme wins whenever it is on. Otherwise, with the automatic option on,
     * Android 10 and above with "follow system" enabled uses the system night-mode flag. All other
     * automatic cases compare the current time, as an HHmm number, with the saved start and end.
     */
    public static boolean isDarkModeActive(Context context) {
        if (UserPreferences.isNightThemeAutoEnabled(context) || UserPreferences.isNightThemeManualEnabled(context)) {
            if (UserPreferences.isNightThemeManualEnabled(context)) {
                return true;
            } else if (UserPreferences.isNightThemeAutoEnabled(context)) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (UserPreferences.isNightThemeSystemEnabled(context)) {
                        return ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
                    }
                }
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.SECOND, 0);
                Date roundedTime = calendar.getTime();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmm", Locale.getDefault());
                int startTime = Integer.parseInt(UserPreferences.getNightThemeHoursStart(context));
                int endTime = Integer.parseInt(UserPreferences.getNightThemeHoursEnd(context));
                int currentTime = Integer.parseInt(simpleDateFormat.format(roundedTime));
                // A window that crosses midnight, such as 2200 to 0600, is on at 2330 (2330 ≥
                // 2200) and at 0500 (500 < 600) but off at 1200. A window such as 0800 to 1800 is
                // on at 1200. Equal start and end never count as night.
                if (startTime > endTime) {
                    return currentTime >= startTime || currentTime < endTime;
                } else return startTime < endTime && currentTime >= startTime && currentTime < endTime;
            }
        }
        return false;
    }

    /**
     * scheduleWidgetSync and scheduleMessagesSync both just call scheduleSync.
     */
    public static void scheduleWidgetSync(Context context) {
        scheduleSync(context);
    }

    /**
     * Runs the same check as isNetworkConnected and, when offline, shows an indefinite snackbar
     * with a retry action. The snackbar attaches to the view with id root_main, so the activity's
     * layout needs one. Retry only re-runs this check, showing a new snackbar if still offline,
     * and does not repeat whatever the caller dropped.
     */
    public static boolean checkNetworkWithSnackbar(final Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean connected = activeNetwork != null && activeNetwork.isConnected();
        if (!connected) {
            Snackbar.make(activity.findViewById(R.id.root_main), activity.getResources()
                    .getString(R.string.snackbar_no_network), Snackbar.LENGTH_INDEFINITE)
                    .setAction(activity.getResources().getString(R.string.snackbar_retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Helpers.checkNetworkWithSnackbar(activity);
                        }
                    }).show();
        }
        return connected;
    }

    /**
     * Asks for confirmation first. On confirm it clears all WebView cookies, resets the
     * notification and message services, marks the user logged out, flags a restart, and loads the
     * site's logout page when the caller is a MainActivity. AlertDialog buttons close the dialog
     * on their own, so the positive button needs no dismiss.
     */
    public static void showLogoutDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeUtils.getDialogTheme(activity));
        builder.setTitle(activity.getResources().getString(R.string.settings_log_out));
        builder.setMessage(activity.getResources().getString(R.string.settings_log_out_confirm));
        builder.setPositiveButton(activity.getResources().getString(R.string.settings_log_out), new DialogInterface.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // From API 22, CookieManager removes cookies and flushes them itself. Earlier
                // versions need CookieSyncManager around the removal to write the change to
                // storage.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    CookieManager.getInstance().removeAllCookies(null);
                    CookieManager.getInstance().flush();
                } else {
                    CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(activity);
                    cookieSyncManager.startSync();
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                    cookieManager.removeSessionCookie();
                    cookieSyncManager.stopSync();
                    cookieSyncManager.sync();
                }

                ServiceController.resetNotifications();
                ServiceController.resetMessages();

                UserPreferences.setLoggedIn(activity, false);

                Toast.makeText(activity, activity.getResources().getString(R.string.settings_log_out_success), Toast.LENGTH_SHORT).show();
                UserPreferences.setShouldRestart(activity, true);
                AppSettings.onLoggedOut(activity);

                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).openUrl("https://m.facebook.com/logout", "");
                }
            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.dialog_dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * With notifications or messages on, scheduling happens only when ServiceController reports no
     * sync running, so an active sync is not rescheduled. With both off, scheduleSync is called
     * whether or not a sync is running, so the disabled setting always reaches it.
     */
    public static void scheduleSyncIfNeeded(Context context) {
        if (UserPreferences.isNotifsEnabled(context) || UserPreferences.isMessagesEnabled(context)) {
            if (!ServiceController.isSyncRunning) {
                Helpers.scheduleSync(context);
            }
        } else {
            Helpers.scheduleSync(context);
        }
    }

    /**
     * Opens an email chooser with a fixed recipient, the app name in the subject, and the debug
     * URL report from AppSettings as the body. An ActivityNotFoundException becomes a short toast
     * about missing email clients.
     */
    public static void sendDebugReport(Activity activity) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, AppSettings.getAppName(activity) + " - Debug URL Report");

        sendIntent.putExtra(Intent.EXTRA_TEXT, AppSettings.getDebugReport(activity));
        try {
            activity.startActivity(Intent.createChooser(sendIntent, "Send Debug URL Report"));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_no_email_clients), Toast.LENGTH_SHORT).show();
        }
    }

    public static void scheduleMessagesSync(Context context) {
        scheduleSync(context);
    }

    /**
     * Sets up the rating dialog's title, message, threshold 4 and yellow accent, and leaves its
     * display to showAfter(10). The listener opens a choice between feedback and a bug report.
     * Each choice opens an email chooser whose body is buildDeviceInfo, and only the subject and
     * chooser title differ. The choice dialog cannot be cancelled, so it closes only when a row is
     * tapped.
     */
    public static void showRatingDialog(final Activity activity) {
        RatingDialog ratingDialog = new RatingDialog(activity, "contact@support.example");
        ratingDialog.setMessage(activity.getResources()
                .getString(R.string.rating_message));
        ratingDialog.setTitle(activity.getResources().getString(R.string.rating_title));
        ratingDialog.setThreshold(4);
        ratingDialog.setAccentColor(ContextCompat
                .getColor(activity, R.color.KEEP___YELLOW));
        ratingDialog.setRatingListener(new RatingDialogListener() {
            @Override
            public void onRatingSelected(int rating) {
                String[] feedbackOptions = new String[]{
                        activity
                                .getResources()
                                .getString(R.string.action_feedback),
                        activity
                                .getResources()
                                .getString(R.string.action_bug)
                };
                AlertDialog.Builder selectBuilder = new AlertDialog.Builder(activity);
                selectBuilder.setTitle(activity.getResources().getString(R.string.rating_negative_title));
                selectBuilder.setSingleChoiceItems(feedbackOptions, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row, following the order of
                        // feedbackOptions: 0 for feedback and 1 for a bug report.
                        switch (which) {
                            case 0: {
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.setType("message/rfc822");
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@support.example"});
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, AppSettings.getAppName(activity) + " - Feedback");

                                emailIntent.putExtra(Intent.EXTRA_TEXT, Helpers.buildDeviceInfo(activity));
                                try {
                                    activity.startActivity(Intent.createChooser(emailIntent, "Send Feedback"));
                                } catch (android.content.ActivityNotFoundException ex) {
                                    Toast.makeText(activity, activity.getResources().getString(R.string.error_no_email_clients), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            }

                            case 1: {
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.setType("message/rfc822");
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@support.example"});
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, AppSettings.getAppName(activity) + " - Bug Report");

                                emailIntent.putExtra(Intent.EXTRA_TEXT, Helpers.buildDeviceInfo(activity));
                                try {
                                    activity.startActivity(Intent.createChooser(emailIntent, "Submit Bug Report"));
                                } catch (android.content.ActivityNotFoundException ex) {
                                    Toast.makeText(activity, activity.getResources().getString(R.string.error_no_email_clients), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            }

                            default: {
                                return;
                            }
                        }
                        dialog.dismiss();
                    }
                });

                Dialog selectDialog = selectBuilder.create();
                selectDialog.setCancelable(false);
                selectDialog.setCanceledOnTouchOutside(false);
                selectDialog.show();
            }
        });
        ratingDialog.showAfter(10);
    }

    /**
     * Request code 2 marks location requests and 1 marks storage requests, so the activity's
     * onRequestPermissionsResult can tell them apart. When the permission is already held, only a
     * log line is written.
     */
    public static void requestLocationPermission(Activity activity) {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        if (!hasLocationPermission(activity)) {
            Log.e(logTag, "No location permission at the moment. Requesting...");
            ActivityCompat.requestPermissions(activity, permissions, 2);
        } else {
            Log.e(logTag, "We already have location permission. Yay!");
        }
    }

    /**
     * Unlike requestLocationPermission, this writes no log line when the permission is already
     * held.
     */
    public static void requestStoragePermission(Activity activity) {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!hasStoragePermission(activity)) {
            Log.e(logTag, "No storage permission at the moment. Requesting...");
            ActivityCompat.requestPermissions(activity, permissions, 1);
        }
    }
}
