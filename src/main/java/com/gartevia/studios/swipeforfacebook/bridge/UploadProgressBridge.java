/*
 * Forwards each upload progress string that page script passes to onUploadProgress straight to the
 * listener supplied at construction.
 */
package com.gartevia.studios.swipeforfacebook.bridge;

import android.webkit.JavascriptInterface;

public class UploadProgressBridge {
	private final UploadProgressListener listener;

	public UploadProgressBridge(UploadProgressListener listener) {
		this.listener = listener;
	}

	@JavascriptInterface
	public void onUploadProgress(String response){
		listener.OnUploadProgress(response);
	}
}
