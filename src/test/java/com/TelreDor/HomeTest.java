/*
 * Robolectric tests that drive the Home screen through the AppDriver helper and its local server,
 * which setUp starts afresh before every test. Each test signs in, taps views by id, then checks
 * the screen, the activity Home asked to start, or what the server logged and stored. The user
 * helper finds a user in the server's users array, and several tests edit that user's stored data
 * before signing in so that Home loads the changed data. The page helper finds a banner pager
 * child by its layout position through reflection.
 */
package com.TelreDor;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's banners, news drawer and News, lead badge, grid, left drawer, push token, new achievements. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Server base URL recorded at the fresh start, used to build the banner and achievement page
     * links the tests expect.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so no test sees server state edited by an earlier one.
        base = AppDriver.freshStart().baseUrl();
    }

    @Test
    public void bannerPagerShowsBannersAndTapOpensClickUrl() throws Exception {
        Activity home = AppDriver.signIn("bob", "bob123");
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // Three banners are expected for this user; the right arrow and then the left must each
        // move exactly one page and come back to the start.
        assertEquals(3, pager.getAdapter().getCount());
        int from = pager.getCurrentItem();
        AppDriver.click(home, R.id.ibRightArrow);
        assertEquals(from + 1, pager.getCurrentItem());
        AppDriver.click(home, R.id.ibLeftArrow);
        assertEquals(from, pager.getCurrentItem());

        // The tapped page is looked up by its adapter position, not by child index, because a
        // ViewPager's children need not be stored in position order.
        page(pager, from).findViewById(R.id.image).performClick();
        AppDriver.settle();
        // No in-app screen follows; the tap goes out as an ACTION_VIEW intent whose URL ends in
        // banner-N, where N is the position plus one, so position 0 gives banner-1.
        assertNull(AppDriver.next(home));
        assertEquals(Intent.ACTION_VIEW, AppDriver.lastExternal.getAction());
        assertEquals(base + "/pages/banner-" + (from + 1), AppDriver.lastExternal.getDataString());
    }

    @Test
    public void pagerAutoAdvanceWrapsAroundAndArrowsHideAtTheEnds() throws Exception {
        Activity home = AppDriver.signIn("bob", "bob123");
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        for (int i = 0; i < 3; i++) {
            int from = pager.getCurrentItem();
            // Each 5000 ms of idle main looper should advance one page, and (from + 1) % 3 checks
            // the wrap: from page 2 the pager goes back to 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            assertEquals((from + 1) % 3, pager.getCurrentItem());
        }
        // Walk left to the first page so the left arrow's hidden state at position 0 can be
        // checked.
        while (pager.getCurrentItem() > 0) {
            AppDriver.click(home, R.id.ibLeftArrow);
        }
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ibLeftArrow).getVisibility());
        // Two right taps from 0 reach the last of three pages, where the right arrow hides and the
        // left one shows again.
        AppDriver.click(home, R.id.ibRightArrow);
        AppDriver.click(home, R.id.ibRightArrow);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ibRightArrow).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ibLeftArrow).getVisibility());
    }

    @Test
    public void autoAdvanceMovesOnePageAtATimeAfterHomeWasLeftAndResumed() throws Exception {
        Activity home = AppDriver.signIn("bob", "bob123");
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // The Robolectric instrumentation lets the test pause and resume the same Home instance
        // rather than start a new one.
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        // After two pause and resume cycles, a single 5000 ms wait must still advance exactly one
        // page, for example from 0 to 1 and not to 2.
        for (int i = 0; i < 2; i++) {
            instrumentation.callActivityOnPause(home);
            instrumentation.callActivityOnResume(home);
            AppDriver.settle();
        }
        int from = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals((from + 1) % 3, pager.getCurrentItem());
    }

    @Test
    public void arrowsCanBeTappedBeforeAnyBannerArrived() throws Exception {
        Activity home = AppDriver.signIn("bob", "bob123");
        // Clearing the cached banners and stopping the server leaves the new Home with no banners
        // at all, so the arrow taps run against an empty pager.
        TelreDor.setCurrentBanners(null);
        AppDriver.server.stop();
        Activity again = AppDriver.open(new Intent(home, Home.class), null);
        AppDriver.click(again, R.id.ibRightArrow);
        AppDriver.click(again, R.id.ibLeftArrow);
        // The screen must still be running after arrows were tapped with nothing to page through.
        assertFalse(again.isFinishing());
    }

    @Test
    public void collectionsAddToUnloadedOnesAndSkipPeopleWithoutFlags() throws Exception {
        // Model test with no UI: adding an empty BannerCollection leaves zero items, while a
        // VideoCollection still takes one Insert after an Add.
        BannerCollection banners = new BannerCollection();
        banners.Add(new BannerCollection());
        assertEquals(0, banners.Items.length);
        VideoCollection videos = new VideoCollection();
        videos.Add(new VideoCollection());
        videos.Insert(new VideoObject());
        assertEquals(1, videos.Items.length);
        UserPersonalUserCollection people = new UserPersonalUserCollection();
        // Only the first of the two people carries IsRep and neither has an ITA flag, so one rep
        // and no ITAs are expected.
        people.Load(new org.json.JSONArray("[{\"ID\":1,\"IsRep\":true},{\"ID\":2}]"));
        assertEquals(1, people.GetReps().length);
        assertEquals(0, people.GetITAs().length);
    }

    @Test
    public void newsIconOpensDrawerWithNewsAndMarksThemViewed() throws Exception {
        Activity home = AppDriver.signIn("bob", "bob123");
        ImageView icon = (ImageView) home.findViewById(R.id.ivActionBarProfile);
        // The icon starts as news_on because this user has unviewed news; getCreatedFromResId
        // tells which drawable resource the ImageView holds.
        assertEquals(R.drawable.news_on, shadowOf(icon.getDrawable()).getCreatedFromResId());

        icon.performClick();
        AppDriver.frames(home);
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(home.findViewById(R.id.rightDrawer)));
        List<String> rows = AppDriver.texts(home.findViewById(R.id.lvRecentNews));
        // Eight texts are expected: the first is a date made of a month name, a day and a
        // four-digit year, and the second is a headline.
        assertEquals(8, rows.size());
        assertEquals("Conference registration open", rows.get(1));
        assertTrue(rows.get(0).matches("[A-Z][a-z]+ \\d{1,2} \\d{4}"));
        // Opening the drawer reports the news as viewed: the server logs the call, the user's
        // viewedNews grows to four ids and the icon switches to news_off.
        assertTrue(AppDriver.server.log().contains("SetCompanyNewsViewed bob ok"));
        assertEquals(4, user("bob").getAsJsonArray("viewedNews").size());
        assertEquals(R.drawable.news_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newsIconShowsReadWhenNothingIsUnviewed() throws Exception {
        // Marking ids 1 to 4 as viewed before sign-in leaves nothing unviewed, so Home must show
        // news_off from the start.
        user("bob").add("viewedNews", com.google.gson.JsonParser.parseString("[1,2,3,4]"));
        Activity home = AppDriver.signIn("bob", "bob123");
        ImageView icon = (ImageView) home.findViewById(R.id.ivActionBarProfile);
        assertEquals(R.drawable.news_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newsRowAndAllNewsOpenNews() throws Exception {
        Activity home = AppDriver.signIn("bob", "bob123");
        ListView recent = (ListView) home.findViewById(R.id.lvRecentNews);
        // Layout is needed so the ListView has child views to click.
        AppDriver.layout(home);
        // Tapping the second row opens News, which shows three texts with a headline in second
        // place.
        recent.getChildAt(1).performClick();
        AppDriver.settle();
        Activity news = AppDriver.next(home);
        assertEquals(News.class, news.getClass());
        List<String> one = AppDriver.texts(news.findViewById(R.id.lvNews));
        assertEquals(3, one.size());
        assertEquals("New training videos", one.get(1));

        // Server log size before the tap, so that only calls made after it are searched for the
        // full news request.
        int calls = AppDriver.server.log().size();
        AppDriver.click(home, R.id.btnAllNews);
        news = AppDriver.next(home);
        assertEquals(News.class, news.getClass());
        AppDriver.layout(news);
        assertEquals(4, ((ListView) news.findViewById(R.id.lvNews)).getAdapter().getCount());
        // The all-news button must fetch four items and store a ClickViewAllNews analytics event.
        assertTrue(AppDriver.server.log().subList(calls, AppDriver.server.log().size()).contains("GetCompanyNews bob ok 4 items"));
        assertTrue(AppDriver.server.state().getAsJsonArray("analytics").toString().contains("ClickViewAllNews"));
    }

    @Test
    public void leadBadgeShowsCountAndOpensLeads() throws Exception {
        Activity home = AppDriver.signIn("bob", "bob123");
        TextView badge = (TextView) home.findViewById(R.id.actionbar_notifcation_textview);
        // The badge shows the user's lead count, two here, and a tap on it starts Leads for a
        // result.
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        AppDriver.click(home, R.id.actionbar_notifcation_textview);
        assertEquals(Leads.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void leadBadgeHiddenAtZero() throws Exception {
        // Hiding every lead of this user before sign-in brings the count to zero, which must
        // remove both the badge text and the notification view (GONE, not just INVISIBLE).
        for (JsonElement e : user("bob").getAsJsonArray("leads")) {
            e.getAsJsonObject().addProperty("IsHidden", true);
        }
        Activity home = AppDriver.signIn("bob", "bob123");
        assertEquals(View.GONE, home.findViewById(R.id.actionbar_notifcation_textview).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.notification).getVisibility());
    }

    @Test
    public void gridButtonsOpenTheirScreens() throws Exception {
        Activity home = AppDriver.signIn("bob", "bob123");
        // ids and screens are parallel arrays: the button at index i must start the activity at
        // index i, for example ibMyITAs starts ITAs.
        int[] ids = {R.id.ibDashboard, R.id.ibLeads, R.id.ibCalendar, R.id.ibTraining, R.id.ibShareVideo,
                R.id.ibShareSite, R.id.ibShareCard, R.id.ibMyReps, R.id.ibMyITAs};
        Class<?>[] screens = {AllActivity.class, Leads.class, CalendarActivity.class, Training.class, SelectVideo.class,
                SelectSite.class, BusinessCard.class, RepOptions.class, ITAs.class};
        for (int i = 0; i < ids.length; i++) {
            AppDriver.click(home, ids[i]);
            // getNextStartedActivityForResult takes the oldest started intent off Robolectric's
            // queue, so each pass checks only its own tap.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
    }

    @Test
    public void leftDrawerShowsUserAndRowsOpenTheirScreens() throws Exception {
        Activity home = AppDriver.signIn("bob", "bob123");
        assertEquals("Bob", ((TextView) home.findViewById(R.id.txtProfileFirstName)).getText().toString());
        assertEquals("Baker", ((TextView) home.findViewById(R.id.txtProfileLastName)).getText().toString());
        // Only the android: prefix of the version text is checked; the profile picture must be
        // decoded as a bitmap 100 px wide.
        assertTrue(((TextView) home.findViewById(R.id.txtVersionInfo)).getText().toString().startsWith("android:"));
        BitmapDrawable pic = (BitmapDrawable) ((ImageView) home.findViewById(R.id.imgProfilePic)).getDrawable();
        assertEquals(100, pic.getBitmap().getWidth());

        // The same parallel-array check, for the left drawer rows.
        int[] ids = {R.id.llProfileProfile, R.id.llProfileSettings, R.id.llProfileReports};
        Class<?>[] screens = {Profile.class, Settings.class, Reports.class};
        for (int i = 0; i < ids.length; i++) {
            AppDriver.click(home, ids[i]);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
    }

    @Test
    public void pushTokenReachesServerForUser() throws Exception {
        AppDriver.signIn("bob", "bob123");
        // The token Firebase hands out must be stored on this user's first device with type
        // Android, while the other user has no device at all.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        JsonObject device = user("bob").getAsJsonArray("devices").get(0).getAsJsonObject();
        assertEquals(token, device.get("deviceRegistrationID").getAsString());
        assertEquals("Android", device.get("deviceTypeCode").getAsString());
        assertEquals(0, user("ann").getAsJsonArray("devices").size());
    }

    @Test
    public void newAchievementsAreReviewedOnceAPageAndNotShownAgain() throws Exception {
        // This user has two unacknowledged achievements, so sign-in leads Home straight on to
        // ReviewAchievements.
        Activity home = AppDriver.signIn("ann", "ann123");
        Activity review = AppDriver.next(home);
        assertEquals(ReviewAchievements.class, review.getClass());
        TextView numberOf = (TextView) review.findViewById(R.id.txtNumberOf);
        TextView message = (TextView) review.findViewById(R.id.txtAchievement);
        assertEquals("1 of 2 Achievements", numberOf.getText().toString());
        assertEquals("You became a Silver Builder!", message.getText().toString());
        // Next and Prev step through the achievements and the counter follows them, from 1 of 2 to
        // 2 of 2 and back.
        AppDriver.click(review, R.id.btnNext);
        assertEquals("2 of 2 Achievements", numberOf.getText().toString());
        assertEquals("You made the 20/20 club!", message.getText().toString());
        AppDriver.click(review, R.id.btnPrev);
        assertEquals("1 of 2 Achievements", numberOf.getText().toString());

        // Share starts a chooser around a text intent that joins the message with the
        // achievement's page URL built from the server base.
        AppDriver.click(review, R.id.btnShare);
        assertNull(AppDriver.next(review));
        assertEquals(Intent.ACTION_CHOOSER, AppDriver.lastExternal.getAction());
        Intent send = AppDriver.lastExternal.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I became a Silver Builder! " + base + "/pages/achievement-5", send.getStringExtra(Intent.EXTRA_TEXT));

        // Home finishes the review; after Home pauses and resumes, the server reports zero
        // unacknowledged achievements and no review screen is started again.
        AppDriver.click(review, R.id.btnHome);
        assertTrue(review.isFinishing());
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnResume(home);
        AppDriver.settle();
        assertTrue(AppDriver.server.log().contains("GetAchievementsUnacknowledged ann ok 0 items"));
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    /**
     * Finds a user object in the server's live state by Username, or returns null when none
     * matches; tests edit the returned object to change what the server later serves.
     */
    private static JsonObject user(String name) {
        for (JsonElement e : AppDriver.server.state().getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("Username").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The pager's page for that position (the page a person sees there). */
    private static View page(ViewPager pager, int position) throws Exception {
        // ViewPager.LayoutParams keeps each page's adapter position in a field read here by
        // reflection; null comes back when no child has that position.
        Field f = ViewPager.LayoutParams.class.getDeclaredField("position");
        f.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (f.getInt(pager.getChildAt(i).getLayoutParams()) == position) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }
}
