package com.gartevia.studios.swipeforfacebook.network;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.CookieManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.gartevia.studios.swipeforfacebook.settings.AppSettings;
import com.gartevia.studios.swipeforfacebook.preferences.UserPreferences;
import com.gartevia.studios.swipeforfacebook.parser.FacebookParser;
import com.gartevia.studios.swipeforfacebook.parser.FeedItem;
import com.gartevia.studios.swipeforfacebook.parser.Photo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Static helpers that load mobile Facebook pages with Volley and report each result to the app as
 * a local broadcast Intent, which other apps can neither read nor send.
 */
public class DataFetcher {

	/**
	 * Fetch notifications
	 * @param context instance of caller's context
	 */
	public static void fetchNotifications(final Context context) {
		// This shares the tag with fetchMoreNotifications, so starting either one cancels a
		// pending request from the other.
		fetchHtml(context, "https://m.facebook.com/notifications", "notifications");
	}

	/**
	 * Fetch markup page with more information. Useful to load more data
	 * @param context instance of caller's context
	 */
	public static void fetchMoreNotifications(final Context context) {
		fetchHtml(context, "https://m.facebook.com/notifications?more", "notifications");
	}

	/**
	 * Fetch page with current profile information
	 * @param context instance of caller's context
	 */
	public static void fetchProfile(final Context context) {
		fetchHtml(context, "https://m.facebook.com/me", "profileItem");
	}

	/**
	 * Fetch page with friend requests
	 * @param context instance of caller's context
	 */
	public static void fetchFriendRequests(final Context context) {
		fetchHtml(context, "https://m.facebook.com/friends/center/requests", "friendRequests");
	}

	/**
	 * Fetch page with friend suggestions
	 * @param context instance of caller's context
	 */
	public static void fetchFriendSuggestions(final Context context) {
		fetchHtml(context, "https://m.facebook.com/friends/center/suggestions", "friendSuggestions");
	}

	/**
	 * Fetch page with search results
	 * @param context instance of caller's context
	 * @param searchType base URL of the search section
	 * @param searchQuery query appended to the base URL
	 */
	public static void fetchSearchResults(final Context context, String searchType, String searchQuery) {
		// The query is appended to the base URL exactly as given, so any encoding it needs must be
		// done by the caller.
		fetchHtml(context, searchType + searchQuery, "searchQuery");
	}

	/**
	 * Fetch data from photo page at given URL
	 * @param context instance of caller's context
	 * @param photoPageUrl URL to the page with photo information
	 */
	public static void fetchPhotoPage(final Context context, String photoPageUrl) {
		fetchHtml(context, photoPageUrl, "photoItem");
	}

	/**
	 * Fetches HTML from given URL. Response is processed according to given tag argument.
	 * <p><strong>Important:</strong> Cookie manager is necessary for login purposes</p>
	 * @param context instance of caller's context
	 * @param url URL to load
	 * @param tag flag used to identify the purpose of the data being fetched in {@link com.android.volley.Request}
	 */
	private static void fetchHtml(final Context context, final String url, final String tag) {
		//Cancel pending requests with the same tag, except for photo requests
		if (!tag.equals("photoItem")) VolleySingleton.getInstance(context).getQueue().cancelAll(tag);
		// Every other tag keeps at most one request in flight, so a newer fetch replaces an older
		// one. Photo pages are exempt so several can load at once.
		final boolean isPhotoItem = tag.equals("photoItem");
		//Normal Volley request
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(final String response) {
				handleHtmlResult(context, url, Jsoup.parse(response), tag);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Crashlytics.log(error.toString());
				Crashlytics.log(Log.ERROR, "DataFetcher.fetchHtmlFromUrl", "Volley error when fetching " + tag + " from URL " + url);
				// Screens waiting on this fetch hear of the failure under the tag's own action
				Intent failed = new Intent(tag.equals("notifications") ? "onNotifsFetched" : tag.equals("profileItem") ? "onProfileFetched"
						: tag.equals("groups") ? "onGroupsFetched" : tag.equals("searchQuery") ? "onSearchFetched"
						: tag.equals("photoItem") ? "onPhotoFetched" : "onFriendsFetched");
				failed.putExtra("success", false);
				if (tag.startsWith("friend")) failed.putExtra("requests", tag.equals("friendRequests"));
				LocalBroadcastManager.getInstance(context).sendBroadcast(failed);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String>  params = new HashMap<>();
				// The WebView's cookies are reused so these requests carry the logged-in session.
				// With no cookie, the header is left out and the page loads logged out.
				String cookie = CookieManager.getInstance().getCookie("https://m.facebook.com");
				if (cookie != null) params.put("Cookie", cookie);
				// Photo pages are requested with the device user agent. Every other page uses the
				// desktop one.
				params.put("User-agent", isPhotoItem ? UserPreferences.getDeviceUserAgent(context) : UserPreferences.getDesktopUserAgent());
				return params;
			}
		};
		//Set a retry policy in case of SocketTimeout & ConnectionTimeout Exceptions. Volley does retry for you if you have specified the policy.
		request.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1.0f));
		// The tag lets cancelAll in the next fetch of the same kind find this request.
		request.setTag(tag);
		VolleySingleton.getInstance(context).add(request);
	}

	/**
	 * Depending on the given tag, HTML response will be processes accordingly
	 * @param context instance of caller's context
	 * @param rawUrl URL originally requested
	 * @param html loaded document to process
	 * @param tag to determine flow
	 */
	private static void handleHtmlResult(Context context, String rawUrl, Document html, String tag) {
		String message;
		if (html == null) return;
		Intent intent;
		// Each tag maps to its own broadcast action and carries a boolean "success" extra that
		// receivers check.
		switch (tag) {
			case "notifications":
				final Element notificationsList = html.select("div#notifications_list").first();
				intent = new Intent("onNotifsFetched");
				if (notificationsList != null) {
					// An empty parsed list counts as a failure, just like a missing container.
					if (!FacebookParser.parseNotifications(context, notificationsList).isEmpty()) intent.putExtra("success", true);
					else intent.putExtra("success", false);
				} else {
					intent.putExtra("success", false);
					message = "Notifs retrieved from 'div#notifications_list' was null. This is not good.";
					Crashlytics.log(Log.ERROR, "DataFetcher.handleHtmlResult", message);
				} intent.putExtra("hideBadge", true);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				//The notifications page also carries the friend requests flyout
				if (!AppSettings.isFriendRequestsDisabled(context)) {
					final Element flyout = html.select("div#reqs_flyout").first();
					if (flyout != null) {
						intent = new Intent("onFriendsFetched");
						intent.putExtra("requests", true);
						// For the flyout, a broadcast goes out only when requests were parsed. An
						// empty flyout sends nothing.
						if (!FacebookParser.parseFriendRequestsAlt(context, flyout).isEmpty()) {
							intent.putExtra("success", true);
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						}
						return;
					} message = "Friend Requests retrieved from 'div#reqs_flyout' during feed load was null. Not a problem, but inspection required.";
					Crashlytics.log(Log.ERROR, "DataFetcher.handleHtmlResult", message);
				} break;
			case "profileItem":
				intent = new Intent("onProfileFetched");
				if (FacebookParser.parseProfile(context, html) != null) {
					intent.putExtra("success", true);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				} else {
					intent.putExtra("success", false);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				} break;
			case "groups":
				final Element element = html.select("ul").first();
				intent = new Intent("onGroupsFetched");
				if (element != null) {
					if (!FacebookParser.parseNavigationLinks(context, element).isEmpty()) {
						intent.putExtra("success", true);
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					} else {
						intent.putExtra("success", false);
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					} return;
				} intent.putExtra("success", false);
				message = "Groups retrieved from 'ul' was null. This is not good.";
				Crashlytics.log(Log.ERROR, "DataFetcher.handleHtmlResult", message);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				break;
			// Success needs both the div#root container and a non-null parse result.
			case "searchQuery":
				final Element exists;
				intent = new Intent("onSearchFetched");
				exists = html.select("div#root").first();
				if (exists != null && FacebookParser.parseSearchResults(context, exists) != null) {
					intent.putExtra("success", true);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				} else {
					intent.putExtra("success", false);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				} break;
			case "friendRequests":
				final ArrayList<FeedItem> bunch = FacebookParser.parseFriendRequests(context, html);
				intent = new Intent("onFriendsFetched");
				if (!bunch.isEmpty()) intent.putExtra("success", true);
				else intent.putExtra("success", false);
				// Both friend pages use the same action, and this flag tells them apart: true for
				// requests, false for suggestions.
				intent.putExtra("requests", true);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				//The friend requests page also carries the notifications flyout
				if (!AppSettings.isNotificationsDisabled(context)) {
					final Element flyout = html.select("div#notifications_flyout").first();
					if (flyout != null) {
						intent = new Intent("onNotifsFetched");
						// The flyout broadcast is sent only on a non-empty parse, so receivers may
						// not hear anything.
						if (!FacebookParser.parseLiveNotifications(context, flyout).isEmpty()) {
							intent.putExtra("success", true);
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						} return;
					} message = "Notifs retrieved from 'div#notifications_flyout' during requests fetching was null. Not a problem, but inspection required.";
					Crashlytics.log(Log.ERROR, "DataFetcher.handleHtmlResult", message);
				} break;
			case "friendSuggestions":
				final ArrayList<FeedItem> all = FacebookParser.parseFriendSuggestions(context, html);
				intent = new Intent("onFriendsFetched");
				if (!all.isEmpty()) intent.putExtra("success", true);
				else {
					intent.putExtra("success", false);
					message = "Suggestions list was empty. How is this possible?";
					Crashlytics.log(Log.ERROR, "DataFetcher.handleHtmlResult", message);
				} intent.putExtra("requests", false);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				//The friend suggestions page also carries the notifications flyout
				if (!AppSettings.isNotificationsDisabled(context)) {
					final Element flyout = html.select("div#notifications_flyout").first();
					if (flyout != null) {
						intent = new Intent("onNotifsFetched");
						if (!FacebookParser.parseLiveNotifications(context, flyout).isEmpty()) {
							intent.putExtra("success", true);
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						} return;
					} message = "Notifs retrieved from 'div#notifications_flyout' during suggestions fetching was null. Not a problem, but inspection required.";
					Crashlytics.log(Log.ERROR, "DataFetcher.handleHtmlResult", message);
				} break;
			case "photoItem":
				intent = new Intent("onPhotoFetched");
				final Photo photo = FacebookParser.parsePhotoPage(rawUrl, html);
				if (photo != null) {
					intent.putExtra("success", true);
					//Use Google's GSON library to send the object itself beyond simple types
					intent.putExtra("data", new Gson().toJson(photo));
				} else {
					intent.putExtra("success", false);
					message = "Photo could not be retrieved from the pageUrl provided. Not a problem, but inspection required.";
					Crashlytics.log(Log.ERROR, "DataFetcher.handleHtmlResult", message);
				} LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				break;
		}
	}

}
