/*
 * Relays calls from page JavaScript to a WebEventListener: each annotated method passes its
 * argument unchanged to one listener callback, with no filtering or threading of its own.
 */
package com.gartevia.studios.swipeforfacebook.bridge;

import android.webkit.JavascriptInterface;

public class WebViewBridge {
	private final WebEventListener listener;

	public WebViewBridge(WebEventListener listener) {
		this.listener = listener;
	}

	/**
	 * JavascriptInterface marks which methods page script may call; a method without it would not
	 * be reachable from the page.
	 */
	@JavascriptInterface
	public void onMessageSent(String response){
		listener.OnMessageSent(response);
	}

	@JavascriptInterface
	public void handleLinkClick(String text) {
		listener.OnLinkClicked(text);
	}

	@JavascriptInterface
	public void handlePhotoClick(String text) {
		listener.OnPhotoClicked(text);
	}

	@JavascriptInterface
	public void handleHtml(String html) {
		listener.OnHtmlReceived(html);
	}

	@JavascriptInterface
	public void handleVideoClick(String text) {
		listener.OnVideoClicked(text);
	}

    @JavascriptInterface
    public void isTextAreaSelected(boolean bypassMenu) {
        listener.IsTextAreaSelected(bypassMenu);
    }
}
