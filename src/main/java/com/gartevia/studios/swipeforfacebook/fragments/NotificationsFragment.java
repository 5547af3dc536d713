/*
 * Shows the user's notifications in a pull-to-refresh list. The list starts from the copy cached
 * in AppSettings and is replaced when DataFetcher reports back through a local broadcast named
 * "onNotifsFetched", whose receiver exists only between onResume and onPause. Views and the
 * adapter are wired in onActivityCreated, so refreshNotifications, the scroll helpers and
 * updateViews need that to have run first. The clear button loads the notifications web page in a
 * WebView that is never added to the layout, clicks its mark-all-as-read control once the page
 * finishes, then marks the local list read and refreshes badges and widgets.
 */
package com.gartevia.studios.swipeforfacebook.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;

import com.gartevia.studios.swipeforfacebookfree.main.MainActivity;
import com.gartevia.studios.swipeforfacebook.adapters.NotificationAdapter;
import com.gartevia.studios.swipeforfacebook.network.DataFetcher;
import com.gartevia.studios.swipeforfacebook.parser.Post;
import com.gartevia.studios.swipeforfacebook.preferences.AppSettings;
import com.gartevia.studios.swipeforfacebook.preferences.AppUtils;
import com.gartevia.studios.swipeforfacebook.theme.ThemeHelper;
import com.gartevia.studios.swipeforfacebook.links.Helpers;
import com.gartevia.studios.swipeforfacebook.util.IntentHelper;
import com.gartevia.studios.swipeforfacebookfree.R;

import java.util.ArrayList;

public class NotificationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    public NotificationAdapter adapter;
    /**
     * Cached list; it is reassigned in onCreate, by the clear handler and by the fetch receiver,
     * so it may not be the adapter's current list.
     */
    private ArrayList<Post> notifications = new ArrayList<>();
    private MainActivity activity;
    private View rootView;
    private CardView preferencesCard;
    private TextView titleView;
    private ImageView clearButton, settingsButton;
    private ProgressBar clearProgress;
    private WebView webView;
    /**
     * First-call marker for this fragment instance, letting refreshNotifications keep a cached
     * list once but fetch on every later call.
     */
    public Boolean fetched = false;
    /**
     * Recreated in each onResume and unregistered in onPause, so fetch results are only applied
     * while the fragment is resumed.
     */
    private BroadcastReceiver receiver;

    /**
     * Builds a new WebView on each clear. The desktop user agent is set after the shared settings
     * are applied, so Helpers cannot overwrite it.
     */
    private void loadNotificationsPage() {
        webView = new WebView(activity);
        Helpers.configureWebSettings(activity, webView.getSettings());
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36");
        webView.setWebViewClient(new NotificationWebClient());
        webView.loadUrl("https://www.facebook.com/notifications");
        webView.callOnClick();
    }

    private void destroyWebView() {
        if (webView != null) {
            // Teardown is posted to the main thread's queue, which runs it although the WebView
            // was never attached to a window. Both onPause and the fetch receiver can call this,
            // so the inner null check makes a second queued run do nothing.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("about:blank");
                        webView.clearHistory();
                        webView.clearCache(true);
                        webView.removeAllViews();
                        webView.destroy();
                        webView = null;
                    }
                }
            });
            System.gc();
        }
    }

    /**
     * Takes no arguments; all state comes from AppSettings and the attached MainActivity.
     */
    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    public void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Stops the spinner and returns when offline. On the first call, it skips the request if a
     * fetch was recorded earlier and the adapter has rows. With a non-empty cache, it fetches only
     * when the badge shows text, without a spinner. For example, five cached items and a badge
     * reading "3" fetch silently, while an empty badge fetches nothing. An empty cache shows the
     * spinner, then fetches.
     */
    public void refreshNotifications() {
        if (!Helpers.checkNetworkWithSnackbar(activity)) {
            refreshLayout.setRefreshing(false);
            return;
        }
        if (!fetched) {
            fetched = true;
            // Calls into the adapter, so this fails if onActivityCreated has not created it yet.
            if (AppSettings.isNotifsFetched(activity) && adapter.getItemCount() > 0) return;
            if (!AppSettings.getNotifications(activity).isEmpty()) {
                // Cached notifications are kept unless the badge shows new ones
                if (activity == null || activity.notificationsBadge.getText() == null || activity.notificationsBadge.getText().toString().isEmpty()) {
                    return;
                }
            } else {
                refreshLayout.setRefreshing(true);
            }
        } else {
            refreshLayout.setRefreshing(true);
        }
        DataFetcher.fetchNotifications(activity);
        // Stops the spinner after 3000 ms even if no result broadcast reaches this fragment. The
        // receiver usually stops it sooner.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
            }
        }, 3000);
    }

    /**
     * Uses a 10-pixel threshold. It returns true only when it expanded the app bar and scrolled,
     * so the caller can tell whether the gesture was used up.
     */
    public Boolean scrollToTopIfNeeded() {
        if (recyclerView.computeVerticalScrollOffset() > 10) {
            if (activity != null) activity.appBarLayout.setExpanded(true, true);
            recyclerView.smoothScrollToPosition(0);
            return true;
        }
        return false;
    }

    /**
     * Any offset above zero scrolls back to the top. Only a list already at the top triggers a
     * refresh.
     */
    public void scrollOrRefresh() {
        if (recyclerView.computeVerticalScrollOffset() > 0) scrollToTop();
        else {
            refreshNotifications();
        }

    }

    /**
     * Reapplies theme colours and rebinds every row, for use after theme or layout settings
     * change.
     */
    public void updateViews() {
        ThemeHelper.applyRefreshCardColors(activity, refreshLayout, preferencesCard, titleView);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // rootView comes from onCreateView, which runs before this method, so the lookups find the
        // inflated layout.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_notifications);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_notifications);
        preferencesCard = rootView.findViewById(R.id.notif_preferences);

        // Without card layout, the list gets 1.5 times its bottom padding, truncated to int (16
        // becomes 24, 15 becomes 22). The preferences card is flattened with no radius or margins,
        // and requestLayout applies the new margins.
        if (!AppUtils.isCardLayoutEnabled(getActivity())) {
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                    recyclerView.getPaddingRight(), (int) (recyclerView.getPaddingBottom() * 1.5));
            preferencesCard.setRadius(0);
            if (preferencesCard.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) preferencesCard.getLayoutParams()).setMargins(0, 0, 0, 0);
                preferencesCard.requestLayout();
            }
        }

        titleView = rootView.findViewById(R.id.notif_title);
        clearButton = rootView.findViewById(R.id.notif_clear);
        clearButton.setOnClickListener(this);
        settingsButton = rootView.findViewById(R.id.notif_settings);
        settingsButton.setOnClickListener(this);
        clearProgress = rootView.findViewById(R.id.clear_progress);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        // The adapter receives the list that onCreate loaded from AppSettings.
        adapter = new NotificationAdapter((MainActivity) getActivity(), notifications);
        recyclerView.setAdapter(adapter);
        ThemeHelper.applyRefreshCardColors(activity, refreshLayout, preferencesCard, titleView);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not MainActivity. The rest of the
        // fragment relies on its badge, app bar and openLink.
        activity = (MainActivity) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notif_clear:
                // Clearing starts only when at least one post reports isVisible() as false. Posts
                // returning null are ignored.
                if (adapter != null && !adapter.getNotifications().isEmpty()) {
                    notifications = adapter.getNotifications();
                    boolean clear = false;
                    for (Post not : notifications) {
                        if (not.isVisible() != null && !not.isVisible()) {
                            clear = true;
                            break;
                        }
                    }
                    if (clear) {
                        loadNotificationsPage();
                        clearProgress.setVisibility(View.VISIBLE);
                        clearButton.setVisibility(View.GONE);
                        // Pull-to-refresh stays disabled until onPageFinished re-enables it, so a
                        // refresh cannot race the clearing page.
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setEnabled(false);
                    }
                }
                break;
            case R.id.notif_settings:
                if (activity != null)
                    activity.openLink("https://m.facebook.com/settings/notifications", "");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onActivityCreated, so the adapter is built with this cached list.
        notifications = AppSettings.getNotifications(getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering first means a late fetch result cannot call destroyWebView or touch views
        // after the pause.
        if (getActivity() != null && receiver != null) LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        destroyWebView();
        // Restores the clear button and hides its progress, so a clear interrupted by a pause does
        // not leave the spinner showing.
        clearButton.setVisibility(View.VISIBLE);
        clearProgress.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        refreshNotifications();
    }

    @Override
    public void onResume() {
        super.onResume();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "success" extra counts as success. The list is read back from
                // AppSettings rather than from the intent, and the badge is hidden only when
                // "hideBadge" is explicitly true.
                if (intent.getBooleanExtra("success", true)) {
                    AppSettings.setNotifsFetched(context, true);
                    notifications = AppSettings.getNotifications(getActivity());
                    adapter.setNotifications(notifications);
                    if (getActivity() != null && intent.getBooleanExtra("hideBadge", false) && ((MainActivity) getActivity()).notificationsBadge != null)
                        ((MainActivity) getActivity()).notificationsBadge.hide();
                }
                // Runs on both success and failure, so the WebView is torn down and the spinner
                // stopped whatever the outcome.
                destroyWebView();
                refreshLayout.setRefreshing(false);
            }
        };

        if (getActivity() != null)
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("onNotifsFetched"));
    }

    /**
     * Also restores the clear controls when the page finishes, whether or not the WebView was
     * already destroyed.
     */
    private class NotificationWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Clicks the page's "mark all as read" control
            if (webView != null) {
                webView.loadUrl("javascript:document.querySelector('[data-testid*=\"mark_all_as_read\"]').click();");
                webView.loadUrl("javascript:document.querySelector('[data-testid*=\"mark_all_as_read\"]').click();");
                webView.loadUrl("javascript:document.querySelector('[data-testid*=\"mark_all_as_read\"]').click();");
            }

            clearButton.setVisibility(View.VISIBLE);
            clearProgress.setVisibility(View.GONE);
            refreshLayout.setEnabled(true);

            // Local rows, badges and widgets are marked read whatever the page script did, because
            // loadUrl with a javascript: URL returns no result to check.
            if (recyclerView != null && adapter != null) {
                adapter.markAllAsRead();
                if (activity != null) {
                    activity.updateBadges();
                    IntentHelper.updateDualWidget(activity);
                    IntentHelper.updateNotificationsWidget(activity);
                }
            }
        }
    }
}
