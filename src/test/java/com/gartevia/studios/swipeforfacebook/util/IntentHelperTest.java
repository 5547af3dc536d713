package com.gartevia.studios.swipeforfacebook.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.gartevia.studios.swipeforfacebook.parser.Profile;
import com.gartevia.studios.swipeforfacebook.preferences.UserPreferences;
import com.gartevia.studios.swipeforfacebook.views.ChatHeads.ChatHeadService;
import com.gartevia.studios.swipeforfacebookfree.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class IntentHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only the URL is set, which is all createItemIntent is checked against here.
     */
    private static Profile thread(String url) {
        Profile thread = new Profile();
        thread.setUrl(url);
        return thread;
    }

    @Test
    public void factoriesOpenTheMainScreenOnTheRequestedPage() {
        Intent notifications = IntentHelper.createNotificationsIntent(app);
        assertEquals(MainActivity.class.getName(), notifications.getComponent().getClassName());
        assertEquals("ALL_NOTIFICATIONS_ACTION", notifications.getAction());
        assertEquals("https://m.facebook.com/notifications", notifications.getStringExtra("start"));

        // Chat heads are turned off first, so messages open through the main screen rather than
        // the service.
        UserPreferences.setChatHeadsEnabled(app, false);
        assertEquals("https://m.facebook.com/messages", IntentHelper.createMessagesIntent(app).getStringExtra("start"));
        assertEquals("https://m.facebook.com/messages/read/?tid=5", IntentHelper.createItemIntent(app, thread("/messages/read/?tid=5")).getStringExtra("start"));
        assertEquals("https://www.messenger.com/t/5", IntentHelper.createItemIntent(app, thread("https://www.messenger.com/t/5")).getStringExtra("start"));
    }

    @Test
    public void withChatHeadsOnMessagesOpenThroughTheChatHeadService() {
        // This test does not change the chat heads setting; it only allows overlay drawing.
        ShadowSettings.setCanDrawOverlays(true);
        assertNull(IntentHelper.createMessagesIntent(app));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), service.getComponent().getClassName());
        assertEquals("https://m.facebook.com/messages", service.getStringExtra("url"));
    }
}
