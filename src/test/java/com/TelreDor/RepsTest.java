/*
 * Checks the rep screens reached from Home's My Reps button. That button opens a rep options
 * screen, and each of its buttons and icons opens a Reps list for one view type. The tests cover
 * the sort dialog behind the list footer, paging, the rep detail with its achievements, and the
 * upline screen. Each test signs in through repOptions and opens a view with open. It then reads
 * the request the app sent through AppDriver.asked and AppDriver.calls, and the bound rows through
 * row and text. The options activity stays open underneath, so one test can open several views
 * from it in turn; the last test calls TelreDor.setLevelIcons directly.
 */
package com.TelreDor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rep lists by view, sorting, rep detail with achievements, upline. */
@RunWith(RobolectricTestRunner.class)
public class RepsTest {
    @Before
    public void setUp() throws Exception {
        // Each test relies on the same starting data, such as a full first page of reps for ann
        // and none for bob in the gold view.
        AppDriver.freshStart();
    }

    private static Activity repOptions(String user) throws Exception {
        // The password is the user name plus 123, which matches the ann and bob accounts these
        // tests use.
        Activity home = AppDriver.signIn(user, user + "123");
        AppDriver.click(home, R.id.ibMyReps);
        return AppDriver.next(home);
    }

    /**
     * Returns the activity the click started; the caller's activity stays open, so the same
     * options screen can open several views.
     */
    private static Activity open(Activity from, int id) throws Exception {
        AppDriver.click(from, id);
        return AppDriver.next(from);
    }

    private static View row(Activity reps, int i) {
        // Layout is needed because getChildAt only returns rows the list has created; i is a child
        // index, so it equals the list position only while the list is at the top.
        AppDriver.layout(reps);
        return ((ListView) reps.findViewById(R.id.repResults)).getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int background(View v) {
        // Returns the resource id a view's background drawable was created from, or 0 when there
        // is no background, so icons can be compared by resource.
        return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void viewsShowTheirRepsWithLevelAchievementsAndSalesRows() throws Exception {
        Activity options = repOptions("ann");
        Activity reps = open(options, R.id.btnTeamAll);
        // AppDriver.asked gives the JSON arguments of the latest GetUserPersonalReps request;
        // viewType is what tells the server which list was chosen.
        assertEquals("team_all", AppDriver.asked("GetUserPersonalReps").get("viewType").getAsString());
        // Ten rows is one full page, the size the paging test treats as a sign that more may
        // follow.
        assertEquals(10, ((ListView) reps.findViewById(R.id.repResults)).getCount());
        View paula = row(reps, 0);
        assertEquals("Paula Silva", text(paula, R.id.txtName));
        assertEquals("Miami, FL", text(paula, R.id.txtLocation));
        assertTrue(text(paula, R.id.txtActivityDetail).startsWith("Shared a video with a lead "));
        // The level icon is set as a background, which is why it is read through background and
        // not getDrawable.
        assertEquals(R.drawable.dashboard_bronze, background(paula.findViewById(R.id.ivCurrentLevel)));
        // Achievement icons are shown or hidden one by one, so a row can show the third and hide
        // the fourth.
        assertEquals(View.VISIBLE, paula.findViewById(R.id.ivAchievement3).getVisibility());
        assertEquals(View.GONE, paula.findViewById(R.id.ivAchievement4).getVisibility());
        assertNotNull(((ImageView) paula.findViewById(R.id.ivProfilePic2)).getDrawable());

        // Sales and app-share views: sales rows with the 1/7/30-day counts, best first.
        View grace = row(open(options, R.id.btnTeamSalesActivity), 0);
        assertEquals("Grace Hill", text(grace, R.id.txtName));
        // The three counts are joined with spaces so one assert covers the 1, 7 and 30 day columns
        // in that order.
        assertEquals("1 2 5", text(grace, R.id.txtSalesLast1) + " " + text(grace, R.id.txtSalesLast7) + " " + text(grace, R.id.txtSalesLast30));
        View sharer = row(open(options, R.id.btnAppShareActivity), 0);
        assertEquals("Paula Silva", text(sharer, R.id.txtName));
        assertEquals("1 3 6", text(sharer, R.id.txtSalesLast1) + " " + text(sharer, R.id.txtSalesLast7) + " " + text(sharer, R.id.txtSalesLast30));
    }

    @Test
    public void emptyViewShowsNoRepsDialogAndHidesFooter() throws Exception {
        // The gold level view for bob, which the server answers with no reps.
        Activity reps = open(repOptions("bob"), R.id.ivRepLevelGold);
        // AppDriver.last gives the server's log line for the latest call of that method; only its
        // start, up to the zero item count, is checked.
        assertTrue(AppDriver.last("GetUserPersonalReps").startsWith("GetUserPersonalReps bob ok 0 items for "));
        List<String> dialog = AppDriver.texts(AppDriver.dialog().getWindow().getDecorView());
        assertTrue(dialog.toString(), dialog.contains("No reps") && dialog.contains("There are no reps to display for this selection."));
        // The footer is what opens the sort dialog, so with no rows there is nothing to sort and
        // it is hidden.
        assertEquals(View.GONE, reps.findViewById(R.id.llRepFooter).getVisibility());
    }

    @Test
    public void pagingAppendsTheNextPageWhenTheLastRowOfAFullPageShows() throws Exception {
        Activity reps = open(repOptions("ann"), R.id.btnTeamAll);
        ListView list = (ListView) reps.findViewById(R.id.repResults);
        // The first page is asked for with excluding 0, so no reps are skipped.
        assertEquals(0, AppDriver.asked("GetUserPersonalReps").get("excluding").getAsInt());
        AppDriver.layout(reps);
        // Layout alone binds the visible rows and must not ask for a second page.
        assertEquals(1, AppDriver.calls("GetUserPersonalReps"));

        // The list binds its last row as it comes into view, here twice (layout, then a scroll)
        // before the page arrives: one page is asked for and appended once.
        list.getAdapter().getView(9, null, list);
        // If the adapter asked once per bind, calls would be 3 and the list would reach 16, with
        // the same 3 reps appended twice.
        list.getAdapter().getView(9, null, list);
        AppDriver.settle();
        assertEquals(2, AppDriver.calls("GetUserPersonalReps"));
        // The second request skips the 10 reps already shown, and the server returns the remaining
        // 3, giving 13.
        assertEquals(10, AppDriver.asked("GetUserPersonalReps").get("excluding").getAsInt());
        assertEquals(13, list.getCount());

        // 13 is not a multiple of 10: the last page was short, so no further page is asked for.
        list.getAdapter().getView(12, null, list);
        AppDriver.settle();
        // Still 2 after binding the new last row: the short page stopped paging.
        assertEquals(2, AppDriver.calls("GetUserPersonalReps"));
        // Position 12 is the last of the 3 appended reps, so its item shows the page was added at
        // the end in the order the server sent.
        assertEquals("Julia", ((UserPersonalUserObject) list.getItemAtPosition(12)).FirstName);
    }

    /** Each view: its title, and every sort label maps (through Reps.getResId) to its own column and direction. */
    @Test
    public void eachViewHasItsTitleAndEachSortLabelFetchesItsOwnOrder() throws Exception {
        // Maps each sort label's string resource to the column and direction its request must
        // carry; keys are resource ids so the level and progress labels can be added by name
        // below.
        Map<Integer, String> order = new HashMap<>();
        order.put(R.string.sort_activity_most_recent, "activity_date desc");
        order.put(R.string.sort_activity_longest_ago, "activity_date asc");
        order.put(R.string.sort_signup_most_recent, "signup_date desc");
        order.put(R.string.sort_signup_longest_ago, "signup_date asc");
        order.put(R.string.sort_team_sales_30_most, "most_sales_last_30_days desc");
        order.put(R.string.sort_team_sales_30_fewest, "most_sales_last_30_days asc");
        order.put(R.string.sort_team_sales_7_most, "most_sales_last_7_days desc");
        order.put(R.string.sort_team_sales_7_fewest, "most_sales_last_7_days asc");
        order.put(R.string.sort_team_sales_1_most, "most_sales_last_1_day desc");
        order.put(R.string.sort_team_sales_1_fewest, "most_sales_last_1_day asc");
        order.put(R.string.sort_app_30_most, "most_shares_last_30_days desc");
        order.put(R.string.sort_app_30_fewest, "most_shares_last_30_days asc");
        order.put(R.string.sort_app_7_most, "most_shares_last_7_days desc");
        order.put(R.string.sort_app_7_fewest, "most_shares_last_7_days asc");
        order.put(R.string.sort_app_1_most, "most_shares_last_1_day desc");
        order.put(R.string.sort_app_1_fewest, "most_shares_last_1_day asc");
        order.put(R.string.sort_ach_longest, "achievement_date desc");
        order.put(R.string.sort_ach_fewest, "achievement_date asc");
        // All three progress views share one order, highest progress count first.
        for (String level : new String[] {"bronze", "silver", "gold"}) {
            order.put(id("sort_progress_" + level), "progress_count desc");
        }
        // Names are built as sort_level_ plus level plus _recent or _longest and resolved by id; a
        // name with no resource gives 0, and getString(0) then throws.
        for (String level : new String[] {"bronze", "silver", "gold", "goldplus", "dir"}) {
            order.put(id("sort_level_" + level + "_recent"), "achievement_date desc");
            order.put(id("sort_level_" + level + "_longest"), "achievement_date asc");
        }
        // Re-keyed by displayed text, because the dialog's adapter gives labels and not resource
        // ids; two resources with the same text would share one entry here.
        Map<String, String> byLabel = new HashMap<>();
        for (Map.Entry<Integer, String> e : order.entrySet()) {
            byLabel.put(RuntimeEnvironment.getApplication().getString(e.getKey()), e.getValue());
        }

        // Each row holds the button or icon on the options screen, the viewType the request must
        // name, and the title the list screen shows.
        Object[][] views = {
                {R.id.btnTeamAll, "team_all", "My Team"}, {R.id.btnTeamNew, "team_new", "New Reps"},
                {R.id.ivRepLevelBronze, "level_bronze", "Bronze Reps"}, {R.id.ivRepLevelSilver, "level_silver", "Silver Reps"},
                {R.id.ivRepLevelGold, "level_gold", "Gold Reps"}, {R.id.ivRepLevelGoldPlus, "level_goldplus", "Gold Plus Reps"},
                {R.id.ivRepLevelDirector, "level_director", "Directors"},
                {R.id.ivProgressBronze, "progress_bronze", "Progress Towards Bronze"},
                {R.id.ivProgressSilver, "progress_silver", "Progress Towards Silver"},
                {R.id.ivProgressGold, "progress_gold", "Progress Towards Gold"},
                {R.id.btnTeamSalesActivity, "team_sales_activity", "Team Sales Activity"},
                {R.id.btnAppShareActivity, "app_activity", "App Share Activity"}, {R.id.btnAppWhoNeeds, "app_whoneeds", "Who Needs Help"},
                {R.id.ivAchievementsFirstITA, "achievement_firstita", "First ITA"},
                {R.id.ivAchievementsFirstRep, "achievement_firstrep", "First Rep"}, {R.id.ivAchievements2020, "achievement_2020", "20/20 Club"}};
        Activity options = repOptions("ann");
        for (Object[] view : views) {
            Activity reps = open(options, (Integer) view[0]);
            assertEquals(view[2], ((TextView) reps.findViewById(R.id.txtActionBarTitle)).getText().toString());
            Set<String> fetched = new HashSet<>();
            // labels starts at -1 so the loop runs before the dialog's item count is known; after
            // the first round, n runs up to that count, clicking each label of the view once.
            int labels = -1;
            for (int n = 0; n != labels; n++) {
                // The footer is clicked on each round, so each label is chosen from a freshly
                // opened sort dialog.
                AppDriver.click(reps, R.id.llRepFooter);
                AlertDialog sort = AppDriver.dialog();
                labels = sort.getListView().getAdapter().getCount();
                String label = sort.getListView().getAdapter().getItem(n).toString();
                sort.getListView().performItemClick(null, n, n);
                AppDriver.settle();
                JsonObject q = AppDriver.asked("GetUserPersonalReps");
                // Turns the request into the same "column asc" or "column desc" form as the
                // expected map.
                String got = q.get("sortColumn").getAsString() + (q.get("sortDescending").getAsBoolean() ? " desc" : " asc");
                // byLabel.get gives null for a label not in the map, so an unknown label fails
                // here, with the view type and label in the message.
                assertEquals(view[1] + ": " + label, byLabel.get(label), got);
                assertEquals(view[1], q.get("viewType").getAsString());
                fetched.add(got);
            }
            // The distinct orders must equal the label count; two labels that fetch the same order
            // would leave fetched smaller.
            assertEquals(view[1] + " " + fetched, labels, fetched.size());
        }
    }

    private static int id(String name) {
        // Looks up a string resource id by name in the app's package; it returns 0 when no such
        // name exists.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "string", "com.TelreDor");
    }

    @Test
    public void moreInfoShowsRepDetailAndSharesAnAchievement() throws Exception {
        Activity reps = open(repOptions("ann"), R.id.btnTeamAll);
        // Child index 1 is the second rep of the first page.
        View carl = row(reps, 1);
        assertEquals("Carl Brown", text(carl, R.id.txtName));
        carl.findViewById(R.id.ivRepMoreInfo).performClick();
        AppDriver.settle();
        Activity detail = AppDriver.next(reps);
        assertEquals(RepDetail.class, detail.getClass());
        // The detail's views are read through the decor view, the same text helper as for rows.
        assertEquals("Carl Brown", text(detail.getWindow().getDecorView(), R.id.txtName));
        assertEquals("Denver, CO", text(detail.getWindow().getDecorView(), R.id.txtLocation));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.txtSignup).startsWith("Signed up on "));
        // Two detail fields joined with a space: ITA sales, then active reps.
        assertEquals("12 20", text(detail.getWindow().getDecorView(), R.id.txtITASales) + " " + text(detail.getWindow().getDecorView(), R.id.txtActiveReps));
        assertEquals("Director", text(detail.getWindow().getDecorView(), R.id.txtLevel));
        // Carl has rep activity and no ITA activity: the latest rep activity shows.
        assertTrue(text(detail.getWindow().getDecorView(), R.id.txtLatestActivity).startsWith("Shared a video with a lead "));
        assertNotNull(((ImageView) detail.findViewById(R.id.ivProfilePic)).getDrawable());

        ListView achievements = (ListView) detail.findViewById(R.id.lvAchievements);
        // Nine achievements are listed; layout is needed before getChildAt finds the first row.
        assertEquals(9, achievements.getCount());
        AppDriver.layout(detail);
        View first = achievements.getChildAt(0);
        assertTrue(text(first, R.id.txtAchievement).startsWith("Carl Brown "));
        first.findViewById(R.id.ivShare).performClick();
        AppDriver.settle();
        // AppDriver.sent gives the intent the share click sent out of the app.
        Intent share = AppDriver.sent(detail);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String body = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the subject, a space, then a link under the server's base URL and
        // achievement pages path; the next assert pins how the subject begins.
        assertTrue(body, body.startsWith(share.getStringExtra(Intent.EXTRA_SUBJECT) + " " + AppDriver.server.baseUrl() + "/pages/achievement-"));
        assertTrue(body, body.startsWith("Proud of Carl Brown, who "));
    }

    @Test
    public void uplineFromSponsorButtonAndFromRepsMenu() throws Exception {
        Activity options = repOptions("ann");
        Activity upline = open(options, R.id.btnSponsor);
        assertEquals(Upline.class, upline.getClass());
        assertEquals("Sandra Cole", text(upline.getWindow().getDecorView(), R.id.txtSponsorName));
        assertEquals("Daniel Hart", text(upline.getWindow().getDecorView(), R.id.txtDirectorName));
        assertNotNull(((ImageView) upline.findViewById(R.id.imgSponsorProfilePic)).getDrawable());
        assertNotNull(((ImageView) upline.findViewById(R.id.imgDirectorPic)).getDrawable());
        AppDriver.click(upline, R.id.btnSponsorEmail);
        // getSchemeSpecificPart of the mail intent's data is the bare address, so only the
        // recipient is checked here.
        assertEquals("sandra.cole@example.com", AppDriver.sent(upline).getData().getSchemeSpecificPart());
        AppDriver.click(upline, R.id.btnSponsorCall);
        Intent call = AppDriver.sent(upline);
        // ACTION_DIAL opens the dialer with the number filled in instead of placing the call.
        assertEquals(Intent.ACTION_DIAL + " tel:555-010-0200", call.getAction() + " " + call.getData());
        AppDriver.click(upline, R.id.btnDirectorSMS);
        assertEquals("sms:555-010-0300", AppDriver.sent(upline).getData().toString());

        Activity reps = open(options, R.id.btnTeamAll);
        Toolbar toolbar = (Toolbar) reps.findViewById(R.id.my_toolbar);
        // The rep list's own toolbar menu gives a second route to the upline.
        assertEquals("My sponsor", toolbar.getMenu().findItem(R.id.itemSponsor).getTitle().toString());
        // performIdentifierAction runs the item's action as a tap would, without the menu being
        // shown.
        toolbar.getMenu().performIdentifierAction(R.id.itemSponsor, 0);
        AppDriver.settle();
        assertEquals(Upline.class, AppDriver.next(reps).getClass());
    }

    /** TelreDor.setLevelIcons: the level's own icon, and the next level's icon on as many progress icons as the progress. */
    @Test
    public void levelIconsForEachLevel() {
        // Each row holds the level name, the icon that level shows, and the next level's icon for
        // the progress slots; 0 means no background, as for the two top levels.
        Object[][] levels = {
                {"Rep", R.drawable.dashboard_rep, R.drawable.dashboard_bronze},
                {"Bronze", R.drawable.dashboard_bronze, R.drawable.dashboard_silver},
                {"Silver", R.drawable.dashboard_silver, R.drawable.dashboard_gold},
                {"Gold", R.drawable.dashboard_gold, R.drawable.dashboard_goldplus},
                {"GoldPlus", R.drawable.dashboard_goldplus, R.drawable.dashboard_dit},
                {"DirectorInTraining", R.drawable.dashboard_dit, 0},
                {"Director", R.drawable.dashboard_director, 0}};
        for (Object[] l : levels) {
            // Progress 0 to 2 covers no slot, the first slot only, and both slots; for example,
            // Silver with progress 1 puts the gold icon on one and nothing on two.
            for (int progress = 0; progress <= 2; progress++) {
                ImageView one = new ImageView(RuntimeEnvironment.getApplication());
                ImageView two = new ImageView(RuntimeEnvironment.getApplication());
                ImageView level = new ImageView(RuntimeEnvironment.getApplication());
                TelreDor.setLevelIcons((String) l[0], progress, one, two, level);
                String what = l[0] + " progress " + progress;
                assertEquals(what, l[1], background(level));
                assertEquals(what, progress >= 1 ? l[2] : 0, background(one));
                assertEquals(what, progress == 2 ? l[2] : 0, background(two));
            }
        }
    }
}
