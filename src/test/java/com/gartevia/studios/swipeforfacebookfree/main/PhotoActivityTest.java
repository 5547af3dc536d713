/*
 * Exercises PhotoActivity, the image viewer that WebViewActivity.loadPhoto opens with an image
 * URL, a page URL, both, or neither. Private fields are read with ReflectionHelpers to inspect the
 * viewer's hidden web view and the image URL it keeps. When only a page is given, the viewer loads
 * that page and asks a JavaScript interface named IMAGE for the photo URL, and the test plays that
 * callback by hand. Share and download are checked through the storage permission, the
 * DownloadManager shadow, and a real loopback HTTP server whose image ends up in a shadowed
 * media-store stream.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import static com.gartevia.studios.swipeforfacebookfree.main.PeekActivityTest.startNext;
import static com.gartevia.studios.swipeforfacebookfree.main.WebViewActivityTest.allowDownloads;
import static com.gartevia.studios.swipeforfacebookfree.main.WebViewActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.webviewhelpers.ImageJavascriptInterfaces;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    /**
     * A group page is opened first because loadPhoto is a WebViewActivity method. startNext then
     * claims the PhotoActivity intent that call started.
     */
    static PhotoActivity loadPhoto(String imageUrl, String pageUrl) {
        WebViewActivity page = open("https://m.facebook.com/groups/1");
        page.loadPhoto(imageUrl, pageUrl);
        return startNext(PhotoActivity.class, page);
    }

    @Test
    public void imageIsZoomableAndCommentsOpenInAPeekCard() {
        PhotoActivity photo = loadPhoto("https://scontent.xx.fbcdn.net/p/7.jpg", "https://m.facebook.com/photo.php?fbid=7");
        // MATRIX is the scale type that lets a transform matrix drive zoom and pan on the
        // full-sized image.
        assertEquals(ImageView.ScaleType.MATRIX, ((ImageView) photo.findViewById(R.id.fullSizedImage)).getScaleType());
        WebView page = ReflectionHelpers.getField(photo, "webView");
        assertEquals("https://m.facebook.com/photo.php?fbid=7", shadowOf(page).getLastLoadedUrl());
        // A photo URL the page reports later must not replace the one passed in, so imageUrl still
        // points at 7.jpg afterwards.
        photo.OnPhotoUrl("https://scontent.xx.fbcdn.net/p/8.jpg");
        assertEquals("https://scontent.xx.fbcdn.net/p/7.jpg", ReflectionHelpers.getField(photo, "imageUrl"));

        // Show comments opens the page URL in a peek card that has no open button.
        photo.findViewById(R.id.show_comments).performClick();
        PeekActivity comments = startNext(PeekActivity.class, photo);
        assertEquals("https://m.facebook.com/photo.php?fbid=7", shadowOf(comments.webView).getLastLoadedUrl());
        assertEquals(View.GONE, comments.findViewById(R.id.openFAB).getVisibility());
        // Any resource load on the comments page is expected to trigger a javascript: load that
        // ends with the 'swipeComments' call. That is why the last loaded URL is this script
        // rather than the page.
        shadowOf(comments.webView).getWebViewClient().onLoadResource(comments.webView, "https://static.xx.fbcdn.net/a.css");
        assertTrue(shadowOf(comments.webView).getLastLoadedUrl().endsWith("'swipeComments');"));
    }

    @Test
    public void aPageAloneIsSearchedForItsImageWhoseUrlCanBeCopied() {
        // No image and a relative page: the page is resolved against the site host and loaded in
        // the hidden web view.
        PhotoActivity photo = loadPhoto(null, "/photo.php?fbid=7");
        WebView hidden = ReflectionHelpers.getField(photo, "webView");
        assertEquals("https://m.facebook.com/photo.php?fbid=7", shadowOf(hidden).getLastLoadedUrl());

        // A script resource load makes the viewer run window.IMAGE.getPhotoUrl(...) in the page.
        shadowOf(hidden).getWebViewClient().onLoadResource(hidden, "https://static.xx.fbcdn.net/a.js");
        assertTrue(shadowOf(hidden).getLastLoadedUrl().startsWith("javascript:window.IMAGE.getPhotoUrl("));
        ((ImageJavascriptInterfaces) shadowOf(hidden).getJavascriptInterface("IMAGE")).getPhotoUrl("https://scontent.xx.fbcdn.net/p/7.jpg");
        // Idling the looper makes sure any work the callback posted to the main thread has run
        // before the copy action reads the URL.
        ShadowLooper.idleMainLooper();

        shadowOf(photo).clickMenuItem(R.id.action_copy_url);
        ClipboardManager clipboard = (ClipboardManager) photo.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://scontent.xx.fbcdn.net/p/7.jpg", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void withoutAnImageOrPageTheViewerCloses() {
        // With neither URL the viewer has nothing to show, and it finishes during setup.
        assertTrue(loadPhoto(null, null).isFinishing());
    }

    @Test
    @Config(shadows = WebViewActivityTest.LegacyStorageRequest.class)
    public void saveGoesToTheDownloadManagerAndShareFirstAsksForStorage() {
        PhotoActivity photo = loadPhoto("https://scontent.xx.fbcdn.net/p/7.jpg", null);
        // Without a page URL the comments button is gone. Share first requests
        // WRITE_EXTERNAL_STORAGE before doing anything else.
        assertEquals(View.GONE, photo.findViewById(R.id.show_comments).getVisibility());
        shadowOf(photo).clickMenuItem(R.id.action_share);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(photo).getLastRequestedPermission().requestedPermissions[0]);

        // Once allowDownloads has run, download queues a request whose destination is IMG_
        // followed by digits, with a .jpg extension, under Pictures/SwipeforFacebook. The digits
        // are matched loosely with \\d+.
        allowDownloads();
        shadowOf(photo).clickMenuItem(R.id.action_download);
        DownloadManager downloads = (DownloadManager) photo.getSystemService(Context.DOWNLOAD_SERVICE);
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getPath().matches(".*/Pictures/SwipeforFacebook/IMG_\\d+\\.jpg"));
    }

    @Test
    public void backClosesTheViewer() {
        PhotoActivity photo = loadPhoto("https://scontent.xx.fbcdn.net/p/7.gif", null);
        photo.onBackPressed();
        assertTrue(photo.isFinishing());
    }

    @Test
    public void shareDownloadsTheImageAndOffersItToOtherApps() throws Exception {
        // A real 4x4 PNG is encoded, so the bytes the viewer downloads decode as an image.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] image = png.toByteArray();
        // Port 0 lets the system pick a free loopback port, which is read back later from
        // server.getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/p/7.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The content length is sent up front, so the client reads exactly these bytes
                // before the exchange closes.
                exchange.sendResponseHeaders(200, image.length);
                exchange.getResponseBody().write(image);
                exchange.close();
            }
        });
        server.start();
        try {
            allowDownloads();
            ByteArrayOutputStream gallery = new ByteArrayOutputStream();
            // Registers a buffer for the media-store row EXTERNAL_CONTENT_URI/1, so the viewer's
            // write into the gallery lands somewhere the test can measure.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
                    Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
            PhotoActivity photo = loadPhoto("http://localhost:" + server.getAddress().getPort() + "/p/7.png", null);
            shadowOf(photo).clickMenuItem(R.id.action_share);
            // The loading toast appears at once, while the download runs off the main thread.
            assertEquals(photo.getString(R.string.context_share_loading), ShadowToast.getTextOfLatestToast());
            // Polls up to 200 times at 25 ms each, about five seconds in all. Idling the looper
            // each time lets the background result post back and start the chooser.
            for (int i = 0; i < 200 && shadowOf(photo).peekNextStartedActivity() == null; i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            // The started activity is a chooser, and the actual share intent is carried in its
            // EXTRA_INTENT.
            Intent share = shadowOf(photo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/*", share.getType());
            assertEquals(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), share.getParcelableExtra(Intent.EXTRA_STREAM));
            // A non-empty buffer shows that the image bytes were written into the media-store
            // entry.
            assertTrue(gallery.size() > 0);
        } finally {
            // Stopped in finally with no delay, so a failing assertion still frees the port.
            server.stop(0);
        }
    }
}
