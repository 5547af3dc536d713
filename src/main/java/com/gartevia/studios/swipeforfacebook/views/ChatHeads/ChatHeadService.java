package com.gartevia.studios.swipeforfacebook.views.ChatHeads;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.gartevia.studios.swipeforfacebook.activities.WebViewActivity;
import com.gartevia.studios.swipeforfacebookfree.R;

/**
 * Opens a conversation for the chat-head intents (Helpers.createChatHeadIntent, IntentHelper):
 * extras "url" (the thread, default the messages list), "notif" (started from a notification) and
 * "shouldOpen" (show it now). The program draws no floating heads over other apps, so the
 * conversation opens in the in-app browser. Started with startForegroundService on Android O and
 * later, it goes to the foreground first and stops once the page is opened.
 */
public class ChatHeadService extends Service {

    private static final int NOTIFICATION_ID = 4242;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher_messages)
                .setContentTitle(getString(R.string.action_messages))
                .build());

        if (intent != null && intent.getBooleanExtra("shouldOpen", false)) {
            String url = intent.getStringExtra("url");
            Intent chat = new Intent(this, WebViewActivity.class);
            chat.putExtra("url", url != null ? url : "https://m.facebook.com/messages");
            chat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chat);
        }

        stopForeground(true);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
