/*
 * Exercises WebViewActivity through Robolectric: search and messages opened from MainActivity's
 * menu, pull to refresh, link routing, long press on images, photo downloads, page titles,
 * location prompts, full-screen video and file upload. Most tests build the activity with open,
 * fire web view client callbacks through its shadow as a real page would, and read started intents
 * with next. allowDownloads prepares the download permission and provider. LegacyStorageRequest
 * must be set through Config on any test whose download goes into a subfolder. MediaScanner
 * answers the media provider call that the file chooser test depends on.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import static com.gartevia.studios.swipeforfacebookfree.main.PeekActivityTest.startMain;
import static com.gartevia.studios.swipeforfacebookfree.main.PeekActivityTest.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;
import com.gartevia.studios.swipeforfacebookfree.webviewhelpers.ImageJavascriptInterfaces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Runs the activity through create, start and resume with only a url extra, as when another
     * screen starts it with a plain address.
     */
    static WebViewActivity open(String url) {
        return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", url)).setup().get();
    }

    /**
     * Pops the oldest intent started from the activity, or returns null when none is queued. Each
     * call removes one intent, so calls must follow the order of the launches.
     */
    static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void toolbarSearchOpensTheSearchPageAndBackFromAResultReturnsToIt() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_search);
        WebViewActivity web = startNext(WebViewActivity.class, main);

        assertEquals(main.getString(R.string.action_search), web.getSupportActionBar().getTitle());
        Menu menu = ((Toolbar) web.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_search).isVisible());
        // Search opens by loading a javascript: address that clicks the page's search link, not by
        // loading an ordinary page.
        assertEquals("javascript:document.querySelector('#search_jewel > a').click();", shadowOf(web.webView).getLastLoadedUrl());

        // This is a result reached from the typeahead with no web history. Back must reload the
        // search results page instead of closing the activity.
        web.webView.loadUrl("https://m.facebook.com/profile.php?id=4&source=typeahead");
        shadowOf(web.webView).setCanGoBack(false);
        web.onBackPressed();
        assertEquals("https://m.facebook.com/search?_rdr", shadowOf(web.webView).getLastLoadedUrl());
        assertFalse(web.isFinishing());

        // With the search page showing, there is no result to leave, so back finishes the
        // activity.
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void messagesShowTheMessagesToolbarAndTheOneTimeDialog() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_messages);
        WebViewActivity web = startNext(WebViewActivity.class, main);

        // urlToLoad holds the address the activity chose for the messages screen.
        assertEquals("https://m.facebook.com/messages", web.urlToLoad);
        Menu menu = ((Toolbar) web.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_chat_toolbar).isVisible());
        assertTrue(menu.findItem(R.id.action_refresh).isVisible());
        assertFalse(menu.findItem(R.id.action_messages).isVisible());

        // The first messages visit shows a dialog. Pressing its negative button and idling the
        // looper records that the dialog was seen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Reset clears the latest dialog, so the null check below sees only dialogs shown by the
        // second open.
        ShadowDialog.reset();
        open("https://m.facebook.com/messages");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pullToRefreshIsOnOnceLaidOutAndReloads() {
        WebViewActivity web = open("https://m.facebook.com/groups/1");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) web.findViewById(R.id.swipeRefresh);
        // Refresh must already be enabled for an ordinary page once setup has laid out the views.
        assertTrue(refresh.isEnabled());
        // onRefresh must call reload exactly once.
        web.onRefresh();
        assertEquals(1, shadowOf(web.webView).getReloadInvocations());
    }

    @Test
    public void linksLeavingThePageAreRoutedByKind() {
        WebViewActivity web = open("https://m.facebook.com/groups/1");
        WebViewClient client = shadowOf(web.webView).getWebViewClient();

        // false lets the web view load a same-site page itself. true means the activity took the
        // link and started something else.
        assertFalse(client.shouldOverrideUrlLoading(web.webView, "https://m.facebook.com/profile.php?id=4"));
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "https://scontent.xx.fbcdn.net/p/1.jpg"));
        // Image-host links go to the image viewer, with the address in imageUrl.
        assertEquals("https://scontent.xx.fbcdn.net/p/1.jpg", next(web).getStringExtra("imageUrl"));
        // The video redirect is decoded from its src parameter: the encoded colon and slashes come
        // back, and the plain video address goes in url.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "https://m.facebook.com/video_redirect/?src=https%3A%2F%2Fvideo.xx.fbcdn.net%2Fv.mp4"));
        assertEquals("https://video.xx.fbcdn.net/v.mp4", next(web).getStringExtra("url"));

        // With links set to value 1, the wrapped target in the u parameter is decoded and sent out
        // as ACTION_VIEW data.
        UserPrefs.saveOpenLinksWith(web, 1);
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "https://lm.facebook.com/l.php?u=https%3A%2F%2Fexample.com%2Fa"));
        Intent browser = next(web);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/a", browser.getDataString());
    }

    @Test
    public void longPressOnAnImageOpensThePhotoViewerWithItsPage() {
        WebViewActivity web = open("https://m.facebook.com/photo.php?fbid=7");
        // The hit test result reports an image with this address under the finger; the long-click
        // listener reads it from there.
        shadowOf(web.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://scontent.xx.fbcdn.net/p/7.jpg"));
        // true means the long press was consumed, so no default handling follows.
        assertTrue(shadowOf(web.webView).getOnLongClickListener().onLongClick(web.webView));

        Intent photo = next(web);
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("https://scontent.xx.fbcdn.net/p/7.jpg", photo.getStringExtra("imageUrl"));
        assertEquals("https://m.facebook.com/photo.php?fbid=7", photo.getStringExtra("pageUrl"));
    }

    /** Storage permission granted and the device's downloads provider present. */
    static void allowDownloads() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        // Installing a package under this name lets lookups of the downloads provider find it,
        // which Robolectric's package manager does not do by default.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
    }

    /**
     * Android's storage rule for apps that target SDK below 29 (this one targets 25): any folder under a
     * public directory. Robolectric's request knows only the newer rule (standard directories only).
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The real Request being shadowed. It is returned so that builder-style calls keep
         * chaining on it.
         */
        @RealObject DownloadManager.Request request;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Joins the public directory for dirType with subPath, so nested paths such as an app
            // folder plus a file name are accepted.
            setDestinationFromBase(Environment.getExternalStoragePublicDirectory(dirType), subPath);
            return request;
        }
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void photoPageButtonsAppearAndTheDownloadGoesToTheDownloadManager() {
        allowDownloads();
        WebViewActivity web = open("https://m.facebook.com/groups/1");
        // Recording the photo page in history, loading it, and giving the looper a second is what
        // brings up the image buttons holder.
        shadowOf(web.webView).getWebViewClient().doUpdateVisitedHistory(web.webView, "https://m.facebook.com/photo.php?fbid=7", false);
        web.webView.loadUrl("https://m.facebook.com/photo.php?fbid=7");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, web.findViewById(R.id.imageExtrasFABHolder).getVisibility());

        web.findViewById(R.id.downloadImageFAB).performClick();
        // The button asks the page for the photo address through the IMAGE javascript interface.
        // The test then answers as the page would, by calling getPhotoUrl itself.
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().startsWith("javascript:window.IMAGE.getPhotoUrl("));
        ((ImageJavascriptInterfaces) shadowOf(web.webView).getJavascriptInterface("IMAGE")).getPhotoUrl("https://scontent.xx.fbcdn.net/p/7.png");

        DownloadManager downloads = (DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // Exactly one request is queued, named IMG_ plus digits, with the png extension taken from
        // the photo address, under an app folder in Pictures.
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getPath().matches(".*/Pictures/SwipeforFacebook/IMG_\\d+\\.png"));
        assertEquals(web.getString(R.string.context_downloading_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageTitleGoesToTheToolbarUnlessItIsAnAddress() {
        WebViewActivity web = open("https://m.facebook.com/groups/1");
        WebChromeClient chrome = shadowOf(web.webView).getWebChromeClient();
        // An ordinary title is copied to the action bar. A title that is only an address is
        // skipped, so the earlier title stays.
        chrome.onReceivedTitle(web.webView, "Hiking club");
        chrome.onReceivedTitle(web.webView, "https://m.facebook.com/groups/1");
        assertEquals("Hiking club", web.getSupportActionBar().getTitle());
    }

    @Test
    public void locationPromptAsksForPermissionAndReloadsOnceGranted() {
        WebViewActivity web = open("https://m.facebook.com/pages/1");
        final List<String> granted = new ArrayList<>();
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                granted.add(origin);
            }
        };
        // Without location permission the prompt is not answered; instead the activity requests
        // the permission with request code 2.
        shadowOf(web.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://m.facebook.com/", callback);
        assertEquals(2, shadowOf(web).getLastRequestedPermission().requestCode);
        assertTrue(granted.isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Delivering a grant for the same code 2 reloads the page once, so the site can ask again.
        web.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(web.webView).getReloadInvocations());
        // With the permission now held, the prompt is granted at once for the given origin, so
        // exactly one origin is recorded.
        shadowOf(web.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://m.facebook.com/", callback);
        assertEquals(Collections.singletonList("https://m.facebook.com/"), granted);
    }

    @Test
    public void fullScreenVideoHidesTheAppBarUntilItCloses() {
        WebViewActivity web = open("https://m.facebook.com/watch");
        final boolean[] hidden = {false};
        View video = new View(web);
        // The custom view is the full-screen video the page hands over. The callback records when
        // the activity tells the page the view is gone.
        shadowOf(web.webView).getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        ViewGroup holder = (ViewGroup) web.findViewById(R.id.videoHolder);
        assertEquals(View.VISIBLE, holder.getVisibility());
        assertEquals(video, holder.getChildAt(0));
        // While the video shows, the holder contains the view and the app bar is gone.
        assertEquals(View.GONE, web.findViewById(R.id.appbar).getVisibility());

        // Hiding must call the page's callback and restore both the holder and the app bar.
        shadowOf(web.webView).getWebChromeClient().onHideCustomView();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, holder.getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.appbar).getVisibility());
    }

    @Test
    public void fileInputOpensAChooserWithTheCameraAndHandsBackThePick() {
        // The storage permission lets the activity create the camera's output file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registering an activity for image capture makes the camera intent resolvable, so the
        // chooser offers it as an extra option.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Registers MediaScanner under the media authority, so the provider call made about the
        // camera's file output gets an answer.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        WebViewActivity web = open("https://m.facebook.com/groups/1");
        final List<Uri> picked = new ArrayList<>();
        // true tells the web view that the chooser was handled and the callback will be called
        // later.
        assertTrue(shadowOf(web.webView).getWebChromeClient().onShowFileChooser(web.webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked.addAll(Arrays.asList(value));
            }
        }, null));

        Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(web.getString(R.string.context_image_chooser), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to EXTRA_OUTPUT, and PhotoPath keeps the same file with a file:
        // prefix.
        assertEquals("file:" + output.getPath(), capture.getStringExtra("PhotoPath"));

        // A successful result with no data intent means the camera was used, so the callback gets
        // the saved photo file.
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList(Uri.parse("file:" + output.getPath())), picked);
    }

    /** The device's media scanner, which Android asks about the camera's file: output; it answers with the file itself. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers every call by turning the path argument into a file Uri under EXTRA_STREAM,
         * ignoring the method and the extras.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        /**
         * The remaining methods satisfy ContentProvider and do no work.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }
}
