/*
 * Opens the app's own launch intent with a "start" extra pointing at the m.facebook.com
 * notifications page, then finishes so only the target activity remains.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;

public class NotifsLauncher extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent messageIntent;
        super.onCreate(savedInstanceState);
        messageIntent = Helpers.getLaunchIntent(this);
        messageIntent.putExtra("start", "https://m.facebook.com/notifications.php");
        startActivity(messageIntent);
        finish();
    }
}
