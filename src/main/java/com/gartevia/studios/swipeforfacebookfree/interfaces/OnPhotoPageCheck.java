/*
 * Callbacks that report whether the shown page is a photo page and which photo or album URLs it
 * holds.
 */
package com.gartevia.studios.swipeforfacebookfree.interfaces;

public interface OnPhotoPageCheck {
    /**
     * Tells whether the page now shown is a single photo page.
     */
    void OnPhotoPage(boolean isPhotoPage);

    /**
     * Receives the full-size photo URL found on the page.
     */
    void OnPhotoUrl(String url);

    void OnAlbumPhotosUrls(String urls);
}
