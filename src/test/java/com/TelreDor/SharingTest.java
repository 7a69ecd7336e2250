/*
 * Exercises the video, site and business card screens and the sharing flows behind them. A share
 * starts on a list screen and then goes to one of two screens. Share is where a person is typed in
 * or picked from contacts; SelectDelivery is for a lead or contact with email and phone entries.
 * Either way the flow ends with an intent to another app, and the server records each send;
 * lastShare reads that record back. The send helper clears AppDriver.lastExternal, clicks, and
 * returns what left the app. mailto decodes the mail's subject and body for comparison with the
 * record, and the Contacts provider answers the contact-pick test's queries.
 */
package com.TelreDor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Videos, sites, and sharing them or the business card with a lead, a person, everyone, a contact. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    /**
     * The port comes from the stub.port system property, defaulting to 18089; the play test
     * expects the video link under this base.
     */
    private final String base = "http://127.0.0.1:" + Integer.getInteger("stub.port", 18089);

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    /** Signs in as ann and opens the screen behind a Home button. */
    private static Activity fromHome(int button) throws Exception {
        Activity home = AppDriver.signIn("ann", "ann123");
        AppDriver.click(home, button);
        return AppDriver.next(home);
    }

    /** The row at that position of the screen's list, as laid out. */
    private static View row(Activity a, int listId, int pos) {
        AppDriver.layout(a);
        ListView list = a.findViewById(listId);
        // getChildAt takes a child index, so the first visible position is subtracted; a position
        // scrolled out of view gives null.
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    private static void clickIn(View row, int id) {
        row.findViewById(id).performClick();
        // Settles after the click so any request or activity it caused is done before the caller
        // checks.
        AppDriver.settle();
    }

    private static List<String> videoTitles(Activity selectVideo) {
        ListView list = selectVideo.findViewById(R.id.lvVideoResults);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads titles from the adapter rather than the rows, so items not laid out still
            // count.
            out.add(((VideoObject) list.getAdapter().getItem(i)).Title);
        }
        return out;
    }

    /** The Share screen for the first latest video, with no lead. */
    private static Activity shareScreen() throws Exception {
        Activity videos = fromHome(R.id.ibShareVideo);
        clickIn(row(videos, R.id.lvVideoResults, 0), R.id.btnShareVideo);
        return AppDriver.next(videos);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void selectMode(Activity share, int pos) {
        ((Spinner) share.findViewById(R.id.spEmailSMS)).setSelection(pos);
        // Layout and settle follow the selection so the spinner's listener has run before the
        // caller checks hints or sends.
        AppDriver.layout(share);
        AppDriver.settle();
    }

    /** Clicks and returns the intent that went to another app, unwrapped from a chooser. */
    private static Intent sent(Activity a, int id) throws Exception {
        // Cleared first so AppDriver.sent cannot return an intent from an earlier click when this
        // one sent nothing.
        AppDriver.lastExternal = null;
        AppDriver.click(a, id);
        return AppDriver.sent(a);
    }

    private static Intent sent(Activity a, View row, int id) throws Exception {
        AppDriver.lastExternal = null;
        clickIn(row, id);
        return AppDriver.sent(a);
    }

    private static JsonObject lastShare() {
        JsonArray shares = AppDriver.server.state().getAsJsonArray("shares");
        // Throws when no share has been recorded, since index -1 is out of range.
        return shares.get(shares.size() - 1).getAsJsonObject();
    }

    private static int shareCount() {
        return AppDriver.server.state().getAsJsonArray("shares").size();
    }

    /** A value of a mailto link's query, decoded as a mail app reads it ("subject", "body"). */
    private static String mailto(Intent mail, String name) {
        // The encoded part is split so an & or # inside a value cannot cut it short; each value is
        // decoded after the split, so a title with "Tips & Tricks" stays in one body value.
        String ssp = mail.getData().getEncodedSchemeSpecificPart();
        for (String p : ssp.substring(ssp.indexOf('?') + 1).split("&")) {
            // The = is required, so a name that is a prefix of another does not match; an absent
            // name gives null.
            if (p.startsWith(name + "=")) {
                return Uri.decode(p.substring(name.length() + 1));
            }
        }
        return null;
    }

    private static String attr(JsonObject share, String key) {
        return share.getAsJsonObject("Attributes").get(key).getAsString();
    }

    private static String favourites(String user) {
        for (JsonElement u : AppDriver.server.state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("Username").getAsString().equals(user)) {
                // The favourite ids as JSON text, for example [1,3].
                return u.getAsJsonObject().get("favoriteVideos").toString();
            }
        }
        return null;
    }

    /** An oops dialog's message, after which the dialog is closed. */
    private static String oops(Activity share) {
        AlertDialog d = AppDriver.dialog();
        assertNotNull("no dialog", d);
        // Every validation failure uses the same oops title; only the message says which field
        // failed.
        assertEquals(share.getString(R.string.share_oops), shadowOf(d).getTitle().toString());
        String message = shadowOf(d).getMessage().toString();
        // Dismissed so it does not stay over the screen for the next click.
        d.dismiss();
        return message;
    }

    @Test
    public void latestFavoritesAndFilterByTags() throws Exception {
        Activity videos = fromHome(R.id.ibShareVideo);
        // With no filter, the screen lists the latest five videos.
        assertEquals(5, videoTitles(videos).size());
        assertTrue(AppDriver.texts(videos).contains("Welcome to the team"));
        assertNotNull(((android.widget.ImageButton) row(videos, R.id.lvVideoResults, 0).findViewById(R.id.ibVideo)).getDrawable());

        AppDriver.click(videos, R.id.btnFavorites);
        // ann's favourites are videos 1 and 3, listed in that order.
        assertEquals("[Welcome to the team, Success story: Carl]", videoTitles(videos).toString());

        // The screen comes back (e.g. from Play) before the filter is used: the dialog still works.
        clickIn(row(videos, R.id.lvVideoResults, 0), R.id.btnPlayVideo);
        AppDriver.next(videos).finish();
        // Activity does not expose mInstrumentation, so it is read by reflection to run pause and
        // then resume on the same screen.
        Instrumentation instrumentation = ReflectionHelpers.getField(videos, "mInstrumentation");
        instrumentation.callActivityOnPause(videos);
        instrumentation.callActivityOnResume(videos);
        AppDriver.click(videos, R.id.btnFilter);
        LinearLayout tags = (LinearLayout) AppDriver.find(videos, R.id.llTags);
        // Four tag checkboxes; index 2 is the success stories tag.
        assertEquals(4, tags.getChildCount());
        assertEquals("Success stories", ((CheckBox) tags.getChildAt(2)).getText().toString());
        ((CheckBox) tags.getChildAt(2)).setChecked(true);
        AppDriver.click(videos, R.id.btnOK);
        // Filtering by that tag gives two videos, confirmed by the server's log of a
        // GetVideosByTags call returning 2.
        assertEquals("[Success story: Carl, Building your team]", videoTitles(videos).toString());
        assertTrue(AppDriver.server.log().contains("GetVideosByTags ann ok 2 items"));
    }

    @Test
    public void noVideosShowsDialogThenLatest() throws Exception {
        Activity home = AppDriver.signIn("bob", "bob123");
        AppDriver.click(home, R.id.ibShareVideo);
        Activity videos = AppDriver.next(home);
        AppDriver.click(videos, R.id.btnFavorites);
        // bob has no favourites, so the Favorites button leads to the No Videos dialog; its
        // neutral button brings the latest five back.
        AlertDialog d = AppDriver.dialog();
        assertEquals("No Videos", shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppDriver.settle();
        assertEquals(5, videoTitles(videos).size());
    }

    @Test
    public void starTogglesFavourite() throws Exception {
        Activity videos = fromHome(R.id.ibShareVideo);
        // Row 0 is video 1, one of ann's two favourites, so its star first removes it and then
        // adds it back.
        assertEquals("[1,3]", favourites("ann"));
        clickIn(row(videos, R.id.lvVideoResults, 0), R.id.btnFavorite);
        assertEquals("[3]", favourites("ann"));
        // The star's background resource follows the state and is read from the row as bound again
        // after the click.
        assertEquals(R.drawable.star_off, shadowOf(row(videos, R.id.lvVideoResults, 0).findViewById(R.id.btnFavorite).getBackground()).getCreatedFromResId());
        clickIn(row(videos, R.id.lvVideoResults, 0), R.id.btnFavorite);
        assertEquals("[1,3]", favourites("ann"));
        assertEquals(R.drawable.star_on, shadowOf(row(videos, R.id.lvVideoResults, 0).findViewById(R.id.btnFavorite).getBackground()).getCreatedFromResId());
    }

    @Test
    public void playOpensPlayVideoOnItsDirectUrl() throws Exception {
        Activity videos = fromHome(R.id.ibShareVideo);
        clickIn(row(videos, R.id.lvVideoResults, 1), R.id.btnPlayVideo);
        Activity play = AppDriver.next(videos);
        assertEquals(PlayVideo.class, play.getClass());
        assertEquals("How the product works", ((PlayVideo) play).getSupportActionBar().getTitle().toString());
        // Row 1 is video 2, which the player streams from the server's media path.
        assertEquals(base + "/media/video-2.mp4", shadowOf((VideoView) play.findViewById(R.id.vvVideo)).getVideoURIString());
    }

    @Test
    public void sitesShowTitleAndImage() throws Exception {
        Activity sites = fromHome(R.id.ibShareSite);
        // The site list is fetched on open and holds three sites.
        assertTrue(AppDriver.server.log().contains("GetSites ann ok 3 items"));
        View first = row(sites, R.id.lvSiteResults, 0);
        assertEquals("Company home", ((TextView) first.findViewById(R.id.txtSiteTitle)).getText().toString());
        assertNotNull(((android.widget.ImageButton) first.findViewById(R.id.ibSite)).getDrawable());
        clickIn(first, R.id.ibSite);
        // Tapping a site's image goes straight to Share.
        assertEquals(Share.class, AppDriver.next(sites).getClass());
    }

    @Test
    public void shareVideoWithLeadByEmailAndText() throws Exception {
        // Gives video 2 a title with &, # and ?, which would break a mailto query if left
        // unencoded.
        AppDriver.server.state().getAsJsonArray("videos").get(1).getAsJsonObject().addProperty("Title", "Tips & Tricks #2?");
        Activity leads = fromHome(R.id.ibLeads);
        clickIn(row(leads, R.id.leadActivityResults, 0), R.id.btnLeadShare);
        // The first item of the lead's share dialog leads to the video list.
        AppDriver.dialog().getListView().performItemClick(null, 0, 0);
        AppDriver.settle();
        Activity videos = AppDriver.next(leads);
        clickIn(row(videos, R.id.lvVideoResults, 1), R.id.btnShareVideo);
        Activity delivery = AppDriver.next(videos);
        assertEquals(SelectDelivery.class, delivery.getClass());
        assertTrue(AppDriver.texts(delivery).containsAll(java.util.Arrays.asList(
                "Liam Nguyen", "liam.nguyen@example.com", "555-0101")));

        // Row 0 of the contact entries is the email and row 1 the phone; the same button sends
        // email or text according to the entry.
        Intent mail = sent(delivery, row(delivery, R.id.lvContactEntries, 0), R.id.ibEmailText);
        JsonObject share = lastShare();
        // The recorded share is tied to lead 1, with type Video and video_id 2.
        assertEquals(1, share.get("LeadID").getAsInt());
        assertEquals("Video", share.get("ShareTypeCode").getAsString());
        assertEquals("2", attr(share, "video_id"));
        assertEquals("email", attr(share, "share_type"));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getData().toString().startsWith("mailto:liam.nguyen@example.com?subject="));
        // The decoded subject matches the recorded one exactly, and the body keeps the title in
        // quotes with its & intact.
        assertEquals(share.get("Subject").getAsString(), mailto(mail, "subject"));
        assertTrue(share.get("Subject").getAsString().endsWith("Tips & Tricks #2?"));
        assertTrue(mailto(mail, "body").contains("\"Tips & Tricks #2?\""));

        Intent sms = sent(delivery, row(delivery, R.id.lvContactEntries, 1), R.id.ibEmailText);
        assertEquals("text", attr(lastShare(), "share_type"));
        assertEquals("sms:555-0101", sms.getData().toString());
        assertEquals(lastShare().get("SMSBody").getAsString(), sms.getStringExtra("sms_body"));

        // The footer ends the flow and returns to Home.
        AppDriver.click(delivery, R.id.llSelectDeliveryFooter);
        assertEquals(Home.class, AppDriver.next(delivery).getClass());
    }

    @Test
    public void shareWithTypedInPersonByEmail() throws Exception {
        Activity share = shareScreen();
        type(share, R.id.txtFirstName, "Mia");
        type(share, R.id.txtLastName, "Stone");
        type(share, R.id.txtEmail, "mia@example.com");
        Intent mail = sent(share, R.id.btnShare);
        JsonObject rec = lastShare();
        // A typed-in person is not a lead, so LeadID is JSON null and the name goes into the
        // attributes.
        assertTrue(rec.get("LeadID").isJsonNull());
        assertEquals("Mia", attr(rec, "first_name"));
        assertEquals("email", attr(rec, "share_type"));
        assertEquals("1", attr(rec, "video_id"));
        assertTrue(mail.getData().toString().startsWith("mailto:mia@example.com?subject="));
        assertEquals(rec.get("Subject").getAsString(), mailto(mail, "subject"));
        // Subject and body both match the recorded share, so the mail and the record carry the
        // same text.
        assertEquals(rec.get("EmailBody").getAsString(), mailto(mail, "body"));
    }

    @Test
    public void shareScreenRejectsEachMissingOrBadField() throws Exception {
        Activity share = shareScreen();
        // Each click reports only the first failing field, in the order first name, last name,
        // email, so the fields are filled one at a time.
        AppDriver.click(share, R.id.btnShare);
        assertEquals(share.getString(R.string.share_valid_first_name), oops(share));
        type(share, R.id.txtFirstName, "Mia");
        AppDriver.click(share, R.id.btnShare);
        assertEquals(share.getString(R.string.share_valid_last_name), oops(share));
        type(share, R.id.txtLastName, "Stone");
        AppDriver.click(share, R.id.btnShare);
        assertEquals(share.getString(R.string.share_valid_email), oops(share));
        // An address with nothing after the @ but a name is still rejected.
        type(share, R.id.txtEmail, "mia@example");
        AppDriver.click(share, R.id.btnShare);
        assertEquals(share.getString(R.string.share_valid_email), oops(share));
        // In text mode, with both names filled, the missing phone is reported instead of the
        // email.
        selectMode(share, 1);
        AppDriver.click(share, R.id.btnShare);
        assertEquals(share.getString(R.string.share_valid_phone), oops(share));
        // No failed attempt was recorded on the server.
        assertEquals(0, shareCount());
    }

    @Test
    public void emailTextSwitchChangesButtonHintsAndWhatIsSent() throws Exception {
        Activity share = shareScreen();
        TextView button = share.findViewById(R.id.btnShare);
        EditText phone = share.findViewById(R.id.txtPhone);
        EditText email = share.findViewById(R.id.txtEmail);
        // Position 1 is text mode and 0 is email; switching changes the button label and both
        // hints.
        selectMode(share, 1);
        assertEquals(share.getString(R.string.share_via_text_msg), button.getText().toString());
        assertEquals(share.getString(R.string.share_via_txt_phone_hint), phone.getHint().toString());
        assertEquals(share.getString(R.string.share_via_txt_email_hint), email.getHint().toString());

        type(share, R.id.txtFirstName, "Mia");
        type(share, R.id.txtLastName, "Stone");
        // Text mode needs only the names and phone; the email is left empty.
        type(share, R.id.txtPhone, "555-0142");
        Intent sms = sent(share, R.id.btnShare);
        assertEquals("text", attr(lastShare(), "share_type"));
        assertEquals("sms:555-0142", sms.getData().toString());
        assertEquals(lastShare().get("SMSBody").getAsString(), sms.getStringExtra("sms_body"));

        selectMode(share, 0);
        assertEquals(share.getString(R.string.share_share_via_email), button.getText().toString());
        assertEquals(share.getString(R.string.share_via_email_phone_hint), phone.getHint().toString());
        assertEquals(share.getString(R.string.share_via_email_email_hint), email.getHint().toString());
    }

    @Test
    public void sharePubliclyAndToFacebookAndTwitterWhenInstalled() throws Exception {
        Activity videos = fromHome(R.id.ibShareVideo);
        clickIn(row(videos, R.id.lvVideoResults, 0), R.id.btnShareVideo);
        Activity share = AppDriver.next(videos);
        // The two social buttons stay hidden while no app handles their send intents.
        assertEquals(View.GONE, share.findViewById(R.id.fbButton).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.twButton).getVisibility());
        // Sharing with everyone sends a plain ACTION_SEND with the recorded share URL and records
        // a public share.
        Intent everyone = sent(share, R.id.btnShareAll);
        assertEquals("public", attr(lastShare(), "share_type"));
        assertEquals(Intent.ACTION_SEND, everyone.getAction());
        assertEquals(lastShare().get("ShareURL").getAsString(), everyone.getStringExtra(Intent.EXTRA_TEXT));
        // The chooser's result is no contact pick: nothing is queried or reported.
        long errors = AppDriver.calls("LogError");
        // Feeds an OK result with no data back for the chooser request; since it is not a contact
        // pick, LogError's count must not change.
        shadowOf(share).receiveResult(AppDriver.lastExternal, Activity.RESULT_OK, null);
        AppDriver.settle();
        assertEquals(errors, AppDriver.calls("LogError"));

        // Registers activities in the two social packages that accept text/plain sends, so a new
        // Share screen finds them.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String pkg : new String[] {"com.facebook.katana", "com.twitter.android"}) {
            ComponentName c = new ComponentName(pkg, pkg + ".Send");
            pm.addActivityIfNotPresent(c);
            IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
            f.addCategory(Intent.CATEGORY_DEFAULT);
            f.addDataType("text/plain");
            pm.addIntentFilterForActivity(c, f);
        }
        // A new Share screen is opened because the first one's buttons were already hidden.
        share.finish();
        clickIn(row(videos, R.id.lvVideoResults, 0), R.id.btnShareVideo);
        share = AppDriver.next(videos);
        Intent fb = sent(share, R.id.fbButton);
        assertEquals("facebook", attr(lastShare(), "share_type"));
        // The intent names that package directly instead of going through a chooser.
        assertEquals("com.facebook.katana", fb.getPackage());
        assertEquals(lastShare().get("ShareURL").getAsString(), fb.getStringExtra(Intent.EXTRA_TEXT));
        Intent tw = sent(share, R.id.twButton);
        assertEquals("twitter", attr(lastShare(), "share_type"));
        assertEquals("com.twitter.android", tw.getPackage());
        // The second app's intent carries the recorded PublicBody instead of the bare URL.
        assertEquals(lastShare().get("PublicBody").getAsString(), tw.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The phone's contacts, as the host's provider gives them: one contact, id 42. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers by path alone: the emails and phones paths give one row in data1, and the
            // data path gives the given and family names in data2 and data3. The uri's id and
            // selection are ignored, so any contact reads as this one, and any other path gives an
            // empty cursor.
            MatrixCursor c = new MatrixCursor(new String[] {"data1", "data2", "data3"});
            if (uri.getPath().equals("/data/emails")) {
                c.addRow(new Object[] {"kim.lee@example.com", null, null});
            } else if (uri.getPath().equals("/data/phones")) {
                c.addRow(new Object[] {"555-0199", null, null});
            } else if (uri.getPath().equals("/data")) {
                c.addRow(new Object[] {null, "Kim", "Lee"});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert gives null, and delete and update report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void shareWithPhoneContact() throws Exception {
        // Registers the provider under the contacts authority so the app's contact queries reach
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity share = shareScreen();
        AppDriver.click(share, R.id.btnFromContacts);
        // The click first asks for READ_CONTACTS; the test then grants it and replays the result.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(share).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The grant is replayed with request code 2, after which the screen starts the contact
        // picker.
        share.onRequestPermissionsResult(2, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        // Returns contact 42 from the picker; the provider answers for it, and the screen moves on
        // to SelectDelivery.
        shadowOf(share).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42")));
        AppDriver.settle();

        Activity delivery = AppDriver.next(share);
        assertTrue(AppDriver.texts(delivery).containsAll(java.util.Arrays.asList("Kim Lee", "kim.lee@example.com", "555-0199")));
        Intent mail = sent(delivery, row(delivery, R.id.lvContactEntries, 0), R.id.ibEmailText);
        JsonObject rec = lastShare();
        // A phone contact is not a lead, so LeadID is null, as for a typed-in person.
        assertTrue(rec.get("LeadID").isJsonNull());
        assertEquals("Kim", attr(rec, "first_name"));
        assertEquals("email", attr(rec, "share_type"));
        assertTrue(mail.getData().toString().startsWith("mailto:kim.lee@example.com?subject="));
    }

    @Test
    public void businessCardShowsUserAndSharesCard() throws Exception {
        Activity card = fromHome(R.id.ibShareCard);
        // The card shows the name, then phone and email joined by a space, and the director label.
        assertTrue(AppDriver.texts(card).containsAll(java.util.Arrays.asList(
                "Ann Adams", "555-010-0100 ann@example.com", card.getString(R.string.businesscard_director))));
        AppDriver.click(card, R.id.btnShareCard);
        Activity share = AppDriver.next(card);
        type(share, R.id.txtFirstName, "Mia");
        type(share, R.id.txtLastName, "Stone");
        type(share, R.id.txtEmail, "mia@example.com");
        Intent mail = sent(share, R.id.btnShare);
        // The card goes through the same Share screen but is recorded as BusinessCard, with the
        // subject built from the user's name in possessive form.
        assertEquals("BusinessCard", lastShare().get("ShareTypeCode").getAsString());
        assertEquals("Ann Adams's business card", mailto(mail, "subject"));
    }
}
