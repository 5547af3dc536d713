/*
 * Holds process-wide static state. onCreate stores the application context and registers lifecycle
 * callbacks that add one to an activity count on start and take one away on stop. The page depth
 * and the locale wrapper are plain static members that other screens change or call. Nothing here
 * resets them, so they last as long as the process.
 */
package com.gartevia.studios.swipeforfacebookfree;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.gartevia.studios.swipeforfacebook.links.Helpers;
import com.gartevia.studios.swipeforfacebook.preferences.UserPreferences;

/**
 * The application class. It keeps the application context so code without a context of its own
 * (the notification service's static helpers) can reach system services.
 * <p>
 * For the screens of version N it also keeps the in-app page depth (raised by each of its
 * BaseActivity screens, lowered when one finishes), counts the activities on screen and wraps
 * contexts in the chosen app language.
 */
public class MyApplication extends Application {

    /**
     * The application context, not an activity's, so holding it in a static field keeps no screen
     * alive.
     */
    private static Context context;

    /** Wraps an activity's base context so its resources use the app language. */
    public static final LocaleWrapper contextWrapper = new LocaleWrapper();

    /** How many in-app pages are open above the main screen; 0 on the main screen. */
    public static int pageDepth = 0;

    /**
     * Only the lifecycle callbacks below change it: e.g. one visible activity gives 1, and 0 means
     * none is on screen.
     */
    private static int activityCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the callbacks are registered, so getContext works for anything the rest of
        // startup triggers.
        context = getApplicationContext();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    public static int getPageDepth() {
        return pageDepth;
    }

    public static void decreasePageDepth() {
        // There is no lower bound: a call at depth 0 leaves it at -1.
        pageDepth--;
    }

    /**
     * Activities started and not yet stopped, that is, on screen. An activity calling this from its
     * own onCreate is not counted yet.
     */
    public static int getActivityCount() {
        return activityCount;
    }

    public static class LocaleWrapper {

        /** A context whose configuration carries the stored app language (e.g. "pt_BR"). */
        public Context wrap(Context base) {
            // A copy of the current configuration, so only the locale differs and the base
            // resources stay unchanged.
            Configuration configuration = new Configuration(base.getResources().getConfiguration());
            configuration.setLocale(Helpers.parseLocale(UserPreferences.getAppLanguage(base)));
            // createConfigurationContext returns a new context; base keeps its old locale.
            return base.createConfigurationContext(configuration);
        }
    }
}
