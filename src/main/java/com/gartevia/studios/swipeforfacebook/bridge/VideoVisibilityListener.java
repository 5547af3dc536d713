package com.gartevia.studios.swipeforfacebook.bridge;

/**
 * Interface used to provide video controls to implementation classes
 */
public interface VideoVisibilityListener {
	/**
	 * Implementations hide or show the video view on request.
	 */
	void hideVideo();

	void showVideo();
}
