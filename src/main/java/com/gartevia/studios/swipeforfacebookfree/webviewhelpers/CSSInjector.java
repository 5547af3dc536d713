/*
 * Builds CSS strings from user preferences, the page URL and the chosen theme, and runs them in a
 * WebView through javascript: URLs. Each public method builds one kind of style and hands it to
 * injectStyle with its own class tag. The methods can therefore be called in any order and any
 * number of times, and each call replaces only its own earlier tag. injectWhileLoading and
 * injectTheme read settings through the Activity, while injectWhenFinished depends only on the
 * URL.
 */
package com.gartevia.studios.swipeforfacebookfree.webviewhelpers;

import android.app.Activity;
import android.webkit.WebView;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

/**
 * Injects CSS into facebook pages through javascript: URLs. Each kind of style carries its own
 * class name, and injecting it again replaces the earlier tag of that class, so the many calls made
 * while a page loads do not pile up style tags. Tags are appended to the end of the body (or the
 * head while no body exists yet), after the page's own styles.
 */
public class CSSInjector {

    /**
     * Class names of the injected style tags, one per kind of style. injectStyle removes existing
     * elements with the same class before adding the new one.
     */
    private static final String TAG_PAGE = "swipePage";
    private static final String TAG_URL = "swipeUrl";
    private static final String TAG_THEME = "swipeTheme";
    private static final String TAG_COMMENTS = "swipeComments";

    /**
     * Base page CSS: hides facebook's own top bar (the app has its tabs), its app banners and
     * promotions, and applies the composer, people and selectable text preferences.
     */
    public static void injectWhileLoading(Activity activity, WebView view) {
        StringBuilder style = new StringBuilder();
        style.append("#header-notices, #m_home_notice, #load-time-out-banner { display: none !important; }" +
                "._46e0, ._5xjd, #toggleHeader, .h.i#header, .i.j#header { display: none; }" +
                "#notifications_flyout, #reqs_flyout, #messages_flyout { display: none; }" +
                "[href*=\"upsell_link\"], [data-sigil*=\"pma-upsell\"], [href*=\"upsell_id\"], [data-sigil*=\"m-promo\"], [data-sigil*=\"AppGrowthCta\"], a[href*=\"fb_app_banner\"] { display: none !important; }" +
                "a[href*=\"app_id=275254692598279\"], a[href*=\"click.php?redir_url=%2Flite\"] { display: none !important; }" +
                ".chatHighlight { -webkit-animation: none !important; animation: none !important; }" +
                "*:focus { outline: none; }");

        // Each preference writes an explicit rule in both branches, so turning it off puts a
        // visible value in the new tag instead of just dropping the hiding rule.
        if (UserPrefs.getIsTextSelectable(activity)) {
            style.append("._5msj { display: none; } ._5rgr { -webkit-user-select: text !important; }");
        } else {
            style.append("._5msj { display: block; }");
        }

        if (UserPrefs.getIsComposerHidden(activity)) {
            style.append("#mbasic_inline_feed_composer, ._181j, #MComposer { display: none; }");
        } else {
            style.append("#mbasic_inline_feed_composer, ._181j, #MComposer { display: block; }");
        }

        if (UserPrefs.getIsPeopleHidden(activity)) {
            style.append("._55wo._5rgr._5gh8._35au, ._2dr, ._d2r, article._d2r { display: none !important; }");
        } else {
            style.append("._55wo._5rgr._5gh8._35au, ._2dr, ._d2r, article._d2r { display: inherit; }");
        }

        injectStyle(view, style.toString(), TAG_PAGE);
    }

    /**
     * URL-dependent CSS. Sharer, getting-started and composer pages keep facebook's 45px top bar
     * (it holds their post button); all other pages start at the top. Message pages also lose the
     * messenger promotion header.
     */
    public static void injectWhenFinished(WebView view, String url) {
        StringBuilder style = new StringBuilder();
        // For example, a URL containing "/sharer.php" gets a 45px top padding. A URL containing
        // "composer?focus_composer" matches "composer" but is excluded, so it gets -46px and no
        // padding, as does a null URL.
        if (url != null && (url.contains("sharer") || url.contains("/gettingstarted")
                || (url.contains("composer") && !(url.contains("focus_composer") || url.contains("anchor_composer"))))) {
            style.append("._129- { margin-top: -1px; } #page { padding-top: 45px; }");
        } else {
            style.append("._129- { margin-top: -46px; } #page { padding-top: 0px; }");
        }
        if (url != null && url.contains("messages")) {
            style.append("[data-sigil*=m-promo-jewel-header] { display: none; } div#messages_flyout { display: none; }");
        }
        injectStyle(view, style.toString(), TAG_URL);
    }

    /**
     * Theme CSS for AppCustomizer.getTheme (which follows the night theme when it is night).
     * Theme 0 is facebook's own look and injects nothing; 1 to 10 each pick a raw CSS file.
     */
    public static void injectTheme(Activity activity, WebView view) {
        int css;
        // Any other value, including 0, returns before injectStyle, so a theme tag already in the
        // page is left in place.
        switch (AppCustomizer.getTheme(activity)) {
            case 1: css = R.raw.dark; break;
            case 2: css = R.raw.black; break;
            case 3: css = R.raw.red; break;
            case 4: css = R.raw.green; break;
            case 5: css = R.raw.lime; break;
            case 6: css = R.raw.yellow; break;
            case 7: css = R.raw.cyan; break;
            case 8: css = R.raw.purple; break;
            case 9: css = R.raw.slate; break;
            case 10: css = R.raw.pink; break;
            default: return;
        }
        injectStyle(view, Helpers.readRawTextFile(activity, css), TAG_THEME);
    }

    /**
     * Comments-only view of a post or photo page: hides the story and photo parts, leaving the
     * comments.
     */
    public static void injectForComments(WebView view) {
        // The attribute selector matches any element whose class attribute contains the text _57
        // anywhere, not only a class with that exact name.
        injectStyle(view, "[class*=\"_57\"], .desc { display: none !important; }", TAG_COMMENTS);
    }

    /**
     * The CSS goes into a single-quoted JS string, so backslashes and single quotes are escaped.
     */
    private static void injectStyle(WebView view, String css, String tag) {
        // Backslashes are doubled before quotes are escaped. In the other order, the backslash
        // added for each quote would itself be doubled and end the string early. For example, it's
        // becomes it\'s. The tag goes in unescaped, so it must contain no quotes.
        String escaped = css.replace("\\", "\\\\").replace("'", "\\'");
        // getElementsByClassName returns a live list that shrinks as nodes are removed, so looping
        // on old[0] removes every earlier tag. The new tag goes last, so its rules win ties
        // against the page's own styles.
        view.loadUrl("javascript:function addStyleString(str, tag) {" +
                " var old = document.getElementsByClassName(tag);" +
                " while (old[0]) { old[0].parentNode.removeChild(old[0]); }" +
                " var node = document.createElement('style'); node.className = tag; node.innerHTML = str;" +
                " (document.body || document.head || document.documentElement).appendChild(node); } " +
                "addStyleString('" + escaped + "', '" + tag + "');");
    }
}
