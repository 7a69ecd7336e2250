/*
 * Robolectric tests for the ITAs list opened from Home's ITAs button, checking both the rows shown
 * and the GetUserPersonalITAs request the app sent, as AppDriver.asked reports it. The helpers
 * open the screen, find the list and its rows, press the toolbar's active/inactive menu item and
 * turn a request's sort fields into text such as activity_date desc. Tests cover the active and
 * inactive lists, the empty case, the four sort orders, paging by ten and one ITA's activity
 * screen.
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

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Active and inactive ITAs, sorting, paging, an ITA's activity. */
@RunWith(RobolectricTestRunner.class)
public class ITAsTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    private static Activity itas(String user) throws Exception {
        // Each seeded user's password is the username followed by 123.
        Activity home = AppDriver.signIn(user, user + "123");
        AppDriver.click(home, R.id.ibMyITAs);
        return AppDriver.next(home);
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.ITAResults);
    }

    private static View row(Activity a, int i) {
        // Layout first, so that the list has a child view at index i.
        AppDriver.layout(a);
        return list(a).getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Toolbar toolbar(Activity a) {
        return (Toolbar) a.findViewById(R.id.my_toolbar);
    }

    private static void toggle(Activity a) {
        // Fires the menu item as if tapped, then settles so that the reload it starts has finished
        // before anything is checked.
        toolbar(a).getMenu().performIdentifierAction(R.id.activeToggleMenuItem, 0);
        AppDriver.settle();
    }

    private static String toggleTitle(Activity a) {
        return toolbar(a).getMenu().findItem(R.id.activeToggleMenuItem).getTitle().toString();
    }

    private static String order(JsonObject q) {
        // For example, sortColumn signup_date with sortDescending false gives signup_date asc.
        return q.get("sortColumn").getAsString() + (q.get("sortDescending").getAsBoolean() ? " desc" : " asc");
    }

    @Test
    public void activeListShowsRowsAndContactButtonsSendTheirIntents() throws Exception {
        Activity itas = itas("ann");
        // The first request asks for active ITAs, newest activity first.
        JsonObject q = AppDriver.asked("GetUserPersonalITAs");
        assertTrue(q.get("isActive").getAsBoolean());
        assertEquals("activity_date desc", order(q));
        assertEquals(5, list(itas).getCount());
        View rachel = row(itas, 0);
        assertEquals("Rachel Turner", text(rachel, R.id.txtName));
        assertTrue(text(rachel, R.id.txtActivityDetail).startsWith("Logged in to the training "));
        assertEquals("Active", text(rachel, R.id.txtITAStatus));
        assertEquals("Austin TX, US", text(rachel, R.id.txtLocation));
        assertNotNull(((ImageView) rachel.findViewById(R.id.ivProfilePic2)).getDrawable());

        rachel.findViewById(R.id.btnEmail).performClick();
        // Each contact button sends its own intent: an email to the address, ACTION_DIAL with a
        // tel: URI, and an sms: URI for the same number.
        assertEquals("rachel.turner@example.com", AppDriver.sent(itas).getData().getSchemeSpecificPart());
        rachel.findViewById(R.id.btnCall).performClick();
        Intent call = AppDriver.sent(itas);
        assertEquals(Intent.ACTION_DIAL + " tel:555-0221", call.getAction() + " " + call.getData());
        rachel.findViewById(R.id.btnSMS).performClick();
        assertEquals("sms:555-0221", AppDriver.sent(itas).getData().toString());
    }

    /** The menu item switches to the other list, and its title names the list it would switch to next. */
    @Test
    public void menuTogglesBetweenActiveAndInactiveLists() throws Exception {
        Activity itas = itas("ann");
        assertEquals("Show inactive", toggleTitle(itas));
        toggle(itas);
        assertEquals(false, AppDriver.asked("GetUserPersonalITAs").get("isActive").getAsBoolean());
        assertEquals("Show active", toggleTitle(itas));
        // The inactive list has two rows here, against five in the active list.
        assertEquals(2, list(itas).getCount());
        assertEquals("Not active", text(row(itas, 0), R.id.txtITAStatus));
        toggle(itas);
        assertEquals(true, AppDriver.asked("GetUserPersonalITAs").get("isActive").getAsBoolean());
        assertEquals("Show inactive", toggleTitle(itas));
        assertEquals(5, list(itas).getCount());
    }

    @Test
    public void emptyListShowsNoITAsDialogAndHidesFooter() throws Exception {
        Activity itas = itas("bob");
        // This user has no inactive ITAs, so switching to them shows the No ITAs dialog and hides
        // the sort footer.
        toggle(itas);
        List<String> dialog = AppDriver.texts(AppDriver.dialog().getWindow().getDecorView());
        assertTrue(dialog.toString(), dialog.contains("No ITAs") && dialog.contains("You have no personal ITAs to display."));
        assertEquals(View.GONE, itas.findViewById(R.id.llITAFooter).getVisibility());
    }

    /** The footer's four labels give the four UserPersonalUserSortType orders, as WebServiceHandler sends them. */
    @Test
    public void footerOrdersMapToColumnAndDirection() throws Exception {
        Activity itas = itas("ann");
        // Each pair is a footer label and the order sent for it; pass n opens the sort dialog
        // again and picks entry n.
        String[][] expected = {{"Signup date: most recent", "signup_date desc"}, {"Signup date: longest ago", "signup_date asc"},
                {"Activity: most recent", "activity_date desc"}, {"Activity: longest ago", "activity_date asc"}};
        for (int n = 0; n < 4; n++) {
            AppDriver.click(itas, R.id.llITAFooter);
            AlertDialog sort = AppDriver.dialog();
            assertEquals(4, sort.getListView().getAdapter().getCount());
            assertEquals(expected[n][0], sort.getListView().getAdapter().getItem(n).toString());
            sort.getListView().performItemClick(null, n, n);
            AppDriver.settle();
            assertEquals(expected[n][1], order(AppDriver.asked("GetUserPersonalITAs")));
        }
        // After the last pick, activity oldest first, a known ITA must come first in the list.
        assertEquals("Wendy Price", text(row(itas, 0), R.id.txtName));
    }

    @Test
    public void pagingAppendsTheNextPageWhenTheLastRowOfAFullPageShows() throws Exception {
        // Six copies of the fourteenth person of the first user, with new ids 131 to 136, bring
        // the active list to one row more than a full page of ten.
        JsonArray people = AppDriver.server.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("people");
        JsonObject rachel = people.get(13).getAsJsonObject();
        for (int id = 131; id <= 136; id++) {
            JsonObject copy = rachel.deepCopy();
            copy.addProperty("ID", id);
            people.add(copy);
        }
        Activity itas = itas("ann");
        ListView list = list(itas);
        assertEquals(10, list.getCount());
        // excluding counts the rows already loaded: 0 for the first page, 10 for the second.
        assertEquals(0, AppDriver.asked("GetUserPersonalITAs").get("excluding").getAsInt());

        // The list binds its last row as it comes into view, here twice (layout, then a scroll)
        // before the page arrives: one page is asked for and appended once.
        list.getAdapter().getView(9, null, list);
        list.getAdapter().getView(9, null, list);
        AppDriver.settle();
        // Two calls in all, the first page and one request for the second, even though row 9 was
        // bound twice.
        assertEquals(2, AppDriver.calls("GetUserPersonalITAs"));
        assertEquals(10, AppDriver.asked("GetUserPersonalITAs").get("excluding").getAsInt());
        assertEquals(11, list.getCount());

        // 11 is not a multiple of 10: the last page was short, so no further page is asked for.
        list.getAdapter().getView(10, null, list);
        AppDriver.settle();
        assertEquals(2, AppDriver.calls("GetUserPersonalITAs"));
    }

    @Test
    public void allActivityShowsOneRowPerActivityWithItsOwnMessage() throws Exception {
        Activity itas = itas("ann");
        // The first row's all-activity button opens ITAActivity, with one row per activity, each
        // carrying its own detail text and the ITA's name.
        row(itas, 0).findViewById(R.id.btnAllActivity).performClick();
        AppDriver.settle();
        Activity activity = AppDriver.next(itas);
        assertEquals(ITAActivity.class, activity.getClass());
        assertEquals(2, list(activity).getCount());
        assertTrue(text(row(activity, 0), R.id.txtActivityDetail).startsWith("Logged in to the training "));
        assertTrue(text(row(activity, 1), R.id.txtActivityDetail).startsWith("Purchased the Premium package "));
        assertEquals("Rachel Turner", text(row(activity, 1), R.id.txtName));
    }
}
