/*
 * Callbacks that receive each badge count as raw page text, plus a request to remove the badge at
 * a tab position.
 */
package com.gartevia.studios.swipeforfacebookpro.interfaces;

public interface OnBadgeCountUpdate {

    public void OnNewNotifCount(String notifs);

    public void OnNewFeedCount(String feed);

    public void OnNewMessagesCount(String messages);

    public void OnNewFriendsCount(String friends);

    public void OnRemoveBadge(int pos);

}
