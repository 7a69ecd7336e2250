/*
 * Drives the profile screen's photo change from end to end under Robolectric, playing every part
 * outside the app itself. Each test starts from a fresh app, signs in and opens Profile from Home.
 * Then choose answers the permission request and picks a source, the Gallery provider or shoot
 * supplies the image, and cropInUCrop runs the real crop screen and passes its result back. The
 * tests then check the fake server's log and state, the current user's stored URL and the bitmaps
 * shown. The helpers must run in that order, because each one consumes the next activity that
 * Profile started for a result.
 */
package com.TelreDor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile and its new photo. The host's part is played here: the permission answer, the
 * gallery (a media provider that serves a picture the test made) and the camera (which writes a
 * picture to the URI it is given). uCrop is the real UCropActivity, its crop done by its own button.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private Application app;
    /**
     * Set anew before each test: profile is the screen under test, and home is kept so that it can
     * be resumed and its drawer checked.
     */
    private Activity home;
    private Activity profile;

    @Before
    public void setUp() throws Exception {
        // Must run before the sign-in and the screen steps below, which rely on the state it sets
        // up.
        AppDriver.freshStart();
        // FileProvider keeps the roots it read in a static cache, and each test has another data dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        home = AppDriver.signIn("ann", "ann123");
        AppDriver.click(home, R.id.llProfileProfile);
        // next returns the activity that the click on Home started, here Profile.
        profile = AppDriver.next(home);
    }

    @Test
    public void galleryPhotoIsCroppedUploadedAndShownAlsoInHomeDrawer() throws Exception {
        // The profile data must be on screen before anything changes, and the whole list of texts
        // is the failure message.
        List<String> texts = AppDriver.texts(profile);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Ann Adams", "ann@example.com", "555-010-0100")));

        // Granting permission and choosing item 0, Gallery, should start a pick for any image
        // type.
        ShadowActivity.IntentForResult pick = choose(true, 0);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // A 400x300 green picture is made and set before the pick result is delivered, because
        // query and openFile read this static field when Profile asks for the image.
        Gallery.file = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg"), 400, 300, Color.rgb(40, 160, 90));
        // Registers Gallery under the authority media, so that the content URI passed back below
        // resolves to it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Gives Profile the pick result as a gallery app would, pointing at image 1 of the
        // external media.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        AppDriver.settle();
        cropInUCrop();

        String url = TelreDor.getCurrentUser().ProfileImageUrl;
        // The upload line in the log must end with the exact URL stored for the current user,
        // which ties the stored value to this upload.
        assertTrue(AppDriver.server.log().stream().anyMatch(l -> l.startsWith("ProfileImageUpload ann ok ") && l.endsWith(" -> " + url)));
        Bitmap shown = bitmap(profile, R.id.ivProfilePicture);
        // For this 400x300 source, the picture shown after the square crop is expected to be
        // 256x256.
        assertEquals(256, shown.getWidth());
        assertEquals(256, shown.getHeight());
        assertColour(Color.rgb(40, 160, 90), shown);

        // back on Home, the drawer loads the new picture from the returned URL
        profile.finish();
        // Home is resumed by hand, because nothing here drives its lifecycle, so that its resume
        // code reloads the drawer picture.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
        AppDriver.settle();
        assertColour(Color.rgb(40, 160, 90), bitmap(home, R.id.imgProfilePic));
        // The server must have served the file at the path of the stored URL, which shows that the
        // drawer fetched the picture over the network.
        assertTrue(AppDriver.server.log().contains("GET " + Uri.parse(url).getPath() + " - 200"));
    }

    @Test
    public void cameraPhotoTakesTheSameWay() throws Exception {
        ShadowActivity.IntentForResult capture = choose(true, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The output URI must belong to the app's FileProvider, and its authority is checked
        // exactly; shoot writes the photo through it.
        assertEquals("com.TelreDor.com.TelreDor.provider", ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        shoot(capture, Color.rgb(200, 60, 60));
        cropInUCrop();

        assertNotNull(TelreDor.getCurrentUser().ProfileImageUrl);
        // The first upload is expected under a name numbered 1.
        assertTrue(TelreDor.getCurrentUser().ProfileImageUrl.endsWith("/uploads/ann-1.jpg"));
        Bitmap shown = bitmap(profile, R.id.ivProfilePicture);
        // The 200x200 shot is already square, so the crop keeps its width of 200.
        assertEquals(200, shown.getWidth());
        assertColour(Color.rgb(200, 60, 60), shown);
    }

    @Test
    public void uploadWithoutConnectionHidesTheSpinner() throws Exception {
        ShadowActivity.IntentForResult capture = choose(true, 1);
        shoot(capture, Color.BLUE);
        // The server stops after the shot and before the crop result arrives, so the upload itself
        // fails, and the spinner must end up hidden.
        AppDriver.server.stop();
        cropInUCrop();
        assertEquals(android.view.View.GONE, profile.findViewById(R.id.pbProfileImage).getVisibility());
    }

    @Test
    public void deniedPermissionOffersNoImageSource() throws Exception {
        // When permission is denied, no activity is started and no source dialog is shown.
        assertNull(choose(false, 0));
        assertNull(AppDriver.dialog());
    }

    @Test
    public void uploadRefusedByTheServerStoresNoNewUrl() throws Exception {
        // The server's URL before the attempt, kept to compare with after the refused upload.
        String before = ann().get("ProfileImageURL").getAsString();
        // the server has ended the session meanwhile, so it refuses the upload
        AppDriver.server.state().add("sessions", new JsonObject());
        ShadowActivity.IntentForResult capture = choose(true, 1);
        shoot(capture, Color.BLUE);
        cropInUCrop();

        assertTrue(AppDriver.server.log().contains("ProfileImageUpload - no token"));
        assertEquals(before, ann().get("ProfileImageURL").getAsString());
        // Nothing is stored locally either: the current user's URL is still null after the
        // refusal.
        assertNull(TelreDor.getCurrentUser().ProfileImageUrl);
    }

    /**
     * Clicks Select image, answers the permission request as the user would, and picks the image
     * source from the dialog; returns what the app then started, or null.
     */
    private ShadowActivity.IntentForResult choose(boolean grant, int source) {
        // Empties the queue of activities started for a result, so that the checks below see only
        // what this click starts.
        while (shadowOf(profile).getNextStartedActivityForResult() != null) {
            // drops what Home started before (its achievements screen)
        }
        AppDriver.click(profile, R.id.btnSelectImage);
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        // Under Robolectric the permission request appears as an activity started for a result,
        // and it must be the next one after the click.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(profile).getNextStartedActivityForResult().intent.getAction());
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(android.Manifest.permission.CAMERA));
        // One result per requested permission, all granted or all denied; granting also registers
        // the permissions with the application, so that later checks pass.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
        }
        // The callback is called directly with the request code the activity used, since no system
        // dialog answers here.
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        AppDriver.settle();
        AlertDialog d = AppDriver.dialog();
        // Without a dialog, whatever the app started, possibly nothing, is returned as it is.
        if (d == null) {
            return shadowOf(profile).getNextStartedActivityForResult();
        }
        // Item 0 is Gallery and item 1 is Camera, and these positions are the source index that
        // the tests pass.
        assertEquals(Arrays.asList("Gallery", "Camera"), Arrays.asList(
                d.getListView().getAdapter().getItem(0).toString(), d.getListView().getAdapter().getItem(1).toString()));
        // A null view still reaches the dialog's item listener, with the position as both position
        // and id.
        d.getListView().performItemClick(null, source, source);
        AppDriver.settle();
        return shadowOf(profile).getNextStartedActivityForResult();
    }

    /** The camera app: writes a 200x200 photo through the FileProvider URI it was given, and returns. */
    private void shoot(ShadowActivity.IntentForResult capture, int colour) throws Exception {
        // The photo is made in the cache directory first, and its bytes are then copied to the URI
        // the app supplied, as a camera app writing to EXTRA_OUTPUT would do.
        File shot = picture(new File(app.getCacheDir(), "shot.jpg"), 200, 200, colour);
        try (OutputStream os = app.getContentResolver().openOutputStream((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            os.write(Files.readAllBytes(shot.toPath()));
        }
        // The result carries an empty intent, so the app must read the photo from the URI it gave
        // and not from returned data.
        shadowOf(profile).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        AppDriver.settle();
    }

    /** Opens the UCropActivity that Profile started, crops with its own button, and hands its result back to Profile. */
    private void cropInUCrop() throws Exception {
        // The next activity started must be uCrop's request, and it is built with Profile as the
        // caller so that it can return a result.
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, started.requestCode);
        Activity crop = AppDriver.open(started.intent, profile.getComponentName());
        assertEquals(UCropActivity.class, crop.getClass());
        // uCrop fits the picture to its 1:1 frame in a short animation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clicking uCrop's crop menu item saves the crop and finishes the activity with a result.
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        AppDriver.settle();
        // uCrop's error, or null, is the failure message, so a failed crop shows its cause.
        assertEquals(String.valueOf(UCrop.getError(shadowOf(crop).getResultIntent())), Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertNotNull(UCrop.getOutput(shadowOf(crop).getResultIntent()));
        // The crop's own result intent is passed to Profile by hand, as the system would do when
        // uCrop finishes.
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        AppDriver.settle();
    }

    /**
     * Writes a solid w by h bitmap of one colour as a JPEG at quality 90, after creating the
     * parent folders, and returns the same file.
     */
    private static File picture(File file, int w, int h, int colour) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static Bitmap bitmap(Activity a, int id) {
        // Holds only when the image view shows a BitmapDrawable; any other drawable fails the
        // cast.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    /** The middle of the picture has the colour of the photo that was taken (JPEG shifts it a little). */
    private static void assertColour(int expected, Bitmap b) {
        // Each channel must be within 11 of the expected value: when expecting 40,160,90, a pixel
        // of 48,155,95 passes. The pixel's hex value is the failure message.
        int got = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        assertTrue(Integer.toHexString(got), Math.abs(Color.red(got) - Color.red(expected)) < 12
                && Math.abs(Color.green(got) - Color.green(expected)) < 12 && Math.abs(Color.blue(got) - Color.blue(expected)) < 12);
    }

    private static JsonObject ann() {
        // The first entry of the server's users array, read anew on each call so that values taken
        // before and after an action can differ.
        return AppDriver.server.state().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /** The host's media store: one picture, with its file path as Android's gallery gives it. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by a test before its pick result is delivered, and shared by every instance of the
         * provider.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its projection or selection, returns one row whose DATA column
            // holds the file's path.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {file.getPath()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Opens the same file read-only, and rethrows any failure to open it as an
                // unchecked exception.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
}
