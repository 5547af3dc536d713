package com.gartevia.studios.swipeforfacebookfree.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;

public class MainLauncher extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This activity only forwards its intent to Helpers.handleIncomingIntents.
        Helpers.handleIncomingIntents(this);
    }
}
