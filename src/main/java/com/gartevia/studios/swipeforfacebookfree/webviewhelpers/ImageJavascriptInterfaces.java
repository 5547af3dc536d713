/*
 * Hands the photo URL reported by page script straight to the OnPhotoPageCheck given at
 * construction.
 */
package com.gartevia.studios.swipeforfacebookfree.webviewhelpers;

import android.webkit.JavascriptInterface;

import com.gartevia.studios.swipeforfacebookfree.interfaces.OnPhotoPageCheck;

/**
 * Bridge for page scripts, registered as "IMAGE". The URL is passed on unchanged. It is called on
 * the WebView's JavaScript thread, not the UI thread.
 */
public class ImageJavascriptInterfaces {

    /**
     * Set once in the constructor, so every page call goes to this one receiver.
     */
    private final OnPhotoPageCheck photoCallback;

    public ImageJavascriptInterfaces(OnPhotoPageCheck obj) {
        photoCallback = obj;
    }

    @JavascriptInterface
    public void getPhotoUrl(String url) {
        photoCallback.OnPhotoUrl(url);
    }

}
