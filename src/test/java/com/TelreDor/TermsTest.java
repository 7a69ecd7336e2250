/*
 * Checks that the Terms screen, opened straight from an intent after a fresh start, shows its
 * heading and the full body text in txtTerms.
 */
package com.TelreDor;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** Terms, opened by an intent (no screen links to it), shows its title and text. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    @Test
    public void termsShowsTitleAndText() throws Exception {
        Activity terms = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), Terms.class), null);
        assertTrue(AppDriver.texts(terms).contains("Terms & Conditions"));
        String text = ((TextView) terms.findViewById(R.id.txtTerms)).getText().toString();
        // The whole text is the failure message, so a failed check prints what was shown; only its
        // start and end are matched, so the body between them may change.
        assertTrue(text, text.startsWith("Lorem ipsum dolor sit amet") && text.endsWith("elit rhoncus justo commodo amet luctus."));
    }
}
