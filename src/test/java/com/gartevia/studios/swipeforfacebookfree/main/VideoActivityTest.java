/*
 * Checks that a video address seen by a page's web view opens VideoActivity, from both
 * PeekActivity and MainActivity's first tab, and that the viewer plays and downloads the video.
 * The tests act as the page by calling the web view client's onLoadResource directly, then read
 * the started intent from Robolectric's queue.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import static com.gartevia.studios.swipeforfacebookfree.main.PeekActivityTest.startNext;
import static com.gartevia.studios.swipeforfacebookfree.main.WebViewActivityTest.allowDownloads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.VideoView;

import com.gartevia.studios.swipeforfacebookfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    @Config(shadows = WebViewActivityTest.LegacyStorageRequest.class)
    public void aVideoOnAPagePlaysInTheViewerAndCanBeDownloaded() {
        PeekActivity page = Robolectric.buildActivity(PeekActivity.class, new Intent()
                .putExtra("url", "https://m.facebook.com/watch").putExtra("fullscreen", true)).setup().get();
        String video = "http://video.xx.fbcdn.net/v/t42/1234?efg=abc";
        // Reporting one resource load is enough: the video host in the address makes the client
        // start the viewer, without any page load.
        shadowOf(page.webView).getWebViewClient().onLoadResource(page.webView, video);

        VideoActivity player = startNext(VideoActivity.class, page);
        VideoView view = (VideoView) player.findViewById(R.id.video_view);
        // The viewer must pass the address unchanged, query included, to its VideoView and start
        // playback at once.
        assertEquals(video, shadowOf(view).getVideoURIString());
        assertTrue(view.isPlaying());

        // Downloads need the storage permission and the downloads provider package. The
        // LegacyStorageRequest shadow set on this test lets the destination be a subfolder of the
        // public Movies directory.
        allowDownloads();
        player.findViewById(R.id.video_download).performClick();
        DownloadManager downloads = (DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(video, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // The file is named VID_ plus digits with an mp4 extension, inside an app folder under
        // Movies.
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getPath().matches(".*/Movies/SwipeforFacebook/VID_\\d+\\.mp4"));
    }

    @Test
    public void aVideoInTheFeedOpensTheViewer() {
        MainActivity main = MainScreens.launch().get();
        WebView tab = main.adapterWebView.fragment0.webView;
        String video = "http://video.xx.fbcdn.net/v/t42/5678";
        shadowOf(tab).getWebViewClient().onLoadResource(tab, video);

        // From a feed tab, the intent goes straight to VideoActivity with the address as its url
        // extra.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video, next.getStringExtra("url"));
    }

    @Test
    public void aVideoBehindTheRedirectOpensWithItsDecodedSource() throws Exception {
        // The query already holds an encoded equals sign. URLEncoder turns its percent into %25,
        // so %3D becomes %253D inside the redirect. Decoding exactly once gives back %3D, while
        // decoding twice would leave a bare equals sign and fail the comparison.
        String video = "https://video.xx.fbcdn.net/v/t42/9.mp4?efg=a%3Db&oh=1";
        String redirect = "https://m.facebook.com/video_redirect/?src=" + URLEncoder.encode(video, "UTF-8");
        MainActivity main = MainScreens.launch().get();
        WebView tab = main.adapterWebView.fragment0.webView;
        shadowOf(tab).getWebViewClient().onLoadResource(tab, redirect);
        assertEquals(video, shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        // The same redirect must decode the same way in PeekActivity as in MainActivity.
        PeekActivity page = Robolectric.buildActivity(PeekActivity.class, new Intent()
                .putExtra("url", "https://m.facebook.com/watch").putExtra("fullscreen", true)).setup().get();
        shadowOf(page.webView).getWebViewClient().onLoadResource(page.webView, redirect);
        assertEquals(video, shadowOf(page).getNextStartedActivity().getStringExtra("url"));
    }
}
