/*
 * Calls FacebookParser's parse methods on pages built from small HTML snippets and checks both the
 * objects returned and what the parser stores. Storage is spread over two AppSettings classes. The
 * imported preferences.AppSettings holds notifications, threads and the user id, while
 * settings.AppSettings is named in full for the current user id. parseNotifications merges with
 * the stored list, so the order of calls within a test matters. parsePhotoPage takes the page URL
 * as well as the document.
 */
package com.gartevia.studios.swipeforfacebook.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gartevia.studios.swipeforfacebook.preferences.AppSettings;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The parser's rules, on pages made here in the site's markup. */
@RunWith(RobolectricTestRunner.class)
public class FacebookParserTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Every snippet is wrapped in html and body and parsed with Jsoup, which accepts markup that
     * is not closed.
     */
    private static Document page(String body) {
        return Jsoup.parse("<html><body>" + body + "</body></html>");
    }

    @Test
    public void notificationsKeepAnEarlierReadStateAndAnEmptyPageClearsTheList() {
        String row = "<div class='touchable-notification'><a href='/n/1'><span>Ann liked it.</span><abbr>1 h</abbr></a></div>";
        // The first parse of a row gives a post that is not visible.
        assertFalse(FacebookParser.parseNotifications(app, page("<div class='aclb'>" + row + "</div>")).get(0).isVisible());
        ArrayList<Post> read = AppSettings.getNotifications(app);
        // Marking the stored copy visible and saving it makes the next parse of the same row come
        // back visible, so a read state saved earlier survives a new parse.
        read.get(0).setVisible(true);
        AppSettings.saveNotifications(app, read);
        assertTrue(FacebookParser.parseNotifications(app, page("<div class='aclb'>" + row + "</div>")).get(0).isVisible());

        // A page with no notification rows returns an empty list and also replaces the stored list
        // with an empty one.
        assertTrue(FacebookParser.parseNotifications(app, page("<p>Nothing new</p>")).isEmpty());
        assertTrue(AppSettings.getNotifications(app).isEmpty());
    }

    @Test
    public void profileGivesTheUserIdThatThreadsAreReadWith() {
        // The first anchor, pointing at "#", is passed over. The user id "200" comes from the id
        // parameter of the cover photo link, and the profile URL is m.facebook.com plus that id.
        // The id is stored in settings.AppSettings.
        UserProfile me = FacebookParser.parseProfile(app, page("<div id='m-timeline-cover-section'><div data-sigil='timeline-cover'>"
                + "<a href='#'>menu</a><a href='/photo.php?fbid=9&amp;id=200&amp;set=a'><i style=\"background-image: url('https://scontent.example/cover.jpg')\"></i></a>"
                + "<i class='profpic img' style=\"background-image: url('https://scontent.example/me.jpg')\"></i></div><h3>Erin Doe</h3></div><div id='timelineBody'></div>"));
        assertEquals("Erin Doe", me.getUsername());
        assertEquals("https://scontent.example/me.jpg", me.getPictureUrl());
        assertEquals("https://m.facebook.com/200", me.getProfileUrl());
        assertEquals("200", com.gartevia.studios.swipeforfacebook.settings.AppSettings.getCurrentUserId(app));

        // The thread id "cid.c.100%3A200" holds two ids. With the current user stored as 200,
        // getAvatarUrl gives back the other one, "100". The emoji image at the end of the snippet
        // becomes the single character the test expects, placed directly after "See you".
        FacebookParser.parseAndStoreThreads(app, "<div id='threadlist_rows'><div id='threadlist_row_1' class='aclb'>"
                + "<a href='/messages/read/?tid=cid.c.100%3A200'><i style=\"background-image: url('https://scontent.example/dan.jpg')\"></i>"
                + "<header><h3>Dan</h3><span class='snippet'>See you <i style='background: url(emoji.php/f0000.png)'></i></span><span class='time'>9:41</span></header></a></div></div>");
        Profile thread = AppSettings.getThreads(app).get(0);
        assertEquals("Dan", thread.getAlias());
        assertEquals("See you" + new String(Character.toChars(0x1F44D)), thread.getBio());
        assertEquals("https://m.facebook.com/messages/read/?tid=cid.c.100%3A200", thread.getUrl());
        assertEquals("100", thread.getAvatarUrl(app));
        assertEquals("https://scontent.example/dan.jpg", thread.getName());
        assertFalse(thread.isVerified());
    }

    @Test
    public void aPageWithoutTheCoverSectionGivesNoProfile() {
        // Without the cover section the result is null, and no user id is stored.
        assertNull(FacebookParser.parseProfile(app, page("<div id='root'>Log in to continue</div>")));
        assertNull(AppSettings.getUserId(app));
    }

    @Test
    public void friendRequestsCarryTheirConfirmAndDeleteActions() {
        ArrayList<FeedItem> requests = FacebookParser.parseFriendRequests(app, page("<div data-store='{\"userid\":5}'>"
                + "<h3><a href='/profile.php?id=5'>Cara</a></h3><span data-sigil='m-optimistic-response-action'>3 mutual friends</span>"
                + "<button data-store='{\"optimistic_uri\":\"\\/a\\/confirm.php?id=5\",\"x\":1}'>Confirm</button>"
                + "<button data-store='{\"optimistic_uri\":\"\\/a\\/reject.php?id=5\",\"x\":1}'>Delete</button></div>"));
        FeedItem cara = requests.get(0);
        assertEquals("Cara", cara.getCaption());
        assertEquals("3 mutual friends", cara.getDescription());
        assertEquals("https://m.facebook.com/profile.php?id=5", cara.getImageUrl());
        assertEquals("https://m.facebook.com/a/confirm.php?id=5", cara.getUrl());
        assertEquals("https://m.facebook.com/a/reject.php?id=5", cara.getPhotoUrl());
        assertEquals("Confirm", cara.getTitle());
    }

    @Test
    public void searchReadsResultLinksAndFallsBackToResultTablesWithoutJoinLinks() {
        // A "touchable primary" link gives one result. Text in a span styled display: none is
        // dropped from the subtitle.
        Notification ann = FacebookParser.parseSearchResults(app, page("<a class='touchable primary' href='/ann.5'>"
                + "<i role='img' style=\"background-image: url('https://scontent.example/ann.jpg')\"></i><div class='content'>"
                + "<div class='title'>Ann Lee</div><div class='subtitle'>Lives in Oslo<span style='display: none;'> (hidden)</span></div></div></a>")).get(0);
        assertEquals("https://m.facebook.com/ann.5", ann.getLink());
        assertEquals("Ann Lee", ann.getSubtitle());
        assertEquals("Lives in Oslo", ann.getTitle());
        assertEquals("https://scontent.example/ann.jpg", ann.getId());

        // Without such links, presentation tables are read instead. The empty middle span is
        // skipped, so "Public group" is taken. A table whose link contains "join" gives no result,
        // which leaves one.
        ArrayList<Notification> groups = FacebookParser.parseSearchResults(app, page("<table role='presentation'><tr><td>"
                + "<a href='/groups/1'><span>Hikers</span><span></span><span>Public group</span></a></td></tr></table>"
                + "<table role='presentation'><tr><td><a href='/groups/2/join/'><span>Join</span></a></td></tr></table>"));
        assertEquals(1, groups.size());
        assertEquals("Hikers", groups.get(0).getSubtitle());
        assertEquals("Public group", groups.get(0).getTitle());
    }

    @Test
    public void navigationLinksAreSortedByName() {
        // The count span "3" beside a link is not part of its text. The results come back in name
        // order whatever order the page lists them in.
        ArrayList<TextItem> links = FacebookParser.parseNavigationLinks(app, page("<ul><li><a href='/groups/b'>beta</a><span>3</span></li>"
                + "<li><a href='/groups/a'>Alpha</a></li></ul>"));
        assertEquals("Alpha", links.get(0).getText());
        assertEquals("beta", links.get(1).getText());
    }

    @Test
    public void photoPageGivesTheImageItsNeighboursAndTheDescription() {
        // The image, the Previous and Next links and the owner link are read separately. The
        // description is what remains of the content text after the owner name, the timestamp and
        // the trailing "Like" are removed.
        Photo photo = FacebookParser.parsePhotoPage("https://m.facebook.com/photo.php?fbid=2", page("<div id='root'>"
                + "<img src='https://scontent.example/p.jpg'><table><tbody><tr><td><a href='/photo.php?fbid=1'>Previous</a></td>"
                + "<td><a href='/photo.php?fbid=3'>Next</a></td></tr></tbody></table>"
                + "<div id='MPhotoContent'><div><a href='/erin'>Erin Doe</a> Sunset over the lake <abbr>2 hrs</abbr> Like</div></div></div>"));
        assertEquals("https://scontent.example/p.jpg", photo.getCaption());
        assertEquals("https://m.facebook.com/photo.php?fbid=1", photo.getThumbnailUrl());
        assertEquals("https://m.facebook.com/photo.php?fbid=3", photo.getOwnerName());
        assertEquals("Erin Doe", photo.getOwnerUrl());
        assertEquals("https://m.facebook.com/erin", photo.getPageUrl());
        assertEquals("2 hrs", photo.getTimestamp());
        assertEquals("Sunset over the lake", photo.getSourceUrl());
    }
}
