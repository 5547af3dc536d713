/*
 * Builds the main screen: a pager of web pages tied to a TabLayout, a bookmarks drawer, a floating
 * action menu and red badge counters, hooked into BaseActivity through the methods it overrides.
 * In power-saving mode onCreate and setUpContentView skip building this UI. Launch and new intents
 * go through handleIntents, which opens a pop-up web view, a peek or a page and then removes the
 * handled extra. onResume starts BadgeUpdater and waits for one broadcast to fill the badges,
 * while onPause stops it and saves the bookmarks that onResume reloads. Tab, back, keyboard and
 * app-bar events reach the pager adapter by the current page index.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionMenu;
import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebook.interfaces.OnBadgeCountUpdate;
import com.gartevia.studios.swipeforfacebook.bridge.VideoVisibilityListener;
import com.gartevia.studios.swipeforfacebookfree.service.BadgeUpdater;
import com.gartevia.studios.swipeforfacebookfree.service.Notifications;
import com.gartevia.studios.swipeforfacebookfree.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.Bookmark;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;
import com.gartevia.studios.swipeforfacebookfree.utils.LinkUtils;
import com.gartevia.studios.swipeforfacebookfree.utils.MyViewPager;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

@SuppressWarnings("WeakerAccess,deprecation")
public class MainActivity extends BaseActivity
		implements TabLayout.OnTabSelectedListener,
				   OnBadgeCountUpdate,
				   VideoVisibilityListener,
				   AdapterBookmarks.onBookmarkSelected {
	/**
	 * Tint colours read from AppCustomizer in setTabColorAndLayout and reused by selectTab and
	 * unselectTab, so they stay unset until that method has run.
	 */
	private int TabColorSelected;
	private int TabColorUnselected;
	protected RelativeLayout tabHolder;
	public PagerAdapterWebView adapterWebView;
	public TabLayout tabLayout;
	public FloatingActionMenu floatingActionMenu;
	public BadgeView feedBadge, friendBadge, notifBadge;
	private BadgeView messagesBadge;
	public AdapterBookmarks adapterBookmarks;
	public MyViewPager pager;
	public NavigationView bookmarksDrawer;
	private RecyclerView recyclerBookmarks;
	private ImageButton messagesIconView;
	@SuppressWarnings("deprecation")
	private int[] imageResId = { R.drawable.ic_newsfeed_24dp, R.drawable.ic_group_white_24dp, R.drawable.ic_public_white_24dp, R.drawable.ic_menu_white_24dp };
	public String[] titles = null;
	/**
	 * Gates onTabReselected: onTabUnselected clears it, while onTabSelected and each reselect set
	 * it again.
	 */
	public boolean reselectTab = true;
	private BroadcastReceiver badgeReceiver;
	/**
	 * Lets onNewIntent handle intents only once onCreateOptionsMenu has run, and stops it again
	 * after onDestroy.
	 */
	private boolean ifLaunched = true;
	private ArrayList<Bookmark> listBookmarks = new ArrayList<>();
	/**
	 * Set on the first back press on tab 0 when confirm-close is on, and cleared 2000 ms later, so
	 * a second press only closes the screen inside that window.
	 */
	public Boolean confirmClose = false;
	public String lastUrl = null;
	public boolean clearHistory = false;
	// Version N's notifications list (NotificationsFragment, NotificationAdapter, ThemeHelper) is
	// written for a MainActivity with these members. Nothing in the program hosts it (the
	// notifications tab is a page); they are here only so that version N compiles.
	public String[] themeColors;
	public BadgeView notificationsBadge;
	public AppBarLayout appBarLayout;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// Power-saving mode only handles incoming intents and skips the theme, last-opened and
		// review-dialog steps.
		if( UserPrefs.getIsPowerSavingModerEnabled( this ) ) {
			Helpers.handleIncomingIntents( this );
			super.onCreate( savedInstanceState );
		} else {
			// The customizer runs before super.onCreate so it comes before anything the base class
			// sets up.
			AppCustomizer.setMainThemeAndLayout( this );
			super.onCreate( savedInstanceState );
			UserPrefs.saveLastOpened( this );
			Helpers.makeReviewDialog( this );
		}
	}

	@Override
	public void setUpContentView() {
		if( ! UserPrefs.getIsPowerSavingModerEnabled( this ) ) {
			tabLayout = (TabLayout) findViewById( R.id.sliding_tabs );
			tabHolder = (RelativeLayout) findViewById( R.id.tabs_holder );
			pager = (MyViewPager) findViewById( R.id.pager );
			// A limit of 4 keeps up to four pages on each side of the current one alive, so
			// switching tabs does not rebuild their web views.
			pager.setOffscreenPageLimit( 4 );
			adapterWebView = new PagerAdapterWebView( this, getSupportFragmentManager() );
			pager.setAdapter( adapterWebView );
			// The pager and adapter are wired before super.setUpContentView runs, and titles is
			// loaded before setTabColorAndLayout, which reads titles[i] for each tab.
			tabLayout.setupWithViewPager( pager );
			tabLayout.setTabsFromPagerAdapter( adapterWebView );

			super.setUpContentView();

			updateToolbarTitle( getResources().getString( R.string.main_title_feed ) );

			titles = getResources().getStringArray( R.array.bottom_tabs );
			tabLayout.setOnTabSelectedListener( this );

			setTabColorAndLayout();

			floatingActionMenu = findViewById( R.id.menuFAB );
			findViewById( R.id.textFAB ).setOnClickListener( baseClickListener );
			findViewById( R.id.photoFAB ).setOnClickListener( baseClickListener );
			findViewById( R.id.checkinFAB ).setOnClickListener( baseClickListener );
			findViewById( R.id.shareFAB ).setOnClickListener( baseClickListener );
			findViewById( R.id.bookmark_add ).setOnClickListener( baseClickListener );
			findViewById( R.id.action_forward ).setOnClickListener( baseClickListener );

			//Add badges to tabs
			feedBadge = new BadgeView( this, findViewById( R.id.tab0 ) );
			feedBadge.setBadgeBackgroundColor( Color.RED );
			feedBadge.setTextSize( 10 );
			friendBadge = new BadgeView( this, findViewById( R.id.tab1 ) );
			friendBadge.setBadgeBackgroundColor( Color.RED );
			friendBadge.setTextSize( 10 );
			notifBadge = new BadgeView( this, findViewById( R.id.tab2 ) );
			notifBadge.setBadgeBackgroundColor( Color.RED );
			notifBadge.setTextSize( 10 );

			//Bookmarks
			listBookmarks = UserPrefs.getBookmarks( this );
			recyclerBookmarks = (RecyclerView) findViewById( R.id.recycler_bookmarks );
			recyclerBookmarks.setLayoutManager( new LinearLayoutManager( this ) );
			adapterBookmarks = new AdapterBookmarks( this, listBookmarks, this );
			recyclerBookmarks.setAdapter( adapterBookmarks );
			bookmarksDrawer = findViewById( R.id.bookmarks_drawer );

			// The version is saved only inside the delayed runnable, so the update snackbar keeps
			// coming back on later launches until it has actually been shown.
			if( ! UserPrefs.getAppVersion( this ).equals( "6.2.3" ) ) {
				Handler h = new Handler();
				h.postDelayed( new Runnable() {
					@Override
					public void run() {
						Snackbar.make( findViewById( R.id.coordinator_layout ), "Swipe updated to 6.2.3", Snackbar.LENGTH_INDEFINITE ).setAction( "What's New", new View.OnClickListener() {
							@Override
							public void onClick( View v ) {
								Helpers.buildUpdatesDialog( MainActivity.this );
							}
						} ).show();
						UserPrefs.saveAppVersion( MainActivity.this );
					}
				}, 2000 );
			}
		}
	}

	/**
	 * For look-and-feel values above 1, each tab gets the bottom_tab custom view once, since it is
	 * inflated only while null, with its icon and title tinted. For other values the tinted
	 * drawable becomes the tab icon. Example: with the selected tab at 1, tabs 0, 2 and 3 take
	 * TabColorUnselected and tab 1 takes TabColorSelected.
	 */
	public void setTabColorAndLayout() { //Tints the tab icons and, for the bottom tab layouts, sets up the custom tab views
		TabColorSelected = AppCustomizer.getColorTabSelected();
		TabColorUnselected = AppCustomizer.getColorTabUnselected();

		for( int i = 0; i < tabLayout.getTabCount(); i++ ) {
			Drawable d = getResources().getDrawable( imageResId[i] );
			if( i != tabLayout.getSelectedTabPosition() && d != null ) {
				d.setColorFilter( TabColorUnselected, PorterDuff.Mode.SRC_IN );
			} else if( i == tabLayout.getSelectedTabPosition() && d != null ) {
				d.setColorFilter( TabColorSelected, PorterDuff.Mode.SRC_IN );
			}
			// Values above 1 use custom views, which selectTab and unselectTab then tint instead
			// of the tab icon.
			if( UserPrefs.getLookFeel( this ) > 1 ) {
				if( tabLayout.getTabAt( i ).getCustomView() == null ) {
					tabLayout.getTabAt( i ).setCustomView( R.layout.bottom_tab );
				}
				View tabView = tabLayout.getTabAt( i ).getCustomView();

				ImageView tabIcon = tabView.findViewById( R.id.bottom_tab_icon );
				tabIcon.setImageDrawable( d );

				TextView tabTitle = tabView.findViewById( R.id.bottom_tab_text );
				tabTitle.setText( titles[i] );

				if( i != tabLayout.getSelectedTabPosition() && d != null ) {
					tabIcon.setColorFilter( TabColorUnselected, PorterDuff.Mode.SRC_IN );
					tabTitle.setTextColor( TabColorUnselected );
				} else if( i == tabLayout.getSelectedTabPosition() && d != null ) {
					tabIcon.setColorFilter( TabColorSelected, PorterDuff.Mode.SRC_IN );
					tabTitle.setTextColor( TabColorSelected );
				} else {
					tabLayout.getTabAt( i ).setIcon( d );
				}
			} else {
				tabLayout.getTabAt( i ).setIcon( d );
			}
		}
	}

	@Override
	protected void onResume() {
		isVisible = true;

		// Both flags are cleared before finishing, so the freshly launched instance does not
		// relaunch again on its own onResume.
		if( UserPrefs.getShouldRelaunch( this ) || UserPrefs.getShouldRestart( this ) ) {
			UserPrefs.setShouldRelaunch( this, false );
			UserPrefs.setShouldRestart( this, false );
			this.finish();
			startActivity( Helpers.getLaunchIntent( this ) );
			overridePendingTransition( R.anim.stay, R.anim.stay );
			super.onResume();
		} else {
			super.onResume();

			if( UserPrefs.shouldRefresh( this ) && Helpers.isConnected( this ) ) {
				// One-shot receiver: it unregisters itself on its first broadcast, applies the
				// four counts only when "success" is true, clears its field so onPause does not
				// unregister it a second time, and stops BadgeUpdater.
				badgeReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive( Context context, Intent intent ) {
						unregisterReceiver( badgeReceiver );
						if( intent.getBooleanExtra( "success", false ) ) {
							OnNewFeedCount( intent.getStringExtra( "feedBadge" ) );
							OnNewFriendsCount( intent.getStringExtra( "requestsBadge" ) );
							OnNewNotifCount( intent.getStringExtra( "notificationsBadge" ) );
							OnNewMessagesCount( intent.getStringExtra( "messagesBadge" ) );
						}
						badgeReceiver = null;
						getApplicationContext().stopService( new Intent( MainActivity.this, BadgeUpdater.class ) );
					}
				};

				registerReceiver( badgeReceiver, new IntentFilter( "onBadgeUpdate" ) );
				getApplicationContext().startService( new Intent( this, BadgeUpdater.class ) );
			}

			// Bookmarks are reread from UserPrefs on every resume, pairing with the save in
			// onPause.
			listBookmarks = UserPrefs.getBookmarks( this );
			adapterBookmarks.notifyDatasetUpdated( listBookmarks );

			// Null checks cover the path where setUpContentView skipped creating the pager in
			// power-saving mode.
			if( adapterWebView != null && pager != null ) {
				adapterWebView.onPageChange( pager.getCurrentItem() );
			}
		}

		UserPrefs.saveIsMainActivityVisible( this, true );
	}

	@Override
	public void checkPreferences() {
		super.checkPreferences();
		if( messagesIconView != null ) {
			messagesIconView.setImageDrawable( getResources().getDrawable( AppCustomizer.getMessagesIcon( this ) ) );
		}

		if( UserPrefs.getIsFabEnabled( this ) ) {
			floatingActionMenu.showMenuButton( false );
		} else {
			floatingActionMenu.hideMenuButton( false );
		}

		if( ! Notifications.isRunning ) {
			Helpers.scheduleNotificationsIfEnabled( this );
		}

		adapterWebView.toggleImageBlock();

		// Look-and-feel 2 and 3 reserve a toolbar-height strip of bottom padding unless the
		// toolbar collapses. Every other value uses no padding.
		switch( UserPrefs.getLookFeel( this ) ) {
			case 2:
			case 3:
				if( UserPrefs.getIsCollapseToolbarEnabled( this ) ) {
					pager.setPadding( 0, 0, 0, 0 );
				} else {
					pager.setPadding( 0, 0, 0, toolbar.getHeight() );
				}
				break;
			default:
				pager.setPadding( 0, 0, 0, 0 );
				break;
		}

		pager.setPagingEnabled( UserPrefs.getIsSwipeTabsEnabled( this ) );
	}

	@Override
	protected void onPause() {
		isVisible = false;
		super.onPause();

		// Unregisters a receiver still waiting for its broadcast, so a pause before BadgeUpdater
		// replies leaves nothing registered.
		if( badgeReceiver != null ) {
			unregisterReceiver( badgeReceiver );
			badgeReceiver = null;
		}

		getApplicationContext().stopService( new Intent( MainActivity.this, BadgeUpdater.class ) );

		UserPrefs.saveLastOpened( this );
		UserPrefs.saveIsMainActivityVisible( this, false );

		// Save the bookmarks
		UserPrefs.saveBookmarks( this, adapterBookmarks.getListBookmarks() );
	}

	@Override
	protected void onDestroy() {
		ifLaunched = false;
		super.onDestroy();
	}

	@Override
	public void onAppbarSlide( AppBarLayout appBarLayout, int verticalOffset ) {
		super.onAppbarSlide( appBarLayout, verticalOffset );
		// Moves the bars by the app-bar offset. Example: a verticalOffset of -40 gives the tab
		// holder 40 and the menu 120 for look-and-feel above 1, and gives the menu 80 otherwise.
		// An open menu is closed so it does not drift half-open.
		if( UserPrefs.getLookFeel( this ) > 1 ) {
			tabHolder.setTranslationY( Math.round( verticalOffset * - 1 ) );
			floatingActionMenu.setTranslationY( ( verticalOffset * - 3 ) );
		} else {
			floatingActionMenu.setTranslationY( verticalOffset * - 2 );
		}
		if( floatingActionMenu.isOpened() ) {
			floatingActionMenu.close( false );
		}
	}

	@Override
	public void onKeyBoardShown() {
		super.onKeyBoardShown();
		// Pull-to-refresh is turned off while the keyboard is up and turned back on in
		// onKeyBoardHidden.
		adapterWebView.enableRefresh( false );
		if( UserPrefs.getIsFabEnabled( this ) ) {
			floatingActionMenu.hideMenuButton( true );
		}
	}

	@Override
	public void onKeyBoardHidden() {
		super.onKeyBoardHidden();
		adapterWebView.enableRefresh( true );
		if( UserPrefs.getIsFabEnabled( this ) ) {
			floatingActionMenu.showMenuButton( true );
		}
	}

	@Override
	public void onNotifsIntent( Intent intent ) {
		super.onNotifsIntent( intent );

		// The all-notifications action moves to tab 2 through the same unselect and select calls a
		// tap makes, then resets that page. Any other intent peeks at its "start" URL.
		if( "ALL_NOTIFICATIONS_ACTION".equals( intent.getAction() ) ) {
			onTabUnselected( tabLayout.getTabAt( pager.getCurrentItem() ) );
			onTabSelected( tabLayout.getTabAt( 2 ) );
			adapterWebView.resetTab( 2 );
		} else {
			loadPeek( intent.getStringExtra( "start" ), "" );
		}
	}

	@Override
	public void onLocationGranted() {
		super.onLocationGranted();
		adapterWebView.reloadPage( pager.getCurrentItem() );
	}

	@Override
	public void clearWebViewCache() {
		super.clearWebViewCache();
		adapterWebView.clearCaches();
	}

	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
	}

	@Override
	public void onBackPressed() {
		// Back closes the first open thing in this order: overflow menu, bookmarks drawer, action
		// menu. Only then does it go back in the current page's web history.
		if( overflowMenu.getVisibility() == View.VISIBLE ) {
			hideMenu();
		} else if( bookmarksDrawer.isShown() ) {
			( (DrawerLayout) rootView ).closeDrawer( bookmarksDrawer );
		} else if( floatingActionMenu.isOpened() ) {
			floatingActionMenu.close( true );
		} else {
			if( adapterWebView != null ) {
				if( ! adapterWebView.goBack( pager.getCurrentItem() ) ) {
					// With no history left, tab 0 closes the screen, with the double-press rule
					// when confirm-close is on. Any other tab returns to tab 0 instead.
					if( pager.getCurrentItem() == 0 ) {
						if( UserPrefs.getIsConfirmCloseEnabled( this ) ) {
							if( confirmClose ) {
								finish();
							} else {
								confirmClose = true;
								Toast.makeText( this, getResources().getString( R.string.toast_confirm_close ), Toast.LENGTH_SHORT ).show();
								rootView.postDelayed( new Runnable() {
									@Override
									public void run() {
										confirmClose = false;
									}
								}, 2000 );
							}
						} else {
							finish();
						}
					} else {
						onTabUnselected( tabLayout.getTabAt( pager.getCurrentItem() ) );
						onTabSelected( tabLayout.getTabAt( 0 ) );
					}
				}
			}
		}
	}

	@Override
	public void onTabSelected( TabLayout.Tab tab ) {
		// The page is marked loadable and told about the change before the pager moves to it.
		// Positions past 3 leave the toolbar title as it was.
		adapterWebView.setShouldLoad( tab.getPosition() );
		adapterWebView.onPageChange( tab.getPosition() );
		pager.setCurrentItem( tab.getPosition() );
		reselectTab = true;
		selectTab( tab );
		switch( tab.getPosition() ) {
			case 0:
				updateToolbarTitle( getResources().getString( R.string.main_title_feed ) );
				break;
			case 1:
				updateToolbarTitle( getResources().getString( R.string.main_title_friends ) );
				break;
			case 2:
				updateToolbarTitle( getResources().getString( R.string.main_title_notifications ) );
				break;
			case 3:
				updateToolbarTitle( getResources().getString( R.string.main_title_more ) );
				break;
		}

	}

	@Override
	public void onTabUnselected( TabLayout.Tab tab ) {
		reselectTab = false;
		unselectTab( tab );
	}

	@Override
	public void onTabReselected( TabLayout.Tab tab ) {
		// A reselect right after an unselect with no select between them is ignored. Otherwise the
		// page is reset and the app bar expands.
		if( reselectTab ) {
			adapterWebView.resetTab( tab.getPosition() );
			appBar.setExpanded( true, true );
		}
		reselectTab = true;
	}

	public void selectTab( TabLayout.Tab tab ) {
		// Custom-view tabs are tinted through their icon and text views, while plain tabs are
		// tinted through their icon drawable.
		if( tab.getIcon() == null || UserPrefs.getLookFeel( this ) > 1 ) {
			View tabView = tab.getCustomView();

			ImageView tabIcon = tabView.findViewById( R.id.bottom_tab_icon );
			tabIcon.setColorFilter( TabColorSelected, PorterDuff.Mode.SRC_IN );

			TextView tabTitle = tabView.findViewById( R.id.bottom_tab_text );
			tabTitle.setTextColor( TabColorSelected );

		} else {
			tab.getIcon().setColorFilter( TabColorSelected, PorterDuff.Mode.SRC_IN );
		}
	}

	public void unselectTab( TabLayout.Tab tab ) {
		if( tab.getIcon() == null || UserPrefs.getLookFeel( this ) > 1 ) {
			View tabView = tab.getCustomView();

			ImageView tabIcon = tabView.findViewById( R.id.bottom_tab_icon );
			tabIcon.setColorFilter( TabColorUnselected, PorterDuff.Mode.SRC_IN );

			TextView tabTitle = tabView.findViewById( R.id.bottom_tab_text );
			tabTitle.setTextColor( TabColorUnselected );

		} else {
			tab.getIcon().setColorFilter( TabColorUnselected, PorterDuff.Mode.SRC_IN );
		}
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		super.onCreateOptionsMenu( menu );

		// The messages menu item gets a custom view, a clear-background button inside a
		// LinearLayout, because a BadgeView needs a target view to attach to.
		messagesIconView = new ImageButton( this, null );
		messagesIconView.getBackground().setColorFilter( Color.TRANSPARENT, PorterDuff.Mode.SRC_IN );
		messagesIconView.setImageDrawable( messages.getIcon() );

		messagesIconView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				LinkUtils.launchMessagesOrChat( MainActivity.this, true );
			}
		} );

		LinearLayout container = new LinearLayout( this );
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT );
		container.setLayoutParams( params );
		container.addView( messagesIconView );

		//To add a Badge
		messagesBadge = new BadgeView( this, messagesIconView );
		messagesBadge.setBadgeBackgroundColor( Color.RED );
		messagesBadge.setTextSize( 10 );

		messages.setActionView( container );

		// Launch-intent extras are handled here, after the menu exists, and ifLaunched is then set
		// so later intents go through onNewIntent.
		if( getIntent() != null ) {
			handleIntents( getIntent() );
		}

		ifLaunched = true;
		return true;
	}

	@Override
	protected void onNewIntent( Intent intent ) {
		super.onNewIntent( intent );
		if( ifLaunched ) {
			handleIntents( intent );
		}
	}

	/**
	 * Checks in order: a shared stream, a "share" text, a valid "view" URL, and then a "start"
	 * value. Each branch removes the extra it used, except the stream branch, so handling the same
	 * intent again does not repeat the action.
	 */
	private void handleIntents( Intent intent ) {
		if( intent.getParcelableExtra( Intent.EXTRA_STREAM ) != null ) {
			galleryImageUri = intent.getParcelableExtra( Intent.EXTRA_STREAM );
			if( galleryImageUri != null ) {
				createPopUpWebView( "javascript:(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_photo%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fmobile.facebook.com%2F%3Fpageload%3Dcomposer_photo%22%7D%7D)()" );
			}
		} else if( intent.getStringExtra( "share" ) != null ) {
			String shareUrl = intent.getStringExtra( "share" );
			intent.removeExtra( "share" );

			if( ! Patterns.WEB_URL.matcher( shareUrl.toLowerCase() ).matches() ) {
				if( shareUrl.contains( "http" ) ) {
					shareUrl = shareUrl.substring( shareUrl.indexOf( "http" ) );
					if( shareUrl.contains( " " ) ) {
						shareUrl = shareUrl.substring( 0, shareUrl.indexOf( " " ) );
					}
				}
			}

			if( ! Patterns.WEB_URL.matcher( shareUrl.toLowerCase() ).matches() ) {
				Toast.makeText( this, getResources().getString( R.string.error_share ), Toast.LENGTH_SHORT ).show();
			} else {
				try {
					createPopUpWebView( "https://www.facebook.com/sharer.php?u=" + URLEncoder.encode( shareUrl, "utf-8" ) );
				} catch( UnsupportedEncodingException e ) {
					e.printStackTrace();
					Toast.makeText( this, getResources().getString( R.string.error_share ), Toast.LENGTH_SHORT ).show();
					Toast.makeText( this, shareUrl.toLowerCase() + " ", Toast.LENGTH_LONG ).show();
				}
			}
		} else if( intent.getStringExtra( "view" ) != null && URLUtil.isValidUrl( intent.getStringExtra( "view" ) ) ) {
			removePopUpWebView();
			// Each listed host variant of the site, on http or https, is rewritten to the single
			// mobile host before peeking, so views always open the mobile pages.
			String viewUrl = intent.getStringExtra( "view" )
					.replace( "https://www.facebook.com", "https://m.facebook.com" )
					.replace( "http://www.facebook.com", "https://m.facebook.com" )
					.replace( "https://web.facebook.com", "https://m.facebook.com" )
					.replace( "http://web.facebook.com", "https://m.facebook.com" )
					.replace( "https://mobile.facebook.com", "https://m.facebook.com" )
					.replace( "http://mobile.facebook.com", "https://m.facebook.com" )
					.replace( "https://mbasic.facebook.com", "https://m.facebook.com" )
					.replace( "http://mbasic.facebook.com", "https://m.facebook.com" );

			loadPeek( viewUrl, "" );
			intent.removeExtra( "view" );
		} else {
			String intentUrl = intent.getStringExtra( "start" );

			if( intentUrl != null ) {
				removePopUpWebView();
				// Message URLs open as a full page and clear message notifications. "status" and
				// "photos" open composer pop-ups. Any other value goes through onNotifsIntent and
				// clears notifications.
				if( intentUrl.contains( "messages" ) || intentUrl.contains( "messenger" ) ) {
					loadPage( intentUrl, getResources().getString( R.string.action_messages ) );
					Notifications.clearMessages();
				} else if( intentUrl.equals( "status" ) ) {
					createPopUpWebView( "javascript:(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_overview%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fmobile.facebook.com%2F%3Fpageload%3Dcomposer%22%7D%7D)()" );
				} else if( intentUrl.equals( "photos" ) ) {
					createPopUpWebView( "javascript:(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_photo%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fmobile.facebook.com%2F%3Fpageload%3Dcomposer_photo%22%7D%7D)()" );
				} else {
					onNotifsIntent( intent );

					Notifications.clearNotifications();
				}
			}

			intent.removeExtra( "start" );
		}
	}

	@Override
	public void showMenu() {
		// The forward button is dimmed to 0.25 alpha when there is no next URL to go forward to.
		if( nextUrl != null ) {
			findViewById( R.id.action_forward ).setAlpha( 1.0f );
		} else {
			findViewById( R.id.action_forward ).setAlpha( 0.25f );
		}
		super.showMenu();
	}

	@Override
	public void switchTheme( int currentTheme, int shouldTheme ) {
		super.switchTheme( currentTheme, shouldTheme );
		// The tab tint is reapplied here because setTabColorAndLayout reads the tab colours from
		// AppCustomizer again.
		setTabColorAndLayout();
		adapterWebView.switchTheme( currentTheme, shouldTheme );
	}

	@Override
	public void OnPhotoPage( boolean isPhotoPage ) {

	}

	@Override
	public void onReloadAll() {
		for( int i = 0; i < adapterWebView.getCount(); i++ ) {
			adapterWebView.reloadPage( i );
		}
	}

	@Override
	public void sharePageOnFb() {
		try {
			// The current page's share URL is URL-encoded into the sharer link and opened in a
			// pop-up web view.
			createPopUpWebView( "https://www.facebook.com/sharer.php?u=" + URLEncoder.encode( adapterWebView.getUrlForShare( pager.getCurrentItem() ), "utf-8" ) );
		} catch( UnsupportedEncodingException e ) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReload() {
		adapterWebView.reloadPage( pager.getCurrentItem() );
	}

	@Override
	public void onShareUrl() {
		// Does nothing when the current page has no share URL. onCopyUrl applies the same check.
		if( adapterWebView.getUrlForShare( pager.getCurrentItem() ) == null ) {
			return;
		}

		Intent sharingIntent = new Intent( Intent.ACTION_SEND );
		sharingIntent.setType( "text/plain" );
		sharingIntent.putExtra( Intent.EXTRA_TEXT, adapterWebView.getUrlForShare( pager.getCurrentItem() ) );
		startActivity( Intent.createChooser( sharingIntent, getResources().getString( R.string.context_share ) ) );
	}

	@Override
	public void onCopyUrl() {
		if( adapterWebView.getUrlForShare( pager.getCurrentItem() ) != null ) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService( CLIPBOARD_SERVICE );
			ClipData clip = ClipData.newPlainText( "Page URL", adapterWebView.getUrlForShare( pager.getCurrentItem() ) );
			clipboard.setPrimaryClip( clip );
			Toast.makeText( this, getResources().getString( R.string.toast_url_copied ), Toast.LENGTH_SHORT ).show();
		}
	}

	@Override
	public void onForward() {
		if( nextUrl != null ) {
			adapterWebView.goForward( pager.getCurrentItem() );
		}
	}

	@Override
	public void loadBookmark( String title, String url ) {
		loadPeek( url, title );
	}

	@Override
	public void onBookmarkAdded() {
		super.onBookmarkAdded();
		// The bookmark is built from the current page's title and share URL and added through the
		// adapter, then saved with the rest in onPause.
		Bookmark bookmark = new Bookmark();
		bookmark.setTitle( adapterWebView.getPageTitle( pager.getCurrentItem() ) );
		bookmark.setUrl( adapterWebView.getUrlForShare( pager.getCurrentItem() ) );
		adapterBookmarks.addItem( bookmark );
	}

	@Override
	public void onVideo( String url ) {
		super.onVideo( url );
		adapterWebView.onVideoDownloadUrl( pager.getCurrentItem(), url );
	}

	@Override
	public void OnNewFeedCount( String count ) {
		updateBadge( feedBadge, count );
	}

	@Override
	public void OnNewFriendsCount( String count ) {
		updateBadge( friendBadge, count );
	}

	@Override
	public void OnNewMessagesCount( String count ) {
		updateBadge( messagesBadge, count );
	}

	@Override
	public void OnNewNotifCount( String count ) {
		updateBadge( notifBadge, count );
	}

	/** Version N's notifications list marked everything read, so no unread count is left. */
	public void updateBadges() {
		// Passing "0" always hides the notifications badge, because updateBadge hides any count
		// whose first digit is 0.
		OnNewNotifCount( "0" );
	}

	/** Links from version N's notifications list open as in-app pages. */
	public void openLink( String url, String title ) {
		loadPage( url, title );
	}

	public void openUrl( String url, String title ) {
		loadPage( url, title );
	}

	/**
	 * Runs on the UI thread because it may be called from the badge receiver or other callers. The
	 * badge shows only when the first character is a digit above 0. Examples: "3" and "12" show,
	 * while "0", "" and "new" hide.
	 */
	public void updateBadge( BadgeView badge, String count ) {
		runOnUiThread( new Runnable() {
			@Override
			public void run() {
				if( count != null && count.length() > 0 ) {
					if( Character.isDigit( count.charAt( 0 ) ) ) {
						int firstChar = Character.getNumericValue( count.charAt( 0 ) );
						if( firstChar <= 0 ) {
							badge.hide();
						} else {
							badge.setText( count );
							badge.show();
						}
					} else {
						badge.hide();
					}
				} else {
					badge.hide();
				}
			}
		} );
	}

	@Override
	public void createPopUpWebView( String url ) {
		// The action menu is closed before the pop-up opens, so it does not stay open behind it.
		floatingActionMenu.close( true );
		super.createPopUpWebView( url );
	}
}
