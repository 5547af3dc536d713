package com.gartevia.studios.swipeforfacebookfree.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gartevia.studios.swipeforfacebook.activities.SplashActivity;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

public class MainLauncher extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the splash screen switched on in Settings, a start from the launcher shows the
        // splash (and on first run its intro) first; the splash then opens the launch intent.
        if (UserPrefs.getIsSplashScreenEnabled(this) && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }

        // This activity only forwards its intent to Helpers.handleIncomingIntents.
        Helpers.handleIncomingIntents(this);
    }
}
