package com.gartevia.studios.swipeforfacebookfree;

import android.app.Application;
import android.content.Context;

/**
 * The application class. It keeps the application context so code without a context of its own
 * (the notification service's static helpers) can reach system services.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
