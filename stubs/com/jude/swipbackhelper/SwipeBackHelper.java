// Part of a small working replacement for SwipeBackHelper (com.jude.swipbackhelper, not served by Maven
// Central), written from this repo's callers: it keeps one SwipeBackPage per activity, from onCreate to
// onDestroy. The activity calls onCreate, onPostCreate (after its content view is set) and onDestroy.
package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.ArrayList;

public class SwipeBackHelper {

    private static final ArrayList<SwipeBackPage> pages = new ArrayList<>();

    public static void onCreate(Activity activity) {
        SwipeBackPage page = findPage(activity);
        if (page == null) {
            pages.add(new SwipeBackPage(activity));
        }
    }

    /** Puts the edge-drag layer around the activity's content. */
    public static void onPostCreate(Activity activity) {
        getCurrentPage(activity).onPostCreate();
    }

    public static void onDestroy(Activity activity) {
        SwipeBackPage page = findPage(activity);
        if (page != null) {
            pages.remove(page);
        }
    }

    public static SwipeBackPage getCurrentPage(Activity activity) {
        SwipeBackPage page = findPage(activity);
        if (page == null) {
            throw new IllegalStateException("SwipeBackHelper.onCreate(activity) must be called first");
        }
        return page;
    }

    /** Closes the page as a completed swipe would, without the drag. */
    public static void finish(Activity activity) {
        getCurrentPage(activity).scrollToClose();
    }

    private static SwipeBackPage findPage(Activity activity) {
        for (SwipeBackPage page : pages) {
            if (page.activity == activity) {
                return page;
            }
        }
        return null;
    }
}
