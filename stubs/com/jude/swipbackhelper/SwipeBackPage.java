// Part of a small working replacement for SwipeBackHelper (com.jude.swipbackhelper, not served by Maven
// Central), written from this repo's callers: the per-activity page state returned by
// SwipeBackHelper.getCurrentPage (enabled flag, edge width, listeners) and a plain edge-drag gesture. A
// drag that starts within the left edge moves the content to the right; released past a third of the
// width it closes the page (listeners' onScrollToClose, then Activity.finish), otherwise it springs back.
package com.jude.swipbackhelper;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class SwipeBackPage {

    private static final float CLOSE_THRESHOLD = 0.3f;

    final Activity activity;
    private boolean swipeBackEnable = true;
    private float edgePercent = 0.2f;
    private final ArrayList<SwipeListener> listeners = new ArrayList<>();
    private SwipeBackLayout layout;

    SwipeBackPage(Activity activity) {
        this.activity = activity;
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
        return this;
    }

    /** The part of the page width, from the left edge, where a back swipe may start (0..1). */
    public SwipeBackPage setSwipeEdgePercent(float percent) {
        edgePercent = percent;
        return this;
    }

    public SwipeBackPage addListener(SwipeListener listener) {
        listeners.add(listener);
        return this;
    }

    /** Moves the decor view's content into the drag layer. */
    void onPostCreate() {
        if (layout != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        ViewGroup.LayoutParams contentParams = content.getLayoutParams();
        decor.removeView(content);
        layout = new SwipeBackLayout(activity);
        layout.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        decor.addView(layout, 0, contentParams);
    }

    void scrollToClose() {
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            listener.onScrollToClose();
        }
        activity.finish();
    }

    private class SwipeBackLayout extends FrameLayout {

        private final int touchSlop;
        private boolean edgeTouched = false;
        private boolean dragging = false;
        private float downX, downY;

        SwipeBackLayout(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startIfAtEdge(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (edgeTouched && !dragging) {
                        float dx = event.getX() - downX;
                        float dy = event.getY() - downY;
                        if (dx > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                            dragging = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    edgeTouched = false;
                    dragging = false;
                    break;
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // No child took the touch, so the whole gesture comes here.
                    return startIfAtEdge(event);
                case MotionEvent.ACTION_MOVE:
                    if (!edgeTouched) {
                        return false;
                    }
                    dragging = true;
                    scrollTo(event.getX() - downX);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean wasDragging = dragging;
                    edgeTouched = false;
                    dragging = false;
                    if (!wasDragging) {
                        return false;
                    }
                    // Only the offset decides here; the library also closes the page when it is
                    // released while still moving right, whatever the offset.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && getWidth() > 0 && getContentOffset() / getWidth() >= CLOSE_THRESHOLD) {
                        scrollTo(getWidth());
                        scrollToClose();
                    } else {
                        scrollTo(0);
                    }
                    return true;
            }
            return false;
        }

        private boolean startIfAtEdge(MotionEvent event) {
            edgeTouched = swipeBackEnable && event.getX() <= getWidth() * edgePercent;
            dragging = false;
            downX = event.getX();
            downY = event.getY();
            if (edgeTouched) {
                for (SwipeListener listener : new ArrayList<>(listeners)) {
                    listener.onEdgeTouch();
                }
            }
            return edgeTouched;
        }

        private float getContentOffset() {
            return getChildCount() > 0 ? getChildAt(0).getTranslationX() : 0;
        }

        private void scrollTo(float offset) {
            if (getChildCount() == 0) {
                return;
            }
            int px = (int) Math.max(0, offset);
            getChildAt(0).setTranslationX(px);
            float percent = getWidth() > 0 ? (float) px / getWidth() : 0;
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onScroll(percent, px);
            }
        }
    }
}
