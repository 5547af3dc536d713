/*
 * Plain holder for one parsed notification; the read flag defaults to false, and the link is made
 * absolute when it is read.
 */
package com.gartevia.studios.swipeforfacebookfree.pojo;

/**
 * The newest row of the m.facebook.com notifications page, as PojoHelper reads it: the text (the system
 * notification's text; its title is the app name), whether it was read, the avatar and the page it opens.
 */
public class NotificationItem {

    private String description;
    /**
     * A boxed Boolean that starts as false, so an item whose read state was never set counts as
     * unread.
     */
    private Boolean isRead = false;
    private String imageUrl;
    private String link;

    public NotificationItem() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    /** The avatar URL, or null when the row has none. */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** The absolute URL: a relative href gets "https://m.facebook.com" in front. Null without a link. */
    public String getLink() {
        if (link == null || link.contains("http")) {
            return link;
        }
        return "https://m.facebook.com" + link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
