/*
 * Each broadcast it receives reschedules notification polling through
 * Helpers.scheduleNotificationsIfEnabled, whatever the intent's action; the action checks after
 * that call do nothing more.
 */
package com.gartevia.studios.swipeforfacebookfree.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;

public class PollReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Helpers.scheduleNotificationsIfEnabled(context);

        if (intent.getAction() == null) {

        } else if (intent.getAction().equals("com.happeningstudios.SYNC_NOTIFS")) {

        }
    }
}
