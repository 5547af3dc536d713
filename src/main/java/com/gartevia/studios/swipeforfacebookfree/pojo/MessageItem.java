/*
 * Holds the fields parsed from one message thread as plain strings. Only getLink computes
 * anything: it joins the stored path to a host picked from the messaging client preference. The
 * host is read on every call, so changing the preference changes the URL without parsing again.
 */
package com.gartevia.studios.swipeforfacebookfree.pojo;

import android.content.Context;

import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

/**
 * The first (unread) thread of the m.facebook.com messages page, as PojoHelper reads it: the sender,
 * the snippet, the avatar, the thread's path and the other person's user id.
 */
public class MessageItem {

    private String title;
    private String description;
    private String imageUrl;
    private String link;
    private String userId;

    public MessageItem() {
    }

    /** The sender's name. */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The snippet of the last message. */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The thread URL on the host of the chosen messaging client: touch.facebook.com for 2,
     * mbasic.facebook.com for 3, m.facebook.com otherwise. Null without a link.
     */
    public String getLink(Context context) {
        // Checked first so a thread without a path never returns a bare host.
        if (link == null) {
            return null;
        }
        switch (UserPrefs.getMessagingClient(context)) {
            case 2:
                return "https://touch.facebook.com" + link;
            case 3:
                return "https://mbasic.facebook.com" + link;
            default:
                return "https://m.facebook.com" + link;
        }
    }

    /** The thread's path and query, starting with "/". */
    public void setLink(String link) {
        this.link = link;
    }

    /** The other person's id, as used in https://www.messenger.com/t/<id>; null if the link has none. */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
