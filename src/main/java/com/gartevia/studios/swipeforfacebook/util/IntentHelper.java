package com.gartevia.studios.swipeforfacebook.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.gartevia.studios.swipeforfacebook.preferences.UserPreferences;
import com.gartevia.studios.swipeforfacebook.links.Helpers;
import com.gartevia.studios.swipeforfacebook.parser.Profile;
import com.gartevia.studios.swipeforfacebook.views.ChatHeads.ChatHeadService;
import com.gartevia.studios.swipeforfacebook.widget.DualWidgetProvider;
import com.gartevia.studios.swipeforfacebook.widget.MessagesWidgetProvider;
import com.gartevia.studios.swipeforfacebook.widget.NotificationsWidgetProvider;

/**
 * Utility class for building Android {@link Intent}s and asking the widgets to refresh.
 */
public class IntentHelper {

    /**
     * Updates all three home-screen widget types.
     *
     * @param context Active application context.
     */
    public static void updateWidgets(Context context) {
        // Three separate explicit broadcasts, so each provider receives only its own.
        updateDualWidget(context);
        updateMessagesWidget(context);
        updateNotificationsWidget(context);
    }

    /**
     * Sends the update broadcast to {@link DualWidgetProvider}.
     *
     * @param context Active application context.
     */
    public static void updateDualWidget(Context context) {
        Intent intent = new Intent(context, DualWidgetProvider.class);
        // With an explicit component only this provider receives the broadcast, and it must handle
        // this exact action string.
        intent.setAction("onUpdateWidget");
        context.sendBroadcast(intent);
    }

    /**
     * Sends the update broadcast to {@link MessagesWidgetProvider}.
     *
     * @param context Active application context.
     */
    public static void updateMessagesWidget(Context context) {
        Intent intent = new Intent(context, MessagesWidgetProvider.class);
        intent.setAction("onUpdateWidget");
        context.sendBroadcast(intent);
    }

    /**
     * Sends the update broadcast to {@link NotificationsWidgetProvider}.
     *
     * @param context Active application context.
     */
    public static void updateNotificationsWidget(Context context) {
        Intent intent = new Intent(context, NotificationsWidgetProvider.class);
        intent.setAction("onUpdateWidget");
        context.sendBroadcast(intent);
    }

    /**
     * Returns the {@link PendingIntent} used to open the app's messaging target.
     * <p>
     * Routes to Messenger or Disa when selected (or to their store page when missing),
     * to the chat-heads service or the overlay permission screen when chat heads are enabled,
     * or to {@link Helpers#createMainActivityIntent} otherwise.
     *
     * @param context Active application context.
     * @return A {@link PendingIntent} wrapping the navigation {@link Intent}.
     */
    public static PendingIntent createMainPendingIntent(Context context) {
        Intent mainIntent;
        int messagingClient = UserPreferences.getUserMessagingClient(context);

        // Handle Messenger app if selected
        if (messagingClient == 2) {
            try {
                // getPackageInfo throws when the package is not installed, which sends control to
                // the store-page intent.
                context.getPackageManager().getPackageInfo("com.facebook.orca", 0);
                mainIntent = new Intent(context.getPackageManager().getLaunchIntentForPackage("com.facebook.orca"));
            } catch (Exception e) {
                // If Messenger is not installed, prompt Play Store.
                mainIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.orca"));
                if (mainIntent.resolveActivity(context.getPackageManager()) == null) {
                    mainIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.orca"));
                }
            }
        } else if (messagingClient == 4) {
            try {
                context.getPackageManager().getPackageInfo("com.disa", 0);
                mainIntent = new Intent(context.getPackageManager().getLaunchIntentForPackage("com.disa"));
            } catch (Exception e) {
                mainIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.disa"));
                if (mainIntent.resolveActivity(context.getPackageManager()) == null) {
                    mainIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.disa"));
                }
            }
        } else {
            if (UserPreferences.isChatHeadsEnabled(context)) {
                if (UserPreferences.hasOverlayPermission(context)) {
                    final Intent msgIntent = new Intent(context, ChatHeadService.class);
                    msgIntent.putExtra("notif", false);
                    msgIntent.putExtra("shouldOpen", true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The service must call startForeground soon after it starts.
                        return PendingIntent.getForegroundService(context, 0, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        return PendingIntent.getService(context, 0, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                } else {
                    // Chat heads enabled but permission not granted, request permission
                    mainIntent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context.getPackageName()));
                    // The package URI opens the overlay permission setting for this app.
                    return PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            } else {
                mainIntent = Helpers.createMainActivityIntent(context);
            }
        }

        // Request code 0 with FLAG_UPDATE_CURRENT. Intents that are equal under filterEquals,
        // which ignores extras, share one PendingIntent, and its extras are replaced by the latest
        // call.
        return PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns an {@link Intent} that opens a specific {@link Profile} inside the app's web view
     * (or via the Messenger deep-link when Messenger is selected).
     *
     * @param context Active application context.
     * @param info    The profile or group to open.
     * @return A fully configured {@link Intent} ready to start an activity.
     */
    public static Intent createItemIntent(Context context, Profile info) {
        Intent data = new Intent();
        // Only value 2 uses a data URI. Every other client passes the profile URL as an extra,
        // named "url" when chat heads are on and "start" otherwise.
        if (UserPreferences.getUserMessagingClient(context) != 2) {
            if (UserPreferences.isChatHeadsEnabled(context)) {
                data.putExtra("url", info.getUrl());
            } else {
                data.putExtra("start", info.getUrl());
            }
        } else {
            // The thread link is built from info.getAvatarUrl(context).
            data.setData(Uri.parse("https://www.messenger.com/t/" + info.getAvatarUrl(context)));
        }
        // The intent has no component or action, so the caller must supply the target.
        return data;
    }

    /**
     * Convenience factory that wraps a URL in an {@link Intent} with the start page extra set.
     *
     * @param url The URL to open in the web view.
     * @return A new {@link Intent} carrying the start page extra.
     */
    public static Intent createStartIntent(String url) {
        Intent intent = new Intent();
        // Only the start extra is set, with no component, so the caller chooses the activity.
        intent.putExtra("start", url);
        return intent;
    }

    /**
     * Returns an {@link Intent} that opens the messages screen, routing appropriately based
     * on the user's preferred messaging client.
     * <p>
     * For the in-app client with chat heads enabled, this method starts the chat-head service
     * itself and returns {@code null}, or returns the overlay permission settings intent.
     *
     * @param context Active application context.
     * @return An {@link Intent} to launch, or null if handled in-method.
     */
    public static Intent createMessagesIntent(Context context) {
        Intent intent;
        switch (UserPreferences.getUserMessagingClient(context)) {
            case 2: // Messenger
                try {
                    context.getPackageManager().getPackageInfo("com.facebook.orca", 0);
                    intent = new Intent(context.getPackageManager().getLaunchIntentForPackage("com.facebook.orca"));
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.orca"));
                    if (intent.resolveActivity(context.getPackageManager()) == null) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.orca"));
                    }
                }
                break;

            case 4: // Disa
                try {
                    context.getPackageManager().getPackageInfo("com.disa", 0);
                    intent = new Intent(context.getPackageManager().getLaunchIntentForPackage("com.disa"));
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.disa"));
                    if (intent.resolveActivity(context.getPackageManager()) == null) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.disa"));
                    }
                }
                break;

            case 3: // Messenger Lite
                try {
                    context.getPackageManager().getPackageInfo("com.facebook.mlite", 0);
                    intent = new Intent(context.getPackageManager().getLaunchIntentForPackage("com.facebook.mlite"));
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.mlite"));
                    if (intent.resolveActivity(context.getPackageManager()) == null) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.mlite"));
                    }
                }
                break;

            default:
                if (UserPreferences.isChatHeadsEnabled(context)) {
                    if (UserPreferences.hasOverlayPermission(context)) {
                        Intent msgIntent = Helpers.createChatHeadIntent(context, "https://m.facebook.com/messages", false, true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // A service started this way must call startForeground promptly, or
                            // the system stops the app.
                            context.startForegroundService(msgIntent);
                        } else {
                            context.startService(msgIntent);
                        }
                        // Callers must handle null, which means the service has already been
                        // started.
                        return null; // Chat head service launched directly
                    } else {
                        // Chat heads enabled but permission not granted, request permission
                        return new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName()));
                    }
                } else {
                    intent = Helpers.createMainActivityIntent(context);
                    // NEW_TASK allows starting the activity from a non-activity context. The
                    // action and the start extra select the messages page.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("start", "https://m.facebook.com/messages");
                    intent.setAction("ALL_MESSAGES_ACTION");
                    return intent;
                }
        }
        // setFlags replaces any flags already on the launch intent. Only the store and
        // launch-intent cases reach this line, because the default case always returns earlier.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Returns a {@link PendingIntent} wrapping {@link Helpers#createMainActivityIntent}.
     *
     * @param context Active application context.
     * @return A {@link PendingIntent} that opens the main activity.
     */
    public static PendingIntent createMessagesPendingIntent(Context context) {
        // Ignores the messaging client setting, unlike createMainPendingIntent, and also uses
        // request code 0.
        Intent intent = Helpers.createMainActivityIntent(context);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns an {@link Intent} that opens the notifications screen.
     *
     * @param context Active application context.
     * @return An {@link Intent} configured to open the notifications page.
     */
    public static Intent createNotificationsIntent(Context context) {
        Intent intent = Helpers.createMainActivityIntent(context);
        // NEW_TASK allows starting the activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("start", "https://m.facebook.com/notifications");
        intent.setAction("ALL_NOTIFICATIONS_ACTION");
        return intent;
    }
}
