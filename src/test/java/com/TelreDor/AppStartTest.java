/*
 * Checks what a user sees first: the application object is the app's TelreDor class, and the
 * manifest's launcher activity is Login. It also checks that the login form is wired up, with two
 * text fields, a button that has a click handler and a logo that resolved to a drawable. Each test
 * starts from a fresh stub server with the app's statics reset.
 */
package com.TelreDor;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Android creates the application, and the launcher shows the Login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    @Test
    public void launcherShowsLoginWithFieldsAndButton() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TelreDor);
        Activity a = AppDriver.launch();
        assertEquals(Login.class, a.getClass());
        assertTrue(a.findViewById(R.id.txtUsername) instanceof EditText);
        assertTrue(a.findViewById(R.id.txtPassword) instanceof EditText);
        assertTrue(((Button) a.findViewById(R.id.btnLogin)).hasOnClickListeners());
        assertNotNull(((ImageView) a.findViewById(R.id.ivLoginLogo)).getDrawable());
    }
}
