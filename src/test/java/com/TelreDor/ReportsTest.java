/*
 * Drives the Reports screens through AppDriver as a signed-in user. Each report test signs in,
 * opens Reports from Home's drawer, taps one report row, and then checks the rows the list binds
 * against the server's data. openReport and firstRow carry that shared path. The empty-sales test
 * edits AppDriver.server.state() before the screen opens, so the screen fetches the emptied lists.
 * The last test calls TelreDor.getTimeAgo directly with dates offset from the current clock.
 */
package com.TelreDor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Top 100 and Recent sales, from Home's drawer under Reports; and TelreDor.getTimeAgo. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    @Before
    public void setUp() throws Exception {
        // Runs before each test; the fixed first rows and counts asserted below depend on every
        // test starting from the state this call sets up.
        AppDriver.freshStart();
    }

    private static Activity openReport(String user, String password, int rowId) throws Exception {
        Activity home = AppDriver.signIn(user, password);
        AppDriver.click(home, R.id.llProfileReports);
        Activity reports = AppDriver.next(home);
        // Fails here if the drawer item opened some other screen, rather than later as a missing
        // view.
        assertEquals(Reports.class, reports.getClass());
        AppDriver.click(reports, rowId);
        // The activity started by tapping the report row; callers check its class themselves.
        return AppDriver.next(reports);
    }

    /** The first row as the list shows it, after its images have loaded. */
    private static View firstRow(Activity a, int listId) {
        // Layout creates the visible rows so getChildAt can find them; settle then lets the row's
        // images finish loading, which the drawable checks need.
        AppDriver.layout(a);
        AppDriver.settle();
        ListView list = a.findViewById(listId);
        return list.getChildAt(0);
    }

    @Test
    public void top100ShowsRankNamePlaceFlagAndPhoto() throws Exception {
        Activity top = openReport("ann", "ann123", R.id.llReportTopEarners);
        assertEquals(Top100.class, top.getClass());
        ListView list = top.findViewById(R.id.top100Results);
        // The adapter holds one entry per element of the server's ranks array, so the expected
        // count is read from the state rather than fixed.
        assertEquals(AppDriver.server.state().getAsJsonArray("ranks").size(), list.getAdapter().getCount());
        View row = firstRow(top, R.id.top100Results);
        // AppDriver.texts gives the row's texts in view order: the rank with a # prefix, the full
        // name, then city, state and country.
        assertEquals(List.of("#1", "Carl Brown", "Denver CO, US"), AppDriver.texts(row));
        assertNotNull(((ImageView) row.findViewById(R.id.ivCountry)).getDrawable());
        assertNotNull(((ImageView) row.findViewById(R.id.ivProfilePic)).getDrawable());
    }

    @Test
    public void recentSalesShowsSponsorSaleBuyerAndDirector() throws Exception {
        Activity sales = openReport("ann", "ann123", R.id.llReportRecentSales);
        assertEquals(RecentSales.class, sales.getClass());
        View row = firstRow(sales, R.id.lvRecentSales);
        // The middle text is built by getTimeAgo, so this holds only while the first sale's time
        // on the server is two hours before now.
        assertEquals(List.of("Ann Adams", "made a new sale 2 hours ago", "to Rachel Turner - Austin TX, US", "Director:", "Daniel Hart"),
                AppDriver.texts(row));
        assertNotNull(((ImageView) row.findViewById(R.id.ivCountry)).getDrawable());
        assertNotNull(((ImageView) row.findViewById(R.id.ivProfilePic)).getDrawable());
    }

    @Test
    public void noRecentSalesShowsDialogWhoseOkClosesTheScreen() throws Exception {
        // Every user's recentSales is emptied before sign-in, so the report is empty whichever
        // user it asks about.
        for (JsonElement u : AppDriver.server.state().getAsJsonArray("users")) {
            u.getAsJsonObject().add("recentSales", new JsonArray());
        }
        Activity sales = openReport("bob", "bob123", R.id.llReportRecentSales);
        AlertDialog dialog = AppDriver.dialog();
        assertNotNull(dialog);
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).containsAll(List.of("No sales", "There are no recent sales to display.")));
        // The neutral button must finish RecentSales, not just close the dialog, which isFinishing
        // checks after settle.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppDriver.settle();
        assertTrue(sales.isFinishing());
    }

    @Test
    public void timeAgoPicksTheLargestWholeUnit() {
        long now = System.currentTimeMillis();
        // Unit sizes in milliseconds: s is 1000, m is 60000, h is 3600000, d is 86400000.
        long s = 1000, m = 60 * s, h = 60 * m, d = 24 * h;
        assertEquals("30 seconds ago", TelreDor.getTimeAgo(new Date(now - 30 * s)));
        // 90 seconds is 1.5 minutes and reads as 1 minute: the count is the whole number of the
        // largest unit that fits, rounded down.
        assertEquals("1 minute ago", TelreDor.getTimeAgo(new Date(now - 90 * s)));
        assertEquals("5 minutes ago", TelreDor.getTimeAgo(new Date(now - 5 * m)));
        // Likewise 90 minutes gives 1 hour, not 1.5 hours or 90 minutes.
        assertEquals("1 hour ago", TelreDor.getTimeAgo(new Date(now - 90 * m)));
        assertEquals("5 hours ago", TelreDor.getTimeAgo(new Date(now - 5 * h)));
        // 30 hours is past one day, so it reads in days, rounded down to 1.
        assertEquals("1 day ago", TelreDor.getTimeAgo(new Date(now - 30 * h)));
        assertEquals("5 days ago", TelreDor.getTimeAgo(new Date(now - 5 * d)));
        assertEquals("1 month ago", TelreDor.getTimeAgo(new Date(now - 45 * d)));
        assertEquals("3 months ago", TelreDor.getTimeAgo(new Date(now - 100 * d)));
        // 400 days switches to the fixed over-a-year wording instead of a count.
        assertEquals("Over 1 year ago", TelreDor.getTimeAgo(new Date(now - 400 * d)));
        // A null date gives an empty string instead of throwing.
        assertEquals("", TelreDor.getTimeAgo(null));
        // The default locale is process-wide, so it is saved and put back in finally; otherwise
        // later tests in the same JVM would see Spanish wording.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("es", "MX"));
            // The same 5-day offset is worded in Spanish, so getTimeAgo reads the default locale
            // when it is called.
            assertEquals("hace 5 dias", TelreDor.getTimeAgo(new Date(now - 5 * d)));
        } finally {
            Locale.setDefault(before);
        }
    }
}
