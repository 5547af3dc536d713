/*
 * Mutable holder of one bookmark's title and URL; both start null, and nothing checks or trims
 * them, so the drawer shows and opens exactly what was stored.
 */
package com.gartevia.studios.swipeforfacebookfree.utils;

/**
 * One saved page in the bookmarks drawer: the title shown in the list and the URL it opens.
 * UserPrefs stores the list of these as JSON.
 */
public class Bookmark {

    private String title;
    private String url;

    public Bookmark() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
