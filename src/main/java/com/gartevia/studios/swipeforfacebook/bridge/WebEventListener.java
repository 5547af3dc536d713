package com.gartevia.studios.swipeforfacebook.bridge;

/**
 * Interface used to relay callbacks when managing js interfaces as {@link WebViewBridge}
 */
public interface WebEventListener {
	/**
	 * Receives JavaScript bridge events. Implementations are called off the UI thread.
	 */
	void OnMessageSent(String response);

	void OnLinkClicked(String url);

	void OnPhotoClicked(String url);

	void OnHtmlReceived(String html);

	void OnVideoClicked(String url);

    void IsTextAreaSelected(boolean bypassMenu);
}
