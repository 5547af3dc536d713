/*
 * Plain photo record, filled by the photo-page parser and sent between components as JSON through
 * Gson, with helpers that rewrite a Facebook URL to the mbasic or m host; the helpers touch no
 * fields, and the two page URL getters feed them the image URL.
 */
package com.gartevia.studios.swipeforfacebook.parser;

/**
 * Photo data POJO.
 */
public class Photo {

    /**
     * Gson serializes these fields by name, so renaming one changes the JSON key that the photo
     * broadcast carries.
     */
    private String imageUrl;
    private String thumbnailUrl;

    private String caption;
    private String ownerName;
    private String ownerUrl;
    private String timestamp;

    private String pageUrl;
    private String sourceUrl;

    // === CONSTRUCTORS ===
    public Photo() {}

    // === GETTERS & SETTERS ===
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerUrl() {
        return ownerUrl;
    }

    public void setOwnerUrl(String ownerUrl) {
        this.ownerUrl = ownerUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    // === UTILITY METHODS ===

    /**
     * Returns the mbasic.facebook.com version of the image URL.
     */
    public String getMbasicPageUrl() {
        return toMbasicUrl(getImageUrl());
    }

    /**
     * Returns the m.facebook.com (mobile) version of the image URL.
     */
    public String getMobilePageUrl() {
        return toMobileUrl(getImageUrl());
    }

    /**
     * Converts a given Facebook URL into its mbasic format.
     */
    public String toMbasicUrl(String url) {
        if (url == null) return null;

        if (!url.startsWith("http")) {
            url = url.startsWith("/") ? "https://mbasic.facebook.com" + url
                    : "https://mbasic.facebook.com/" + url;
        } else if (url.contains("//m.facebook.com/")) {
            // Only absolute URLs on the m host followed by a slash are rewritten; other hosts such
            // as www pass through unchanged, and every occurrence of "//m.facebook.com" is
            // replaced.
            url = url.replace("//m.facebook.com", "//mbasic.facebook.com");
        }

        return url;
    }

    /**
     * Converts a given Facebook URL into its m.facebook format.
     */
    public String toMobileUrl(String url) {
        if (url == null) return null;

        if (!url.startsWith("http")) {
            url = url.startsWith("/") ? "https://m.facebook.com" + url
                    : "https://m.facebook.com/" + url;
        } else if (url.contains("//mbasic.facebook.com/")) {
            url = url.replace("//mbasic.facebook.com", "//m.facebook.com");
        }

        return url;
    }

}
