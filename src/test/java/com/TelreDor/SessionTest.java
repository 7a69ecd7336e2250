/*
 * Covers the session from sign-in to sign-out. The Login screen authenticates, the app keeps the
 * user and token in TelreDor and preloads banners before opening Home, and sign-out ends the
 * server session and clears both. Failed calls are posted to the server's errors list and clicks
 * to its analytics list, which the tests read back from AppDriver.server.state(). The last test
 * bypasses the app and posts straight to the page-method URL with post. It checks the token rules
 * the app relies on: one token per sign-in, echoed on each accepted call, and refused after
 * LogOut.
 */
package com.TelreDor;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign in, sign out, error report and analytics, and the server's session rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    private static JsonObject sessions() {
        // Maps each live token to its user name; tests read it to see which sessions exist and
        // edit it to change what the server accepts.
        return AppDriver.server.state().getAsJsonObject("sessions");
    }

    private static String lastLog() {
        List<String> log = AppDriver.server.log();
        // The latest log line; it throws if the server has logged nothing.
        return log.get(log.size() - 1);
    }

    @Test
    public void signInStoresUserAndTokenPreloadsBannersAndOpensHome() throws Exception {
        Activity home = AppDriver.signIn("ann", "ann123");
        assertEquals(Home.class, home.getClass());
        // With FLAG_ACTIVITY_CLEAR_TASK, Home replaces the task the login screen was in, so Back
        // does not lead back to sign-in.
        assertTrue((home.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("ann", TelreDor.getCurrentUser().Username);
        // The token the app stored must be a key of the server's sessions, mapped to the same
        // user.
        assertEquals("ann", sessions().get(TelreDor.getCurrentAuthToken()).getAsString());
        assertEquals(3, TelreDor.getCurrentBanners().Items.length);
        assertTrue(AppDriver.server.log().contains("GetBanners ann ok 3 items"));
    }

    @Test
    public void signInWithNoBannersStillOpensHome() throws Exception {
        // Replaces the banner list with an empty array before sign-in; the preload must give zero
        // items, not null, and Home must still open.
        AppDriver.server.state().add("banners", new com.google.gson.JsonArray());
        assertEquals(Home.class, AppDriver.signIn("ann", "ann123").getClass());
        assertEquals(0, TelreDor.getCurrentBanners().Items.length);
    }

    @Test
    public void wrongPasswordStaysOnLoginWithToast() throws Exception {
        Activity login = AppDriver.signIn("ann", "wrong");
        assertEquals(Login.class, login.getClass());
        assertEquals(login.getString(R.string.login_invalid), AppDriver.toast());
        assertNull(TelreDor.getCurrentAuthToken());
        assertNull(TelreDor.getCurrentUser());
        // The dash stands where a user name goes in log lines such as the banner one, since a
        // failed sign-in has no user.
        assertEquals("AuthenticateUser - failed (bad credentials)", lastLog());
    }

    @Test
    public void signOutFromLeftDrawerReturnsToLoginAndDropsToken() throws Exception {
        Activity home = AppDriver.signIn("ann", "ann123");
        String token = TelreDor.getCurrentAuthToken();
        assertTrue(home.findViewById(R.id.leftDrawer).findViewById(R.id.llProfileLogout).performClick());
        AppDriver.settle();
        Activity login = AppDriver.next(home);
        assertEquals(Login.class, login.getClass());
        assertTrue(AppDriver.server.log().contains("LogOut ann ok (session ended)"));
        // The server removed the token from sessions, and the app below has forgotten it too.
        assertFalse(sessions().has(token));
        assertNull(TelreDor.getCurrentAuthToken());
        assertNull(TelreDor.getCurrentUser());

        // Even were the old token still valid on the server, the next call does not carry it.
        sessions().addProperty(token, "ann");
        AppDriver.click(login, R.id.btnLogin);
        // The call is again logged without a user, so the restored token did not tie it to ann.
        assertEquals("AuthenticateUser - failed (bad credentials)", lastLog());
    }

    @Test
    public void failedCallIsPostedToLogErrorAndAllNewsToLogAnalytic() throws Exception {
        // ann's record comes back in a form the app cannot read: sign-in fails and reports it.
        JsonObject ann = AppDriver.server.state().getAsJsonArray("users").get(0).getAsJsonObject();
        // Kept so the valid guid can be put back once the failure has been checked.
        String guid = ann.get("UserGuid").getAsString();
        ann.addProperty("UserGuid", "not-a-guid");
        Activity login = AppDriver.signIn("ann", "ann123");
        assertEquals(Login.class, login.getClass());
        // Index 0 assumes no error was posted earlier in this test.
        JsonObject error = AppDriver.server.state().getAsJsonArray("errors").get(0).getAsJsonObject();
        assertEquals("Android", error.get("source").getAsString());
        assertTrue(error.get("msg").getAsString().contains("not-a-guid"));

        // After restoring the guid, the same login screen is used again; its fields still hold the
        // credentials, so the click alone signs in.
        ann.addProperty("UserGuid", guid);
        AppDriver.click(login, R.id.btnLogin);
        Activity home = AppDriver.next(login);
        AppDriver.click(home, R.id.btnAllNews);
        // Index 0 means the All News click must be the first analytic posted since the fresh
        // start.
        JsonObject analytic = AppDriver.server.state().getAsJsonArray("analytics").get(0).getAsJsonObject();
        assertEquals("ClickViewAllNews", analytic.get("logTypeCode").getAsString());
        assertEquals("ann", analytic.get("user").getAsString());
    }

    /** One page-method call by plain HTTP: the inner reply, and the Auth-Token header as "token". */
    private static JsonObject post(String method, String body, String token) throws Exception {
        // Builds the page-method URL under the server's base URL and sends the body as UTF-8 JSON.
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.server.baseUrl()
                + "/V6/WebServices/UserMethods.aspx/" + method).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        // A null token leaves the header out, while the empty string still sets it, so the two
        // refusal cases reach the server differently.
        if (token != null) {
            c.setRequestProperty("Auth-Token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The reply wraps its JSON as a string under d, so it is parsed twice: once for the
        // wrapper and once for the inner text.
        String text = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject reply = JsonParser.parseString(JsonParser.parseString(text).getAsJsonObject()
                .get("d").getAsString()).getAsJsonObject();
        // The token is copied from the response header, so a missing header shows as a missing
        // token field.
        if (c.getHeaderField("Auth-Token") != null) {
            reply.addProperty("token", c.getHeaderField("Auth-Token"));
        }
        return reply;
    }

    @Test
    public void serverSessionRules() throws Exception {
        // Sign-in takes the user name or the email address; wrong credentials get no token.
        JsonObject byName = post("AuthenticateUser", "{\"emailAddress\":\"ann\",\"password\":\"ann123\"}", null);
        JsonObject byEmail = post("AuthenticateUser", "{\"emailAddress\":\"ann@example.com\",\"password\":\"ann123\"}", null);
        assertEquals("ann", byEmail.getAsJsonObject("data").get("Username").getAsString());
        assertNotNull(byName.get("token"));
        // Two sign-ins of the same user get different tokens, so sessions are kept per sign-in and
        // not per user.
        assertFalse(byName.get("token").equals(byEmail.get("token")));
        JsonObject wrong = post("AuthenticateUser", "{\"emailAddress\":\"ann\",\"password\":\"bob123\"}", null);
        assertFalse(wrong.get("success").getAsBoolean());
        assertNull(wrong.get("token"));

        // A valid token is answered for its user and carried back; none or an unknown one is refused.
        String token = byName.get("token").getAsString();
        JsonObject counted = post("GetLeadCount", "{}", token);
        assertEquals(token, counted.get("token").getAsString());
        assertTrue(counted.get("count").getAsInt() > 0);
        // Null sends no header, the empty string sends a blank one, and an unknown value has no
        // session; each must be refused with no token back.
        for (String t : new String[] {null, "", "unknown"}) {
            JsonObject refused = post("GetLeadCount", "{}", t);
            assertFalse(refused.get("success").getAsBoolean());
            assertNull(refused.get("token"));
        }

        // LogOut ends that session only, and carries no token back.
        assertNull(post("LogOut", "{}", token).get("token"));
        // After LogOut, that token gets nothing back, while the other sign-in's token still works
        // and is echoed.
        assertNull(post("GetLeadCount", "{}", token).get("token"));
        assertEquals(byEmail.get("token").getAsString(), post("GetLeadCount", "{}", byEmail.get("token").getAsString()).get("token").getAsString());
    }
}
