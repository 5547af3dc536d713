/*
 * Builds profile and picture links for a user from whichever of its stored id, fallback URL and
 * picture URL are set.
 */
package com.gartevia.studios.swipeforfacebook.parser;

public class UserProfile {

    private String name;
    private String userId;
    private String username;
    private String fallbackUrl;
    private String pictureUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProfileUrl() {
        // Use userId if available
        if (getUserId() != null) {
            return "https://m.facebook.com/" + getUserId();
        }

        // Fall back to the stored URL if userId not available
        if (fallbackUrl != null) {
            return fallbackUrl;
        }

        // Final fallback in case nothing else is available
        return "https://m.facebook.com/me";
    }

    /**
     * An explicit pictureUrl wins. Otherwise a Graph API large-picture URL is built from the user
     * id, and with neither set the result is null.
     */
    public String getPictureUrl() {
        if (pictureUrl != null) {
            return pictureUrl;
        }
        if (getUserId() != null) {
            return "https://graph.facebook.com/" + getUserId() + "/picture?type=large";
        }

        return null;
    }

    public void setUnusedValue(String value) {

    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

}
