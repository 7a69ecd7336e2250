/*
 * Tests the calendar screen end to end: sign in as ann, open the calendar from Home, then read its
 * list through the adapter. Rows are built with getView on demand instead of being read from the
 * laid-out screen, so rows that would be off-screen are checked too. Expected titles come from
 * TelreDor.getCurrentEvents(), the cache the screen fills itself, filtered by month here. The
 * tests therefore compare the screen with the server's data, not with fixed lists. The last test
 * follows a conference-call entry to its own screen and on to the dialer.
 */
package com.TelreDor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calendar and a conference call, from Home's grid. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    /**
     * Signs in with the stub server's user ann, and fails at once if the grid button opens any
     * screen other than the calendar.
     */
    private static Activity openCalendar() throws Exception {
        Activity home = AppDriver.signIn("ann", "ann123");
        AppDriver.click(home, R.id.ibCalendar);
        Activity cal = AppDriver.next(home);
        assertEquals(CalendarActivity.class, cal.getClass());
        return cal;
    }

    /**
     * Returns the first row whose visible texts include the title, and throws when no row does.
     */
    private static View row(Activity a, String title) {
        ListView list = a.findViewById(R.id.calendarResults);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppDriver.texts(row).contains(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static List<String> titles(Activity a) {
        ListView list = a.findViewById(R.id.calendarResults);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads only each row's event-name view, in adapter order.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtEventName)).getText().toString());
        }
        return out;
    }

    /** The titles of the server's entries that start in the given month, in their order. */
    private static List<String> expected(Calendar month) {
        List<String> out = new ArrayList<>();
        for (CalendarEntryObject e : TelreDor.getCurrentEvents().Items) {
            // Both month and year are compared, so the same month of another year is left out.
            // Dates are read in the default time zone that Calendar.getInstance uses.
            Calendar c = Calendar.getInstance();
            c.setTime(e.StartDate);
            if (c.get(Calendar.MONTH) == month.get(Calendar.MONTH) && c.get(Calendar.YEAR) == month.get(Calendar.YEAR)) {
                out.add(e.Title);
            }
        }
        return out;
    }

    private static String header(Activity a, Calendar month) {
        // Calendar.MONTH counts from 0, so index 0 of the months array must hold January's name.
        return a.getResources().getStringArray(R.array.months)[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR);
    }

    @Test
    public void calendarShowsThisMonthAndOpensLinksAndWebCalendar() throws Exception {
        Activity cal = openCalendar();
        Calendar now = Calendar.getInstance();
        assertEquals(header(cal, now), ((TextView) cal.findViewById(R.id.txtMonthYear)).getText().toString());
        // This log line shows that the screen fetched entries for ann and that the server returned
        // 8 of them.
        assertTrue(AppDriver.server.log().toString().contains("GetCalendarEntries ann ok 8 items"));
        assertTrue(titles(cal).contains("Monday team call"));

        // An entry with a link sends a view intent for it.
        row(cal, "Product training webinar").findViewById(R.id.ibCalendar).performClick();
        // Read from the activity's shadow, not through AppDriver.next, because the view intent is
        // meant for another app.
        Intent view = shadowOf(cal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/pages/webinar-product"));

        // The Calendar tab shows the web calendar; the other tab brings the list back.
        AppDriver.click(cal, R.id.btnCalendar);
        assertEquals(View.VISIBLE, cal.findViewById(R.id.wvCalendar).getVisibility());
        assertEquals(View.GONE, cal.findViewById(R.id.rlCalendarMain).getVisibility());
        assertEquals("https://mobile.company.example/calendar.htm",
                shadowOf((android.webkit.WebView) cal.findViewById(R.id.wvCalendar)).getLastLoadedUrl());
        AppDriver.click(cal, R.id.btnConferenceCalls);
        assertEquals(View.GONE, cal.findViewById(R.id.wvCalendar).getVisibility());
        assertEquals(View.VISIBLE, cal.findViewById(R.id.rlCalendarMain).getVisibility());
    }

    @Test
    public void arrowsStepMonthsFilterEntriesAndHideLeftArrowOnStartMonth() throws Exception {
        Activity cal = openCalendar();
        Calendar month = Calendar.getInstance();
        View left = cal.findViewById(R.id.ibLeftArrow);
        // On the month the screen opened on, the left arrow is hidden, so the user cannot step
        // back before it.
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(expected(month), titles(cal));
        // These two entries lie outside the current month, so their absence shows the month filter
        // at work.
        assertFalse(titles(cal).contains("Kickoff meeting"));
        assertFalse(titles(cal).contains("Spring conference"));

        // Two steps forward here, then two steps back below, end on the start month again, where
        // the left arrow must hide once more.
        for (int step = 1; step <= 2; step++) {
            AppDriver.click(cal, R.id.ibRightArrow);
            month.add(Calendar.MONTH, 1);
            assertEquals(header(cal, month), ((TextView) cal.findViewById(R.id.txtMonthYear)).getText().toString());
            assertEquals(expected(month), titles(cal));
            assertEquals(View.VISIBLE, left.getVisibility());
        }

        AppDriver.click(cal, R.id.ibLeftArrow);
        month.add(Calendar.MONTH, -1);
        assertEquals(expected(month), titles(cal));
        assertEquals(View.VISIBLE, left.getVisibility());
        AppDriver.click(cal, R.id.ibLeftArrow);
        month.add(Calendar.MONTH, -1);
        assertEquals(header(cal, month), ((TextView) cal.findViewById(R.id.txtMonthYear)).getText().toString());
        assertEquals(expected(month), titles(cal));
        assertEquals(View.GONE, left.getVisibility());
    }

    @Test
    public void conferenceCallEntryShowsTheCallAndDials() throws Exception {
        Activity cal = openCalendar();
        row(cal, "Monday team call").findViewById(R.id.ibCalendar).performClick();
        // Unlike a link entry, a conference-call entry opens a screen of this app, so next()
        // returns it.
        Activity call = AppDriver.next(cal);
        assertEquals(ConferenceCall.class, call.getClass());
        List<String> texts = AppDriver.texts(call);
        Calendar start = Calendar.getInstance();
        start.setTime(TelreDor.getCurrentCalendarEntry().StartDate);
        // The date must read as the long month name, then "D, YYYY"; Locale.ENGLISH keeps the
        // expected month name in English whatever the JVM's locale.
        assertTrue(texts.toString(), texts.containsAll(List.of("Conference Call", "Monday team call", "555-010-9000", "123456",
                start.getDisplayName(Calendar.MONTH, Calendar.LONG, java.util.Locale.ENGLISH) + " "
                        + start.get(Calendar.DAY_OF_MONTH) + ", " + start.get(Calendar.YEAR))));
        // The call time carries an EST or EDT suffix, depending on daylight time, and the
        // local-time line must not be empty.
        assertTrue(((TextView) call.findViewById(R.id.txtTime)).getText().toString().endsWith("EST")
                || ((TextView) call.findViewById(R.id.txtTime)).getText().toString().endsWith("EDT"));
        assertTrue(((TextView) call.findViewById(R.id.txtTimeLocal)).getText().length() > 0);

        AppDriver.click(call, R.id.ibCall);
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call; the
        // intent is read from the shadow because it goes to another app.
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-010-9000", dial.getDataString());
    }
}
