/*
 * Tests the dashboard screen reached from Home. After signing in as ann, it checks the level, five
 * achievement badges and today's stats, then checks that each range button swaps both the numbers
 * and the colours. Expected figures come from TelreDor.getCurrentDashboard(), the object the
 * screen loaded itself, so what is tested is how fields map to views. Tapped rows must open ITAs,
 * Reps, RepDetail and Leads. The last test also checks that Leads runs a search whose hit count
 * equals the 30-day opt-in figure.
 */
package com.TelreDor;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The dashboard (AllActivity) from Home's grid. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    private static Activity openDashboard() throws Exception {
        Activity home = AppDriver.signIn("ann", "ann123");
        AppDriver.click(home, R.id.ibDashboard);
        Activity all = AppDriver.next(home);
        assertEquals(AllActivity.class, all.getClass());
        return all;
    }

    /**
     * Assumes the id names a TextView on the screen; a missing view throws NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertStats(Activity a, UserDashboardStatsObject s) {
        // Each stat must show as the plain decimal string of its field, so 12 shows as "12" with
        // no grouping.
        assertEquals(String.valueOf(s.OptInCount), text(a, R.id.txtOptIns));
        assertEquals(String.valueOf(s.VideoWatchedCount), text(a, R.id.txtVideosWatched));
        assertEquals(String.valueOf(s.VideoWatchedLeadCount), text(a, R.id.txtVideosWatchedLeads));
        assertEquals(String.valueOf(s.SiteVisitCount), text(a, R.id.txtSiteVisits));
        assertEquals(String.valueOf(s.BusinessCardsViewedCount), text(a, R.id.txtCardViews));
        assertEquals(String.valueOf(s.PersonalSaleCount), text(a, R.id.txtSales));
        assertEquals(String.valueOf(s.PersonalRepSignupCount), text(a, R.id.txtReps));
    }

    /** The one selected range button is blue with gray text; the others the reverse. */
    private static void assertSelected(Activity a, int selected) {
        int blue = a.getResources().getColor(R.color.plannet_light_blue);
        int gray = a.getResources().getColor(R.color.light_gray);
        for (int id : new int[] {R.id.btnToday, R.id.btnLast7, R.id.btnLast30}) {
            Button b = a.findViewById(id);
            // The cast requires the background to be a plain ColorDrawable; a shape or state list
            // would fail here with ClassCastException.
            assertEquals(id == selected ? blue : gray, ((ColorDrawable) b.getBackground()).getColor());
            assertEquals(id == selected ? gray : blue, b.getCurrentTextColor());
        }
    }

    @Test
    public void dashboardShowsLevelAchievementsStatsAndOpensItsScreens() throws Exception {
        Activity all = openDashboard();
        assertEquals("Silver", text(all, R.id.txtLevel));
        // The level icon is set as the view's background, not as its image, so the check reads
        // getBackground.
        assertNotNull(((ImageView) all.findViewById(R.id.ivCurrentLevel)).getBackground());
        for (int i = 1; i <= 5; i++) {
            // ivAchievement1 to ivAchievement5 are looked up by name at runtime, so all five ids
            // must exist in the layout.
            View v = all.findViewById(all.getResources().getIdentifier("ivAchievement" + i, "id", all.getPackageName()));
            assertEquals(View.VISIBLE, v.getVisibility());
            assertNotNull(v.getBackground());
        }
        assertStats(all, TelreDor.getCurrentDashboard().StatsToday);
        assertTrue(AppDriver.server.log().toString().contains("GetUserDashboard ann ok"));

        AppDriver.click(all, R.id.llDashboardSales);
        assertEquals(ITAs.class, AppDriver.next(all).getClass());
        AppDriver.click(all, R.id.llDashboardReps);
        assertEquals(Reps.class, AppDriver.next(all).getClass());

        AppDriver.click(all, R.id.ivAchievementMore);
        Activity detail = AppDriver.next(all);
        assertEquals(RepDetail.class, detail.getClass());
        // AppDriver sets a calling activity only when the start asked for a result, so this shows
        // the dashboard started RepDetail for a result.
        assertEquals(AllActivity.class.getName(), detail.getCallingActivity().getClassName());
        assertTrue(AppDriver.texts(detail).contains("Ann Adams"));
        // Five achievement rows, matching the five badges checked above.
        assertEquals(5, ((ListView) detail.findViewById(R.id.lvAchievements)).getAdapter().getCount());
    }

    @Test
    public void rangeButtonsSwapNumbersAndColoursAndRowsSearchThatRange() throws Exception {
        Activity all = openDashboard();
        UserDashboardObject d = TelreDor.getCurrentDashboard();
        assertSelected(all, R.id.btnToday);

        AppDriver.click(all, R.id.btnLast7);
        assertStats(all, d.StatsLast7Days);
        assertSelected(all, R.id.btnLast7);

        AppDriver.click(all, R.id.btnToday);
        assertStats(all, d.StatsToday);
        assertSelected(all, R.id.btnToday);

        AppDriver.click(all, R.id.btnLast30);
        assertStats(all, d.StatsLast30Days);
        assertSelected(all, R.id.btnLast30);

        // The opt-ins row opens Leads on a first visit with its search kept: last 30 days, opted in.
        AppDriver.click(all, R.id.llDashboardRow1);
        Activity leads = AppDriver.next(all);
        assertEquals(Leads.class, leads.getClass());
        // The last-30-days range is stored as 29, one less than the span named on the button.
        assertEquals(Integer.valueOf(29), TelreDor.getCurrentSearch().DateRangeDays);
        assertTrue(TelreDor.getCurrentSearch().HasOptedIn);
        List<String> log = AppDriver.server.log();
        // The lead search must be the server's last logged call, so no other request may come
        // after it.
        Matcher m = Pattern.compile("SearchLeads ann ok (\\d+) items").matcher(log.get(log.size() - 1));
        assertTrue(log.toString(), m.find());
        int found = Integer.parseInt(m.group(1));
        // The search's hit count must equal the dashboard's 30-day opt-in figure, which ties the
        // two server answers together.
        assertEquals(d.StatsLast30Days.OptInCount, found);
        // The list must show every hit, not only a page of them.
        assertEquals(found, ((ListView) leads.findViewById(R.id.leadActivityResults)).getAdapter().getCount());
    }
}
