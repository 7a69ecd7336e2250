/*
 * Checks the Settings screen opened from Home's drawer. Its checkboxes are filled from the user's
 * subscriptions on the server, Save writes the checked types back, and reopening shows what was
 * saved. The test then empties the server's sessions so the next save is refused, and expects an
 * error toast rather than the saved message.
 */
package com.TelreDor;

import android.app.Activity;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Notification settings, read from and saved to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    private static CheckBox box(Activity a, int id) {
        // Casts without checking, so an id that is not a CheckBox fails with ClassCastException.
        return (CheckBox) a.findViewById(id);
    }

    @Test
    public void settingsShowsSavesAndShowsAgainWhatWasSaved() throws Exception {
        Activity home = AppDriver.signIn("ann", "ann123");
        AppDriver.click(home, R.id.llProfileSettings);
        Activity settings = AppDriver.next(home);
        assertEquals(Settings.class, settings.getClass());
        // ann is subscribed to six of the nine types
        assertTrue(box(settings, R.id.cbCorporate).isChecked());
        assertTrue(box(settings, R.id.cbLeadNotifications).isChecked());
        assertFalse(box(settings, R.id.cbITAActivity).isChecked());
        assertFalse(box(settings, R.id.cbMyTeamAchievements).isChecked());

        box(settings, R.id.cbCorporate).setChecked(false);
        box(settings, R.id.cbITAActivity).setChecked(true);
        AppDriver.click(settings, R.id.btnSaveSettings);
        assertEquals("Settings saved", AppDriver.toast());
        // The first user in the server's list is ann; her subscriptions are read as JSON text, so
        // the checks look for type names in it.
        String subs = AppDriver.server.state().getAsJsonArray("users").get(0).getAsJsonObject()
                .get("subscriptions").toString();
        assertFalse(subs, subs.contains("CorporateMessage"));
        assertTrue(subs, subs.contains("ITAActivity"));

        // Finishing the first screen means the next one is a new activity that must load from the
        // server instead of keeping the old checkbox state.
        settings.finish();
        AppDriver.click(home, R.id.llProfileSettings);
        Activity again = AppDriver.next(home);
        assertFalse(box(again, R.id.cbCorporate).isChecked());
        assertTrue(box(again, R.id.cbITAActivity).isChecked());
        assertTrue(box(again, R.id.cbLeadNotifications).isChecked());

        // a save that the service answers with success false is not reported as saved
        AppDriver.server.state().add("sessions", new com.google.gson.JsonObject());
        AppDriver.click(again, R.id.btnSaveSettings);
        assertEquals(again.getString(R.string.settings_settings_save_error), AppDriver.toast());
    }
}
