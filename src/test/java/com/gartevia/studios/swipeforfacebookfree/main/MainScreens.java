/*
 * Shared start-up helpers for the main-screen tests. launch turns the splash preference off, runs
 * MainLauncher with the given intent and hands the forwarded intent to start. start builds
 * MainActivity through create, start and resume, then drains the main looper. frame, nextStarted
 * and popup read state from an activity that is already running.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Starts the main screen the way Android does: MainLauncher gets the incoming intent and the
 * activity it forwards to is started with the forwarded intent.
 */
final class MainScreens {

    private MainScreens() {
    }

    static ActivityController<MainActivity> launch(Intent incoming) {
        // Saved before MainLauncher is built, so the launcher forwards straight to the main
        // screen.
        UserPrefs.saveIsSplashScreenEnabled(RuntimeEnvironment.getApplication(), false); // no splash, as set in Settings
        MainLauncher launcher = Robolectric.buildActivity(MainLauncher.class, incoming).setup().get();
        // If the launcher started nothing, null is passed on to start.
        return start(shadowOf(launcher).getNextStartedActivity());
    }

    static ActivityController<MainActivity> launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static ActivityController<MainActivity> start(Intent forwarded) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, forwarded).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Lets a second pass and draws one frame, so started animations and settling views run. */
    static void frame(Activity activity) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View decor = activity.getWindow().getDecorView();
        // Draws the decor into an off-screen bitmap of the decor's own size. createBitmap throws
        // on a width or height of 0, so the activity must already be laid out.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
    }

    static Intent nextStarted(BaseActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The composer / sharer pop-up WebView BaseActivity keeps privately. */
    static WebView popup(BaseActivity activity) throws Exception {
        // The lookup is tied to the field name popupWebView. Renaming that field makes every
        // pop-up test fail with NoSuchFieldException.
        Field field = BaseActivity.class.getDeclaredField("popupWebView");
        field.setAccessible(true);
        return (WebView) field.get(activity);
    }
}
