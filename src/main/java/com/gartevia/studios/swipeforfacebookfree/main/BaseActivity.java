/*
 * Provides the shared base for the app's screens. It wires the toolbar, an animated overflow menu
 * and one click listener that sends menu and button taps to hook methods subclasses override, and
 * it hands page, peek, photo and video links to dedicated activities. On resume it either starts
 * the PIN screen or applies preferences, schedules a day/night snackbar and reapplies the theme
 * when the stored one differs. A popup WebView dialog loads composer, sharer or video pages,
 * injects styling scripts and is revealed from its client callbacks once loading is far enough
 * along. The chrome client handles page upload requests through camera and gallery choosers
 * answered in onActivityResult, plus fullscreen video and geolocation prompts.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebook.bridge.VideoVisibilityListener;
import com.gartevia.studios.swipeforfacebookfree.interfaces.OnPhotoPageCheck;
import com.gartevia.studios.swipeforfacebookfree.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;
import com.gartevia.studios.swipeforfacebookfree.utils.LinkUtils;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Subclasses give the shared menu and buttons their behavior by overriding the empty hooks further
 * down, such as onReload, onForward and sharePageOnFb. setUpContentView dereferences its views, so
 * the content view must already hold every id it looks up when it runs.
 */
public abstract class BaseActivity extends AppCompatActivity implements OnPhotoPageCheck, VideoVisibilityListener
{
	protected Toolbar toolbar;
	protected AppBarLayout appBar;
	/**
	 * Cached toolbar layout params; lockToolbarScroll and unlockToolbarScroll change their scroll
	 * flags and reapply them.
	 */
	public AppBarLayout.LayoutParams toolbarParams;

	public ViewGroup rootView;
	public String nextUrl = null;
	/**
	 * Fullscreen view currently shown by the chrome client. Non-null means one is on screen, and
	 * any further show request is refused until onHideCustomView clears it.
	 */
	private View videoView;
	/**
	 * WebView inside the popup dialog. Each createPopUpWebView replaces it, and the dialog's
	 * dismiss listener tears it down.
	 */
	private WebView popupWebView;
	private Dialog popupDialog;
	/**
	 * Callback of the current fullscreen view, told when that view is hidden so the page can leave
	 * fullscreen.
	 */
	private WebChromeClient.CustomViewCallback videoCallback;

	public MenuItem refresh, chat, messages, search, share;
	private SwipeRefreshLayout popRefresh;
	private FrameLayout videoHolder, menuHolder;
	private ProgressDialog popupProgress;
	/**
	 * Single-Uri upload callback for the openFileChooser path. It is kept until onActivityResult
	 * answers it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	public CheckBox checkBoxImages;
	private ScrollView menuScroll;
	public CardView overflowMenu;


	/**
	 * Request code shared by every chooser launch. onActivityResult only answers the upload
	 * callbacks when this code comes back.
	 */
	private final static int FILECHOOSER_RESULTCODE=1;
	/**
	 * Camera output target on the openFileChooser path. It is returned when the picker result
	 * carries no data, which is the case after a camera capture.
	 */
	private Uri mCapturedImageURI;
	/**
	 * Pending multi-Uri upload callback. Only one is held at a time, and an older one is answered
	 * with null before it is replaced.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;
	/**
	 * Camera output location as a "file:" URI string. onActivityResult parses it back into a Uri
	 * when the result carries no data.
	 */
	private String mCameraPhotoPath;
	/**
	 * Static, so it is shared by every instance. When set, upload requests are answered with it
	 * directly instead of opening a chooser, and it is cleared after one use. The popup client
	 * also clicks the page's file input while it is set, so the upload starts without a tap.
	 */
	public static Uri galleryImageUri = null;

	/**
	 * Set once in onCreate from Helpers.deviceHasSufficientMemory.
	 */
	public boolean hasSufficientMemory;
	public boolean isVisible;

	public boolean shouldPause = true;

	/**
	 * Handler and runnable for the pending theme snackbar. onPause cancels the runnable, and
	 * onResume schedules a fresh one when the night theme is enabled.
	 */
	private Handler themeSwitchHandler;
	private ThemeSwitcherRunnable themeSwitcherRunnable;
	/**
	 * Kept so switchTheme can dismiss an indefinite snackbar that is still on screen.
	 */
	private Snackbar themeSnackbar;


	/**
	 * Static folder name under the public Pictures directory for camera captures. It stays null
	 * until prepareWebView runs in some instance's onCreate.
	 */
	public static String appDirectoryName;
	public static final String TAG = BaseActivity.class.getSimpleName();


	/**
	 * The order matters: prepareWebView runs after setUpContentView.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Sets one of the flags onResume checks before starting the PIN screen. The others are the
		// lock setting, a stored PIN and the override flag.
		UserPrefs.saveIsPasswordRequired(this, true);

		// Equivalent to assigning the helper's result directly.
		if (!Helpers.deviceHasSufficientMemory())
			hasSufficientMemory = false;
		else
			hasSufficientMemory = true;

		setUpContentView();

		prepareWebView();

	}



	/**
	 * Looks up the shared views and routes every overflow-menu entry to baseClickListener. If any
	 * of these ids is missing from the layout, the chained setOnClickListener call throws a
	 * NullPointerException.
	 */
	public void setUpContentView(){

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		appBar = (AppBarLayout) findViewById(R.id.appbar);
		// Only these two subclasses get app bar offset changes forwarded to onAppbarSlide.
		if (this instanceof LiteActivity || this instanceof MainActivity){
			appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
				@Override
				public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
					onAppbarSlide(appBarLayout, verticalOffset);
				}
			});
		}

		setSupportActionBar(toolbar);

		// The cast holds only while the toolbar's parent is an AppBarLayout; otherwise it throws
		// ClassCastException.
		toolbarParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();

		rootView = (ViewGroup) findViewById(R.id.root_main);
		videoHolder = (FrameLayout) findViewById(R.id.videoHolder);


		overflowMenu = (CardView) findViewById(R.id.main_menu);
		menuScroll = (ScrollView) findViewById(R.id.menu_scroll);
		menuHolder = (FrameLayout) findViewById(R.id.menu_holder);
		// The holder is the backdrop behind the menu card. setOnClickListener makes a view
		// clickable, so clickability is switched off again here; without that, the hidden backdrop
		// would swallow taps. showMenu and hideMenu toggle it afterwards.
		menuHolder.setOnClickListener(baseClickListener);
		menuHolder.setClickable(false);
		menuHolder.setFocusable(false);

		findViewById(R.id.action_forward).setOnClickListener(baseClickListener);
		findViewById(R.id.action_copy_page_url).setOnClickListener(baseClickListener);
		findViewById(R.id.action_share).setOnClickListener(baseClickListener);
		findViewById(R.id.action_reload).setOnClickListener(baseClickListener);
		findViewById(R.id.action_reload_all).setOnClickListener(baseClickListener);
		findViewById(R.id.action_open_browser).setOnClickListener(baseClickListener);
		findViewById(R.id.action_me).setOnClickListener(baseClickListener);
		findViewById(R.id.action_pokes).setOnClickListener(baseClickListener);
		findViewById(R.id.action_chat).setOnClickListener(baseClickListener);
		findViewById(R.id.action_video).setOnClickListener(baseClickListener);
		findViewById(R.id.action_close).setOnClickListener(baseClickListener);
		findViewById(R.id.action_images_enabled).setOnClickListener(baseClickListener);

		checkBoxImages = (CheckBox) findViewById(R.id.checkbox_images_enabled);
		// The checkbox starts from the stored image-block preference. The click listener keeps the
		// two in step from then on.
		checkBoxImages.setChecked(UserPrefs.getIsImageBlockEnabled(this));
		checkBoxImages.setOnClickListener(baseClickListener);

		findViewById(R.id.action_settings).setOnClickListener(baseClickListener);

	}



	/**
	 * Builds the camera folder name by removing spaces from the app name, so "My App" becomes
	 * "MyApp".
	 */
	public void prepareWebView(){

		appDirectoryName = getString(R.string.app_name).replace(" ", "");

	}



	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	/**
	 * The items are cached in fields. toggleMessagesToolbar, removeToolbarItems and
	 * toggleShareToolbar dereference them, so calling those before the menu exists throws.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);

		refresh = menu.findItem(R.id.action_refresh);
		chat = menu.findItem(R.id.action_chat_toolbar);
		share = menu.findItem(R.id.action_share);
		search = menu.findItem(R.id.action_search);
		messages = menu.findItem(R.id.action_messages);
		messages.setIcon(AppCustomizer.getMessagesIcon(this));

		return true;
	}



	// event handling for the action bar items
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Handles the shared toolbar actions itself and passes any other id to the superclass,
		// which also returns its handled flag.
		boolean itemHandled;
		int id = item.getItemId();

		if (id == R.id.action_menu) {
			showMenu();
			itemHandled = true;
		}
		else if (id == R.id.action_search){
			// Search opens in WebViewActivity through loadPage, which also clears the lock
			// override.
			loadPage("https://m.facebook.com/search?_rdr", getResources().getString(R.string.action_search));
			itemHandled = true;
		}
		else if (id == R.id.action_refresh) {
			onReload();
			itemHandled = true;
		}
		else if (id == R.id.action_chat_toolbar) {
			LinkUtils.launchMessagesOrChat(this, false);
			itemHandled = true;
		}
		else if (id == R.id.action_messages) {
			LinkUtils.launchMessagesOrChat(this, true);
			itemHandled = true;
		}
		// Facebook share option
		else if (id == R.id.action_share) {
			sharePageOnFb();
			itemHandled = true;
		}
		// if it has nothing to do with this Base Class, we send it to the super() to handle
		else itemHandled = super.onOptionsItemSelected(item);

		return itemHandled;
	}



	/**
	 * The lock screen starts only when all four conditions hold. loadPage and the other launchers
	 * clear the override flag, so returning from an in-app screen skips the PIN.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		shouldPause = true;

		if (UserPrefs.getIsSecurityLockEnabled(this) && UserPrefs.getSecurityPIN(this) != null && UserPrefs.getIsPasswordRequired(this) && UserPrefs.getOverridePasswordRequired(this)) {

			// Releases above KitKat get PasswordActivity; KitKat and older get
			// PasswordActivityKitKat.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
				startActivity(new Intent(this, PasswordActivity.class));
			}
			else {
				startActivity(new Intent(this, PasswordActivityKitKat.class));
			}

		}
		else {

			// When no lock is shown, both flags are reset to true. The next resume then locks
			// again unless another in-app launch clears the override first.
			checkPreferences();

			UserPrefs.saveIsPasswordRequired(this, true);
			UserPrefs.saveOverridePasswordRequired(this, true);

			// switch day/night
			if (UserPrefs.getIsNightThemeEnabled(this))
				scheduleDayNightSnackbar();

			// The stored theme is compared with the customizer's current theme. Only the two main
			// subclasses save the current theme afterwards, so other subclasses keep comparing
			// against the value those two last saved.
			if (UserPrefs.getCurrentTheme(this) != AppCustomizer.getTheme(this)) {
				switchTheme(UserPrefs.getCurrentTheme(this), AppCustomizer.getTheme(this));
			}

			if (this instanceof LiteActivity || this instanceof MainActivity)
				UserPrefs.saveCurrentTheme(this, AppCustomizer.getTheme(this));
		}
	}



	/**
	 * Runs on each resume and after the image-block toggle. It applies the collapse-toolbar
	 * preference and consumes a pending clear-cache request.
	 */
	public void checkPreferences(){

		if (UserPrefs.getIsCollapseToolbarEnabled(this))
			unlockToolbarScroll();
		else
			lockToolbarScroll();
		
		// clearWebViewCache resets the flag, so a request is handled on one resume only.
		if (UserPrefs.getIsClearCacheTrue(this))
			clearWebViewCache();

	}


	/**
	 * Cancels the pending snackbar so it cannot fire while the screen is paused. Raising the
	 * password flag here makes the next resume consider the lock again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (themeSwitchHandler != null & themeSwitcherRunnable != null)
			themeSwitchHandler.removeCallbacks(themeSwitcherRunnable);

		UserPrefs.saveIsPasswordRequired(this, true);
	}



	/**
	 * Opens a page in WebViewActivity, passing the URL under the "url" key and the toolbar title
	 * under "title". It slides the new screen in and clears the override flag, so the resume that
	 * follows this navigation does not start the PIN screen.
	 */
	public void loadPage(String htmlLink, String title){

		Intent peekIntent = new Intent(this, WebViewActivity.class);
		peekIntent.putExtra("url", htmlLink);
		peekIntent.putExtra("title", title);
		startActivity(peekIntent);
		overridePendingTransition(R.anim.slide_in_right_fast, R.anim.stay);

		UserPrefs.saveOverridePasswordRequired(this, false);

	}



	/**
	 * Same hand-off as loadPage, but to PeekActivity, with an added "fullscreen" extra set to
	 * true.
	 */
	public void loadPeek(String htmlLink, String title){

		Intent peekIntent = new Intent(this, PeekActivity.class);
		peekIntent.putExtra("url", htmlLink);
		peekIntent.putExtra("title", title);
		peekIntent.putExtra("fullscreen", true);
		startActivity(peekIntent);
		overridePendingTransition(R.anim.slide_in_right_fast, R.anim.stay);

		UserPrefs.saveOverridePasswordRequired(this, false);

	}



	/**
	 * Passes the image under "imageUrl" and its comments page under "pageUrl" to PhotoActivity. It
	 * clears the override like the other launchers.
	 */
	public void loadPhoto(String imageLink, String commentsLink){

		Intent photoIntent = new Intent(this, PhotoActivity.class);
		photoIntent.putExtra("imageUrl", imageLink);
		photoIntent.putExtra("pageUrl", commentsLink);
		startActivity(photoIntent);
		overridePendingTransition(R.anim.slide_in_right_fast, R.anim.stay);

		UserPrefs.saveOverridePasswordRequired(this, false);

	}



	/**
	 * Starts VideoActivity with the link under "url". onVideo does the same.
	 */
	public void loadVideo(String htmlLink){

		Intent videoIntent = new Intent(this, VideoActivity.class);
		videoIntent.putExtra("url", htmlLink);
		startActivity(videoIntent);
		overridePendingTransition(R.anim.slide_in_right_fast, R.anim.stay);
		
		UserPrefs.saveOverridePasswordRequired(this, false);

	}



	/**
	 * The card becomes INVISIBLE only when the fade ends, so it stays visible while fading. The
	 * backdrop stops catching taps at once.
	 */
	public void hideMenu(){

		Animation fade = AnimationUtils.loadAnimation(this, R.anim.fade_menu);
		fade.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hidden once the fade has run.
				overflowMenu.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});

		overflowMenu.startAnimation(fade);

		menuHolder.setClickable(false);
		menuHolder.setFocusable(false);

	}



	/**
	 * Scrolling back to the top makes the menu always open at its first entry. The card turns
	 * visible when the grow animation starts.
	 */
	public void showMenu(){

		menuScroll.setScrollY(0);
		
		Animation grow = AnimationUtils.loadAnimation(this, R.anim.grow_menu);
		grow.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				overflowMenu.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});

		overflowMenu.startAnimation(grow);

		menuHolder.setClickable(true);
		menuHolder.setFocusable(true);

	}



	/**
	 * Treats a height gap larger than 200dp between the window root and the content root as an
	 * open keyboard. For example, a 1920 px root over 1100 px of content gives 820 px, which
	 * exceeds 600 px at density 3, so onKeyBoardShown runs. The listener fires on every layout
	 * pass, so the hooks can be called repeatedly with the same state.
	 */
	public void setKeyboardDetector(){

		try {

			final View activityRootView = findViewById(R.id.root_main);
			activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

							if(heightDiff > Helpers.dpToPx(BaseActivity.this, 200.0F)){
								onKeyBoardShown();
							}
							else
								onKeyBoardHidden();
						}
					});

		}
		catch (Exception e){
			// A failure here, such as a missing root view, is only logged, and no detector is
			// installed.
			e.printStackTrace();
		}

	}


	/**
	 * Resets the clear-cache flag and notifies the user
	 */
	public void clearWebViewCache(){
		// we preference set it false
		UserPrefs.saveIsClearCacheTrue(this, false);
		Toast.makeText(this, getResources().getString(R.string.toast_cache_cleared), Toast.LENGTH_LONG).show();
	}



	/**
	 * showSystemUI calls this with the current configuration so subclass overrides can redo their
	 * layout after fullscreen.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}



	/**
	 * A photo page reports the image URL here, and Helpers.saveImage stores it.
	 */
	@Override
	public void OnPhotoUrl(String newUrl) {
		Helpers.saveImage(this, newUrl);
	}

	@Override
	public void OnAlbumPhotosUrls(String urls) {
	}



	/**
	 * Does nothing when no support action bar is set.
	 */
	public void updateToolbarTitle(String title){
		if (getSupportActionBar() != null)
			getSupportActionBar().setTitle(title);
	}




	/**
	 * A scroll flag of 0 pins the toolbar. The params must be set again for the change to take
	 * effect.
	 */
	public void lockToolbarScroll(){

		toolbarParams.setScrollFlags(0);
		toolbar.setLayoutParams(toolbarParams);

	}



	/**
	 * With these flags the toolbar scrolls off with the content, reappears on any upward scroll
	 * and snaps to fully shown or fully hidden.
	 */
	public void unlockToolbarScroll(){

		toolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
				| AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
				| AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
		toolbar.setLayoutParams(toolbarParams);

	}



	/**
	 * Passing true shows chat and refresh and hides messages and search; passing false does the
	 * reverse. The share item is left as it is.
	 */
	public void toggleMessagesToolbar(Boolean toggle){

		messages.setVisible(!toggle);
		search.setVisible(!toggle);
		chat.setVisible(toggle);
		refresh.setVisible(toggle);

	}



	/**
	 * Hides the four navigation items but leaves share as it is.
	 */
	public void removeToolbarItems() {

		messages.setVisible(false);
		search.setVisible(false);
		chat.setVisible(false);
		refresh.setVisible(false);

	}



	public void toggleShareToolbar(Boolean toggle){

		share.setVisible(toggle);

	}



	/**
	 * Empty hooks, called from the shared listeners, the app bar listener and the chrome client.
	 * Subclasses override the ones their screen supports.
	 */
	public void onKeyBoardShown(){}

	public void onKeyBoardHidden(){}

	public void onAppbarSlide(AppBarLayout appBarLayout, int verticalOffset){}

	public void sharePageOnFb(){}

	public void onNotifsIntent(Intent intent){}

	public void onLocationGranted(){}

	public void onFullImage(){}

	public void onDownloadImage(){}

	public void onBookmarkAdded(){}

	public void onReload(){}

	public void onReloadAll(){}

	public void onOpenBrowser(){}

	public void onForward(){}

	public void onCopyUrl(){}

	public void onShareUrl(){}



	/**
	 * Dispatches on the tapped view's id. Some ids here, such as the floating buttons and
	 * bookmark_add, are not registered in setUpContentView and only arrive here if the listener is
	 * set on those views elsewhere.
	 */
	public final View.OnClickListener baseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()){
				case R.id.bookmark_add:
					onBookmarkAdded();
					break;

				case R.id.shareFAB:
					// Without a network connection, these taps are ignored silently.
					if (Helpers.isNetworkAvailable(BaseActivity.this))
						sharePageOnFb();
					break;

				// The composer opens in the popup with a pageload query. The popup client then
				// clicks the matching composer control, here the location one.
				case R.id.checkinFAB:
					if (Helpers.isNetworkAvailable(BaseActivity.this))
						createPopUpWebView("https://m.facebook.com/?pageload=composer_checkin");
					break;

				case R.id.photoFAB:
					if (Helpers.isNetworkAvailable(BaseActivity.this))
						createPopUpWebView("https://m.facebook.com/?pageload=composer_photo");
					break;

				case R.id.textFAB:
					if (Helpers.isNetworkAvailable(BaseActivity.this))
						createPopUpWebView("https://m.facebook.com/?pageload=composer");
					break;

				case R.id.fullImageFAB:
				case R.id.fullImageFABLite:
					if (Helpers.isNetworkAvailable(BaseActivity.this))
						onFullImage();
					break;

				case R.id.downloadImageFAB:
				case R.id.downloadImageFABLite:
					if (Helpers.isNetworkAvailable(BaseActivity.this))
						onDownloadImage();
					break;

				// MENU ITEMS
				case R.id.menu_holder:
					hideMenu();
					break;

				case R.id.action_forward:
					if (Helpers.isNetworkAvailable(BaseActivity.this)) {
						hideMenu();
						onForward();
					}
					break;

				// Copy, share, reload, browser and settings work without a network check.
				case R.id.action_copy_page_url:
					hideMenu();
					onCopyUrl();
					break;

				case R.id.action_share:
					hideMenu();
					onShareUrl();
					break;

				case R.id.action_reload:
					hideMenu();
					onReload();
					break;

				case R.id.action_reload_all:
					if (Helpers.isNetworkAvailable(BaseActivity.this)) {
						hideMenu();
						onReloadAll();
					}
					break;

				case R.id.action_me:
					if (Helpers.isNetworkAvailable(BaseActivity.this)) {
						hideMenu();
						loadPeek("https://m.facebook.com/me", getResources().getString(R.string.action_me));
					}
					break;

				case R.id.action_pokes:
					if (Helpers.isNetworkAvailable(BaseActivity.this)) {
						hideMenu();
						loadPeek("https://m.facebook.com/pokes", getResources().getString(R.string.action_pokes));
					}
					break;

				case R.id.action_chat:
					if (Helpers.isNetworkAvailable(BaseActivity.this)) {
						hideMenu();
						LinkUtils.launchMessagesOrChat(BaseActivity.this, false);
					}
					break;

				case R.id.action_video:
					if (Helpers.isNetworkAvailable(BaseActivity.this)) {
						hideMenu();
						createPopUpWebView("https://www.facebook.com/");
					}
					break;

				// The row and the checkbox both flip the stored preference. The checkbox is then
				// set from the preference, so both stay in agreement whichever was tapped.
				case R.id.action_images_enabled:
				case R.id.checkbox_images_enabled:
					if (UserPrefs.getIsImageBlockEnabled(BaseActivity.this))
						UserPrefs.saveIsImageBlockEnabled(BaseActivity.this, false);
					else
						UserPrefs.saveIsImageBlockEnabled(BaseActivity.this, true);
					checkBoxImages.setChecked(UserPrefs.getIsImageBlockEnabled(BaseActivity.this));
					checkPreferences();
					hideMenu();
					break;

				case R.id.action_bookmark_add:
					hideMenu();
					onBookmarkAdded();
					Toast.makeText(BaseActivity.this, new String(Character.toChars(0x1F516)), Toast.LENGTH_SHORT).show();
					break;

				case R.id.action_open_browser:
					hideMenu();
					onOpenBrowser();
					break;

				// On Jelly Bean and later, finishAffinity closes this task's activities. Older
				// releases finish this screen and end the process.
				case R.id.action_close:
					hideMenu();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						finishAffinity();
					else {
						finish();
						System.exit(0);
					}
					break;

				case R.id.action_settings:
					hideMenu();
					startActivity(new Intent(BaseActivity.this, SettingsActivity.class));
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					break;

				default:
					break;
			}

		}
	};



	/**
	 * Same hand-off as loadVideo.
	 */
	public void onVideo(String url) {
		Intent videoIntent = new Intent(BaseActivity.this, VideoActivity.class);
		videoIntent.putExtra("url", url);
		startActivity(videoIntent);
		UserPrefs.saveOverridePasswordRequired(this, false);
		overridePendingTransition(R.anim.slide_in_right_fast, R.anim.stay);
	}

	/**
	 * Called by the chrome client with titles from WebViews other than the popup.
	 */
	public void onTitleReceived(String title){}



	/**
	 * Posts a snackbar for the next day/night boundary. The start and end times are read from
	 * "HHmm" strings. With start "2200" and now 21:30, outside night, the delay is 30 minutes plus
	 * 1. With end "0600" and now 23:00 at night, today's 06:00 minus now is -17 h, so 24 h is
	 * added, giving 7 h plus 1 minute.
	 */
	public void scheduleDayNightSnackbar() {

		Date now = Calendar.getInstance().getTime();
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		SimpleDateFormat stringToDate = new SimpleDateFormat("HHmm",  Locale.getDefault());
		try {
			Date startDate = stringToDate.parse(UserPrefs.getNightThemeHoursStart(this));
			// Only the hour and minute are copied onto today's calendars, and the seconds are
			// zeroed.
			start.set(Calendar.HOUR_OF_DAY, startDate.getHours());
			start.set(Calendar.MINUTE, startDate.getMinutes());
			start.set(Calendar.SECOND, 0);

			Date endDate = stringToDate.parse(UserPrefs.getNightThemeHoursEnd(this));
			end.set(Calendar.HOUR_OF_DAY, endDate.getHours());
			end.set(Calendar.MINUTE, endDate.getMinutes());
			end.set(Calendar.SECOND, 0);
		} catch (ParseException e) {
			// If parsing fails, the calendars keep roughly the current time, and the delay comes
			// out at about one minute.
			e.printStackTrace();
		}
		long startTime = start.getTimeInMillis();
		long endTime = end.getTimeInMillis();
		long nowTime = now.getTime();

		long millisToMakeSnackbar;
		String snackbarTitle;

		if (Helpers.isNight(this)) {
			millisToMakeSnackbar = endTime - nowTime;
			if (millisToMakeSnackbar < 0)
				millisToMakeSnackbar = millisToMakeSnackbar + (24 * 60 * 60 * 1000);
			snackbarTitle = getResources().getString(R.string.theme_switch_day);
		}
		else {
			millisToMakeSnackbar = startTime - nowTime;
			if (millisToMakeSnackbar < 0)
				millisToMakeSnackbar = millisToMakeSnackbar + (24 * 60 * 60 * 1000);
			snackbarTitle = getResources().getString(R.string.theme_switch_night);
		}

		// One minute is added past the boundary, so the snackbar appears just after the switch
		// time rather than on it.
		millisToMakeSnackbar = millisToMakeSnackbar + (60 * 1000);


		// Each call replaces the handler and runnable fields. onPause removes the runnable these
		// fields hold.
		themeSwitchHandler = new Handler();
		themeSwitcherRunnable = new ThemeSwitcherRunnable(snackbarTitle);

		themeSwitchHandler.postDelayed(themeSwitcherRunnable, millisToMakeSnackbar);
	}



	/**
	 * Dismisses any theme snackbar still on screen, then applies the theme through
	 * AppCustomizer.setTheme.
	 */
	public void switchTheme(int currentTheme, int shouldTheme) {

		if (themeSnackbar != null) {
			if (themeSnackbar.isShown())
				themeSnackbar.dismiss();
		}

		AppCustomizer.setTheme(this);

	}



	/**
	 * Shows an indefinite snackbar whose action calls switchTheme. The snackbar is stored in
	 * themeSnackbar so switchTheme can dismiss it.
	 */
	public class ThemeSwitcherRunnable implements Runnable{

		String snackbarTitle = null;

		ThemeSwitcherRunnable(String snackbarTitle){
			this.snackbarTitle = snackbarTitle;
		}

		@Override
		public void run() {
			themeSnackbar = Snackbar.make(findViewById(R.id.root_main), snackbarTitle, Snackbar.LENGTH_INDEFINITE)
					.setAction(getResources().getString(R.string.theme_switch), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switchTheme(UserPrefs.getCurrentTheme(BaseActivity.this), AppCustomizer.getTheme(BaseActivity.this));
						}
					});
			themeSnackbar.show();
		}
	}



	/**
	 * Create File for chrome camera capture
	 */
	public File createImageFile() throws IOException{
		// createTempFile adds generated characters between the prefix and ".jpg" and creates the
		// empty file in the public Pictures directory. Inside MyWebChromeClient, calls to
		// createImageFile resolve to the client's own private method instead.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",  Locale.getDefault()).format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";

		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		return File.createTempFile(imageFileName, ".jpg", storageDir );
	}



	/**
	 * Callbacks from the video visibility listener switch immersive mode on and off.
	 */
	@Override
	public void showVideo() {
		hideSystemUI();
	}

	@Override
	public void hideVideo() {
		showSystemUI();
	}



	/**
	 * Saved by hideSystemUI and restored by showSystemUI. A second hide before a show would save
	 * the immersive flags in its place.
	 */
	private int previousUiVisibility;


	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void hideSystemUI() {

		previousUiVisibility = rootView.getSystemUiVisibility();

		// Padding is removed so the content reaches the screen edges while the bars are hidden.
		rootView.setPadding(0, 0, 0, 0);

		// The flags hide the status and navigation bars. Sticky immersive lets a swipe reveal them
		// briefly without leaving fullscreen.
		rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

	}



	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void showSystemUI() {

		rootView.setSystemUiVisibility(previousUiVisibility);

		onConfigurationChanged(getResources().getConfiguration());
	}



	/**
	 * The request code onRequestPermissionsResult matches before calling onLocationGranted.
	 */
	protected static final int REQUEST_PERMISSION_LOCATION = 2;



	/**
	 * Closes any earlier popup, shows a progress dialog, then builds the WebView dialog without
	 * showing it. The client callbacks later swap the progress dialog for the popup once the page
	 * is far enough along. Cancelling the progress dialog tears the popup down.
	 */
	public void createPopUpWebView(String url){

		removePopUpWebView();

		popupProgress = new ProgressDialog(this);
		popupProgress.setMessage("Loading...");
		popupProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				removePopUpWebView();
				// The popup was never shown, so its dismiss listener does not run: the page is
				// released here and no later callback can show it.
				popupWebView.destroy();
			}
		});
		popupProgress.show();

		View popupView = getLayoutInflater().inflate(R.layout.popup_webview, null);
		popupWebView = (WebView) popupView.findViewById(R.id.pop_webview);

		if (url.contains("sharer")){

			popupWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");

			if (url.contains("mobile.facebook.com"))
				url = url.replace("mobile.facebook.com", "www.facebook.com");
			else if (url.contains("m.facebook.com"))
				url = url.replace("m.facebook.com", "www.facebook.com");

		}
		// for videos we set a tablet useragent and enable zoom out for better view
		else if (url.equals("https://www.facebook.com/")){
			popupWebView.getSettings().setUserAgentString("Mozilla/5.0 (iPad; CPU OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B143 Safari/601.1");
			popupWebView.getSettings().setLoadWithOverviewMode(true);
			popupWebView.getSettings().setUseWideViewPort(true);
		}

		else {
			popupWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
		}

		// JavaScript must be on for the "javascript:" URLs the client loads to style the page and
		// click its controls.
		popupWebView.getSettings().setJavaScriptEnabled(true);

		// Geolocation follows the stored preference. When enabled, its database lives under the
		// app's files directory.
		if (UserPrefs.getIsLocationAccessEnabled(this)){
			popupWebView.getSettings().setGeolocationEnabled(true); // We enable Geolocation to prompt the user for location access
			popupWebView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
		}
		else {
			popupWebView.getSettings().setGeolocationEnabled(false);
			popupWebView.getSettings().setGeolocationDatabasePath(null);
		}

		popupWebView.setWebViewClient(new PopUpWebViewClient());
		popupWebView.setWebChromeClient(new MyWebChromeClient());


		popupWebView.loadUrl(url);

		// Pull-to-refresh is disabled, so the layout serves only as a loading spinner driven by
		// setRefreshing.
		popRefresh = (SwipeRefreshLayout) popupView.findViewById(R.id.pop_refresh);
		popRefresh.setColorSchemeColors(AppCustomizer.getColorPrimaryDark(this));
		popRefresh.setEnabled(false);


		popupDialog = new Dialog(this);
		popupDialog.setCancelable(true);
		// Dismissing the dialog blanks and stops the page, clears its history and cache, and
		// destroys the WebView before requesting a garbage collection.
		popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (popupWebView != null) {
					popupWebView.loadUrl("about:blank");
					popupWebView.stopLoading();
					popupWebView.clearHistory();
					popupWebView.clearCache(true);
					popupWebView.destroy();
					popupWebView.removeAllViews();
				}
				System.gc();
			}
		});

		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(popupView);

		// The size is set after setContentView, so the dialog fills the screen.
		WindowManager.LayoutParams params = popupDialog.getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		popupDialog.getWindow().setAttributes(params);

	}


	/**
	 * Does nothing before the first popup exists. Otherwise the dismiss listener performs the
	 * teardown.
	 */
	public void removePopUpWebView(){
		if (popupDialog != null)
			popupDialog.dismiss();
	}



	/**
	 * timesInjected counts style injections per page load, which limits them and chooses when the
	 * dialog is revealed.
	 */
	public class PopUpWebViewClient extends WebViewClient {

		int timesInjected = 0;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			popRefresh.setRefreshing(true);

			// Resetting the counter on each page start gives every load its own three injections.
			timesInjected = 0;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);

			// After progress passes 50, the first three resource loads each inject CSS that hides
			// the side columns and widens the content on the www and web hosts. On the third load
			// (count 2) the dialog is revealed. The counter also rises for URLs that do not match,
			// so such pages use up their three tries without being revealed here.
			if (view.getProgress() > 50){
				if (timesInjected < 3 && view.getUrl() != null) {

					if ((view.getUrl().startsWith("https://www.facebook.com/")
							|| view.getUrl().startsWith("https://web.facebook.com/"))
							&& !view.getUrl().contains("sharer.php")){
						view.loadUrl("javascript:" +
								"function addStyleString(str) {" +
								"var node = document.createElement('style');" +
								"node.innerHTML = str;" +
								"document.head.appendChild(node);" +
								"} " +
								// vanilla
								"addStyleString('#pagelet_bluebar, #leftCol, li._1tm3:nth-child(2), #rightCol, ._5pcb, ._4-u2.mvm._495i._4-u8, ._1p1t { display: none !important; }');" +
								// lite
								"addStyleString('li._1tm3:nth-child(2), ._5pcb, ._4-u2.mvm._495i._4-u8 { display: none !important; }');" +
								"addStyleString('#contentCol { margin: auto !important; }');" +
								"addStyleString('#globalContainer, #contentArea, ._59s7  { width: auto !important; }');" +
								"");

						if (timesInjected == 2) {
							// Skips showing a dialog once the activity is destroyed.
							if (!isDestroyed()){
								popupProgress.dismiss();
								popupDialog.show();
								// With a gallery image pending, the page's file input is clicked.
								// onShowFileChooser then answers with that image instead of
								// opening a chooser.
								if (galleryImageUri != null)
									view.loadUrl("javascript:document.querySelector('input[type=\"file\"]').click();");
							}
						}
					}

					timesInjected++;
				}

			}
		}

		@Override
		public void onPageCommitVisible(WebView view, String url) {
			super.onPageCommitVisible(view, url);

			// For pageload URLs, the composer control whose name matches is clicked: photo,
			// checkin, or otherwise the overview. onPageFinished repeats the same click.
			if (url != null){
				if (url.contains("?pageload")) {
					if (url.contains("photo"))
						view.loadUrl("javascript:document.querySelector('[name*=\"view_photo\"]').click();");
					else if (url.contains("checkin"))
						view.loadUrl("javascript:document.querySelector('[name*=\"view_location\"]').click();");
					else view.loadUrl("javascript:document.querySelector('[name*=\"view_overview\"]').click();");
				}
			}

		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);

			// Reaching a composer or sharer URL means the form is ready. The spinner stops and the
			// popup replaces the progress dialog.
			if (url.contains("/composer/") || url.contains("sharer.php")) {
				if (!isDestroyed()) {
					popRefresh.setRefreshing(false);
					popupProgress.dismiss();
					popupDialog.show();
					if (galleryImageUri != null)
						view.loadUrl("javascript:document.querySelector('input[type=\"file\"]').click();");
				}
			}

		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);

			popRefresh.setRefreshing(false);


			// A pageload URL only gets the control click. Any other page except home.php reveals
			// the popup if the progress dialog is still up, then gets one kind of extra script
			// chosen in order: sharer sizing CSS, column removal for the www and web hosts, or the
			// file-input click for view_photo pages.
			if (url.contains("?pageload")){

				if (url.contains("photo"))
					view.loadUrl("javascript:document.querySelector('[name*=\"view_photo\"]').click();");
				else if (url.contains("checkin"))
					view.loadUrl("javascript:document.querySelector('[name*=\"view_location\"]').click();");
				else view.loadUrl("javascript:document.querySelector('[name*=\"view_overview\"]').click();");

			}

			else if (!url.contains("home.php") || url.contains("sharer.php")) {

				if (!isDestroyed() && popupProgress.isShowing()){
					popupProgress.dismiss();
					popupDialog.show();
				}

				if (url.contains("sharer.php"))
					view.loadUrl("javascript:" +
							"function addStyleString(str) {" +
							"var node = document.createElement('style');" +
							"node.innerHTML = str;" +
							"document.head.appendChild(node);" +
							"} " +

							"addStyleString('._5e9y { width: auto !important; }');" +
							// fix positioning if posting
							"addStyleString('.uiSelectorRight .uiSelectorMenuWrapper { left:auto; right:auto; }');" +
							// fix spacing
							"addStyleString('._5l58 ._5h_u ._3_tq { bottom:auto; }');" +
							// shorten textarea
							"addStyleString('textarea{ height: auto; resize:  vertical; }');" +

							"");


				else if (url.startsWith("https://www.facebook.com") || url.startsWith("https://web.facebook.com")) {
					view.loadUrl("javascript:" +
							"function removeElement(id) {" +
							"var node = document.getElementById(id); " +
							"node.parentNode.removeChild(node);" +
							"} " +
							"removeElement('pagelet_bluebar');" +
							"removeElement('leftCol');" +
							"removeElement('rightCol');" +
							"");

					// Removes the spellcheck and autocomplete attributes from the first element
					// with that class, so the composer field does not offer them.
					view.loadUrl("javascript:" +
							"function removeAttributes(attr) {" +
							"document.getElementsByClassName('_5rpu')[0].removeAttribute(attr);" +
							"} " +
							"removeAttributes('spellcheck');" +
							"removeAttributes('aria-autocomplete');" +
							"");
				}


				else if (url.contains("view_photo")) {
					if (galleryImageUri != null)
						view.loadUrl("javascript:document.querySelector('input[type=\"file\"]').click();");
				}

			}

		}


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (view.getUrl() != null){
				// A return dialog or a "home.php?sk=" section link closes the popup, but only once
				// the view already shows a page.
				if (url.contains("dialog/return") || url.contains("/home.php?sk=")) {
					removePopUpWebView();
				}
			}
			// "/home.php?sk=" also contains "/home.php?s", so it is excluded. Only the other form
			// is treated as a finished post, shown with a toast, and closes the popup. Returning
			// false lets the WebView load the URL itself.
			if (url.contains("/home.php?s") && !url.contains("/home.php?sk=")){
				Toast.makeText(BaseActivity.this, getResources().getString(R.string.toast_post_successful), Toast.LENGTH_SHORT).show();
				removePopUpWebView();
			}

			return false;
		}

	}



	/**
	 * Chrome client for the popup. It also reports titles, which it does only for WebViews other
	 * than the popup.
	 */
	public class MyWebChromeClient extends WebChromeClient {


		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (view != popupWebView){
				// Empty titles and titles that are still a URL, as seen while loading, are
				// ignored.
				if (title != null && (!title.isEmpty() && !title.startsWith("http")))
					onTitleReceived(title);
			}
		}



		/**
		 * A page calling window.close closes the popup.
		 */
		@Override
		public void onCloseWindow(WebView window) {
			removePopUpWebView();
			super.onCloseWindow(window);
		}



		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback < Uri[] > filePathCallback, FileChooserParams fileChooserParams) {

			// Permission is requested on every upload request. Without it the method returns false
			// and never calls filePathCallback.
			Helpers.requestStoragePermission(BaseActivity.this);
			if (Helpers.hasStoragePermission(BaseActivity.this)) {
				// An earlier pending request is answered with null so it finishes before being
				// replaced.
				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);
				}
				mFilePathCallback = filePathCallback;

				// A pending gallery image answers the request at once. Both fields are cleared, so
				// the image is used only once.
				if (galleryImageUri != null) {
					mFilePathCallback.onReceiveValue(new Uri[] {galleryImageUri});
					mFilePathCallback = null;
					galleryImageUri = null;
					return true;
				}

				else
				{
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera option is offered only when an app can handle the capture. Its
					// output path is built as "file:" plus Pictures/appDirectoryName/IMG_<current
					// millis>.jpg.
					if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
						// Create the File where the photo should go
						File photoFile = null;
						try {
							photoFile = createImageFile();
						} catch (IOException ex) {
							// Error occurred while creating the File
							Log.e(TAG, "Unable to create Image File", ex);
						}

						// Continue only if the File was successfully created
						if (photoFile != null) {
							mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
							takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
							takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(photoFile));
						} else {
							takePictureIntent = null;
						}
					}

					// The gallery picker is the main intent, and the camera is added as an extra
					// initial choice when available.
					Intent contentSelectionIntent = new Intent(Intent.ACTION_PICK);
					contentSelectionIntent.setType("image/* video/*");

					Intent[] intentArray;
					if (takePictureIntent != null) {
						intentArray = new Intent[]{takePictureIntent};
					} else {
						intentArray = new Intent[0];
					}

					Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
					chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
					chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.context_image_chooser));
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

					// The override is cleared so that coming back from the chooser does not start
					// the PIN screen.
					UserPrefs.saveOverridePasswordRequired(BaseActivity.this, false);
					startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
					return true;
				}
			}
			return false;
		}



		// camera capture file inside the app's own pictures folder
		private File createImageFile() throws IOException {
			// Only builds the path and creates the folder; the camera app writes the file. Names
			// are based on the current time in milliseconds.
			File imageStorageDir = new File(
					Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES)
					, appDirectoryName);
			if (!imageStorageDir.exists()) {
				imageStorageDir.mkdirs();
			}

			File imageFile = new File(
					imageStorageDir + File.separator + "IMG_"
							+ String.valueOf(System.currentTimeMillis())
							+ ".jpg");
			return imageFile;
		}



		//-- handling input[type="file"] requests for android API below 21
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
		{

			// Same flow as onShowFileChooser for single-Uri callbacks: a pending gallery image is
			// handed back at once, otherwise a camera-plus-gallery chooser is launched and
			// onActivityResult answers.
			mUploadMessage = uploadMsg;
			if (galleryImageUri != null) {
				mUploadMessage.onReceiveValue(galleryImageUri);
				mUploadMessage = null;
				galleryImageUri = null;
			}

			else
			{
				try{
					File imageStorageDir = new File(
							Environment.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_PICTURES)
							, appDirectoryName);
					// Create
					// storage
					// directory
					if (!imageStorageDir.exists()) {
						imageStorageDir.mkdirs();
					}

					// Create camera captured image file path and name
					File file = new File(
							imageStorageDir + File.separator + "IMG_"
									+ String.valueOf(System.currentTimeMillis())
									+ ".jpg");

					// Kept so onActivityResult can return it when the camera gives back no data.
					mCapturedImageURI = Uri.fromFile(file); // save to the private variable

					final Intent captureIntent = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

					captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							mCapturedImageURI);

					Intent i = new Intent(Intent.ACTION_PICK);
					i.setType("image/* video/*");

					Intent chooserIntent = Intent.createChooser(i, getString(R.string.context_image_chooser));
					// Set camera intent to file chooser
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS
							, new Parcelable[] { captureIntent });

					UserPrefs.saveOverridePasswordRequired(BaseActivity.this, false);
					// On select image call onActivityResult method of activity
					startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);


				}
				catch(Exception e){
					// If building the intents fails, a camera error toast is shown and the
					// callback stays pending.
					Toast.makeText(getApplicationContext(), getString(R.string.error_camera), Toast.LENGTH_LONG).show();
				}
			}
		}


		// openFileChooser for other Android versions
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
		                            String acceptType, String capture) {

			// The extra capture argument is ignored.
			openFileChooser(uploadMsg, acceptType);
		}



		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			// The requested orientation is dropped, and the two-argument version handles the view.
			onShowCustomView(view,callback);
		}



		/**
		 * Builds the same chooser as onShowFileChooser, but with a caller-given capture action and
		 * title and a gallery picker on the external images URI.
		 */
		private void createLollipopFileDialog(String acceptType, String intentAction, String chooserTitle){

			Intent takePictureIntent = new Intent(intentAction);
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				// Create the File where the photo should go
				File photoFile = null;
				try {
					photoFile = createImageFile();
					takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
				} catch (IOException ex) {
					// Error occurred while creating the File
					Log.e(TAG, "Unable to create Image File", ex);
				}

				// Continue only if the File was successfully created
				if (photoFile != null) {
					mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(photoFile));
				} else {
					takePictureIntent = null;
				}
			}

			Intent contentSelectionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			contentSelectionIntent.setType("image/* video/*");

			Intent[] intentArray;
			if (takePictureIntent != null) {
				intentArray = new Intent[]{takePictureIntent};
			} else {
				intentArray = new Intent[0];
			}

			Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, chooserTitle);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

			UserPrefs.saveOverridePasswordRequired(BaseActivity.this, false);
			startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);

		}



		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {

			// Only one fullscreen view is allowed. A second request is told at once that its view
			// is hidden.
			if (videoView != null){
				callback.onCustomViewHidden();
			}
			else{
				videoView = view;
				// The app bar is hidden and the view is placed in videoHolder. On KitKat and later
				// the system bars are hidden too.
				appBar.setVisibility(View.GONE);
				videoHolder.setVisibility(View.VISIBLE);
				videoHolder.addView(view);
				videoCallback = callback;
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	                hideSystemUI();
			}

		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			// Reverses onShowCustomView and notifies the stored callback. Clearing videoView
			// allows the next fullscreen request.
			if (videoView != null){
				videoView.setVisibility(View.GONE);
				videoHolder.setVisibility(View.GONE);
				videoHolder.removeView(videoView);
				videoCallback.onCustomViewHidden();
				appBar.setVisibility(View.VISIBLE);
				videoView = null;

	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	                showSystemUI();
			}
		}



		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

			// Access is granted for the origin without remembering it, and only when the app
			// already holds location permission. Otherwise the callback is not invoked on this
			// prompt.
			Helpers.requestLocationPermission(BaseActivity.this);
			if (Helpers.hasLocationPermission(BaseActivity.this))
				callback.invoke(origin, true, false);

		}

	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Before Lollipop, a cancelled pick answers null, a result without data answers the camera
		// URI, and otherwise the picked URI is returned. The callback is then cleared so the page
		// can ask again.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if (requestCode != FILECHOOSER_RESULTCODE || mUploadMessage == null) {
				return;
			}
			Uri result = null;
			if (resultCode != RESULT_OK) {
				result = null;
			} else {
				try {
					if (data == null)
						// If there is not data, then we may have taken a photo
						result = mCapturedImageURI;
					else
						result = data.getData();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "activity :" + e
							, Toast.LENGTH_LONG).show();
				}
			}
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}



		// From Lollipop on, only a matching request code with a pending callback is answered. A
		// gallery pick returns its data string; a camera result without data returns
		// mCameraPhotoPath, for example "file:/…/IMG_<millis>.jpg". A cancel returns null. Any
		// other request goes to the superclass.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (requestCode == FILECHOOSER_RESULTCODE && mFilePathCallback != null) {
				Uri[] results = null;
				if (resultCode == RESULT_OK) {
					if (data != null && data.getData() != null){
						String dataString = data.getDataString();
						if (dataString != null) {
							results = new Uri[]{Uri.parse(dataString)};
						}
					}
					else {
						// If there is not data, then we may have taken a photo
						if (mCameraPhotoPath != null) {
							results = new Uri[]{Uri.parse(mCameraPhotoPath)};
						}
					}
				}

				mFilePathCallback.onReceiveValue(results);
				mFilePathCallback = null;
			}
			else
				super.onActivityResult(requestCode, resultCode, data);
		}
	}



	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		// Only the location request is handled here. A grant runs the onLocationGranted hook, and
		// a denial shows a toast. Every result is still passed to the superclass.
		if (requestCode == REQUEST_PERMISSION_LOCATION) {

			//if the request was successful, we query for the user location
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				onLocationGranted();
				Log.e(TAG, "Location permission granted");
			}
			else {
				Log.e(TAG, "Location permission denied");
				//Tell the user that the location permission is needed to query for location data
				Toast.makeText(getApplicationContext(), "no permission!", Toast.LENGTH_SHORT).show();
			}

		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}



}
