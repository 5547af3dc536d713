// Part of a small working replacement for SwipeBackHelper (com.jude.swipbackhelper, not served by Maven
// Central), written from this repo's callers: the listener a page tells about a swipe-back gesture.
package com.jude.swipbackhelper;

public interface SwipeListener {

    /** The page is being dragged: percent of the page width (0..1) and the offset in pixels. */
    void onScroll(float percent, int px);

    /** A drag has started at the left edge. */
    void onEdgeTouch();

    /** The drag went far enough: the page slides away and the activity finishes. */
    void onScrollToClose();
}
