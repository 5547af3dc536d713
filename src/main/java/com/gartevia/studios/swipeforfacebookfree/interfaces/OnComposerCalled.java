/*
 * Callback that receives a composer JavaScript URL and its label.
 */
package com.gartevia.studios.swipeforfacebookfree.interfaces;

public interface OnComposerCalled {
    void loadComposer(String javascriptToLoad, String type);
}
