/*
 * Turns each vertical drag into nested-scroll calls. The parent is offered the drag first, the
 * rest goes to the WebView's own scrolling, and whatever the page left unscrolled is sent back to
 * the parent. All per-gesture state (last Y, accumulated view offset, the two reused arrays) is
 * reset or refilled from ACTION_DOWN, so events must arrive as a normal down, move, up sequence.
 * The NestedScrollingChild methods only forward to NestedScrollingChildHelper, which finds the
 * parent when startNestedScroll runs on touch down. A separate optional callback reports every
 * scroll position change.
 */
package com.gartevia.studios.swipeforfacebookfree.webviewhelpers;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that takes part in nested scrolling, so a CoordinatorLayout parent can collapse and
 * expand the AppBarLayout while the page is dragged. The parent may consume part of each vertical
 * drag before the page scrolls, and gets what the page could not scroll afterwards.
 */
public class NestedWebView extends WebView implements NestedScrollingChild {

    private final NestedScrollingChildHelper childHelper;
    /**
     * Index 1 receives how far the view moved in its window during a dispatch; it is zeroed before
     * each call so a stale value is never applied.
     */
    private final int[] scrollOffset = new int[2];
    /**
     * Index 1 receives how much of the offered vertical delta the parent took in the pre-scroll
     * pass.
     */
    private final int[] scrollConsumed = new int[2];
    /**
     * Finger Y from the previous event, in the view's own coordinates, corrected for any movement
     * of the view itself so the next delta counts only finger travel.
     */
    private int lastY;
    /**
     * How far the view has moved on screen since the touch went down, because the parent moved
     * it. Events are shifted by this amount so the WebView sees steady coordinates.
     */
    private int nestedOffsetY;
    private OnScrollChangedCallback onScrollChangedCallback;
    /** Set while the page handles a long press itself, so the app's long-press handling is skipped. */
    public boolean consumeLongClick = false;

    public NestedWebView(Context context) {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        this.onScrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScroll(l, t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result;
        // Works on a copy because offsetLocation changes the event; the caller's event is left
        // untouched and the copy is recycled before returning.
        MotionEvent event = MotionEvent.obtain(ev);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        // The raw Y is read before the offset is applied, so lastY and deltaY use the view's
        // current coordinates while the WebView gets the shifted copy.
        int eventY = (int) event.getY();
        event.offsetLocation(0, nestedOffsetY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = eventY;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                result = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up (content should scroll down). Example: lastY
                // 500 and eventY 460 give deltaY 40.
                int deltaY = lastY - eventY;
                scrollOffset[1] = 0;
                scrollConsumed[1] = 0;
                // The parent first takes what it wants (e.g. collapsing the toolbar).
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    // Example: of a deltaY of 40 the parent takes 30 to collapse the toolbar,
                    // leaving 10 for the page.
                    deltaY -= scrollConsumed[1];
                    event.offsetLocation(0, -scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                // Keeps the next delta from counting the view's own movement as finger travel.
                lastY = eventY - scrollOffset[1];

                int oldScrollY = getScrollY();
                result = super.onTouchEvent(event);
                // Measured from getScrollY rather than trusted from deltaY, because the page stops
                // at its edges and may scroll less than asked.
                int scrolledY = getScrollY() - oldScrollY;

                // What the page could not scroll goes back to the parent (e.g. expanding the
                // toolbar at the top of the page).
                scrollOffset[1] = 0;
                // Continuing the example: if the page scrolled only 6 of the remaining 10 because
                // it hit the bottom, 6 is reported as consumed and 4 as unconsumed for the parent.
                if (dispatchNestedScroll(0, scrolledY, 0, deltaY - scrolledY, scrollOffset)) {
                    event.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                    // The view moved again, so lastY is shifted the same way as after the
                    // pre-scroll pass.
                    lastY -= scrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the nested scroll so the parent can settle, for example snapping the
                // toolbar, before the WebView sees the release.
                stopNestedScroll();
                result = super.onTouchEvent(event);
                break;
            default:
                result = super.onTouchEvent(event);
                break;
        }
        event.recycle();
        return result;
    }

    // NestedScrollingChild

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Receives the same left and top scroll values as onScrollChanged, after the WebView has
     * applied them.
     */
    public interface OnScrollChangedCallback {
        void onScroll(int l, int t);
    }
}
