/*
 * Callback receiving the four tab badge counts as text: feed, friends, messages, notifications.
 */
package com.gartevia.studios.swipeforfacebook.interfaces;

public interface OnBadgeCountUpdate
{
	public void OnNewFeedCount(String s);
	public void OnNewFriendsCount(String s);
	public void OnNewMessagesCount(String s);
	public void OnNewNotifCount(String s);
}
