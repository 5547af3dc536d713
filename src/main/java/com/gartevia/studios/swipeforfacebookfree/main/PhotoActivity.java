/*
 * Shows one photo full screen with pinch zoom and offers download, share, copy-link, share-link
 * and open-in-browser actions for it. The image URL comes from the imageUrl intent extra. When
 * only pageUrl is given, a hidden WebView loads that page and a script passes the first .jpg link
 * to the IMAGE interface, built with this activity; OnPhotoUrl takes the first such URL and loads
 * it with Glide. The app lock is coordinated through UserPrefs: each onPause marks a password as
 * required, and several transitions (back, comments, the permission prompt, finishing) write the
 * override flag false so that onResume skips the PIN screen once and then re-arms the flag.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.interfaces.OnPhotoPageCheck;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;
import com.gartevia.studios.swipeforfacebookfree.utils.ShareImageDownloader;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;
import com.gartevia.studios.swipeforfacebookfree.webviewhelpers.ImageJavascriptInterfaces;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.SwipeListener;

import java.io.FileOutputStream;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoActivity extends AppCompatActivity implements View.OnClickListener, OnPhotoPageCheck {

    /**
     * Request code passed with the storage permission request in the share action.
     */
    private static final int REQUEST_STORAGE = 1;

    private static final String TAG = PhotoActivity.class.getSimpleName();

    RelativeLayout rootView;
    ImageView fullImage;
    LinearLayout comments;

    /**
     * Kept so the share item can be hidden for GIFs.
     */
    private MenuItem share;

    String pageUrl;
    String imageUrl;
    /**
     * Set only when a GIF is loaded; onBackPressed clears it under the same .gif check.
     */
    private GlideDrawableImageViewTarget imageViewTarget;

    /**
     * Stays null unless fetchImage runs; onPause nulls it after destroying it when the activity
     * finishes.
     */
    private WebView webView;

    PhotoViewAttacher mAttacher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Swipe feature using swipback helper
        SwipeBackHelper.onCreate(this);
        // The listener callbacks are empty, so this registration adds no behaviour beyond
        // SwipeBackHelper's own.
        SwipeBackHelper.getCurrentPage(this).addListener(new SwipeListener() {
            @Override
            public void onScroll(float percent, int px) {

            }

            @Override
            public void onEdgeTouch() {

            }

            @Override
            public void onScrollToClose() {

            }
        });

        // Marks a password as required from the start; onResume still shows the lock only when the
        // override flag is also true.
        UserPrefs.saveIsPasswordRequired(this, true);

        setContentView(R.layout.activity_photo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // The status bar colour can only be set from Lollipop on, and the system bar backgrounds
        // flag must be present for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorBlack));

        }

        rootView = (RelativeLayout) findViewById(R.id.root_main);
        fullImage = (ImageView) findViewById(R.id.fullSizedImage);
        comments = (LinearLayout) findViewById(R.id.show_comments);
        comments.setOnClickListener(this);

        imageUrl = getIntent().getStringExtra("imageUrl");

        pageUrl = getIntent().getStringExtra("pageUrl");

        // if image url is not null load gif / jpg image
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // With a direct image URL the picture loads at once. The page is still fetched when
            // pageUrl exists, but OnPhotoUrl then ignores what it finds because imageUrl is
            // already set.
            loadImage();
            // if there is a page url then show the comments button
            if (pageUrl != null && !pageUrl.isEmpty()) {
                fetchImage();
            } else {
                // There is no page to open comments for, so the button is hidden.
                comments.setVisibility(View.GONE);
            }
        } else {
            // if instead image url is null then fetch the image from the page url using webview
            if (pageUrl != null && !pageUrl.isEmpty()) {
                fetchImage();
            } else {
                // Neither URL was given, so the activity closes at once through the same cleanup
                // as a back press.
                onBackPressed();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // When finishing, the WebView is torn down here rather than only in onDestroy. It is set
        // to null so onDestroy and PhotoFetcherClient skip it, and about:blank replaces the page
        // before it is destroyed.
        if (isFinishing()) {
            if (webView != null) {
                webView.loadUrl("about:blank");
                webView.clearHistory();
                webView.clearCache(true);

                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }

            // The override flag is written false here; onResume shows the lock only when that flag
            // is true.
            UserPrefs.saveOverridePasswordRequired(this, false);
        } else {
            if (webView != null) {
                // pauseTimers applies to every WebView in the process, so it is paired with
                // resumeTimers in onResume.
                webView.pauseTimers();
                webView.onPause();
            }
        }
        // Runs on every pause, whether finishing or not.
        UserPrefs.saveIsPasswordRequired(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // All four must hold: lock enabled, PIN stored, password required and override true. A
        // false override skips the prompt for this resume only, because the else branch sets it
        // true again.
        if (UserPrefs.getIsSecurityLockEnabled(this) && UserPrefs.getSecurityPIN(this) != null && UserPrefs.getIsPasswordRequired(this) && UserPrefs.getOverridePasswordRequired(this)) {

            // Devices above KitKat get PasswordActivity; KitKat and older get
            // PasswordActivityKitKat.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                Intent passIntent = new Intent(this, PasswordActivity.class);
                this.startActivity(passIntent);
            } else {
                Intent passIntent = new Intent(this, PasswordActivityKitKat.class);
                this.startActivity(passIntent);
            }
        } else {

            // Re-arms the override so a later resume can show the lock again.
            UserPrefs.saveOverridePasswordRequired(this, true);

            if (webView != null) {
                webView.resumeTimers();
                webView.onResume();
            }
        }

    }

    /**
     * Builds the hidden WebView, configures it through Helpers, registers the IMAGE interface
     * backed by this activity and loads pageUrl. Requires pageUrl to be non-null.
     */
    private void fetchImage() {
        webView = new WebView(this);

        // apply the new settings
        Helpers.setUpWebViewSettings(this, webView.getSettings());
        Helpers.updateWebViewSettings(this, webView.getSettings());

        webView.setWebViewClient(new PhotoFetcherClient());
        webView.addJavascriptInterface(new ImageJavascriptInterfaces(this), "IMAGE");

        if (!pageUrl.contains("https://")) {
            pageUrl = "https://m.facebook.com" + pageUrl;
        }

        webView.loadUrl(pageUrl);

    }


    /**
     * The extraction script runs on each resource load, since the .jpg link may appear at any
     * point while the page loads. Once OnPhotoUrl accepts a URL, it stops the WebView.
     */
    class PhotoFetcherClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

            if (webView != null) {
                // The script takes the href of the first anchor whose href contains .jpg and
                // passes it to getPhotoUrl on the IMAGE interface.
                webView.loadUrl("javascript:window.IMAGE.getPhotoUrl(document.querySelector(\"a[href*='.jpg']\").getAttribute(\"href\"));");
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }


    /**
     * Photo page reports are not used by this activity.
     */
    @Override
    public void OnPhotoPage(boolean isPhotoPage) {

    }

    /**
     * Accepts only URLs containing .jpg, and only while imageUrl is still null, so the first match
     * wins and later script runs change nothing.
     */
    @Override
    public void OnPhotoUrl(String newUrl) {
        if (newUrl.contains(".jpg")) {
            if (imageUrl == null) {
                imageUrl = newUrl;
                try {
                    // The view and WebView calls are posted to the main thread because this
                    // callback may arrive on another thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadImage();
                            // Stopping the load ends further resource loads, and with them further
                            // script runs.
                            webView.stopLoading();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void OnAlbumPhotosUrls(String urls) {

    }

    /**
     * Expects imageUrl to be non-null. GIFs go through a GlideDrawableImageViewTarget so the
     * animated drawable plays in fullImage; other images load straight into the ImageView.
     */
    private void loadImage() {
        if (imageUrl.contains(".gif")) {
            imageViewTarget = new GlideDrawableImageViewTarget(fullImage);

            Glide.with(this).load(imageUrl).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // Returning false leaves Glide's default error handling in place; the progress
                    // view stays visible when loading fails.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Once the image is ready the view is stretched to fill its parent and the
                    // progress indicator is hidden. Returning false lets Glide still set the
                    // drawable on the target.
                    fullImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                    findViewById(R.id.image_progress).setVisibility(View.GONE);
                    return false;
                }
            }).into(imageViewTarget);
        } else {
            Glide.with(this).load(imageUrl).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                    fullImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                    findViewById(R.id.image_progress).setVisibility(View.GONE);
                    return false;
                }
            }).into(fullImage);
        }

        // Attaches zoom and pan handling to fullImage; each loadImage call creates a new attacher.
        mAttacher = new PhotoViewAttacher(fullImage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo, menu);

        share = menu.findItem(R.id.action_share);

        // imageUrl may still be null while the page is being fetched; in that case the share item
        // stays visible.
        if (imageUrl != null && imageUrl.contains(".gif")) {
            share.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_download) {
            // Download needs both an image URL and a network connection.
            if (imageUrl != null && Helpers.isConnected(this)) {

                Helpers.saveImage(this, imageUrl);
            }
        } else if (id == R.id.action_share) {
            if (imageUrl != null && Helpers.isConnected(this)) {
                // Without storage permission this tap only requests it, with the override flag
                // cleared first because the permission dialog pauses the activity. The share
                // itself does not run in this call.
                if (!hasStoragePermission()) {
                    // Storage permissions have not been granted.
                    String[] PERMISSIONS_STORAGE = {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    Log.e(TAG, "No storage permission at the moment. Requesting...");

                    UserPrefs.saveOverridePasswordRequired(this, false);

                    ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_STORAGE);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.context_share_loading), Toast.LENGTH_SHORT).show();
                    // ShareImageDownloader delivers the downloaded bitmap to onComplete, or
                    // reports a failure to onError.
                    ShareImageDownloader image = new ShareImageDownloader(new ShareImageDownloader.OnImageLoaderListener() {
                        @Override
                        public void onError(ShareImageDownloader.ImageError error) {
                            Toast.makeText(PhotoActivity.this, getResources().getString(R.string.error_general), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onProgressChange(int percent) {
                        }

                        @Override
                        public void onComplete(Bitmap result) {
                            try {
                                /*Create a file to save the image*/
                                String filename = "bitmap.png";
                                // Writes the bitmap as PNG to a private app file; PNG is lossless,
                                // so the quality value 100 has no effect.
                                FileOutputStream stream = PhotoActivity.this.openFileOutput(filename, Context.MODE_PRIVATE);
                                result.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                stream.close();

                                // insertImage adds the bitmap to the shared media store under the
                                // title Swipe and returns its content URI as a string, which the
                                // share intent then streams.
                                String path = MediaStore.Images.Media.insertImage(getContentResolver(), result, "Swipe", null);
                                Uri uri = Uri.parse(path);

                                // Recycled only after both the file write and the media insert
                                // have used it.
                                result.recycle();

                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("image/*");
                                share.putExtra(Intent.EXTRA_STREAM, uri);

                                startActivity(Intent.createChooser(share, getResources().getString(R.string.context_share_image)));
                            } catch (Exception e) {
                                // Any failure while writing, inserting or launching the chooser
                                // ends with the general error toast.
                                e.printStackTrace();
                                Toast.makeText(PhotoActivity.this, getResources().getString(R.string.error_general), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    image.download(imageUrl, false);
                }
            }
        } else if (id == R.id.action_copy_url) {
            if (imageUrl != null) {
                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Image URL", imageUrl);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, getResources().getString(R.string.toast_url_copied), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.action_share_url) {
            if (imageUrl != null) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, imageUrl);
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.context_share)));
            }
        } else if (id == R.id.action_open_browser) {
            if (imageUrl != null) {
                // When no app can open the URL, the ActivityNotFoundException is only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(imageUrl));

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Log.e("photoActivity", "" + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        } else {

            // Unknown items go to the superclass. Every handled item returns true, even when its
            // action was skipped for lack of a URL or connection.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Releases Glide's hold on the image before finishing. The GIF target is cleared
        // separately because GIFs were loaded into it instead of directly into the ImageView.
        Glide.clear(fullImage);
        fullImage.setImageDrawable(null);

        if (imageUrl != null && imageUrl.contains(".gif")) {
            Glide.clear(imageViewTarget);
            imageViewTarget.setDrawable(null);
        }
        finish();

        // Written after finish so that leaving this screen also clears the override, as onPause
        // does when finishing.
        UserPrefs.saveOverridePasswordRequired(this, false);

        overridePendingTransition(R.anim.stay, R.anim.slide_out_right_fast);
    }

    @Override
    protected void onDestroy() {
        // Clears Glide's memory cache, then releases the WebView if onPause did not already set it
        // to null.
        Glide.get(this).clearMemory();

        System.gc();

        super.onDestroy();

        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.clearCache(true);

            webView.removeAllViews();
            webView.destroy();
        }

        SwipeBackHelper.onDestroy(this);
    }


    /**
     * Checks WRITE_EXTERNAL_STORAGE only.
     */
    private boolean hasStoragePermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int res = ContextCompat.checkSelfPermission(this, permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_comments:
                if (Helpers.isConnected(this)) {
                    // Opens the photo's page in PeekActivity with the comments extra set, which
                    // makes PeekWebViewClient inject comment CSS. Nothing happens without a
                    // connection, and the override flag is cleared before the switch.
                    Intent commentsActivity = new Intent(this, PeekActivity.class);
                    commentsActivity.putExtra("url", pageUrl);
                    commentsActivity.putExtra("comments", true);
                    startActivity(commentsActivity);

                    UserPrefs.saveOverridePasswordRequired(this, false);

                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.stay);
                }
                break;
        }
    }

}
