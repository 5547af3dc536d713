/*
 * Callback that gets a javascript: URL to run and its composer title.
 */
package com.gartevia.studios.swipeforfacebookpro.interfaces;

public interface OnComposerCalled {

    void loadComposer(String js,String title);

}
