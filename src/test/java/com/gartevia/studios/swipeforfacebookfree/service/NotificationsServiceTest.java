/*
 * Tests the Notifications service under Robolectric. Helpers.scheduleNotificationsIfEnabled or a
 * screen queues the start, startService builds the service from that queued intent, and advance
 * runs the service's polling handler and then the main looper. AsyncTask work runs inline on the
 * calling thread, so each pass reaches its toast or notification within one advance. The
 * network-bound steps are invoked by reflection on the service's inner task classes, with pages
 * built from the constants here. Results are read back from the shadowed NotificationManager,
 * toasts, log and alarm manager, and tearDown destroys whatever service a test left running.
 */
package com.gartevia.studios.swipeforfacebookfree.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.CookieManager;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.main.MainActivity;
import com.gartevia.studios.swipeforfacebookfree.main.WebViewActivity;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.time.Instant;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The background service as the screens start it (Helpers.scheduleNotificationsIfEnabled). The site can't be reached:
 * with no WebView cookie the service's fetch stops at jsoup (the "could not sync" toast), and its parse-and-notify step
 * (the tasks' onPostExecute) is handed pages made here.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsServiceTest {

    private static final String NOTIFICATION_PAGE = "<div id='notifications_list'><div class='aclb'><div class='touchable-notification'>"
            + "<a href='/story.php?id=1'>Ann commented on your post.<span class='mfss fcg'>2 min</span></a></div></div></div>";
    /**
     * A messages page with a counter of 2 and one thread row; the row's title and snippet become
     * the notification, and the test that strips the row falls back to the counter.
     */
    private static final String MESSAGES_PAGE = "<div id='viewport'><div id='page'><div class='_129-'><a id='messages_jewel'>"
            + "<span class='_59tg'>2</span></a></div><div id='threadlist_rows'><div id='threadlist_row_1' class='aclb'>"
            + "<a href='/messages/read/?tid=cid.c.100%3A200'><header><h3>Bob</h3><span class='snippet'>See you</span></header></a>"
            + "</div></div></div></div>";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startService and cleared by a test that destroys the service itself, so tearDown
     * never destroys it twice.
     */
    private ServiceController<Notifications> controller;

    @Before
    public void setUp() {
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)"); // as the device sets it
        // Makes AsyncTask background work run synchronously where it is submitted, so a pass
        // finishes inside advance.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Android's part: creates and starts the service from the intent Helpers.scheduleNotificationsIfEnabled sent. */
    private Notifications startService() {
        // Skips other queued starts until the Notifications one; if none is queued, intent becomes
        // null and the loop throws NullPointerException, so a test must cause the start first.
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(Notifications.class.getName()));
        // Flags 0 and start id 1; later tests send start id 2 to the same controller for a second
        // command.
        controller = Robolectric.buildService(Notifications.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    /** Runs what is due on the service's handler thread (and the tasks' results on the main thread) after the delay. */
    private void advance(Duration delay) {
        // Only loopers of live threads named Handler Thread are moved on; a dead thread left from
        // an earlier test is skipped.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("Handler Thread") && looper.getThread().isAlive()) {
                shadowOf(looper).idleFor(delay);
            }
        }
        // Idled after the handler threads, so results they post to the main thread, such as
        // toasts, run before the test checks.
        ShadowLooper.idleMainLooper();
    }

    /** Calls one of the service's task's own methods (the fetch, or the parse-and-notify step). */
    private Object runTask(Notifications service, String task, String method, Class<?> parameter, Object argument) throws Exception {
        // The task is found by its binary name, Notifications$ followed by the inner class name.
        Class<?> type = Class.forName(Notifications.class.getName() + "$" + task);
        // The constructor taking a Notifications binds the new task to the given service.
        Constructor<?> constructor = type.getDeclaredConstructor(Notifications.class);
        constructor.setAccessible(true);
        Method step = type.getDeclaredMethod(method, parameter);
        step.setAccessible(true);
        // A new task is made for every call, so no state carries over between calls; the method's
        // return value is passed back, or null for a void method.
        return step.invoke(constructor.newInstance(service), argument);
    }

    private void postPage(Notifications service, String task, Object page) throws Exception {
        // onPostExecute is looked up with an Object parameter, so either an Element or a Document
        // can be handed to it.
        runTask(service, task, "onPostExecute", Object.class, page);
        ShadowLooper.idleMainLooper();
    }

    private Notification posted(int id) {
        // Null when no notification with that id is showing.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void screensStartTheServiceWhosePassStopsAtTheMissingCookie() {
        UserPrefs.saveIsNotifsEnabled(app, true);
        Helpers.scheduleNotificationsIfEnabled(app);
        startService();
        // No cookie is set, so the pass ends at the fetch and shows the sync_problems toast.
        advance(Duration.ZERO);

        assertEquals(app.getString(R.string.sync_problems), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bothFetchesSendTheWebViewSessionAsTheCookieHeader() throws Exception {
        // Port 0 asks for a free port on the loopback address; the handler answers every path.
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/", exchange -> { // like the site: the pages only for a request that carries c_user
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            // The pattern accepts c_user=100 as the first cookie or after a semicolon and space,
            // with anything after it; any other request gets only a login form, on which neither
            // assert below would pass.
            byte[] page = (cookies != null && cookies.matches("(.*; )?c_user=100(;.*)?")
                    ? NOTIFICATION_PAGE + MESSAGES_PAGE : "<form id='login_form'></form>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        UserPrefs.saveIsNotifsEnabled(app, true);
        Helpers.scheduleNotificationsIfEnabled(app);
        Notifications service = startService();
        advance(Duration.ZERO); // a first pass, which stops at the missing cookie
        String url = "http://localhost:" + site.getAddress().getPort() + "/";
        // The cookies are set for the site's host while the fetch goes to localhost, so the
        // asserts expect the service to send the site's WebView cookies to the URL it is given.
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=100");
        CookieManager.getInstance().setCookie("https://m.facebook.com", "xs=abc");
        try {
            // getElement must find something in the served page, and getMessagesPage must return
            // it with the counter 2 from MESSAGES_PAGE.
            assertNotNull(runTask(service, "CheckNotificationsTask", "getElement", String.class, url));
            assertEquals("2", ((Document) runTask(service, "CheckMessagesTask", "getMessagesPage", String.class, url)).select("span._59tg").text());
        } finally {
            CookieManager.getInstance().removeAllCookies(null); // no later pass reaches out for the site
            site.stop(0);
        }
    }

    @Test
    public void notificationsPageBecomesNotification2OnceUnlessFiltered() throws Exception {
        UserPrefs.saveIsNotifsEnabled(app, true);
        Helpers.scheduleNotificationsIfEnabled(app);
        Notifications service = startService();
        Document page = Jsoup.parse(NOTIFICATION_PAGE);

        // Only the notifications_list element is handed over, not the whole document.
        postPage(service, "CheckNotificationsTask", page.select("div#notifications_list").first());
        Notification notification = posted(2);
        assertEquals("Ann commented on your post.", notification.extras.getString(Notification.EXTRA_TEXT));
        // The relative link is joined to the site's address and carried in the start extra of the
        // tap intent.
        assertEquals("https://m.facebook.com/story.php?id=1", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("start"));
        assertEquals(app.getString(R.string.all_notifications), notification.actions[0].title);

        // Cancelling first means a null below can only come from the service not posting again.
        app.getSystemService(NotificationManager.class).cancelAll();
        postPage(service, "CheckNotificationsTask", page.select("div#notifications_list").first());
        assertNull(posted(2)); // the same text as last time

        // Resetting the remembered text lets the same item through again, so the next null comes
        // from the filter; the upper-case filter word is expected to block the lower-case text.
        UserPrefs.saveLastNotification(app, "nothing");
        UserPrefs.getUserPreferences(app).edit().putBoolean("isNotifFiltersEnabled", true).putString("filters", "[\"COMMENTED\"]").apply();
        postPage(service, "CheckNotificationsTask", page.select("div#notifications_list").first());
        assertNull(posted(2)); // blacklisted
    }

    @Test
    public void messagesPageBecomesNotification1OpeningTheChosenClient() throws Exception {
        UserPrefs.saveIsMessagesEnabled(app, true);
        Helpers.scheduleNotificationsIfEnabled(app);
        Notifications service = startService();

        // Notification 1 takes the thread's title and snippet and opens the thread's link.
        postPage(service, "CheckMessagesTask", Jsoup.parse(MESSAGES_PAGE));
        Notification notification = posted(1);
        assertEquals("Bob", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("See you", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("https://m.facebook.com/messages/read/?tid=cid.c.100%3A200",
                shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("start"));

        UserPrefs.saveMessagingClient(app, 6); // Messenger Lite, not installed: its store page
        postPage(service, "CheckMessagesTask", Jsoup.parse(MESSAGES_PAGE));
        notification = posted(1);
        // With that client chosen, tapping opens the store page for its package, and the small
        // icon is the messenger drawable.
        assertEquals("market://details?id=com.facebook.mlite", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        assertEquals(R.drawable.ic_facebook_messenger_white_24dp, notification.getSmallIcon().getResId());

        // The regex removes the whole thread list and leaves only the counter, so the text falls
        // back to a count of 2.
        postPage(service, "CheckMessagesTask", Jsoup.parse(MESSAGES_PAGE.replaceAll("<div id='threadlist_rows'>.*</header></a></div></div>", "")));
        assertEquals("You have 2 new messages", posted(1).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoNotificationsWithTheSameAvatarBothShowIt() throws Exception {
        Bitmap avatar = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0); // the avatar's CDN
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        UserPrefs.saveIsNotifsEnabled(app, true);
        Helpers.scheduleNotificationsIfEnabled(app);
        Notifications service = startService();
        try {
            for (String text : new String[]{"Ann commented", "Ann likes"}) {
                app.getSystemService(NotificationManager.class).cancelAll();
                // Each round cancels first and uses a different text, so the second item isn't
                // held back as a repeat, and posted(2) stays null until the new notification
                // appears.
                postPage(service, "CheckNotificationsTask", Jsoup.parse(NOTIFICATION_PAGE.replace("Ann commented on your post.",
                        "<img src='http://localhost:" + server.getAddress().getPort() + "/a.png'>" + text)).select("div#notifications_list").first());
                // Waits up to 200 × 50 ms, 10 s, for the notification, idling the main looper each
                // time so results posted there run.
                for (int wait = 0; wait < 200 && posted(2) == null; wait++) { // Glide loads on its own threads
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper();
                }
                // Both rounds use the same image URL, and both notifications must carry the
                // 40-pixel avatar.
                assertEquals(40, posted(2).getLargeIcon().getBitmap().getWidth());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void destroyedServiceIsStartedAgainByPollReceiver() {
        UserPrefs.saveIsNotifsEnabled(app, true);
        Helpers.scheduleNotificationsIfEnabled(app);
        startService();
        // The service is destroyed here and controller is cleared so tearDown skips it; the main
        // looper is then idled so what the destruction posts or sends runs.
        controller.destroy();
        controller = null;
        ShadowLooper.idleMainLooper();

        // After the destruction, the next queued start is the Notifications service again.
        assertEquals(Notifications.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void legacyPollReceiverSetsARepeatingAlarmForTheService() {
        UserPrefs.saveIsMessagesEnabled(app, true);
        // An explicit broadcast to the PollReceiver class, with message checks as the only enabled
        // setting.
        app.sendBroadcast(new Intent(app, com.gartevia.studios.swipeforfacebookfree.notifications.PollReceiver.class));
        ShadowLooper.idleMainLooper();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // 3600000 ms is one hour; the alarm's pending intent starts the Notifications service.
        assertEquals(3600000, alarm.interval);
        assertEquals(Notifications.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void passIsSkippedWhileTheMainScreenIsVisible() {
        UserPrefs.saveIsNotifsEnabled(app, true);
        // The set-up main screen queues the service start itself, so startService finds it without
        // scheduleNotificationsIfEnabled being called.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        startService();
        advance(Duration.ZERO);
        // While the screen is resumed, the pass shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        main.pause();
        // After the pause, a second start command runs a pass that reaches the missing cookie and
        // toasts.
        controller.startCommand(0, 2);
        advance(Duration.ZERO);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void messagesArePolledEveryMinuteAfterTheMessagesPageWasOpened() {
        UserPrefs.saveIsMessagesEnabled(app, true);
        UserPrefs.saveIsMessagesOptimized(app, true);
        // Opening the messages page in WebViewActivity, with messages optimized, is what makes
        // polling run every minute.
        Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", "https://m.facebook.com/messages")).setup();
        Helpers.scheduleNotificationsIfEnabled(app);
        startService();
        advance(Duration.ZERO);
        // Each 65-second advance covers one 60-second step, giving three toasts in total.
        advance(Duration.ofSeconds(65));
        advance(Duration.ofSeconds(65));

        assertEquals(3, ShadowToast.shownToastCount()); // at 0, 60 and 120 s
    }

    @Test
    public void pollingStaysOneLoopAfterTheFirstPass() {
        UserPrefs.saveIsNotifsEnabled(app, true);
        Helpers.scheduleNotificationsIfEnabled(app);
        startService();
        // The first pass runs within these 10 s; the log is then cleared so only later passes are
        // counted.
        advance(Duration.ofSeconds(10));
        ShadowLog.clear();
        advance(Duration.ofHours(2));

        // Each pass logs a line starting with Time interval under the Notifications tag; two in
        // two hours means one loop, since a second loop would double the count.
        long passes = ShadowLog.getLogsForTag("Notifications").stream().filter(log -> log.msg.startsWith("Time interval")).count();
        assertEquals(2, passes); // one an hour
    }

    @Test
    public void quietHoursAtMidnightReadTheMidnightKey() {
        TimeZone zone = TimeZone.getDefault();
        // local time 00:30 now
        TimeZone.setDefault(new SimpleTimeZone((int) (30 * 60000 - Instant.now().toEpochMilli() % 86400000L), "test"));
        try {
            UserPrefs.saveIsNotifsEnabled(app, true);
            // Quiet hours are on with only the 11 PM hour marked, under key qh23.
            UserPrefs.getUserPreferences(app).edit().putBoolean("isQuietHoursEnabled", true).putBoolean("qh23", true).apply();
            Helpers.scheduleNotificationsIfEnabled(app);
            startService();
            advance(Duration.ZERO);
            assertEquals(1, ShadowToast.shownToastCount()); // 11 PM is quiet, midnight is not

            // Marking qh24 makes the midnight hour quiet, so the second pass adds no toast; hour 0
            // is thus read from the qh24 key.
            UserPrefs.getUserPreferences(app).edit().putBoolean("qh24", true).apply();
            controller.startCommand(0, 2);
            advance(Duration.ZERO);
            assertEquals(1, ShadowToast.shownToastCount());
        } finally {
            // Restored even if an assert fails, so later tests see the real zone.
            TimeZone.setDefault(zone);
        }
    }
}
