/*
 * Callback that receives a composer script to run and the title to show with it.
 */
package com.gartevia.studios.swipeforfacebook.interfaces;

public interface OnComposerCalled
{
	public void loadComposer(String javascript, String title);
}
