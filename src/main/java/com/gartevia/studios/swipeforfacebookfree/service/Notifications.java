/*
 * Polls the mobile Facebook site in the background and posts Android notifications for new
 * notifications and messages. A Handler on its own HandlerThread runs HandlerRunnable, which
 * checks foreground visibility, quiet hours and connectivity, starts CheckNotificationsTask and
 * CheckMessagesTask on the AsyncTask thread pool, and then reposts itself after the sync interval.
 * Each task fetches a page with Jsoup using the WebView's cookies, tries up to MAX_RETRY times,
 * parses the result on the main thread through PojoHelper and passes it to notifier. Static flags
 * notifsSyncing and messagesSyncing stop a second task of the same kind from starting while one
 * runs. Messages post under notification id 1 and notifications under id 2, which clearMessages
 * and clearNotifications cancel.
 */
package com.gartevia.studios.swipeforfacebookfree.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.gartevia.studios.swipeforfacebookfree.MyApplication;
import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.pojo.MessageItem;
import com.gartevia.studios.swipeforfacebookfree.pojo.NotificationItem;
import com.gartevia.studios.swipeforfacebookfree.pojo.PojoHelper;
import com.gartevia.studios.swipeforfacebookfree.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class Notifications extends Service {
    private static final String TAG = Notifications.class.getSimpleName();

    /**
     * Set true in onCreate and false in onDestroy; public and static so other classes can read it
     * without a service instance.
     */
    public static Boolean isRunning = false;
    /**
     * Assigned at construction and used by the inner tasks and Glide callbacks to reach the
     * service.
     */
    private Context context = this;

    private final HandlerThread handlerThread = new HandlerThread("Handler Thread");
    private final Handler handler;
    /**
     * The instance that the loop reposts; onCreate and onStartCommand replace it with a new
     * HandlerRunnable.
     */
    private static Runnable runnable;


    /**
     * Each flag is set true at the start of its task's doInBackground and false in onPostExecute,
     * onDestroy, stopService and the clear methods.
     */
    private static Boolean messagesSyncing = false;
    private static Boolean notifsSyncing = false;

    /**
     * Read from the http.agent property in each pass before the tasks start; only the
     * notifications request sends it.
     */
    private static String userAgent;

    private static final String NOTIFICATIONS_URL = "https://m.facebook.com/notifications.php";
    private static final String MESSAGES_URL = "https://m.facebook.com/messages";
    private static final String MESSAGES_WORKAROUND_URL1 = "https://mbasic.facebook.com/messages";
    private static final String MESSAGES_WORKAROUND_URL2 = "https://free.facebook.com/messages";
    private static final String MESSAGES_ALL_URL = "https://m.facebook.com/messages#";

    /**
     * Jsoup timeout in milliseconds per request.
     */
    private static final int JSOUP_TIMEOUT = 10000;
    /**
     * Number of fetch attempts in one task run before it gives up with null.
     */
    private static final int MAX_RETRY = 3;

    /**
     * The thread must be started before getLooper(), which returns null for a thread that is not
     * alive; the handler then runs HandlerRunnable off the main thread.
     */
    public Notifications() {
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "Notifications Started");

        isRunning = true;
        notifsSyncing = false;
        messagesSyncing = false;

        // Default delay before the first pass, in milliseconds.
        long sleepFor = 5000;

        int timeInterval = UserPrefs.getNotifSyncFrequency(context);

        long currTime = System.currentTimeMillis();
        long notifsLastChecked = UserPrefs.getNotifsLastChecked(context, currTime);

        long since = currTime - notifsLastChecked;

        // Waits out the rest of the interval since the last check. Example: interval 900000 ms,
        // last check 600000 ms ago, so the remaining 300000 ms (5 minutes) is used. The 5 second
        // default stays when the interval has already passed, when under a second remains, or when
        // the last check was under a second ago.
        if (since < timeInterval) {
            if (timeInterval - since >= 1000) {
                if (since > 1000) {
                    sleepFor = timeInterval - since;
                }
            }
        }

        // When messages are optimized and were opened within the last 5 minutes, the first delay
        // becomes 60 seconds, replacing the value computed above whether it was shorter or longer.
        if (UserPrefs.getIsMessagesEnabled(this)) {
            if (UserPrefs.getIsMessagesOptimized(this)) {
                if ((currTime - UserPrefs.getLastTimeMessagesOpened(this)) < 5 * 60 * 1000) {
                    sleepFor = 60 * 1000;
                }
            }
        }

        Log.i(TAG, "Swipe will sleep for " + sleepFor / 1000 + " seconds");

        runnable = new HandlerRunnable();

        handler.postDelayed(runnable, sleepFor);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starts a pass at once unless a sync task is running; START_STICKY asks the system to
        // recreate the service after it is killed.
        if (!messagesSyncing && !notifsSyncing) {
            runnable = new HandlerRunnable();
            handler.post(runnable);
        }

        return START_STICKY;
    }

    /**
     * Clears both sync flags before stopping the named service, so a later pass can start new
     * tasks.
     */
    @Override
    public boolean stopService(Intent name) {
        notifsSyncing = false;
        messagesSyncing = false;

        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Stopping Notifications");
        super.onDestroy();

        messagesSyncing = false;
        notifsSyncing = false;
        isRunning = false;

        // notify() must be called while holding the handler's monitor, or it throws
        // IllegalMonitorStateException.
        synchronized (handler) {
            handler.notify();
        }

        // Drops pending passes so the polling loop ends, then quits the thread's looper.
        handler.removeCallbacksAndMessages(null);
        handlerThread.quit();

        // Sends the action string that PollReceiver compares against.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.happeningstudios.SYNC_NOTIFS");
        sendBroadcast(broadcastIntent);
    }

    /**
     * One polling pass, run on the handler thread. It always reschedules itself at its end, even
     * when the pass is skipped.
     */
    private class HandlerRunnable implements Runnable {
        @Override
        public void run() {
            Boolean proceed = true;

            int timeInterval = UserPrefs.getNotifSyncFrequency(context);

            Log.i(TAG, "Time interval: " + timeInterval / 1000 + " seconds");

            // Skips the sync while the main activity is visible, unless foreground sync is
            // enabled.
            if (!UserPrefs.getIsForegroundSyncEnabled(context)) {
                if (UserPrefs.getIsMainActivityVisible(context)) {
                    proceed = false;
                }
            }

            if (UserPrefs.getIsQuietHoursEnabled(context)) {
                // Quiet hours are looked up by HOUR_OF_DAY minus one, so hours 1..23 are queried
                // as 0..22 and midnight as 23 ("qh24").
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

                if (UserPrefs.getIsHourQuiet(context, (hour + 23) % 24)) {
                    proceed = false;
                }
            }

            // A skipped or offline pass starts no tasks but still falls through to the
            // rescheduling below.
            if (proceed) {
                if (!Helpers.isConnected(context)) {
                    Log.i(TAG, "No data connection. Stopping sync.");
                } else {
                    Log.i(TAG, "Data is connected. Starting sync.");

                    userAgent = System.getProperty("http.agent");
                    // Stored before the tasks run, so the delay that onCreate computes is measured
                    // from this pass.
                    UserPrefs.saveNotifsLastChecked(context, System.currentTimeMillis());

                    if (UserPrefs.getIsNotifsEnabled(context)) {
                        // The flags keep a second task of a kind from starting while one is still
                        // fetching or parsing.
                        if (!notifsSyncing) {
                            new CheckNotificationsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }

                    if (UserPrefs.getIsMessagesEnabled(context)) {
                        if (!messagesSyncing) {
                            new CheckMessagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }

            // The same 60 second override as in onCreate, so the loop polls every minute while
            // messages were opened recently.
            if (UserPrefs.getIsMessagesEnabled(Notifications.this)) {
                if (UserPrefs.getIsMessagesOptimized(Notifications.this)) {
                    if ((System.currentTimeMillis() - UserPrefs.getLastTimeMessagesOpened(Notifications.this)) < 5 * 60 * 1000) {
                        timeInterval = 60 * 1000;
                    }
                }
            }

            // The loop reposts the static runnable field, not this instance. A pending post of it
            // is removed first, so the passes posted by onCreate and each onStartCommand go on as
            // one loop, not one loop each.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, timeInterval);
        }
    }

    /**
     * Before API 21, WebView cookies go through CookieSyncManager, which needs createInstance
     * before getInstance; later versions skip this step.
     */
    private void syncCookies() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * The WebView's cookie string for the site, sent as the request's Cookie header. Throws
     * IllegalArgumentException when CookieManager holds no cookie for the site.
     */
    private static String siteCookies() {
        String cookies = CookieManager.getInstance().getCookie("https://m.facebook.com");
        if (cookies == null) {
            throw new IllegalArgumentException("No cookie for the site");
        }
        return cookies;
    }

    /**
     * Toasts must be shown on the main thread, while the tasks call this from doInBackground on a
     * pool thread.
     */
    private void syncProblemToast() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, getString(R.string.sync_problems), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A null title makes notifier use the app name.
     */
    private void notifier(String notificationText, String url, String imageUrl, boolean isMessage) {
        notifier(null, notificationText, url, imageUrl, isMessage);
    }

    /**
     * Builds and posts one notification. Messages post under id 1 and notifications under id 2, so
     * a new one replaces the previous of its kind. With an image URL, the post happens in Glide's
     * callback, so if the image never loads, nothing is posted.
     */
    private void notifier(String notificationTitle, String notificationText, String url, String imageUrl, boolean isMessage) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        if (notificationTitle != null) {
            builder.setContentTitle(notificationTitle);
        } else {
            builder.setContentTitle(getResources().getString(R.string.app_name));
        }

        builder.setContentText(notificationText);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText));
        builder.setColor(AppCustomizer.getColorPrimaryDark(Notifications.this));
        builder.setTicker(notificationText);
        builder.setWhen(System.currentTimeMillis());

        if (UserPrefs.getIsNotifSoundEnabled(context)) {
            builder.setSound(Uri.parse(UserPrefs.getNotifSound(Notifications.this)));
        }

        if (UserPrefs.getIsNotifVibrationEnabled(context)) {
            // Pattern in milliseconds: wait 500, then vibrate 500.
            builder.setVibrate(new long[]{500, 500});
        }

        if (UserPrefs.getIsNotifLedEnabled(context)) {
            // LED on for 500 ms and off for 2000 ms.
            builder.setLights(Color.BLUE, 500, 2000); // Blue Led
        }

        builder.setAutoCancel(true);

        // Notification priority needs API 16.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_HIGH);
        }

        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (isMessage) {
            builder.setSmallIcon(R.drawable.ic_forum_white_24dp);

            // Picks the tap target by messaging client. Case 4 has no break, so it sets the
            // Messenger icon and falls through into default. Default opens this app with url as
            // the "start" extra, and covers every client other than 5, 6 and 7.
            switch (UserPrefs.getMessagingClient(Notifications.this)) {
                case 4:
                    builder.setSmallIcon(R.drawable.ic_facebook_messenger_white_24dp);
                default: {
                    Intent intent = Helpers.getLaunchIntent(this);
                    intent.putExtra("start", url);
                    PendingIntent pIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pIntent);

                    break;
                }
                case 5: {
                    Intent intent;

                    // getPackageInfo throws when the package is not installed; the catch then
                    // opens the package's store listing instead of the message url.
                    try {
                        context.getPackageManager().getPackageInfo("com.facebook.orca", 0);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                    } catch (Exception e) {
                        Uri uri = Uri.parse("market://details?id=com.facebook.orca");
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    }

                    PendingIntent pendingIntent = PendingIntent.getActivity(Notifications.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent);
                    builder.setSmallIcon(R.drawable.ic_facebook_messenger_white_24dp);

                    break;
                }
                case 7: {
                    Intent intent;

                    try {
                        // When the package has no launch intent, the call returns null and copying
                        // it throws, which sends the tap to the store listing.
                        intent = new Intent(getPackageManager().getLaunchIntentForPackage("com.disa"));
                    } catch (Exception e) {
                        Uri uri = Uri.parse("market://details?id=com.disa");
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    }

                    PendingIntent pendingIntent = PendingIntent.getActivity(Notifications.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent);
                    builder.setSmallIcon(R.drawable.ic_comment_white_24dp);

                    break;
                }
                case 6: {
                    Intent intent;

                    try {
                        context.getPackageManager().getPackageInfo("com.facebook.mlite", 0);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                    } catch (Exception e) {
                        Uri uri = Uri.parse("market://details?id=com.facebook.mlite");
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    }

                    PendingIntent pendingIntent = PendingIntent.getActivity(Notifications.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent);
                    builder.setSmallIcon(R.drawable.ic_facebook_messenger_white_24dp);

                    break;
                }
            }

            if (imageUrl != null) {
                // Only clients below 4, which open messages in this app, get the All Messages
                // action.
                Glide.with(context).load(imageUrl).asBitmap().fitCenter().into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        if (UserPrefs.getMessagingClient(Notifications.this) < 4) {
                            Intent allMessagesIntent = Helpers.getLaunchIntent(Notifications.this);
                            allMessagesIntent.putExtra("start", MESSAGES_ALL_URL);
                            allMessagesIntent.setAction("ALL_MESSAGES_ACTION");

                            // Its own action keeps this PendingIntent apart from the content
                            // intent with the same request code 1, because PendingIntents are
                            // matched by intent action and not by extras.
                            PendingIntent piAllMessages = PendingIntent.getActivity(context, 1, allMessagesIntent, 0);

                            builder.addAction(R.drawable.ic_forum_white_24dp,
                                    getString(R.string.all_messages),
                                    piAllMessages);
                        }

                        try {
                            // The fallback passes Glide's bitmap as it is.
                            builder.setLargeIcon(getCircleBitmap(resource));
                        } catch (Exception e) {
                            builder.setLargeIcon(resource);
                        }

                        notificationManager.notify(1, builder.build());
                    }
                });
            } else {
                // Without an image the launcher icon is the large icon and the notification is
                // posted at once.
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_main));
                notificationManager.notify(1, builder.build());
            }
        } else {
            // Notifications always open in this app and use request code 2, kept apart from the
            // All Notifications action by that intent's action.
            Intent intent = Helpers.getLaunchIntent(this);
            intent.putExtra("start", url);
            PendingIntent pIntent = PendingIntent.getActivity(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pIntent);

            Intent allNotificationsIntent = Helpers.getLaunchIntent(this);
            allNotificationsIntent.putExtra("start", "https://m.facebook.com/notifications");
            allNotificationsIntent.setAction("ALL_NOTIFICATIONS_ACTION");
            PendingIntent piAllNotifications = PendingIntent.getActivity(context, 2, allNotificationsIntent, 0);

            builder.addAction(R.drawable.ic_public_white_24dp,
                    getString(R.string.all_notifications),
                    piAllNotifications);

            builder.setSmallIcon(R.drawable.ic_public_white_24dp);

            if (imageUrl != null) {
                // Unlike the message branch, the image is not fitCenter-scaled.
                Glide.with(context).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        try {
                            builder.setLargeIcon(getCircleBitmap(resource));
                        } catch (Exception e) {
                            builder.setLargeIcon(resource);
                        }

                        notificationManager.notify(2, builder.build());
                    }
                });
            } else {
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_main));
                notificationManager.notify(2, builder.build());
            }
        }
    }

    /**
     * Static and based on the application context, so it works without a service instance;
     * clearing the flag lets the next pass start a CheckNotificationsTask.
     */
    public static void clearNotifications() {
        NotificationManager notificationManager = (NotificationManager) MyApplication.getContext().getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(2);
        notifsSyncing = false;
    }

    public static void clearMessages() {
        NotificationManager notificationManager = (NotificationManager) MyApplication.getContext().getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        messagesSyncing = false;
    }


    /**
     * Masks the bitmap to the oval inscribed in its bounds, which is a circle only for square
     * input. The input is Glide's cached bitmap, so it is left as it is (not recycled).
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        // Paints an opaque oval on a transparent ARGB canvas, then draws the source with SRC_IN,
        // which keeps source pixels only where the oval is opaque. The red colour only makes the
        // oval opaque and never shows in the result.
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Fetches the notifications page and returns its div#notifications_list element, or null after
     * MAX_RETRY failed attempts.
     */
    private class CheckNotificationsTask extends AsyncTask<Void, Void, Element> {
        /**
         * Kept per task run, so the sync problem toast shows at most once per run even across
         * retries.
         */
        boolean syncProblemOccurred = false;

        private Element getElement(String string) {
            try {
                // first() returns null when the page has no such div, so a page without the list
                // counts as a failed attempt and is retried like a network error.
                return Jsoup.connect(string)
                        .header("Accept-Encoding", "gzip,deflate,sdch")
                        .userAgent(userAgent)
                        .timeout(JSOUP_TIMEOUT)
                        .header("Cookie", siteCookies())
                        .get()
                        .select("div#notifications_list")
                        .first();

            } catch (IllegalArgumentException e) {
                // siteCookies() throws IllegalArgumentException when CookieManager holds no
                // cookie for the site.
                Log.i("Facebook Notifications", "Cookie sync problem occurred");

                if (!syncProblemOccurred) {
                    syncProblemToast();
                    syncProblemOccurred = true;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected Element doInBackground(Void... params) {
            Element element = null;

            notifsSyncing = true;

            syncCookies();

            int currentTry = 0;

            // Example: three null results leave element null, which onPostExecute receives; any
            // NullPointerException while parsing it is caught there.
            while (currentTry < MAX_RETRY && element == null) {
                currentTry++;

                Log.i("Facebook Notifications", "Trying sync " + currentTry);
                Log.i("Facebook Notifications", "Trying: " + NOTIFICATIONS_URL);

                Element tryElement = getElement(NOTIFICATIONS_URL);
                if (tryElement != null) {
                    element = tryElement;
                }
            }

            return element;
        }

        @Override
        protected void onPostExecute(Element element) {
            // Cleared before parsing, so a parse failure does not block later passes.
            notifsSyncing = false;

            try {
                NotificationItem item = PojoHelper.getFirstNotification(Notifications.this, element);

                // Nothing is posted when there is no item, no description, or the newest item is
                // already read.
                if (item == null || item.getDescription() == null || item.getIsRead()) {

                } else {
                    String title = item.getDescription();
                    String imageUrl = item.getImageUrl();

                    // The description text is the dedupe key: the same text as the last one
                    // notified posts nothing.
                    if (!UserPrefs.getLastNotification(context).equals(title)) {
                        boolean goForward = true;

                        // In notified-only mode the filters act as an allow list, otherwise as a
                        // block list; matching is case-insensitive. Example: filter "birthday" in
                        // notified-only mode passes "A birthday today" and drops any text without
                        // that word; in the other mode it drops that text and passes the rest.
                        if (UserPrefs.getIsNotifFiltersEnabled(context)) {
                            ArrayList<String> listFilters = UserPrefs.getFilters(context);
                            if (!listFilters.isEmpty()) {
                                if (UserPrefs.getNotifiedOnly(context)) {
                                    goForward = false;
                                    for (String string : listFilters) {
                                        if (title.toLowerCase().contains(string.toLowerCase())) {
                                            goForward = true;
                                        }
                                    }
                                } else {
                                    goForward = true;
                                    for (String string : listFilters) {
                                        if (title.toLowerCase().contains(string.toLowerCase())) {
                                            goForward = false;
                                        }
                                    }
                                }
                            }
                        }


                        if (goForward) {
                            try {
                                // Saved before notifier, so if building the notification throws,
                                // the same text is not tried again.
                                UserPrefs.saveLastNotification(context, title);
                                notifier(title, item.getLink(), imageUrl, false);

                                Log.i("Facebook Notifications", "Starting sync");
                            } catch (NullPointerException | IndexOutOfBoundsException e) {
                                Log.i("Facebook Notifications", "Starting failed");
                            }
                        }
                    }
                }
            } catch (NullPointerException e) {

            }
        }
    }

    /**
     * Fetches the whole messages page and posts a message notification when its unread count is at
     * least 1.
     */
    private class CheckMessagesTask extends AsyncTask<Void, Void, Document> {
        boolean syncProblemOccurred = false;

        private Document getMessagesPage(String url) {
            try {
                return Jsoup.connect(url)
                        .maxBodySize(0)
                        .userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
                        .timeout(JSOUP_TIMEOUT)
                        .header("Cookie", siteCookies())
                        .get();
            } catch (IllegalArgumentException e) {
                if (!syncProblemOccurred) {
                    syncProblemToast();
                    syncProblemOccurred = true;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * Returns the HTML of the unread count span, or an empty string when the selector chain
         * matches nothing.
         */
        private String getNumber(Document document) {
            return document.select("div#viewport")
                    .select("div#page")
                    .select("div._129-")
                    .select("#messages_jewel")
                    .select("span._59tg")
                    .html();
        }

        @Override
        protected Document doInBackground(Void... params) {
            Document document = null;

            messagesSyncing = true;

            syncCookies();

            int currentTry = 0;

            while (currentTry < MAX_RETRY && document == null) {
                currentTry++;

                Log.i("Message Notifications", "Trying sync " + currentTry);
                Log.i("Message Notifications", "Trying: " + MESSAGES_URL);

                Document tryDocument = getMessagesPage(MESSAGES_URL);
                if (tryDocument != null) {
                    document = tryDocument;
                }
            }

            return document;
        }

        @Override
        protected void onPostExecute(Document document) {
            messagesSyncing = false;

            try {
                MessageItem message = PojoHelper.getFirstMessage(Notifications.this, document);
                // A null document after all retries throws here, and the outer catch logs the
                // failure.
                String numOfMessagesStr = getNumber(document);

                // Accepts only an optional sign and digits. Example: "3" parses to 3; "" or "9+"
                // posts nothing; "-1" parses but fails the check below.
                if (numOfMessagesStr.matches("^[+-]?\\d+$")) {
                    int numberOfNewMessages = Integer.parseInt(numOfMessagesStr);

                    Log.i("Message Notifications", "Sync started");

                    if (numberOfNewMessages >= 1) {
                        try {
                            if (message != null) {
                                String url = message.getLink(context);
                                // Messenger-style clients 4, 5 and 6 link to the messenger.com
                                // thread of the sender's user id.
                                if (UserPrefs.getMessagingClient(context) == 4
                                        || UserPrefs.getMessagingClient(context) == 5
                                        || UserPrefs.getMessagingClient(context) == 6) {
                                    url = "https://www.messenger.com/t/" + message.getUserId();
                                }

                                notifier(message.getTitle(), message.getDescription(), url, message.getImageUrl(), true);
                            } else {
                                // Without a parsed message, only the count is shown, linking to
                                // all messages with no image. Example: 3 formats
                                // multiple_new_messages with "3".
                                if (numberOfNewMessages == 1) {
                                    notifier(getString(R.string.one_new_message), MESSAGES_ALL_URL, null, true);
                                } else if (numberOfNewMessages > 1) {
                                    notifier(String.format(getString(R.string.multiple_new_messages), String.valueOf(numberOfNewMessages)), MESSAGES_ALL_URL, null, true);
                                }
                            }
                        } catch (Exception e) {
                            Log.i("Message Notifications", "Message Exception");

                            e.printStackTrace();

                            // Any failure while building the detailed notification falls back to
                            // the count-only text.
                            if (numberOfNewMessages == 1) {
                                notifier(getString(R.string.one_new_message), MESSAGES_ALL_URL, null, true);
                            } else if (numberOfNewMessages > 1) {
                                notifier(String.format(getString(R.string.multiple_new_messages), String.valueOf(numberOfNewMessages)), MESSAGES_ALL_URL, null, true);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.i("Message Notifications", "Sync failed");
            }
        }
    }
}
