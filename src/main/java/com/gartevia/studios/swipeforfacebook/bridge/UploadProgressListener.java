package com.gartevia.studios.swipeforfacebook.bridge;

/**
 * Interface used to relay callbacks when uploading content through {@link UploadProgressBridge}
 */
public interface UploadProgressListener {
	/**
	 * The status string is passed through exactly as the page script sent it.
	 */
	void OnUploadProgress(String status);
}
