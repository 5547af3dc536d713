/*
 * Turns pages fetched from the mobile site, given as jsoup trees or raw HTML, into the app's
 * models: message threads, friend requests and suggestions, notifications, search results,
 * navigation links, a photo page and the user's own profile. Each public parser picks elements
 * with CSS selectors and copies their text, attribute values and URLs pulled from inline style
 * attributes into model setters. Most parsers then store the result through AppSettings, and the
 * thread and notification parsers also refresh home-screen widgets through IntentHelper. Failures
 * inside single fields are mostly caught and logged to Crashlytics with the offending HTML, so a
 * partly filled model is returned; some selector steps sit outside any try block and throw to the
 * caller. findThreadUrl reads back the thread list that the thread parsers store, so it can only
 * find entries after one of them has run.
 */
package com.gartevia.studios.swipeforfacebook.parser;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import com.gartevia.studios.swipeforfacebook.preferences.AppSettings;
import com.gartevia.studios.swipeforfacebook.links.LinkHandler;
import com.gartevia.studios.swipeforfacebook.util.IntentHelper;
import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

/**
 * Holds only static methods and constants; any state shared between calls lives in AppSettings,
 * not in this class.
 */
public class FacebookParser {

    /**
     * Builds a Photo from a photo-viewer page and keeps the given url as its image URL. Two
     * independent try blocks fill the rest, so a failure in the first (image and neighbour links)
     * still lets the second (owner, time, text) run. The Photo is returned in every case, possibly
     * with only the image URL set, and the caller's Document is edited when a tracking anchor is
     * removed below.
     */
    public static Photo parsePhotoPage(String url, Document doc) {

        Photo photo = new Photo();
        photo.setImageUrl(url);

        try {
            Element root = doc.select("div#root").first();
            if (root != null) {

                // Prefers the first image whose src contains ".jpg" and falls back to one whose
                // src contains "scontent". The chosen src is stored through setCaption. If neither
                // selector matches, the next line throws into the catch below, which also skips
                // the neighbour links.
                Node pic = root.select("img[src*=\".jpg\"]").first();
                if (pic == null) {
                    pic = root.select("img[src*=\"scontent\"]").first();
                }
                photo.setCaption(pic.attr("src"));

                // Collects anchors whose href contains "photo" inside the cells of tables not
                // marked role="presentation". The first anchor is treated as the left-arrow
                // neighbour and the second as the right one.
                ArrayList<Element> photos = root.select("table").not("[role=\"presentation\"]").select("tbody").select("tr").select("td").select("a[href*=\"photo\"]");

                if (photos != null && !photos.isEmpty()) {

                    //We got the first photo (left arrow)
                    if (photos.get(0) != null && photos.get(0).attr("href") != null && !photos.get(0).attr("href").isEmpty() && !photos.get(0).attr("href").contains("view_full_size")) {
                        String link = photos.get(0).attr("href");
                        // Skips a neighbour that points back to this same photo, found by checking
                        // whether the link contains the current url with its tracking parameters
                        // stripped. Links to the full-size view were already excluded in the
                        // condition above. A kept link is made absolute before it goes into the
                        // thumbnail field.
                        if (!link.contains(LinkHandler.stripTrackingParams(url))) {
                            photo.setThumbnailUrl(toAbsoluteUrl(link.trim()));
                        }
                    }
                    // Index 1 is read even when only one anchor matched; in that case get(1)
                    // throws and the catch below logs the page. The second neighbour goes into the
                    // owner-name field after the same checks as the first.
                    if (photos.get(1) != null && photos.get(1).attr("href") != null && !photos.get(1).attr("href").isEmpty() && !photos.get(1).attr("href").contains("view_full_size")) {
                        String link = photos.get(1).attr("href");
                        if (!link.contains(LinkHandler.stripTrackingParams(url))) {
                            photo.setOwnerName(toAbsoluteUrl(link.trim()));
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Logs at ERROR level under the Photos tag with the full page HTML appended; the Photo
            // built so far is still returned after both blocks.
            Crashlytics.log(Log.ERROR, TAG_PHOTOS, "Exception was produced getting photo and left/right photos. This is not good.. HTML: " + "\n" + doc.html());
        }

        try {
            // Second pass: the first div reached through #root and #MPhotoContent holds the owner
            // link, the time in an abbr, and the caption text mixed together.
            Element info = doc.select("div#root").select("div#MPhotoContent").select("div").first();
            if (info != null) {

                //Get user name and profile picture
                Element a = info.select("a").first();
                // The first anchor's visible text goes into the owner-url field, and its href,
                // made absolute, goes into the page-url field. Either is skipped when empty.
                if (a != null) {
                    if (a.text() != null && !a.text().isEmpty()) {
                        photo.setOwnerUrl(a.text());
                    }
                    if (a.attr("href") != null && !a.attr("href").isEmpty()) {
                        photo.setPageUrl(toAbsoluteUrl(a.attr("href")));
                    }
                }

                Element tim = info.select("abbr").first();
                if (tim != null && tim.text() != null && !tim.text().isEmpty()) {
                    photo.setTimestamp(tim.text());
                }

                // Caption cleaning needs both values, because the owner text is cut out of the
                // block and everything from the timestamp onward is dropped. If either is missing,
                // the caption step is skipped entirely.
                if (photo.getOwnerUrl() != null && photo.getTimestamp() != null) {
                    // Removes the first anchor with "&tra=" in its href before the HTML is read,
                    // so its text cannot end up in the caption. This removal edits the caller's
                    // Document.
                    if (info.select("a[href*=\"&tra=\"]").first() != null) {
                        info.select("a[href*=\"&tra=\"]").first().remove();
                    }


                    String clean = "";
                    try {
                        // Html.fromHtml renders the block to plain text; if it throws, jsoup's
                        // text() gives a flattened version instead.
                        clean = Html.fromHtml(info.html()).toString();
                    } catch (Exception e) {
                        clean = info.text();
                    }

                    // Worked example: the block text "Ann Beach day 3 hrs", with owner "Ann" and
                    // timestamp "3 hrs", becomes " Beach day " after every "Ann" is removed and
                    // the text is cut at the first "3 hrs". It then trims to "Beach day". replace
                    // removes every occurrence of the owner text, not only the leading one.
                    if (clean.contains(photo.getOwnerUrl())) {
                        clean = clean.replace(photo.getOwnerUrl(), "");
                    }

                    if (clean.contains(photo.getTimestamp())) {
                        clean = clean.substring(0, clean.indexOf(photo.getTimestamp()));
                    }

                    // Strips U+FFFC object replacement characters, together with a preceding space
                    // where there is one, before trimming. An empty remainder leaves the
                    // source-url field unset.
                    clean = clean.replace(" \uFFFC", "").replace("\uFFFC", "").trim();

                    if (!clean.isEmpty()) {
                        photo.setSourceUrl(clean);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(Log.ERROR, TAG_PHOTOS, "Exception was produced getting photo details. This is not good.. HTML: " + "\n" + doc.html());
        }

        return photo;
    }

    /**
     * Tags passed to Crashlytics.log, one for each kind of page parsed.
     */
    private static final String TAG_PHOTOS = "Photos";
    private static final String TAG_NOTIFICATIONS = "Notifications";
    private static final String TAG_PROFILE = "Profile";
    private static final String TAG_SEARCH = "Search";
    private static final String TAG_FRIEND_SUGGESTIONS = "FriendSuggestion";
    private static final String TAG_FRIEND_REQUEST = "FriendRequest";

    /**
     * Looks up a stored thread matching url and returns that thread's name field, which the thread
     * parsers fill with an image URL, "group" or null. Returns null when url is null or empty,
     * when no threads are stored, when url ends with "facebook.com/messages", or when nothing
     * matches.
     */
    public static String findThreadUrl(Context activity, String url) {

        ArrayList<Profile> all = AppSettings.getThreads(activity);

        if (url != null && !url.isEmpty()) {

            if (all != null && !all.isEmpty()) {

                if (!url.endsWith("facebook.com/messages")) {

                    // Drops everything from the first "&", so ".../read/?tid=abc&refid=11" is
                    // compared as ".../read/?tid=abc". Matching works in both directions, so a
                    // stored URL that carries extra parameters still matches.
                    if (url.contains("&")) {
                        url = url.substring(0, url.indexOf("&"));
                    }

                    // The first matching thread in stored order wins, even if a later one would
                    // match more closely.
                    for (Profile p : all) {
                        if (p.getUrl().contains(url) || url.contains(p.getUrl())) {
                            return p.getName();
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Undoes Java-style escapes such as \" and \\ using Commons Lang. On any exception the input
     * comes back unchanged.
     */
    private static String unescapeText(String text) {

        try {
            return StringEscapeUtils.unescapeJava(text);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Parses the thread list page into Profile rows, passes them to AppSettings.saveThreads and
     * refreshes both widgets. There is no try block, so the page must contain #threadlist_rows.
     * Each row needs a header h3, a span.snippet, a span.time, an anchor and an i element, or the
     * method throws before anything is saved.
     */
    public static ArrayList<Profile> parseThreadList(Context context, Document doc) {

        Node rows = null;

        // Re-parses the page with the "<!-- " and " -->" markers removed, so markup shipped inside
        // HTML comments becomes real elements the selectors below can reach. The caller's Document
        // is not modified; the local variable now points at the new tree.
        doc = Jsoup.parse(doc.html().replace("<!-- ", "").replace(" -->", ""));
        rows = doc.getElementById("threadlist_rows");

        ArrayList<Element> threads = ((Element) rows).select("[id*=\"threadlist_row_\"]");

        // String built from code point 0x1F44D; it is appended to the preview text when one of the
        // two markers below is found in the snippet.
        String thumbUp = new String(Character.toChars(0x1F44D));

        ArrayList<Profile> all = new ArrayList<>();

        for (Element node : threads) {
            Profile p = new Profile();

            p.setAlias(node.select("header").select("h3").first().text());

            // Two markers trigger the suffix: an i element whose style mentions both "emoji.php"
            // and "f0000.png", or an img whose alt contains "like". Either one inside the snippet
            // adds thumbUp after the snippet's own text.
            boolean headerHasThumbUp = !node.select("header span.snippet i[style*=\"emoji.php\"][style*=\"f0000.png\"]").isEmpty();

            boolean messagePreviewHasColorIcon = !node.select("header span.snippet img[alt*=\"like\"]").isEmpty();

            p.setBio(headerHasThumbUp || messagePreviewHasColorIcon ? node.select("header").select("span.snippet").first().text() + thumbUp : node.select("header").select("span.snippet").first().text());

            // The row's time label is stored in the picture-path field.
            p.setPicturePath(node.select("span.time").first().text());

            // Rows whose class contains "aclb" are stored as not verified, and all other rows as
            // verified.
            boolean isNot = node.className().contains("aclb");
            p.setVerified(!isNot);

            // Row hrefs are site-relative, so the host is prefixed here. The thread id is then
            // derived from that full URL together with the signed-in user id.
            p.setUrl("https://m.facebook.com" + node.select("a").first().attr("href"));
            p.setAvatarUrl(LinkHandler.extractThreadId(p.getUrl(), AppSettings.getUserId(context)));

            // The avatar comes from the first i element's inline style. extractUrlFromStyle pulls
            // the URL out of it, and any leftover backslashes are removed before it becomes the
            // name field.
            String img = node.select("i").first().attr("style");
            img = LinkHandler.extractUrlFromStyle(img);
            if (img.contains("\\")) {
                img = img.replace("\\", "");
            }
            p.setName(img);

            all.add(p);
        }

        // Saves and refreshes the widgets even when no rows matched, unlike parseAndStoreThreads,
        // which skips all three for an empty result.
        AppSettings.saveThreads(context, all);

        IntentHelper.updateMessagesWidget(context);
        IntentHelper.updateDualWidget(context);

        return all;
    }

    /**
     * Builds one FeedItem for each friend-request block under rows, meaning each div whose
     * data-store mentions userid. Every field sits in its own try, so a missing element only
     * blanks that field and logs it. The list is always saved, and the no-requests message is then
     * saved or cleared depending on whether the list is empty.
     */
    public static ArrayList<FeedItem> parseFriendRequests(Context context, Element rows) {
        ArrayList<Element> friends = rows.select("div[data-store*='userid']");

        ArrayList<FeedItem> all = new ArrayList<>();

        for (Element n : friends) {
            FeedItem p = new FeedItem();

            // The name comes from the first h3, then the first h1, then an empty string. first()
            // returns null when nothing matches, so the text() call throws and control moves to
            // the next fallback.
            try {
                p.setCaption(n.select("h3").first().text());
            } catch (Exception e) {
                try {
                    p.setCaption(n.select("h1").first().text());
                } catch (Exception f) {
                    p.setCaption("");
                    Crashlytics.log(Log.ERROR, TAG_FRIEND_REQUEST, "Name is null. HTML: " + "\n" + n.html());
                }
            }
            try {
                // Elements.text() joins the text of all matches and returns an empty string when
                // none match, so this usually stores empty text rather than reaching the catch.
                p.setDescription(n.select("span[data-sigil*='m-optimistic-response-action']").text());
            } catch (Exception e) {
                p.setDescription("");
                Crashlytics.log(Log.ERROR, TAG_FRIEND_REQUEST, "Mutual is null. HTML: " + "\n" + n.html());
            }
            try {
                // Profile link: the href of anchors in the first h3, then in the first h1, then
                // the first anchor anywhere in the block. An h3 without an anchor yields an empty
                // href rather than a fallback. If all three fail, the image-path field stays
                // unset.
                p.setImagePath(n.select("h3").first().select("a").attr("href"));
            } catch (Exception e) {
                try {
                    p.setImagePath(n.select("h1").first().select("a").attr("href"));
                } catch (Exception f) {
                    try {
                        p.setImagePath(n.select("a").first().attr("href"));
                    } catch (Exception ex) {
                        Crashlytics.log(Log.ERROR, TAG_FRIEND_REQUEST, "User Link is null. HTML: " + "\n" + n.html());
                    }
                }
            }
            try {
                // Avatar URL taken from the style of the i elements; Elements.attr returns the
                // first match's value, or an empty string when there is none.
                p.setName(LinkHandler.extractUrlFromStyle(n.select("i").attr("style")));
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, TAG_FRIEND_REQUEST, "Style for imageUrl was null. HTML: " + "\n" + n.html());
            }
            try {
                // The four button and confirmation labels are searched in the whole rows container
                // rather than in the request's own block, so each request receives the same
                // first-found texts. Empty strings are stored when a label is absent.
                p.setTitle(rows.select("button[data-store*='confirm']").first().text());
            } catch (Exception e) {
                p.setTitle("");
                Crashlytics.log(Log.ERROR, TAG_FRIEND_REQUEST, "Confirm text was null. HTML: " + "\n" + n.html());
            }
            try {
                p.setBadge(rows.select("span[data-sigil*='m-optimistic-response-confirm']").first().text());
            } catch (Exception e) {
                p.setBadge("");
                Crashlytics.log(Log.ERROR, TAG_FRIEND_REQUEST, "Post-confirm text was null. HTML: " + "\n" + n.html());
            }
            try {
                p.setDetail(rows.select("button[data-store*='reject']").first().text());
            } catch (Exception e) {
                p.setDetail("");
                Crashlytics.log(Log.ERROR, TAG_FRIEND_REQUEST, "Reject text was null. HTML: " + "\n" + n.html());
            }
            try {
                p.setExtra(rows.select("span[data-sigil*='m-optimistic-response-ignore']").first().text());
            } catch (Exception e) {
                p.setExtra("");
                Crashlytics.log(Log.ERROR, TAG_FRIEND_REQUEST, "Post-reject text was null. HTML: " + "\n" + n.html());
            }

            // Pulls the optimistic_uri value out of the confirm button's data-store text by string
            // cutting rather than JSON parsing. Example: {"optimistic_uri":"\/a\/c?id=7","x":1}
            // becomes "":"\/a\/c?id=7" after cutting from the key, blanking its name and stopping
            // at the first comma. It then becomes /a/c?id=7 once backslashes, quotes and every
            // colon are removed. A missing key or no following comma makes substring throw, and
            // the path is stored as empty.
            String confirmUrl = n.select("button[data-store*='confirm']").attr("data-store");
            try {
                confirmUrl = confirmUrl.substring(confirmUrl.indexOf("\"optimistic_uri\":\""));
                confirmUrl = confirmUrl.replace("optimistic_uri", "");
                confirmUrl = confirmUrl.substring(0, confirmUrl.indexOf(","));
                confirmUrl = confirmUrl.replace("\\", "");
                confirmUrl = confirmUrl.replace("\"", "");
                confirmUrl = confirmUrl.replace(":", "");
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, TAG_FRIEND_REQUEST, "Confirm URL was null. HTML: " + "\n" + n.html());
                confirmUrl = "";
            }
            p.setPath(confirmUrl);

            // Same extraction for the reject button; the result goes into the photo-path field,
            // and the item starts unselected.
            String rejectUrl = n.select("button[data-store*='reject']").attr("data-store");
            try {
                rejectUrl = rejectUrl.substring(rejectUrl.indexOf("\"optimistic_uri\":\""));
                rejectUrl = rejectUrl.replace("optimistic_uri", "");
                rejectUrl = rejectUrl.substring(0, rejectUrl.indexOf(","));
                rejectUrl = rejectUrl.replace("\\", "");
                rejectUrl = rejectUrl.replace("\"", "");
                rejectUrl = rejectUrl.replace(":", "");
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, TAG_FRIEND_REQUEST, "Reject URL was null. HTML: " + "\n" + n.html());
                rejectUrl = "";
            }
            p.setPhotoPath(rejectUrl);
            p.setSelected(false);

            all.add(p);
        }

        // Saved even when the list is empty.
        AppSettings.saveFriendRequests(context, all);

        // With no requests, the page's own message is read from ._52lz inside #friends_center_main
        // and saved if it has text. With requests, the stored message is cleared by saving null.
        if (all.isEmpty()) {
            try {
                Element noRequests = rows.select("#friends_center_main").select("._52lz").first();
                if (noRequests != null && !noRequests.text().isEmpty()) {
                    AppSettings.saveNoFriendRequestsText(context, noRequests.text());
                }
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, TAG_FRIEND_REQUEST, "No friend requests - but retrieving " +
                        "'no requests' message produced null" + "HTML: " + "\n" + rows.html());
            }
        } else {
            AppSettings.saveNoFriendRequestsText(context, null);
        }

        return all;
    }

    /**
     * Fallback search parser for pages laid out as presentation tables. It appends to the given
     * list in place and returns that same list, so items added before an exception remain in it.
     * Tables whose first anchor links to a /join/ URL are skipped.
     */
    private static ArrayList<Notification> parseFilteredSearch(ArrayList<Notification> all, Element doc) {

        Elements nodes =  doc.select("table[role*=\"presentation\"]");

        if (nodes != null && !nodes.isEmpty()) {

            for (Element node : nodes) {

                if (node.select("a").first() == null || node.select("a").first().attr("href") == null || node.select("a").first().attr("href").isEmpty() || !node.select("a").first().attr("href").contains("/join/")) {

                    Notification n = new Notification();

                    // The first anchor supplies the link and, through its img src, the id field;
                    // both are optional.
                    Element icon = node.select("a").first();
                    if (icon != null) {

                        if (icon.attr("href") != null && !icon.attr("href").isEmpty()) {
                            n.setLink(icon.attr("href"));
                        }

                        if (icon.select("img") != null && icon.select("img").attr("src") != null && !icon.select("img").attr("src").isEmpty()) {
                            n.setId(icon.select("img").attr("src"));
                        }
                    }

                    // The text anchor is the first anchor with any visible text, which need not be
                    // the icon anchor used above.
                    Element text = null;
                    Elements a = node.select("a");
                    for(Element e : a) {
                        if (e.text() != null && !e.text().isEmpty()) {
                            text = e;
                            break;
                        }
                    }

                    if (text != null) {
                        // The subtitle is the first child's text. An anchor that has text but no
                        // child elements makes children().first() null, and the call throws to the
                        // caller.
                        if (text.children().first().text() != null && !text.children().first().text().isEmpty()) {
                            n.setSubtitle(text.children().first().text());
                        }

                        // The title is the last child with non-empty text: blank children are
                        // collected and removed first. For children "Ann", "" and "Friend", the
                        // title is "Friend".
                        Elements children = text.children();
                        Elements emptyElements = new Elements();

                        if (children != null && !children.isEmpty()) {

                            for (Element e : children) {
                                if (e.text() == null || e.text().isEmpty()) {
                                    emptyElements.add(e);
                                }
                            }

                            children.removeAll(emptyElements);
                            n.setTitle(children.last().text().trim());
                        }
                    }

                    n.setUnusedFlag(false);
                    all.add(n);
                }
            }
        }

        return all;
    }

    private static String decodeEscapes(String str) {
        if (str.contains(" ")) {

            // Trimming first keeps a trailing space from being handled as an escape terminator. If
            // a space sits fewer than three characters from the start, substring throws and the
            // catch only removes backslashes, keeping the replacements already made.
            str = str.trim();
            try {
                while (str.contains(" ")) {
                    String left = str.substring((str.indexOf(" ") - 3), (str.indexOf(" ") + 1));
                    str = str.replace(left, URLDecoder.decode(left.replace("\\", "%").replace(" ", ""), "UTF-8"));
                }
                str = str.replace("\\", "");
            } catch (Exception e) {
                str = str.replace("\\", "");
            }
        } else {
            str = str.replace("\\", "");
        }

        return str;
    }
    
    /**
     * Table-based inbox layout: each table.bo becomes a Profile whose alias, preview and time come
     * from its first three h3 elements. A table with fewer than three h3 elements throws out of
     * the method before saving. The result is always saved and both widgets refreshed.
     */
    public static ArrayList<Profile> parseThreadTables(Context context, Document doc) {

        ArrayList<Element> tables = doc.select("table.bo");

        String thumbUp = new String(Character.toChars(0x1F44D));

        ArrayList<Profile> all = new ArrayList<>();

        for (Element node : tables) {

            Profile p = new Profile();

            p.setAlias(node.select("h3").first().text());

            boolean headerHasThumbUp = !node.select("h3 i[style*=\"emoji.php\"][style*=\"f0000.png\"]").isEmpty();

            boolean messagePreviewHasColorIcon = !node.select("h3 img[alt*=\"like\"]").isEmpty();

            p.setBio(headerHasThumbUp || messagePreviewHasColorIcon ? node.select("h3").get(1).text() + thumbUp : node.select("h3").get(1).text());

            p.setPicturePath(node.select("h3").get(2).text());

            p.setName(null);

            // Verified only when the class contains "f" and not "cf". Both are plain substring
            // checks, so class "bo f" gives true, while "bo cf" contains both and gives false. The
            // flag is set twice with the same value.
            boolean isSmall = node.className().contains("f");
            boolean isNot = node.className().contains("cf");

            p.setVerified(isSmall && !isNot);
            p.setVerified(!isNot && isSmall ? true : false);

            // The raw href is stored as it is, without the host prefix that parseThreadList adds.
            String link = node.select("a").first().attr("href");
            p.setUrl(link);
            p.setAvatarUrl(LinkHandler.extractThreadId(p.getUrl(), AppSettings.getUserId(context)));

            // The name stays null unless both the link and the stored user id are non-empty. It
            // then becomes "group" for links containing "id.g.", or otherwise the profile-picture
            // URL that LinkHandler derives from the link, if that is non-empty.
            String id = AppSettings.getUserId(context);
            if (link != null && !link.isEmpty()) {
                if (id != null && !id.isEmpty()) {
                    if (link.contains("id.g.")) {
                        p.setName("group");
                    } else {
                        String facebookUserId = LinkHandler.getProfilePictureUrl(link, id);
                        if (!facebookUserId.isEmpty()) {
                            p.setName(facebookUserId);
                        }
                    }
                }
            }

            all.add(p);
        }

        AppSettings.saveThreads(context, all);

        IntentHelper.updateMessagesWidget(context);
        IntentHelper.updateDualWidget(context);

        return all;
    }

    /**
     * Variant of parseFriendRequests that takes the container as doc and falls back to any element
     * with an href for the profile link. It saves only a non-empty list and never touches the
     * stored no-requests message.
     */
    public static ArrayList<FeedItem> parseFriendRequestsAlt(Context context, Element doc) {

        Elements requests = doc.select("div[data-store*='userid']");

        ArrayList<FeedItem> all = new ArrayList<>();

        for (Element n : requests) {

            FeedItem p = new FeedItem();

            try {
                p.setCaption(n.select("h3").first().text());
            } catch (Exception e) {
                try {
                    p.setCaption(n.select("h1").first().text());
                } catch (Exception f) {
                    p.setCaption("");
                    Crashlytics.log(Log.ERROR, TAG_FRIEND_REQUEST, "Name is null. HTML: " + "\n" + n.html());
                }
            }
            try {
                p.setDescription(n.select("span[data-sigil*='m-optimistic-response-action']").text());
            } catch (Exception e) {
                p.setDescription("");
                Crashlytics.log(Log.ERROR, TAG_FRIEND_REQUEST, "Mutual is null. HTML: " + "\n" + n.html());
            }
            try {
                p.setImagePath(n.select("h3").first().select("a").attr("href"));
            } catch (Exception e) {
                try {
                    p.setImagePath(n.select("h1").first().select("a").attr("href"));
                } catch (Exception f) {
                    try {
                        p.setImagePath(n.select("[href]").first().attr("href"));
                    } catch (Exception ex) {
                        Crashlytics.log(Log.ERROR, TAG_FRIEND_REQUEST, "User Link is null. HTML: " + "\n" + n.html());
                    }
                }
            }
            try {
                p.setName(LinkHandler.extractUrlFromStyle(n.select("i").attr("style")));
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, TAG_FRIEND_REQUEST, "Style for imageUrl was null. HTML: " + "\n" + n.html());
            }
            try {
                // Labels are read from the whole container, so every request gets the first
                // matching texts.
                p.setTitle(doc.select("button[data-store*='confirm']").first().text());
            } catch (Exception e) {
                p.setTitle("");
                Crashlytics.log(Log.ERROR, TAG_FRIEND_REQUEST, "Confirm text was null. HTML: " + "\n" + n.html());
            }
            try {
                p.setBadge(doc.select("span[data-sigil*='m-optimistic-response-confirm']").first().text());
            } catch (Exception e) {
                p.setBadge("");
                Crashlytics.log(Log.ERROR, TAG_FRIEND_REQUEST, "Post-confirm text was null. HTML: " + "\n" + n.html());
            }
            try {
                p.setDetail(doc.select("button[data-store*='reject']").first().text());
            } catch (Exception e) {
                p.setDetail("");
                Crashlytics.log(Log.ERROR, TAG_FRIEND_REQUEST, "Reject text was null. HTML: " + "\n" + n.html());
            }
            try {
                p.setExtra(doc.select("span[data-sigil*='m-optimistic-response-ignore']").first().text());
            } catch (Exception e) {
                p.setExtra("");
                Crashlytics.log(Log.ERROR, TAG_FRIEND_REQUEST, "Post-reject text was null. HTML: " + "\n" + n.html());
            }

            // Same optimistic_uri extraction as in parseFriendRequests; a missing key or a missing
            // following comma leaves an empty path.
            String confirmUrl = n.select("button[data-store*='confirm']").attr("data-store");
            try {
                confirmUrl = confirmUrl.substring(confirmUrl.indexOf("\"optimistic_uri\":\""));
                confirmUrl = confirmUrl.replace("optimistic_uri", "");
                confirmUrl = confirmUrl.substring(0, confirmUrl.indexOf(","));
                confirmUrl = confirmUrl.replace("\\", "");
                confirmUrl = confirmUrl.replace("\"", "");
                confirmUrl = confirmUrl.replace(":", "");
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, TAG_FRIEND_REQUEST, "Confirm URL was null. HTML: " + "\n" + n.html());
                confirmUrl = "";
            }
            p.setPath(confirmUrl);

            String rejectUrl = n.select("button[data-store*='reject']").attr("data-store");
            try {
                rejectUrl = rejectUrl.substring(rejectUrl.indexOf("\"optimistic_uri\":\""));
                rejectUrl = rejectUrl.replace("optimistic_uri", "");
                rejectUrl = rejectUrl.substring(0, rejectUrl.indexOf(","));
                rejectUrl = rejectUrl.replace("\\", "");
                rejectUrl = rejectUrl.replace("\"", "");
                rejectUrl = rejectUrl.replace(":", "");
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, TAG_FRIEND_REQUEST, "Reject URL was null. HTML: " + "\n" + n.html());
                rejectUrl = "";
            }
            p.setPhotoPath(rejectUrl);
            p.setSelected(false);

            all.add(p);
        }

        if (!all.isEmpty()) {
            AppSettings.saveFriendRequests(context, all);
        }

        return all;
    }

    /**
     * Raw-HTML variant of parseThreadList. It parses the string directly without removing comment
     * markers and returns nothing. It saves and refreshes the widgets only when at least one row
     * was parsed. It has the same structural preconditions and throws when #threadlist_rows or a
     * row's expected elements are absent.
     */
    public static void parseAndStoreThreads(Context context, String html) {

        Document doc = Jsoup.parse(html);
        Node rows = doc.getElementById("threadlist_rows");

        Elements threads = ((Element)rows).select("[id*=\"threadlist_row_\"]");
        String thumbUp = new String(Character.toChars(0x1F44D));
        ArrayList<Profile> all = new ArrayList<>();

        for (Element node : threads) {
            Profile p = new Profile();

            p.setAlias(node.select("header").select("h3").first().text());

            boolean headerHasThumbUp = !node.select("header span.snippet i[style*=\"emoji.php\"][style*=\"f0000.png\"]").isEmpty();

            boolean messagePreviewHasColorIcon = !node.select("header span.snippet img[alt*=\"like\"]").isEmpty();

            p.setBio(headerHasThumbUp || messagePreviewHasColorIcon ? node.select("header").select("span.snippet").first().text() + thumbUp : node.select("header").select("span.snippet").first().text());

            p.setPicturePath(node.select("span.time").first().text());

            boolean isNot = node.className().contains("aclb");
            p.setVerified(!isNot);

            p.setUrl("https://m.facebook.com" + node.select("a").first().attr("href"));
            p.setAvatarUrl(LinkHandler.extractThreadId(p.getUrl(), AppSettings.getUserId(context)));

            String img = node.select("i").first().attr("style");
            img = LinkHandler.extractUrlFromStyle(img);
            if (img.contains("\\")) {
                img = img.replace("\\", "");
            }
            p.setName(img);

            all.add(p);
        }

        if (!all.isEmpty()) {
            AppSettings.saveThreads(context, all);
            IntentHelper.updateMessagesWidget(context);
            IntentHelper.updateDualWidget(context);
        }
    }

    private static String toAbsoluteUrl(String url) {
        if (!url.startsWith("http")) {
            if (url.startsWith("/")) {
                url = "https://m.facebook.com" + url;
            } else {
                url = "https://m.facebook.com/" + url;
            }
        } else {
            if (url.contains("//mbasic.facebook.com/")) {
                url = url.replace("//mbasic.facebook.com", "//m.facebook.com");
            }
        }
        return url;
    }

    /**
     * Turns each li into a TextItem holding the first anchor's text and href and, if present, the
     * first span's text. The items are then sorted by lower-cased text and the sorted list is
     * saved. An li without an anchor throws out of the method before saving.
     */
    public static ArrayList<TextItem> parseNavigationLinks(Context context, Element doc) {

        Elements links = doc.select("li");

        ArrayList<TextItem> all = new ArrayList<>();
        for (Element n : links) {
            TextItem l = new TextItem();
            l.setText(n.select("a").first().text());
            l.setUnusedValue(n.select("a").first().attr("href"));

            Element unread = n.select("span").first();
            if (unread != null) {
                l.setUnusedText(unread.text());
            }

            all.add(l);
        }

        // Case-insensitive order through lower-casing: "groups", "Events" and "Pages" sort as
        // Events, groups, Pages.
        Collections.sort(all, new Comparator<TextItem>() {
            @Override
            public int compare(TextItem item1, TextItem item2) {
                return item1.getText().toLowerCase().compareTo(item2.getText().toLowerCase());
            }
        });

        AppSettings.saveNavigationLinks(context, all);

        return all;
    }

    /**
     * Parses the notifications page into Post entries, appends an entry for the "more" link when
     * present, and saves the list even when it is empty. It then refreshes the notifications and
     * dual widgets. The stored list is read inside the loop and replaced only after it, so
     * visibility comparisons see the previous call's result.
     */
    public static ArrayList<Post> parseNotifications(Context context, Element doc) {

        Elements notifications = doc.select("div.touchable-notification");

        ArrayList<Post> all = new ArrayList();

        for (Element n : notifications) {
            Post p = new Post();

            // The timestamp element is tried in three forms, most specific first: span.mfss.fcg,
            // then an abbr with a timestamp attribute, then any abbr.
            Element time = n.select("span.mfss.fcg").first();
            if (time == null) {
                time = n.select("abbr[timestamp]").first();
            }
            if (time == null) {
                time = n.select("abbr").first();
            }

            if (time != null) {

                // Timestamp
                p.setImage(time.text());

                // The description is the block's whole text with the timestamp and, when present,
                // the accessibility label removed; replace removes every occurrence. Example: "Ann
                // liked your photo. 5 hrs Unread", with time "5 hrs" and label "Unread", leaves
                // "Ann liked your photo." plus trailing spaces, which are not trimmed.
                try {
                    Element unreadAccess = n.select("span.accessible_elem").first();
                    try {
                        if (unreadAccess != null) {
                            String text = n.text().replace(time.text(), "").replace(unreadAccess.text(), "");
                            p.setText(text);
                        } else {
                            p.setText(n.text().replace(time.text(), ""));
                        }
                    } catch (Exception e) {
                        p.setText(n.text().replace(time.text(), ""));
                        Crashlytics.log(Log.ERROR, TAG_NOTIFICATIONS, "Issue with unreadAccessText. HTML: " + "\n" + n.html());
                    }
                } catch (Exception e) {
                    Crashlytics.log(Log.ERROR, TAG_NOTIFICATIONS, "Notification description is null. HTML: " + "\n" + n.html());
                }
            } else {
                Crashlytics.log(Log.ERROR, TAG_NOTIFICATIONS, "Timestamp  text was null. HTML: " + "\n" + n.html());
            }

            try {
                // Profile picture
                String imageUrl = n.select("i.img").attr("style");
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    imageUrl = LinkHandler.extractUrlFromStyle(imageUrl);
                    p.setAuthor(imageUrl);
                } else {
                    Node images = n.select("img[src]").first();
                    if (images != null) {
                        imageUrl = images.attr("src");
                        imageUrl = LinkHandler.cleanUrl(imageUrl);
                        p.setAuthor(imageUrl);
                    }
                }
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, TAG_NOTIFICATIONS, "Getting imageUrl Failed. HTML: " + "\n" + n.html());
            }

            try {
                // Thumbnail to the side
                String thumbnail = n.select("div.ext").first().select("img").first().attr("src");
                p.setName(thumbnail);
            } catch (Exception e) {
            }

            //Link
            String link = n.select("[href]").first().attr("href");
            p.setLink(link);

            // An entry whose parent class contains "aclb" is shown only if a previously stored
            // notification with the same text was visible. Any exception in that comparison,
            // including a null text on an entry without a timestamp, leaves the entry hidden.
            // Entries without "aclb" are always visible.
            boolean isNot = n.parent().className().contains("aclb");
            boolean isVisible = !isNot;

            if (isNot) {
                ArrayList<Post> current = AppSettings.getNotifications(context);
                try {
                    for (Post e : current) {
                        if (p.getText().equals(e.getText()) && e.isVisible()) {
                            isVisible = true;
                        }
                    }
                } catch (Exception e) {
                }
            }

            p.setVisible(isVisible);

            // Real entries get an empty time; the trailing more entry below carries its link text
            // in the time field instead.
            p.setTime("");

            all.add(p);
        }

        try {
            // The "more" link, if present, becomes one extra Post that holds only its label in the
            // time field. It is not marked visible here, unlike in parseLiveNotifications.
            Element notificationMore = doc.select("a[href*='/notifications.php?more']").first();
            if (notificationMore != null) {

                Post p = new Post();
                p.setTime(notificationMore.text());

                all.add(p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppSettings.saveNotifications(context, all);

        IntentHelper.updateNotificationsWidget(context);
        IntentHelper.updateDualWidget(context);

        return all;
    }

    /**
     * Same parsing as parseNotifications, with three differences: no side thumbnail, a different
     * visibility rule, and saving and widget refresh happen only when the list is non-empty. The
     * "more" entry is marked visible.
     */
    public static ArrayList<Post> parseLiveNotifications(Context context, Element doc) {

        Elements notifications = doc.select("div.touchable-notification");

        ArrayList<Post> all = new ArrayList();

        for (Element n : notifications) {
            Post p = new Post();

            Element time = n.select("span.mfss.fcg").first();
            if (time == null) {
                time = n.select("abbr[timestamp]").first();
            }
            if (time == null) {
                time = n.select("abbr").first();
            }

            if (time != null) {

                // Timestamp
                p.setImage(time.text());

                try {
                    Element unreadAccess = n.select("span.accessible_elem").first();
                    try {
                        if (unreadAccess != null) {
                            String text = n.text().replace(time.text(), "").replace(unreadAccess.text(), "");
                            p.setText(text);
                        } else {
                            p.setText(n.text().replace(time.text(), ""));
                        }
                    } catch (Exception e) {
                        p.setText(n.text().replace(time.text(), ""));
                        Crashlytics.log(Log.ERROR, TAG_NOTIFICATIONS, "Issue with unreadAccessText. HTML: " + "\n" + n.html());
                    }
                } catch (Exception e) {
                    Crashlytics.log(Log.ERROR, TAG_NOTIFICATIONS, "Notification description is null. HTML: " + "\n" + n.html());
                }
            } else {
                Crashlytics.log(Log.ERROR, TAG_NOTIFICATIONS, "Timestamp  text was null. HTML: " + "\n" + n.html());
            }

            try {
                // Profile picture
                String imageUrl = n.select("i.img").attr("style");
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    imageUrl = LinkHandler.extractUrlFromStyle(imageUrl);
                    p.setAuthor(imageUrl);
                } else {
                    Node images = n.select("img[src]").first();
                    if (images != null) {
                        imageUrl = images.attr("src");
                        imageUrl = LinkHandler.cleanUrl(imageUrl);
                        p.setAuthor(imageUrl);
                    }
                }
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, TAG_NOTIFICATIONS, "Getting imageUrl Failed. HTML: " + "\n" + n.html());
            }

            //Link
            String link = n.select("[href]").first().attr("href");
            p.setLink(link);

            // Entries start hidden, and "aclb" entries follow the stored-visibility rule. Other
            // entries become visible unless they contain an element whose data-sigil includes
            // "live-notification", in which case they stay hidden.
            boolean isVisible = false;

            boolean isNot = n.parent().className().contains("aclb");
            if (isNot) {
                ArrayList<Post> current = AppSettings.getNotifications(context);
                try {
                    for (Post e : current) {
                        if (p.getText().equals(e.getText()) && e.isVisible()) {
                            isVisible = true;
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                boolean isForChat = false;
                isForChat = n.select("[data-sigil*=\"live-notification\"]").first() != null;

                if (!isForChat) {
                    isVisible = true;
                }
            }

            p.setVisible(isVisible);

            p.setTime("");

            all.add(p);
        }

        try {
            Element notificationMore = doc.select("a[href*='/notifications.php?more']").first();
            if (notificationMore != null) {

                Post p = new Post();
                p.setVisible(true);
                p.setTime(notificationMore.text());

                all.add(p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!all.isEmpty()) {
            AppSettings.saveNotifications(context, all);

            IntentHelper.updateNotificationsWidget(context);
            IntentHelper.updateDualWidget(context);
        }

        return all;
    }

    /**
     * Reads the user's own profile header by cutting the header region out of the raw HTML text,
     * unescaping it and parsing that fragment with jsoup. Each marker is tried plain and with
     * backslash-escaped quotes, so the header is found whether the markup appears directly or
     * inside an escaped string. Returns null without saving when no div#m-timeline-cover-section
     * is found. Otherwise each field is read in its own try, and the profile is saved and returned
     * with the fallback URL always set.
     */
    public static UserProfile parseProfile(Context context, Element doc) {

        // https://m.facebook.com/me
        UserProfile u = new UserProfile();
        u.setFallbackUrl("https://m.facebook.com/me");

        String html = doc.html();

        if (html != null && !html.isEmpty()) {

            // Start marker: the first of six candidates that is found, tried in order (the
            // cover-section id, a timeline class and "timelineX", each unescaped then escaped).
            // The text before it is dropped, and if none is found html keeps its full length.
            String target = "id=\"m-timeline-cover-section";
            if (html.contains(target)) {
                html = html.substring(html.indexOf(target));
            } else {
                target = "id=\\\"m-timeline-cover-section";
                if (html.contains(target)) {
                    html = html.substring(html.indexOf(target));
                } else {
                    target = " class=\"timeline";
                    if (html.contains(target)) {
                        html = html.substring(html.indexOf(target));
                    } else {
                        target = " class=\\\"timeline";
                        if (html.contains(target)) {
                            html = html.substring(html.indexOf(target));
                        } else {
                            target = "timelineX\"";
                            if (html.contains(target)) {
                                html = html.substring(html.indexOf(target));
                            } else {
                                target = "timelineX\\\"";
                                if (html.contains(target)) {
                                    html = html.substring(html.indexOf(target));
                                }
                            }
                        }
                    }
                }
            }

            // End marker: everything from the timelineBody id onward is dropped, again trying the
            // unescaped form first; without it the text runs to the end of the page.
            target = "id=\"timelineBody";
            if (html.contains(target)) {
                html = html.substring(0, html.indexOf(target));
            } else {
                target = "id=\\\"timelineBody";
                if (html.contains(target)) {
                    html = html.substring(0, html.indexOf(target));
                }
            }

            // A cut that starts inside a tag, at id= or class=, gets "<div " prepended so the
            // attribute belongs to an element again. The text is then trimmed to start at the
            // first "<" and to end just before the last ">", which drops that final bracket and
            // anything after it.
            if (html.startsWith("id=") || html.startsWith("class=")) {
                html = "<div " + html;
            }

            if (html.contains("<")) {
                html = html.substring(html.indexOf("<"));
            }

            if (html.contains(">")) {
                html = html.substring(0, html.lastIndexOf(">"));
            }

            // Turns escaped quotes such as \" back into plain quotes, so jsoup sees normal
            // attributes.
            html = unescapeText(html);
        }

        Document curDoc = Jsoup.parse(html);

        if (curDoc == null) {
            return null;
        }

        // The cover section must exist in the reparsed fragment; finding a start marker above does
        // not guarantee it, and without it nothing is saved.
        Element elem = curDoc.select("div#m-timeline-cover-section").first();

        if (elem == null) {
            return null;
        }

        // Facebook ID
        try {
            // The first anchor inside the timeline-cover element whose href is not "#" carries the
            // user id. The fallback selector runs only when timeline-cover exists but has no such
            // anchor; a missing timeline-cover throws into the catch.
            Node link = elem.select("[data-sigil=\"timeline-cover\"]").first().select("a:not([href=\"#\"])").first();
            if (link == null) {
                link = elem.select("[data-sigil=\"cover=photo\"]").first().select("a:not([href=\"#\"])").first();
            }
            if (link != null && link.attr("href") != null) {
                String imagePath = link.attr("href");

                // The id is the text after "&id=", cut at the next "?" or "&", and kept only if it
                // is a whole signed integer. For example, "/photo.php?fbid=5&id=123&set=a" yields
                // "123", while a non-numeric value is discarded.
                if (imagePath.contains("&id=")) {
                    String userId = imagePath.substring(imagePath.indexOf("&id=")).replace("&id=", "");
                    if (userId.contains("?")) {
                        userId = userId.substring(0, userId.indexOf("?"));
                    }
                    if (userId.contains("&")) {
                        userId = userId.substring(0, userId.indexOf("&"));
                    }
                    if (userId.matches("^[+-]?\\d+$")) {
                        u.setUserId(userId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(Log.ERROR, TAG_PROFILE, "Exception was produced getting facebook ID. This is not good.. HTML: " + "\n" + curDoc.html());
        }

        // Cover photo
        try {
            // The cover image URL comes from the first i element's style, is decoded by
            // decodeEscapes and is stored in the name field. The same timeline-cover precondition
            // applies as for the id.
            Node thumb = elem.select("[data-sigil=\"timeline-cover\"]").first().select("i").first();
            if (thumb == null) {
                thumb = elem.select("[data-sigil=\"cover=photo\"]").first().select("i").first();
            }
            if (thumb != null) {
                if (thumb.attr("style") != null) {
                    String url = LinkHandler.extractUrlFromStyle(thumb.attr("style"));
                    if (url != null && !url.isEmpty()) {
                        url = decodeEscapes(url);
                        u.setName(url);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(Log.ERROR, TAG_PROFILE, "Exception was produced getting cover image. This is not good.. HTML: " + "\n" + curDoc.html());
        }

        // Profile photo
        try {
            // Profile picture: an i whose class contains "profpic", searched inside timeline-cover
            // and then anywhere in the section. It is decoded the same way as the cover, and a
            // missing timeline-cover throws before the wider search.
            Node thumb = elem.select("[data-sigil=\"timeline-cover\"]").first().select("i[class*=\"profpic\"]").first();
            if (thumb == null) {
                thumb = elem.select("i[class*=\"profpic\"]").first();
            }
            if (thumb != null) {
                if (thumb.attr("style") != null) {
                    String url = LinkHandler.extractUrlFromStyle(thumb.attr("style"));
                    if (url != null && !url.isEmpty()) {
                        url = decodeEscapes(url);
                        u.setPictureUrl(url);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(Log.ERROR, TAG_PROFILE, "Exception was produced getting profile image. This is not good.. HTML: " + "\n" + curDoc.html());
        }

        // Name
        try {
            // The name comes from #cover-name-root, or else the first h3; empty text is not
            // stored.
            Element name = elem.select("#cover-name-root").first();
            if (name == null) {
                name = elem.select("h3").first();
            }
            if (name != null) {
                String text = name.text();
                if (!text.isEmpty()) {
                    u.setUsername(text);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(Log.ERROR, TAG_PROFILE, "Exception was produced getting profile name. This is not good.. HTML: " + "\n" + curDoc.html());
        }


        // User description
        try {
            // Bio text is tried from the intro card, then the context list, then an anchor whose
            // data-store mentions bio. The first element found wins even if its text is empty, in
            // which case nothing is stored.
            Element status = elem.select("#profile_intro_card").first();
            if (status == null) {
                status = elem.select("#timelineContextList").first();
            }
            if (status == null) {
                status = elem.select("a[data-store*=\"bio\"]").first();
            }
            if (status != null) {
                String text = status.text();
                if (!text.isEmpty()) {
                    u.setUnusedValue(text);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(Log.ERROR, TAG_PROFILE, "Exception was produced getting profile bio. This is not good.. HTML: " + "\n" + curDoc.html());
        }

        // Saved even if every field failed, since only a missing cover section returns early.
        AppSettings.saveProfile(context, u);

        return u;
    }

    /**
     * Parses search results from a.touchable.primary anchors into Notification entries, falling
     * back to parseFilteredSearch when none match. Any exception discards the partial results and
     * retries that fallback. The resulting list, possibly empty, is always saved.
     */
    public static ArrayList<Notification> parseSearchResults(Context context, Element doc) {

        ArrayList<Notification> all = new ArrayList<>();

        try {
            ArrayList<Element> curArray = doc.select("a.touchable.primary");

            if (curArray != null && !curArray.isEmpty()) {

                for (Element a : curArray) {
                    Notification e = new Notification();

                    // A missing href is logged, but the entry is still built and added.
                    if (a.attr("href") != null && !a.attr("href").isEmpty()) {
                        e.setLink(a.attr("href"));
                    } else {
                        Crashlytics.log(Log.ERROR, TAG_SEARCH, "SearchItem link was null. This is not good.. HTML: " + "\n" + a.html());
                    }

                    // The subtitle comes from a title-class element inside the content div. A
                    // missing content div makes first() null and throws, sending the whole page to
                    // the fallback path.
                    Element name = a.select("div[class*=\"content\"]").first().select("[class*=\"title\"]").first();
                    if (name != null) {
                        if (name.text() == null || name.text().isEmpty()) {
                            Crashlytics.log(Log.ERROR, TAG_SEARCH, "SearchItem titleText was null or empty. This is not good.. HTML: " + "\n" + a.html());
                        } else {
                            e.setSubtitle(name.text());
                        }
                    } else {
                        Crashlytics.log(Log.ERROR, TAG_SEARCH, "SearchItem title was null. This is not good.. HTML: " + "\n" + a.html());
                    }

                    Element info = a.select("div[class*=\"content\"]").first().select("[class*=\"subtitle\"]").first();
                    if (info != null) {
                        if (info.text() == null || info.text().isEmpty()) {
                            Crashlytics.log(Log.ERROR, TAG_SEARCH, "SearchItem descriptionText was null or empty. This is not good.. HTML: " + "\n" + a.html());
                        } else {

                            String text = info.text();

                            // Removes text hidden by inline "display: none;" styles.
                            // getAllElements includes info itself, whose text equals the full text
                            // and is skipped by the equality check. Example: visible "Lives in
                            // Oslo" plus a hidden span "Friend" gives "Lives in Oslo Friend",
                            // which becomes "Lives in Oslo" after replacing and trimming. replace
                            // removes every copy of the hidden text, including copies in visible
                            // parts.
                            Elements children = info.getAllElements();
                            for (Element child : children) {
                                if (child.attr("style") != null && !child.attr("style").isEmpty()) {
                                    if (!text.equals(child.text()) && child.attr("style").contains("display: none;")) {
                                        text = text.replace(child.text(), "");
                                    }
                                }
                            }

                            e.setTitle(text.trim());
                        }
                    } else {
                        Crashlytics.log(Log.ERROR, TAG_SEARCH, "SearchItem description was null. This is not good.. HTML: " + "\n" + a.html());
                    }

                    // The thumbnail URL is taken from the style of an i whose role contains "img"
                    // and stored in the id field.
                    Node image = a.select("i[role*=\"img\"]").first();
                    if (image != null) {
                        if (image.attr("style") != null && !image.attr("style").isEmpty()) {
                            String url = LinkHandler.extractUrlFromStyle(image.attr("style"));
                            if (url != null && !url.isEmpty()) {
                                e.setId(url);
                            }
                        }
                    }

                    e.setUnusedFlag(false);

                    all.add(e);
                }

            } else {
                Crashlytics.log(Log.DEBUG, TAG_SEARCH, "Search list was null or empty. Trying filtered search.. HTML: " + "\n" + doc.html());
                all = parseFilteredSearch(all, doc);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Results added before the throw are dropped, so the filtered parse starts afresh
            all.clear();

            try {
                Crashlytics.log(Log.ERROR, TAG_SEARCH, "Exception was produced with making search list. Trying filtered search.. HTML: " + "\n" + doc.html());
                all = parseFilteredSearch(all, doc);
            } catch (Exception f) {
                Crashlytics.log(Log.ERROR, TAG_SEARCH, "Unrecoverable exception was produced with making search list. This is not good.. HTML: " + "\n" + doc.html());
            }
        }

        AppSettings.saveSearchResults(context, all);

        return all;
    }

    /**
     * Builds one FeedItem for each suggestion block, meaning each div whose data-sigil contains
     * undoable-action. Each field is read in its own try with logged fallbacks, and the list is
     * always saved. The add and remove labels are read from the whole doc, so every suggestion
     * gets the same first-found labels, while the add and remove URLs come from the block itself.
     */
    public static ArrayList<FeedItem> parseFriendSuggestions(Context context, Element doc) {

        Elements friends = doc.select("div[data-sigil*='undoable-action']");

        ArrayList<FeedItem> all = new ArrayList<>();

        for (Element n : friends) {

            FeedItem p = new FeedItem();

            try {
                p.setCaption(n.select("h3").first().text());
            } catch (Exception e) {
                try {
                    p.setCaption(n.select("h1").first().text());
                } catch (Exception f) {
                    p.setCaption("");
                    Crashlytics.log(Log.ERROR, TAG_FRIEND_SUGGESTIONS, "Name is null. HTML: " + "\n" + n.html());
                }
            }
            try {
                // The mutual line is tried from a div first. Because Elements.text() returns an
                // empty string when nothing matches, the span fallback runs only on an exception,
                // not on an empty result.
                p.setDescription(n.select("div[data-sigil*='m-add-friend-source-replaceable']").text());
            } catch (Exception e) {
                try {
                    p.setDescription(n.select("span[data-sigil*='m-add-friend-source-replaceable']").text());
                } catch (Exception f) {
                    p.setDescription("");
                    Crashlytics.log(Log.ERROR, TAG_FRIEND_SUGGESTIONS, "Mutual is null. HTML: " + "\n" + n.html());
                }
            }
            try {
                p.setImagePath(n.select("h3").first().select("a").attr("href"));
            } catch (Exception e) {
                try {
                    p.setImagePath(n.select("h1").first().select("a").attr("href"));
                } catch (Exception f) {
                    try {
                        p.setImagePath(n.select("[href]").first().attr("href"));
                    } catch (Exception g) {
                        Crashlytics.log(Log.ERROR, TAG_FRIEND_SUGGESTIONS, "User Link is null. HTML: " + "\n" + n.html());
                    }
                }
            }
            try {
                String style = n.select("i").attr("style");
                p.setName(LinkHandler.extractUrlFromStyle(style));
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, TAG_FRIEND_SUGGESTIONS, "Style for imageUrl is null. HTML: " + "\n" + n.html());
            }
            try {
                p.setTitle(doc.select("a[href*='add_friend.php?']").first().text());
            } catch (Exception e) {
                p.setTitle("");
                Crashlytics.log(Log.ERROR, TAG_FRIEND_SUGGESTIONS, "Add friend text is null. HTML: " + "\n" + n.html());
            }
            try {
                p.setBadge(doc.select("div[data-sigil*='m-add-friend-request-sent']").first().text());
            } catch (Exception e) {
                p.setBadge("");
                Crashlytics.log(Log.ERROR, TAG_FRIEND_SUGGESTIONS, "Post add friend text is null. HTML: " + "\n" + n.html());
            }
            try {
                p.setDetail(doc.select("a[href*='xout']").first().text());
            } catch (Exception e) {
                p.setDetail("");
                Crashlytics.log(Log.ERROR, TAG_FRIEND_SUGGESTIONS, "Remove text is null. HTML: " + "\n" + n.html());
            }
            // The extra field is set to null here, while the friend-request parsers store a label
            // or an empty string in it.
            p.setExtra(null);

            try {
                // Elements.attr returns an empty string when no anchor matches, so the path
                // becomes empty without reaching the catch or logging.
                p.setPath(n.select("a[href*='add_friend.php?']").attr("href"));
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, TAG_FRIEND_SUGGESTIONS, "Add friend URL is null. HTML: " + "\n" + n.html());
                p.setPath("");
            }
            try {
                p.setPhotoPath(n.select("a[href*='xout']").attr("href"));
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, TAG_FRIEND_SUGGESTIONS, "Remove URL is null. HTML: " + "\n" + n.html());
                p.setPhotoPath("");
            }
            p.setSelected(false);

            all.add(p);
        }

        AppSettings.saveFriendSuggestions(context, all);

        return all;
    }
}
