/*
 * Robolectric tests for the Leads screen opened from Home's leads button, reading both its views
 * and the shared lead list from TelreDor.getCurrentLeads. Helpers open the screen, run short
 * frames of the main looper, scroll a row into view, read the title, footer and lead names, and
 * press OK in the filter dialog through Leads.layoutView. Tests trace paging by ten, the filter
 * dialog and its check box rules, the day counts of the date range, hide and unhide mode, a lead's
 * activity screen and the contact buttons, checking the server log wherever a call should have
 * been made.
 */
package com.TelreDor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The leads list and its pages, the filter, hide/unhide, a lead's activity, contact buttons. */
@RunWith(RobolectricTestRunner.class)
public class LeadsTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    private static Leads openLeads(String user) throws Exception {
        Activity home = AppDriver.signIn(user, user + "123");
        AppDriver.click(home, R.id.ibLeads);
        // The cast holds because the ibLeads tap is expected to start Leads.
        return (Leads) AppDriver.next(home);
    }

    /** Lets the windows draw a frame, as they do after a change. */
    private static void frame() {
        // 100 ms of idle main looper, then a settle for any work posted in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppDriver.settle();
    }

    /** The list row at that position, scrolled into view as a person would (in the window's own layout). */
    private static View row(Activity a, int position) {
        ListView list = a.findViewById(R.id.leadActivityResults);
        // requestLayout plus a frame lays out the window, then setSelection scrolls and a second
        // frame lays out the new rows; the child index subtracts the first visible position, so
        // position 12 with first visible 5 gives child 7.
        a.getWindow().getDecorView().requestLayout();
        frame();
        list.setSelection(position);
        frame();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static List<String> names() {
        List<String> out = new ArrayList<>();
        // Names come from the shared lead list rather than the views, so rows that have not been
        // laid out are included.
        for (LeadObject l : TelreDor.getCurrentLeads().Leads) {
            out.add(l.FirstName + " " + l.LastName);
        }
        return out;
    }

    private static String title(Leads leads) {
        return leads.txtActionBarTitle.getText().toString();
    }

    private static String footer(Leads leads) {
        return ((TextView) leads.findViewById(R.id.txtSearch)).getText().toString();
    }

    private static void ok(Leads leads) {
        // layoutView is the filter dialog's view, so this presses its OK button and waits for the
        // search to finish.
        leads.layoutView.findViewById(R.id.btnOK).performClick();
        AppDriver.settle();
    }

    @Test
    public void listShowsLeadsAndFetchesTheNextPageUntilAShortOne() throws Exception {
        Leads leads = openLeads("ann");
        List<String> shown = AppDriver.texts(leads);
        assertTrue(shown.containsAll(Arrays.asList("Leads", "Liam Nguyen", "Opted in to hear from you", "Search / Filter")));
        // The first page holds ten leads.
        assertEquals(10, TelreDor.getCurrentLeads().Leads.length);

        // Showing row 9, the last row of a full page, fetches the next page: three more leads
        // arrive, giving thirteen distinct names, and the adapter sees all thirteen.
        row(leads, 9);
        assertEquals(13, TelreDor.getCurrentLeads().Leads.length);
        assertEquals(13, new HashSet<>(names()).size());
        assertEquals(13, ((ListView) leads.findViewById(R.id.leadActivityResults)).getAdapter().getCount());

        // 13 is not a multiple of 10: the last row asks for no further page.
        row(leads, 12);
        // Two searches in all: the first page and one that returned three items.
        assertEquals(2, AppDriver.calls("SearchLeads ann"));
        assertTrue(AppDriver.server.log().contains("SearchLeads ann ok 3 items"));
    }

    @Test
    public void aPageIsAskedForOnceWhileOnItsWayAndNotAgainAfterAnEmptyOne() throws Exception {
        Leads leads = openLeads("ann");
        // ann keeps only the ten leads shown, so the page after them is empty.
        List<Integer> shown = new ArrayList<>();
        // Ids of the ten leads on screen; every other lead of the first user is hidden on the
        // server below.
        for (LeadObject l : TelreDor.getCurrentLeads().Leads) {
            shown.add(l.ID);
        }
        for (com.google.gson.JsonElement e : AppDriver.server.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("leads")) {
            if (!shown.contains(e.getAsJsonObject().get("ID").getAsInt())) {
                e.getAsJsonObject().addProperty("IsHidden", true);
            }
        }
        ListView list = leads.findViewById(R.id.leadActivityResults);
        // Binding row 9 twice before settling must still make only one request.
        list.getAdapter().getView(9, null, list);
        list.getAdapter().getView(9, null, list);
        AppDriver.settle();
        assertEquals(2, AppDriver.calls("SearchLeads ann"));
        assertTrue(AppDriver.server.log().contains("SearchLeads ann ok 0 items"));
        // The empty page adds nothing, so the list stays at ten.
        assertEquals(10, TelreDor.getCurrentLeads().Leads.length);

        // After an empty page, binding row 9 again asks for nothing, and no progress dialog is
        // left showing.
        list.getAdapter().getView(9, null, list);
        AppDriver.settle();
        assertEquals(2, AppDriver.calls("SearchLeads ann"));
        assertFalse(leads.pd.isShowing());
    }

    @Test
    public void aSecondLeadsScreenLeavesTheFirstOneItsOwnList() throws Exception {
        Leads first = openLeads("ann");
        // A second Leads screen opens over the first; paging in the first screen must still fill
        // its own list, giving thirteen rows both in the shared list and in its adapter, and its
        // final layout must run through.
        AppDriver.open(new Intent(first, Leads.class), null);
        ListView list = first.findViewById(R.id.leadActivityResults);
        list.getAdapter().getView(9, null, list);
        AppDriver.settle();
        assertEquals(13, TelreDor.getCurrentLeads().Leads.length);
        assertEquals(13, list.getCount());
        AppDriver.layout(first);
    }

    @Test
    public void userWithNoLeadsSeesTheEmptyListDialog() throws Exception {
        // This user has no leads, so the empty-list dialog must appear.
        openLeads("cal");
        AlertDialog d = AppDriver.dialog();
        assertNotNull(d);
        assertTrue(AppDriver.texts(d.getWindow().getDecorView()).containsAll(
                Arrays.asList("No leads", "You have no active leads yet.")));
    }

    @Test
    public void filterSearchesWithTheChosenVideo() throws Exception {
        Leads leads = openLeads("ann");
        AppDriver.click(leads, R.id.llLeadsFooter);
        assertTrue(leads.filterDialog.isShowing());
        Spinner videos = leads.layoutView.findViewById(R.id.spWatchedVideo);
        Spinner sites = leads.layoutView.findViewById(R.id.spSiteVisited);
        // Each spinner puts an Any entry at position 0 ahead of the real items, so there are five
        // videos and three sites.
        assertEquals(6, videos.getCount());
        assertEquals("- Any video -", ((VideoObject) videos.getItemAtPosition(0)).Title);
        assertEquals(4, sites.getCount());
        assertEquals("- Any site -", ((SiteObject) sites.getItemAtPosition(0)).Title);

        ((CheckBox) leads.layoutView.findViewById(R.id.cbWatchedVideo)).setChecked(true);
        // Position 1 is the first real video; after OK only the two leads matching it remain, in
        // the order given.
        videos.setSelection(1);
        frame();
        assertEquals("Welcome to the team", ((VideoObject) videos.getSelectedItem()).Title);
        ok(leads);

        assertFalse(leads.filterDialog.isShowing());
        assertEquals(Arrays.asList("Liam Nguyen", "Sophia Lewis"), names());
        assertTrue(AppDriver.texts(leads).contains("Sophia Lewis"));
    }

    @Test
    public void hiddenOnlyShowsHiddenLeadsAndNoMatchKeepsTheFilterOpen() throws Exception {
        Leads leads = openLeads("ann");
        AppDriver.click(leads, R.id.llLeadsFooter);
        ((CheckBox) leads.layoutView.findViewById(R.id.cbHiddenLeads)).setChecked(true);
        ok(leads);
        assertEquals("Hidden Leads", title(leads));
        assertEquals(Arrays.asList("James Scott", "Harper Green"), names());

        AppDriver.click(leads, R.id.llLeadsFooter);
        ((TextView) leads.layoutView.findViewById(R.id.txtSearch)).setText("nobody");
        ok(leads);
        AlertDialog d = AppDriver.dialog();
        assertTrue(AppDriver.texts(d.getWindow().getDecorView()).contains("No leads match your search."));
        assertTrue(leads.filterDialog.isShowing());
    }

    @Test
    public void checkBoxRules() throws Exception {
        Leads leads = openLeads("ann");
        AppDriver.click(leads, R.id.llLeadsFooter);
        View f = leads.layoutView;
        CheckBox watched = f.findViewById(R.id.cbWatchedVideo);
        CheckBox visited = f.findViewById(R.id.cbVisitedSite);
        CheckBox optIn = f.findViewById(R.id.cbOptIn);
        CheckBox pending = f.findViewById(R.id.cbPendingLeads);
        View videos = f.findViewById(R.id.spWatchedVideo);
        View percent = f.findViewById(R.id.sbPercentWatched);
        View sites = f.findViewById(R.id.spSiteVisited);
        // All three pickers start disabled while their check boxes are clear.
        assertFalse(videos.isEnabled() || percent.isEnabled() || sites.isEnabled());

        watched.performClick();
        visited.performClick();
        optIn.performClick();
        assertTrue(videos.isEnabled() && percent.isEnabled() && sites.isEnabled());

        // Pending clears and disables the others.
        pending.performClick();
        assertTrue(pending.isChecked());
        assertFalse(watched.isChecked() || visited.isChecked() || optIn.isChecked());
        assertFalse(videos.isEnabled() || percent.isEnabled() || sites.isEnabled());

        // Checking one of the others clears Pending; Watched drives its spinner and seek bar.
        watched.performClick();
        assertFalse(pending.isChecked());
        watched.performClick();
        assertTrue(watched.isChecked() && videos.isEnabled() && percent.isEnabled());
        // Clearing Watched disables its spinner and seek bar again.
        watched.performClick();
        assertFalse(videos.isEnabled() || percent.isEnabled());
    }

    @Test
    public void dateRangeSpinnerMapsToDays() throws Exception {
        Leads leads = openLeads("ann");
        Spinner range = leads.layoutView.findViewById(R.id.spDateRange);
        // Spinner positions map to DateRangeDays: position 0 gives null and the others give a day
        // count, for example position 3 gives 6.
        Integer[] days = {null, 0, 1, 6, 29, 59};
        for (int i = 0; i < days.length; i++) {
            AppDriver.click(leads, R.id.llLeadsFooter);
            range.setSelection(i);
            ok(leads);
            assertEquals(range.getSelectedItem().toString(), days[i], TelreDor.getCurrentSearch().DateRangeDays);
            // A search with no matches can leave a dialog open; it is dismissed so that the next
            // pass does not find the earlier dialog.
            if (AppDriver.dialog() != null) {
                AppDriver.dialog().dismiss();
            }
        }
    }

    @Test
    public void hideModeHidesTheSelectedLeads() throws Exception {
        Leads leads = openLeads("ann");
        // Hide mode turns the title into a selection count and the footer into the hide action.
        shadowOf(leads).clickMenuItem(R.id.itemHideLeads);
        assertEquals("0 selected", title(leads));
        assertEquals("Hide selected", footer(leads));
        // With nothing selected the footer asks nothing.
        AppDriver.click(leads, R.id.llLeadsFooter);
        assertNull(AppDriver.dialog());

        // Tapping rows in hide mode selects them, and with two selected the footer asks for a
        // confirmation that names the count.
        row(leads, 0).performClick();
        row(leads, 1).performClick();
        assertEquals("2 selected", title(leads));
        AppDriver.click(leads, R.id.llLeadsFooter);
        AlertDialog d = AppDriver.dialog();
        assertTrue(AppDriver.texts(d.getWindow().getDecorView()).contains("Are you sure you want to hide 2 lead(s)?"));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();

        // Confirming hides lead ids 1 and 2 on the server, drops them from the shared list (ten
        // down to eight), shows a toast and returns the title and footer to their normal text.
        assertTrue(AppDriver.server.log().contains("HideLeads ann ok 2 of [1, 2]"));
        assertEquals(8, TelreDor.getCurrentLeads().Leads.length);
        assertFalse(names().contains("Liam Nguyen") || names().contains("Olivia Martin"));
        assertEquals("Leads hidden", AppDriver.toast());
        assertEquals("Leads", title(leads));
        assertEquals("Search / Filter", footer(leads));
    }

    @Test
    public void unhideFromTheHiddenList() throws Exception {
        Leads leads = openLeads("ann");
        AppDriver.click(leads, R.id.llLeadsFooter);
        ((CheckBox) leads.layoutView.findViewById(R.id.cbHiddenLeads)).setChecked(true);
        ok(leads);
        // In hide mode on the hidden list, the footer offers unhide instead of hide.
        shadowOf(leads).clickMenuItem(R.id.itemHideLeads);
        assertEquals("Unhide selected", footer(leads));
        row(leads, 0).performClick();
        assertEquals("1 selected", title(leads));
        AppDriver.click(leads, R.id.llLeadsFooter);
        AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();

        // Unhiding one of the two hidden leads leaves only the other in the hidden list, and the
        // title stays Hidden Leads.
        assertTrue(AppDriver.server.log().contains("UnhideLeads ann ok 1 of [12]"));
        assertEquals(Arrays.asList("Harper Green"), names());
        assertEquals("Leads unhidden", AppDriver.toast());
        assertEquals("Hidden Leads", title(leads));
    }

    @Test
    public void activityButtonOpensTheLeadsActivityWithItsActionBar() throws Exception {
        Leads leads = openLeads("ann");
        // The first row's activity button opens LeadActivity, which loads three activity items for
        // that lead.
        row(leads, 0).findViewById(R.id.btnLeadActivity).performClick();
        Activity la = AppDriver.next(leads);
        assertEquals(LeadActivity.class, la.getClass());
        assertTrue(AppDriver.server.log().contains("GetLeadActivity ann ok 3 items"));
        ListView list = la.findViewById(R.id.leadActivityResults);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(AppDriver.texts(la).contains("Opted in to hear from you"));

        ActionBar bar = ((AppCompatActivity) la).getSupportActionBar();
        assertNotNull(bar);
        // The action bar shows the up arrow, and up leads back to Leads.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(Leads.class.getName(), ((AppCompatActivity) la).getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void contactButtonsSendMailDialAndSmsOrAreDisabled() throws Exception {
        Leads leads = openLeads("ann");
        View liam = row(leads, 0);
        liam.findViewById(R.id.btnLeadEmail).performClick();
        // Email goes through a chooser that wraps an ACTION_SENDTO mailto intent; call and SMS
        // start ACTION_DIAL and ACTION_SENDTO sms intents directly.
        Intent chooser = shadowOf(leads).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("liam.nguyen@example.com", mail.getData().getSchemeSpecificPart());
        liam.findViewById(R.id.btnLeadCall).performClick();
        Intent dial = shadowOf(leads).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0101", dial.getData().toString());
        liam.findViewById(R.id.btnLeadSMS).performClick();
        Intent sms = shadowOf(leads).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:555-0101", sms.getData().toString());

        // Rows are found by their index in the shared list: one lead's row has only the email
        // button disabled, and the other's has call and SMS disabled while email stays enabled.
        View lucas = row(leads, names().indexOf("Lucas Hall"));
        assertFalse(lucas.findViewById(R.id.btnLeadEmail).isEnabled());
        assertTrue(lucas.findViewById(R.id.btnLeadCall).isEnabled());
        View ethan = row(leads, names().indexOf("Ethan King"));
        assertTrue(ethan.findViewById(R.id.btnLeadEmail).isEnabled());
        assertFalse(ethan.findViewById(R.id.btnLeadCall).isEnabled() || ethan.findViewById(R.id.btnLeadSMS).isEnabled());
    }
}
