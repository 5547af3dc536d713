/*
 * Runs a foreground service that owns one overlay ImageView and the URL that view opens.
 * onStartCommand refreshes the URL on every start, while the view is created only once and is
 * removed either by a long press or in onDestroy. The chatHead field also marks whether the view
 * is attached, so every path that removes the view must set it to null.
 */
package com.gartevia.studios.swipeforfacebook.views.ChatHeads;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.gartevia.studios.swipeforfacebook.activities.WebViewActivity;
import com.gartevia.studios.swipeforfacebook.preferences.UserPreferences;
import com.gartevia.studios.swipeforfacebookfree.R;

/**
 * The chat head for the chat-head intents (Helpers.createChatHeadIntent, IntentHelper): extras
 * "url" (the thread, default the messages list), "notif" (started from a notification; the head is
 * the same) and "shouldOpen" (open the thread now). It draws a small head in a window over other
 * apps; a tap opens the thread in the in-app browser, a long press removes the head and stops the
 * service. A later start reuses the head with its url. Without the permission to draw over other
 * apps no head is drawn and the service stops. Started with startForegroundService on Android O
 * and later, it goes to the foreground first.
 */
public class ChatHeadService extends Service {

    /**
     * The same id is used on every start, so repeated starts reuse one foreground notification.
     */
    private static final int NOTIFICATION_ID = 4242;

    private WindowManager windowManager;
    private ImageView chatHead;
    /**
     * The last URL received. The tap listener reads it at tap time, so a newer start changes where
     * an existing head leads.
     */
    private String url;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called first on every start, even when the service is about to stop for lack of
        // permission.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher_messages)
                .setContentTitle(getString(R.string.action_messages))
                .build());

        // A null intent or a missing extra falls back to the messages list.
        url = intent != null && intent.getStringExtra("url") != null ? intent.getStringExtra("url") : "https://m.facebook.com/messages";
        // Opening comes before the permission check, so the thread still opens when no head can be
        // drawn.
        if (intent != null && intent.getBooleanExtra("shouldOpen", false)) {
            openChat();
        }

        if (!UserPreferences.hasOverlayPermission(this)) {
            stopSelf(startId);
        } else if (chatHead == null) {
            addChatHead();
        }
        // The system does not restart the service on its own if it is killed.
        return START_NOT_STICKY;
    }

    private void addChatHead() {
        chatHead = new ImageView(this);
        chatHead.setImageResource(R.mipmap.ic_launcher_messages);
        chatHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChat();
            }
        });
        chatHead.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // chatHead is set to null so that onDestroy, reached through stopSelf, does not
                // remove the view a second time.
                windowManager.removeView(chatHead);
                chatHead = null;
                stopSelf();
                return true;
            }
        });

        // TYPE_APPLICATION_OVERLAY is required from O on, and older versions use TYPE_PHONE.
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(chatHead, params);
    }

    private void openChat() {
        Intent chat = new Intent(this, WebViewActivity.class);
        chat.putExtra("url", url);
        // Needed because a Service is not an activity context.
        chat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chat);
    }

    @Override
    public void onDestroy() {
        if (chatHead != null) {
            windowManager.removeView(chatHead);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
