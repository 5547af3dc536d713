/*
 * Builds CSS and JavaScript strings and runs them in a WebView by loading "javascript:" URLs. The
 * scripts either restyle the mobile site or send page HTML back through the page-side window.HTML
 * object. CSS comes from raw resources with theme colour placeholders filled in, from fixed
 * strings, and from user preference toggles. injectStyle adds a style node tagged with a class so
 * removeStyleByClass can strip it later, while injectStyleTag adds an untagged node that stays
 * until the page is replaced. All methods are static and share no state, and each call appends new
 * nodes, so repeated calls stack styles.
 */
package com.gartevia.studios.swipeforfacebook.webclient;

import android.content.Context;
import android.webkit.WebView;

import com.gartevia.studios.swipeforfacebook.activities.BaseActivity;
import com.gartevia.studios.swipeforfacebook.preferences.AppUtils;
import com.gartevia.studios.swipeforfacebook.preferences.UserPreferences;
import com.gartevia.studios.swipeforfacebook.theme.ThemeColors;
import com.gartevia.studios.swipeforfacebook.links.Helpers;
import com.gartevia.studios.swipeforfacebook.links.LinkHandler;
import com.gartevia.studios.swipeforfacebookfree.R;

public class WebPageInjector {
    ////HTML AND JAVASCRIPT
    public static String applyTheme(BaseActivity base){
        // Joins three raw resources in order: the theme file with placeholders replaced from
        // base.themeColors, then the ui file, then the card layout file only when enabled.
        // themeColors needs at least 12 entries because index 11 is read, and String.replace swaps
        // every occurrence of a placeholder.
        StringBuilder style = new StringBuilder();
        //Theme files injection
        style.append(Helpers.readRawResource(base, R.raw.theme)
                .replace("$primary", base.themeColors[0]).replace("$accent", base.themeColors[1]).replace("$tbarText", base.themeColors[2])
                .replace("$text", base.themeColors[6]).replace("$contentBg", base.themeColors[7]).replace("$pageBg", base.themeColors[8])
                .replace("$highlighted", base.themeColors[11]));

        //Custom CSS injection
        style.append(Helpers.readRawResource(base, R.raw.ui));
        //App customization injection
        if(AppUtils.isCardLayoutEnabled(base)) {
            style.append(Helpers.readRawResource(base, R.raw.card_layout));
        }

        return style.toString();
    }

    public static void injectTextAreaResize(WebView webView){
        // Sets each textarea present at call time to its content height and refits it on input.
        // Setting the height to auto first lets scrollHeight drop, so the box can shrink as text
        // is deleted.
        String resizeScript = "javascript:var tx = document.getElementsByTagName('textarea');\n" +
                "for (var i = 0; i < tx.length; i++) {\n" +
                "  tx[i].setAttribute('style', 'height:' + (tx[i].scrollHeight) + 'px;overflow-y:hidden;');\n" +
                "  tx[i].addEventListener(\"input\", OnInput, false);\n" +
                "}\n" +
                "\n" +
                "function OnInput() {\n" +
                "  this.style.height = 'auto';\n" +
                "  this.style.height = (this.scrollHeight) + 'px';\n" +
                "}";
        webView.loadUrl(resizeScript);
    }

    public static void sendPageHtml(WebView webView, String html) {
        // Does nothing without a view or a non-empty current URL. The extractor's result is
        // wrapped in braces inside a double-quoted script string, and a null result sends nothing.
        if (webView == null || webView.getUrl() == null || webView.getUrl().isEmpty())
            return;
        String text = LinkHandler.extractThreadId(webView.getUrl(), html);

        if (text != null) {
            String update = "javascript:window.HTML.handleHtml(\"{" + text + "}\");";
            webView.loadUrl(update);
        }
    }

    /**
     * The class name on the node is what removeStyleByClass later searches for. The CSS is placed
     * inside a single-quoted script string without escaping, so it must contain no single quote or
     * line break for the script to parse.
     */
    private static void injectStyle(WebView view, String style, String tag){
        String inject = "javascript:" +
                "function addStyleString(str) {" +
                " var node = document.createElement('style');" +
                "node.className = '" + tag + "';" +
                "node.innerHTML = str; document.head.appendChild(node); }" +
                "addStyleString('" + style + "');";
        view.loadUrl(inject);
    }

    /**
     * Uses the same base rules as buildPageCss, but without the login banner rules and with video
     * always hidden. The text-selectable preference decides whether ._5msj is hidden or shown.
     */
    private static String getFeedCss(Context context){
        String style = "._129-{margin-top: -46px;} #page{padding-top: 0px;} #header-notices { display: none; } ._7gxp{ display: none !important; } ._52z5._7gxn { height: 46px !important; border-bottom: transparent !important; }._6u8c { background-color: transparent !important; }" +
                "[href*=\"upsell_link\"], [data-sigil*=\"pma-upsell\"], [href*=\"upsell_id\"], [data-sigil*=\"m-promo\"], [data-sigil*=\"AppGrowthCta\"], a[href*=\"fb_app_banner\"] { display: none !important; }" +
                ".chatHighlight { -webkit-animation: none !important; -moz-animation: none !important; -o-animation: none !important; -ms-animation: none !important; animation: none !important; }" +
                "._46e0 { display: none; }" +
                "._5xjd { display: none; }" +
                "#toggleHeader, .h.i#header, .i.j#header, #m_home_notice { display: none; }" +
                "header._4o57 { display:inline; }" +
                "#page { padding-bottom:80px !important; }" +
                "a[href*=\"ref=bookmarks\"] { display: flex !important; pointer-events: all !important; }" +
                "video { display:none !important; }" +
                "div[data-sigil*=\"play-button\"] { display:block !important; }" +
                "*:focus { outline:none; }" +
                "a[href*=\"app_id=275254692598279\"], a[href*=\"click.php?redir_url=%2Flite\"]  {display: none !important;}" +
                "div[data-store*=\"videoID\"] *, div[data-store*=\".mp4\"] * { pointer-events: none; cursor: default; }" +
                "#notifications_flyout, #reqs_flyout, #messages_flyout { display: none; }" +
                "div[style*=\"background: rgb(59, 89, 152);\"] { background-color:transparent !important; }" +
                "#load-time-out-banner { display: none !important; }" +
                "._50xr { max-width: none !important; max-height: none !important; }" +
                "div[data-store*=\"videoID\"][style*=\"width\"] > i[style*=\"url\"]{ width: 100% !important; height: 100% !important; }" +
                "div[data-store*=\".mp4\"] { text-align: center; background-color: black; }";

        // The empty start value is always replaced by one of the two branches below.
        String layoutCss = "";
        if(UserPreferences.isTextSelectable(context)) {
            layoutCss = "._5msj{ display: none; }";
        }else {
            layoutCss = "._5msj{ display: block; }";
        }
        layoutCss += "._5rgr{ -webkit-user-select: text !important; }";

        return style + layoutCss;
    }

    public static void applyTheme(BaseActivity base, WebView webView){
        // The swipeTheme class lets removeThemeStyle take this node out again.
        String style = applyTheme(base);
        injectStyle(webView, style, "swipeTheme");
    }

    /**
     * Produces the same CSS as applyTheme(BaseActivity), but takes the colours from
     * ThemeColors.getColors, so it needs only a Context. The same 12-entry minimum applies.
     */
    public static String getThemeStyle(Context context){
        StringBuilder style = new StringBuilder();
        String[] theme = ThemeColors.getColors(context);
        //Theme files injection
        style.append(Helpers.readRawResource(context, R.raw.theme)
                .replace("$primary", theme[0]).replace("$accent", theme[1]).replace("$tbarText", theme[2])
                .replace("$text", theme[6]).replace("$contentBg", theme[7]).replace("$pageBg", theme[8])
                .replace("$highlighted", theme[11]));

        //Custom CSS injection
        style.append(Helpers.readRawResource(context, R.raw.ui));
        //App customization injection
        if(AppUtils.isCardLayoutEnabled(context)) {
            style.append(Helpers.readRawResource(context, R.raw.card_layout));
        }

        return style.toString();
    }

    public static void applyWebTheme(Context context, WebView view){
        // Goes through the untagged injector, so removeThemeStyle cannot remove these rules.
        String style = buildPageCss(context, view);
        injectStyleTag(view, style);
    }

    public static void reportUploadProgress(WebView goodWebView) {
        // A null view is ignored. The script passes the style attribute of the first matching fill
        // element, or null when no progress bar exists, to window.UPLOAD.onUploadProgress.
        if(goodWebView != null) {
            String update = "javascript:" +
                    "var progress = document.querySelector('[data-sigil*=\"upload-progress\"] [data-sigil*=\"container\"] .fill');\n" +
                    "if (progress !== null) {window.UPLOAD.onUploadProgress(progress.getAttribute('style'));} else {window.UPLOAD.onUploadProgress(null);}";
            goodWebView.loadUrl(update);
        }
    }

    private static void injectStyleTag(WebView view, String style){
        // The node gets no class, so it stays for the life of the current document. The same
        // single-quote and line-break rule as injectStyle applies.
        String inject = "javascript:" +
                "function addStyleString(str) {" +
                " var node = document.createElement('style');" +
                "node.innerHTML = str; document.head.appendChild(node); }" +
                "addStyleString('" + style + "');";
        view.loadUrl(inject);
    }

    public static void applyFeedCss(Context context, WebView view){
        String style = getFeedCss(context);
        injectStyleTag(view, style);
    }

    private static String getVideoCss(WebView view){
        // Example: a current URL containing "photos?lst=" shows video; any other URL, including a
        // null or empty one, keeps video hidden.
        String cssDisplay = "video { display:none !important; }";
        String currentUrl = view.getUrl();
        if (currentUrl != null && !currentUrl.isEmpty()) {
            if (currentUrl.contains("photoset") || currentUrl.contains("photos?lst=")) {
                cssDisplay = "video { display:block !important; }"; //show video in full photo mode
            }
        }
        return cssDisplay;
    }

    public static void applyVideoStyle(WebView view){
        injectStyleTag(view, getVideoCss(view));
    }

    public static String getUrlCss(String url){
        // Example of the precedence: "/composer/?focus_composer" fails the composer test and gets
        // the homepage offsets, while "/sharer.php" keeps the 45 px top padding. A null URL gets
        // only the homepage offsets, without the header hiding rules.
        StringBuilder urlStyle = new StringBuilder();
        String pageStyleHomepage = "._129-{ margin-top: -46px; } #page{padding-top: 0px;}";
        String pageStyleOthers = "._129-{ margin-top: -1px; } #page{padding-top: 45px;}";

        if(url != null){
            // sharer, getting started and composer pages keep the top padding
            if (url.contains("sharer") || url.contains("/gettingstarted")
                    || url.contains("composer") && !(url.contains("focus_composer") || url.contains("anchor_composer"))) {
                urlStyle.append(pageStyleOthers);
            } else {
                urlStyle.append(pageStyleHomepage);
            }
            // Any URL containing "messages" also hides the promo header and the messages flyout.
            if(url.contains("messages")) {
                //hide useless notification popup
                urlStyle.append("[data-sigil*=m-promo-jewel-header]{ display: none; }" +
                        "div#messages_flyout{ display: none; }");
            }
            // hides the original top bars and navigation bars
            urlStyle.append("._46e0 { display: none; }" + "._5xjd { display: none; }" + "#toggleHeader, .h.i#header, .i.j#header { display: none; }");
        }else{
            urlStyle.append(pageStyleHomepage);
        }
        return urlStyle.toString();
    }

    public static void applyUrlCss(WebView view, String url){
        injectStyleTag(view, getUrlCss(url));
    }

    public static void applyThemeStyle(Context context, WebView view) {
        String style = getThemeStyle(context);
        injectStyle(view, style, "swipeTheme");
    }

    public static void removeCommentsStyle(WebView view){
        // Removes only nodes added by applyCommentsStyle, which are tagged swipeComments.
        removeStyleByClass(view, "swipeComments");
    }

    public static void removeThemeStyle(WebView view){
        // Removes every swipeTheme node, whether it came from applyTheme or applyThemeStyle.
        removeStyleByClass(view, "swipeTheme");
    }

    public static void sendJewelNav(WebView webView){
        // If the page has no #mJewelNav, getElementById returns null and the script throws in the
        // page, so nothing is sent.
        String jewelNav = "javascript:window.HTML.handleHtml(document.getElementById('mJewelNav').outerHTML);";
        webView.loadUrl(jewelNav);
    }

    private static void removeStyleByClass(WebView view, String tag){
        // getElementsByClassName returns a live collection, so removing styles[0] moves the next
        // match into index 0. The loop ends when none are left.
        String clear = "javascript: var styles = document.getElementsByClassName('" + tag + "');" +
                "while(styles[0]) { styles[0].parentNode.removeChild(styles[0]); }";
        view.loadUrl(clear);
    }

    public static void sendThreadList(WebView webView) {
        // Sends the thread list container's HTML; like sendJewelNav, nothing arrives if the
        // element is missing.
        String html = "javascript:window.HTML.handleHtml(document.getElementById('threadlist_rows').outerHTML);";
        webView.loadUrl(html);
    }

    public static void sendBodyHtml(WebView webView) {
        // Sends the first body element's full outer HTML to the same window.HTML.handleHtml
        // callback.
        String html = "javascript:window.HTML.handleHtml(document.getElementsByTagName('body')[0].outerHTML);";
        webView.loadUrl(html);
    }

    private static String getCommentCss(){
        return "[class*=\"_57\"], .desc{ display: none !important; }";
    }

    public static void applyCommentsStyle(WebView view){
        // Tagged swipeComments so removeCommentsStyle can undo it.
        String style = getCommentCss();
        injectStyle(view, style, "swipeComments");
    }

    public static String buildPageCss(Context context, WebView view) {
        // The order of the rules is: base rules, text selection, composer, stories, people,
        // sponsored posts, then the video rule for the current URL.
        StringBuilder style = new StringBuilder();
        String pageStyleHomepage = "._129-{margin-top: -46px;} #page{padding-top: 0px;}";
        //Also hides login related banners

        //Base page CSS
        style.append(pageStyleHomepage + " #header-notices { display: none; } ._7gxp{ display: none !important; } ._52z5._7gxn { height: 46px !important; border-bottom: transparent !important; }._6u8c { background-color: transparent !important; }" +
                "#login_top_banner, .acy, [data-sigil*=\"m_login_upsell\"], [data-sigil*=\"m_login_notice\"], #header [data-sigil*=\"mChromeHeaderCenter\"] [href*=\"login\"] {display: none;}" +
                "[href*=\"upsell_link\"], [data-sigil*=\"pma-upsell\"], [href*=\"upsell_id\"], [data-sigil*=\"m-promo\"], [data-sigil*=\"AppGrowthCta\"], a[href*=\"fb_app_banner\"] { display: none !important; }" +
                ".chatHighlight { -webkit-animation: none !important; -moz-animation: none !important; -o-animation: none !important; -ms-animation: none !important; animation: none !important; }" +
                "._46e0 { display: none; }" +
                "._5xjd { display: none; }" +
                "#toggleHeader, .h.i#header, .i.j#header, #m_home_notice { display: none; }" +
                "header._4o57 { display:inline; }" +
                "#page { padding-bottom:80px !important; }" +
                "a[href*=\"ref=bookmarks\"] { display: flex !important; pointer-events: all !important; }" +
                "div[data-sigil*=\"play-button\"] { display:block !important; }" +
                "*:focus { outline:none; }" +
                "a[href*=\"app_id=275254692598279\"], a[href*=\"click.php?redir_url=%2Flite\"]  {display: none !important;}" +
                "div[data-store*=\"videoID\"] *, div[data-store*=\".mp4\"] * { pointer-events: none; cursor: default; }" +
                "#notifications_flyout, #reqs_flyout, #messages_flyout { display: none; }" +
                "div[style*=\"background: rgb(59, 89, 152);\"] { background-color:transparent !important; }" +
                "#load-time-out-banner { display: none !important; }" +
                "._50xr { max-width: none !important; max-height: none !important; }" +
                "div[data-store*=\"videoID\"][style*=\"width\"] > i[style*=\"url\"]{ width: 100% !important; height: 100% !important; }" +
                "div[data-store*=\".mp4\"] { text-align: center; background-color: black; }"
        );

        // Text-selectable mode hides ._5msj; the ._5rgr text-selection rule below is added in both
        // cases.
        if(UserPreferences.isTextSelectable(context)) {
            style.append("._5msj{ display: none; }");
        }else {
            style.append("._5msj{ display: block; }");
        }
        style.append("._5rgr{ -webkit-user-select: text !important; }");


        //App customization injection
        if(UserPreferences.isComposerHidden(context)) {
            // Each toggle writes either a hide rule or an explicit show rule. For the composer and
            // stories, which are not !important, a later injection can undo an earlier hide on the
            // same selectors.
            style.append("#mbasic_inline_feed_composer, ._181j, #MComposer { display: none; }");
        }else{
            style.append("#mbasic_inline_feed_composer, ._181j, #MComposer { display: block; }");
        }

        if(UserPreferences.isStoriesHidden(context)){
            style.append("#MStoriesTray, ._7i8m { display: none; }");
        }else{
            style.append("#MStoriesTray, ._7i8m { display: block; }");
        }

        if(UserPreferences.isPeopleHidden(context)) {
            style.append("._55wo._5rgr._5gh8._5gh8._35au, ._2dr, ._d2r, article._d2r { display: none !important; }");
        }else {
            style.append("._55wo._5rgr._5gh8._5gh8._35au, ._2dr, ._d2r, article._d2r " + " { display: inherit; }");
        }

        if(UserPreferences.isSponsoredPostsHidden(context)){
            style.append("article[data-ft*=ei], article[data-ft*=\"sponsored\"]{display: none !important;}");
        }else{
            style.append("article[data-ft*=ei], article[data-ft*=\"sponsored\"]{display: inherit;}");
        }

        // Reads the view's current URL, so the result depends on what the WebView is showing when
        // this runs.
        style.append(getVideoCss(view));

        return style.toString();
    }

    /**
     * The script registers its listeners only once per document, using window.click_a as the
     * marker ("!0" is true, "!1" is false). Its click listener runs in the capture phase and
     * cancels clicks while the document is still loading. A tap on a textarea reports true to
     * isTextAreaSelected and sizes the box to its content; any other tap reports false. A
     * messaging button sends the first textarea's value. Album tiles with a jpg image, and
     * elements whose data-store holds a video ID or ".mp4", go to the photo and video callbacks
     * and are cancelled.
     */
    public static void injectClickHandler(final WebView webView) {
        // add listener only if not added before
        final String script = "javascript:if(!window.hasOwnProperty(\"click_a\")){\n" +
                "console.log(\"Registering click_a\"),\n" +
                "window.click_a=!0;\n" +
                "var prevented=!1,_aClick=function(e){\n" +
                "if(\"loading\"===document.readyState)console.log(\"Page not finished loading yet... Click stopped.\"),\n" +
                "e.preventDefault(),e.stopPropagation();else{\n" +
                "var t=e.target||e.srcElement;\n" +
                "if(t.tagName==\"TEXTAREA\"){window.HTML.isTextAreaSelected(true);  t.setAttribute('style', 'height:' + (t.scrollHeight) + 'px !important;overflow-y:hidden;');\n" +
                "  t.addEventListener(\"input\", OnInput, false);\n" +
                "  function OnInput() {\n" +
                "  this.style.height = 'auto';\n" +
                "  this.style.height = (this.scrollHeight) + 'px';\n" +
                "} t.scrollIntoView();}else{window.HTML.isTextAreaSelected(false);}" +
                "if(t.tagName==\"BUTTON\" && t.hasAttribute(\"data-sigil\") && t.getAttribute(\"data-sigil\").contains(\"m-messaging-button\")){" +
                "window.HTML.onMessageSent(document.getElementsByTagName(\"textarea\")[0].value);" +
                "}if(t.classList.contains(\"_i81\")&&!prevented){var p=t.querySelector('img[src*=\".jpg\"]');console.log(\"Album click intercepted\",p),null!=p&&window.HTML.handlePhotoClick(\"album: \"+p.getAttribute(\"src\")+\" , <body>\"+document.getElementsByTagName(\"body\")[0].innerHTML+\"</body>\")}" +
                "if(t.hasAttribute(\"data-sigil\")&&t.getAttribute(\"data-sigil\").contains(\"playInlineVideo\")){" +
                "t=t.parentNode}" +
                "t.hasAttribute(\"data-store\")&&(prevented||(t.getAttribute(\"data-store\").contains(\"videoID\")||t.getAttribute(\"data-store\").contains(\".mp4\"))&&(\n" +
                "console.log(\"Video click intercepted\"),\n" +
                "window.HTML.handleVideoClick(t.getAttribute(\"data-store\")),e.stopPropagation(),e.preventDefault()));\n" +
                "if(\"A\"!==t.tagName&&(t=t.parentNode),\"A\"!==t.tagName&&(t=t.parentNode),\n" +
                "\"A\"!==t.tagName&&(t=t.parentNode), \"A\"!==t.tagName&&(t=t.parentNode), \n" +
                "\"A\"!==t.tagName&&(t=t.parentNode), \"A\"===t.tagName&&!prevented){\n" +
                "var n=t.getAttribute(\"href\");\n" +
                "n.contains(\"photo\")&&!(n.contains(\"&set=\")&&t.classList.contains(\"touchable\"))&&!n.contains(\"/view_full_size/\")&&!(n.contains(\"photo_id.\")&&!n.contains(\"photo.php\")&&!n.contains(\"/photos/\"))&&!(n.contains(\"photo_attachments_list.\")&&!n.contains(\"photo.php\")&&!n.contains(\"/photos/\"))&&!n.contains(\"source=post_header_actor_photo\")&&!n.contains(\"/story/view\")&&!n.contains(\"/stories/view\")&&!n.contains(\"/video_redirect/\")&&!n.contains(\"/reaction/\")&&!n.contains(\"&focus_composer\")&&!n.contains(\"&anchor_composer\")&&!n.contains(\"&fs=\")&&!n.contains(\"/photos/?ref=\")&&!n.contains(\"/comment/replies/\")&&!n.contains(\"photoset\")&&!n.contains(\"photos?lst=\")&&!n.contains(\"profile/picture/confirmation\")&&!n.contains(\"timeline/cover\")?(\n" +
                "console.log(\"Photo click intercepted\",n),\n" +
                "window.HTML.handlePhotoClick(\"photo: \"+n+\" , \"+t.innerHTML),e.stopPropagation(),e.preventDefault())\n" +
                ":n.contains(\"messages/attachment_preview\")?(\n" +
                "console.log(\"Message attachment click intercepted\",n),\n" +
                "window.HTML.handlePhotoClick(\"attachment: \"+t.innerHTML),e.stopPropagation(),e.preventDefault())\n" +
                ":n.endsWith(\"#\")||(console.log(\"Link click intercepted\",n),\n" +
                "t.setAttribute(\"target\", \"_blank\"))\n" +
                "}}},_preventClick=function(){\n" +
                "console.log(\"Click prevented\"),prevented=!0\n" +
                "};\n" +
                "document.addEventListener(\"click\",_aClick,!0),document.addEventListener(\"touchstart\",function(e){\n" +
                "setTimeout(_preventClick, 400)\n" +
                "},!0),document.addEventListener(\"touchend\",function(e){\n" +
                "prevented=!1\n" +
                "},!0)\n" +
                "}\n";

        // For links, the script climbs up to five parents to find an anchor. Photo hrefs not on
        // the exclusion list go to handlePhotoClick with a "photo: " prefix, and attachment
        // previews with "attachment: ". Every other href not ending in "#" gets target="_blank". A
        // touch held 400 ms sets prevented, which skips this routing, and touchend clears it.
        webView.loadUrl(script);
    }
}
