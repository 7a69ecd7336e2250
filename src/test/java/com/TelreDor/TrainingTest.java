/*
 * Tests the Training screen reached from Home after signing in as ann: its five category buttons
 * and recent-items button, how a category filters the item list and sets the action-bar title, and
 * how a clicked item either opens PlayVideo or sends a view intent to another app. Each test
 * begins with AppDriver.freshStart, then openTraining follows Home's ibTraining click to the next
 * activity. items and clickItem build each row from the adapter, so they see every item whether or
 * not the list has laid it out.
 */
package com.TelreDor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Training from Home's grid. */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    private static Activity openTraining() throws Exception {
        Activity home = AppDriver.signIn("ann", "ann123");
        AppDriver.click(home, R.id.ibTraining);
        // next returns the activity started from home; the class check fails here if the click
        // opened some other screen.
        Activity training = AppDriver.next(home);
        assertEquals(Training.class, training.getClass());
        return training;
    }

    private static List<String> items(Activity a) {
        ListView list = a.findViewById(R.id.lvTrainingItems);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row each time, so the texts come
            // from its data, not from rows on screen; eight items give eight descriptions.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtDescription)).getText().toString());
        }
        return out;
    }

    private static void clickItem(Activity a, String title) {
        ListView list = a.findViewById(R.id.lvTrainingItems);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Matches any text in the row, not only the description, and the first matching row
            // wins; its llTrainingItem, not the row itself, takes the click.
            if (AppDriver.texts(row).contains(title)) {
                row.findViewById(R.id.llTrainingItem).performClick();
                AppDriver.settle();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.txtActionBarTitle)).getText().toString();
    }

    @Test
    public void trainingShowsCategoryButtonsAndAllItems() throws Exception {
        Activity training = openTraining();
        LinearLayout categories = training.findViewById(R.id.llCategories);
        assertEquals(5, categories.getChildCount());
        for (int i = 0; i < 5; i++) {
            ImageButton b = (ImageButton) categories.getChildAt(i);
            assertEquals(View.VISIBLE, b.getVisibility());
            assertNotNull(b.getDrawable());
        }
        assertEquals(View.VISIBLE, training.findViewById(R.id.ibRecentItems).getVisibility());
        assertEquals(8, items(training).size());
        assertEquals("Getting started", items(training).get(0));
    }

    @Test
    public void categoryFiltersAndTitlesAndRecentItemsListsAll() throws Exception {
        Activity training = openTraining();
        LinearLayout categories = training.findViewById(R.id.llCategories);
        // The third button is Documents, as the title and two-item list below show; the filter
        // replaces the list, so only that category's items remain.
        categories.getChildAt(2).performClick();
        AppDriver.settle();
        assertEquals("Documents", title(training));
        assertEquals(List.of("Compensation plan", "Policies and procedures"), items(training));

        categories.getChildAt(0).performClick();
        AppDriver.settle();
        assertEquals("Videos", title(training));
        assertEquals(List.of("Getting started", "Making your first share", "Leadership webinar replay"), items(training));

        // Recent Items drops the category filter, bringing back all eight items.
        AppDriver.click(training, R.id.ibRecentItems);
        assertEquals("Recent Items", title(training));
        assertEquals(8, items(training).size());
    }

    @Test
    public void itemsOpenAsVideoBrowserPageOrUrl() throws Exception {
        Activity training = openTraining();

        // A video opens PlayVideo on its URL.
        clickItem(training, "Getting started");
        Activity play = AppDriver.next(training);
        assertEquals(PlayVideo.class, play.getClass());
        // The clicked video is kept in TelreDor's shared state, which PlayVideo reads for its URL.
        assertTrue(TelreDor.getCurrentVideo().DirectURL.endsWith("/media/getting-started.mp4"));

        // A video whose OpenTypeCode is "browser" sends a view intent for its BrowserUrl.
        clickItem(training, "Leadership webinar replay");
        // A null next means no screen was started; the item left as an outgoing intent, which
        // lastExternal holds.
        assertNull(AppDriver.next(training));
        assertEquals(Intent.ACTION_VIEW, AppDriver.lastExternal.getAction());
        assertTrue(AppDriver.lastExternal.getDataString().endsWith("/pages/webinar-replay"));

        // Any other item sends a view intent for its URL.
        clickItem(training, "Morning motivation");
        assertNull(AppDriver.next(training));
        assertEquals(Intent.ACTION_VIEW, AppDriver.lastExternal.getAction());
        // Each outgoing intent overwrites lastExternal, so this checks only the latest click.
        assertTrue(AppDriver.lastExternal.getDataString().endsWith("/media/morning.mp3"));
    }
}
