/*
 * Extends WebView only to turn clamped vertical overscroll into two public flags, which stay set
 * until something outside clears them.
 */
package com.gartevia.studios.swipeforfacebookfree.webviewhelpers;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that records whether the page was overscrolled at its top or bottom edge, so the peek
 * card can be dragged away from there. PeekActivity resets both flags when the touch ends.
 */
public class PeekWebView extends WebView {

    /**
     * Both flags can become true in one gesture if the page hits both edges, since neither setter
     * clears the other.
     */
    public boolean overscrollTop = false;
    public boolean overscrollBottom = false;

    public PeekWebView(Context context) {
        super(context);
    }

    public PeekWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // A clamped vertical scroll means the page hit an edge: at scrollY 0 it is the top,
        // anywhere else the bottom.
        if (clampedY) {
            // A negative scrollY is also counted as the top.
            if (scrollY <= 0) {
                overscrollTop = true;
            } else {
                overscrollBottom = true;
            }
        }
    }
}
