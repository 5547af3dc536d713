/*
 * Turns parsed HTML into NotificationItem and MessageItem objects with jsoup selectors and returns
 * null wherever the expected list or row is missing. Both public methods use extractUrlFromStyle
 * to pull avatar URLs out of inline style attributes. The message path also uses extractUserId,
 * which compares candidate ids with the signed-in user's id read from the WebView CookieManager.
 * No state is kept between calls.
 */
package com.gartevia.studios.swipeforfacebookfree.pojo;

import android.content.Context;
import android.webkit.CookieManager;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the newest notification and the newest message thread out of the m.facebook.com pages that
 * the Notifications service fetches.
 */
public class PojoHelper {

    private static final String FACEBOOK_URL = "https://m.facebook.com";

    // A CSS escape in a style value: a backslash, 1 to 6 hex digits and an optional space.
    private static final Pattern CSS_ESCAPE = Pattern.compile("\\\\([0-9a-fA-F]{1,6}) ?");

    /**
     * The first row (div.touchable-notification) of div#notifications_list, or null when the list
     * is null or has no row. A row whose parent has the class "aclb" is unread.
     */
    public static NotificationItem getFirstNotification(Context context, Element notificationsList) {
        if (notificationsList == null) {
            return null;
        }

        // Only the first row is read; later rows are ignored.
        Element row = notificationsList.select("div.touchable-notification").first();
        if (row == null) {
            return null;
        }

        NotificationItem item = new NotificationItem();

        // The text without the timestamp and the screen-reader-only label, so the same notification
        // reads the same on every check.
        String text = row.text();
        // The time element is looked up from the narrowest selector down to any abbr, and the
        // first match found is the one stripped from the text.
        Element time = row.select("span.mfss.fcg").first();
        if (time == null) {
            time = row.select("abbr[timestamp]").first();
        }
        if (time == null) {
            time = row.select("abbr").first();
        }
        if (time != null) {
            // String.replace removes every occurrence of the time text, including one inside the
            // notification wording.
            text = text.replace(time.text(), "");
        }
        Element unreadAccess = row.select("span.accessible_elem").first();
        if (unreadAccess != null) {
            text = text.replace(unreadAccess.text(), "");
        }
        text = text.trim();
        // An empty text after trimming is stored as null, not as "".
        item.setDescription(text.isEmpty() ? null : text);

        // A parent with no class, or with a class string lacking aclb, gives read = true.
        item.setIsRead(!row.parent().className().contains("aclb"));

        // Avatar: the background image of i.img, else the first img[src].
        String imageUrl = extractUrlFromStyle(row.select("i.img").attr("style"));
        if (imageUrl == null) {
            Element image = row.select("img[src]").first();
            if (image != null) {
                imageUrl = image.attr("src");
            }
        }
        item.setImageUrl(imageUrl);

        // The first element with any href in the row supplies the link, whatever its tag; without
        // one the link stays null.
        Element link = row.select("[href]").first();
        if (link != null) {
            item.setLink(link.attr("href"));
        }

        return item;
    }

    /**
     * The first unread thread of #threadlist_rows (class "aclb"), else the first thread, or null
     * when the page is null or lists no thread.
     */
    public static MessageItem getFirstMessage(Context context, Document messagesPage) {
        if (messagesPage == null) {
            return null;
        }

        // Parts of the page arrive inside HTML comments. Removing the markers makes them elements.
        Document doc = Jsoup.parse(messagesPage.html().replace("<!-- ", "").replace(" -->", ""));
        Element rows = doc.getElementById("threadlist_rows");
        if (rows == null) {
            return null;
        }

        // Matches every element whose id contains threadlist_row_, in document order.
        Elements threads = rows.select("[id*=threadlist_row_]");
        if (threads.isEmpty()) {
            return null;
        }
        Element thread = threads.first();
        // The loop stops at the first unread thread; if there is none, threads.first() is kept.
        for (Element candidate : threads) {
            if (candidate.className().contains("aclb")) {
                thread = candidate;
                break;
            }
        }

        MessageItem item = new MessageItem();

        Element name = thread.select("header h3").first();
        if (name != null) {
            item.setTitle(name.text());
        }

        Element snippet = thread.select("header span.snippet").first();
        if (snippet != null) {
            String text = snippet.text();
            // A thumbs-up in the snippet is an image, which text() leaves out, so the emoji is added.
            if (!snippet.select("i[style*=emoji.php][style*=f0000.png]").isEmpty()
                    || !snippet.select("img[alt*=like]").isEmpty()) {
                // Character.toChars gives a surrogate pair, so the emoji adds two chars to the
                // string.
                text += new String(Character.toChars(0x1F44D));
            }
            item.setDescription(text);
        }

        // The first i element anywhere in the thread is taken as the avatar; a style without https
        // leaves the image URL null.
        Element image = thread.select("i").first();
        if (image != null) {
            item.setImageUrl(extractUrlFromStyle(image.attr("style")));
        }

        Element link = thread.select("a[href]").first();
        if (link != null) {
            String href = link.attr("href");
            // Only the path is kept; MessageItem.getLink puts the host of the messaging client in
            // front.
            if (href.startsWith("http")) {
                int slash = href.indexOf('/', href.indexOf("//") + 2);
                href = slash < 0 ? "/" : href.substring(slash);
            }
            item.setLink(href);
            item.setUserId(extractUserId(href, getOwnUserId()));
        }

        return item;
    }

    /**
     * The https URL in a style value such as background-image: url('https://...'), also when it is
     * CSS-escaped (url('https\3a \2f \2f ...')). Null when there is none.
     */
    private static String extractUrlFromStyle(String style) {
        if (style == null) {
            return null;
        }
        // Only the first "https" counts; text before it, such as url(', is dropped, and the URL
        // ends at the next ")" or at the end of the value.
        int start = style.indexOf("https");
        if (start < 0) {
            return null;
        }
        int end = style.indexOf(")", start);
        String url = end < 0 ? style.substring(start) : style.substring(start, end);
        // Quotes of both kinds and the entity &quot; are stripped before the escapes are decoded.
        url = url.replace("\"", "").replace("'", "").replace("&quot;", "").trim();

        Matcher escape = CSS_ESCAPE.matcher(url);
        StringBuffer decoded = new StringBuffer();
        while (escape.find()) {
            String character = new String(Character.toChars(Integer.parseInt(escape.group(1), 16)));
            escape.appendReplacement(decoded, Matcher.quoteReplacement(character));
        }
        escape.appendTail(decoded);

        // Any other escape ("\&") stands for the character itself.
        return decoded.toString().replace("\\", "");
    }

    /**
     * The other person's id in a thread link: fbid=<id>, messages/thread/<id>, or tid=cid.c.<id>:<id>
     * (":" may be "%3A"), where the id that is not the own one is taken.
     */
    private static String extractUserId(String link, String ownUserId) {
        // Both cases of the encoded colon are decoded first, so the tid pattern can split on ":".
        String decoded = link.replace("%3A", ":").replace("%3a", ":");

        // The patterns are tried in a fixed order and the first match decides, so a link with both
        // fbid and tid returns the fbid value.
        Matcher fbid = Pattern.compile("[?&]fbid=(\\d+)").matcher(decoded);
        if (fbid.find()) {
            return fbid.group(1);
        }

        Matcher thread = Pattern.compile("messages/thread/(\\d+)").matcher(decoded);
        if (thread.find()) {
            return thread.group(1);
        }

        // Dotted prefixes such as cid.c. are skipped and the group keeps digits and colons:
        // tid=cid.c.111:222 with own id 111 gives 222.
        Matcher tid = Pattern.compile("[?&]tid=(?:[a-z]+\\.)*([\\d:]+)").matcher(decoded);
        if (tid.find()) {
            String[] ids = tid.group(1).split(":");
            // With no c_user cookie the own id is null, so the first non-empty id is returned.
            for (String id : ids) {
                if (!id.isEmpty() && !id.equals(ownUserId)) {
                    return id;
                }
            }
            // Reached when every id equals the own id, as in a thread with oneself, so the first
            // id is returned; an empty first part gives null.
            return ids.length > 0 && !ids[0].isEmpty() ? ids[0] : null;
        }

        return null;
    }

    /** The signed-in user's id, from the c_user cookie of the WebView session. */
    private static String getOwnUserId() {
        String cookies = CookieManager.getInstance().getCookie(FACEBOOK_URL);
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            // The limit of 2 keeps any "=" inside the cookie value.
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("c_user")) {
                return pair[1];
            }
        }
        return null;
    }
}
