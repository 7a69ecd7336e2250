package com.TelreDor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as a person would, against the server stand-in: it starts the
 * launcher activity, waits for the app's background calls, follows the activities the app starts,
 * and reads back what a screen shows. The tests and the start command (Start) use it.
 */
public class AppDriver {
    public static StubServer server;
    private static final Map<Field, Object> initialStatics = new HashMap<>();

    /** A new server stand-in with its data as shipped, and the app's static caches as at install. */
    public static StubServer freshStart() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = StubServer.start(Integer.getInteger("stub.port", 18089));
        for (Class<?> c : new Class<?>[] {TelreDor.class, Reps.class, ITAs.class, GcmIntentService.class}) {
            resetStatics(c);
        }
        Field picasso = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        return server;
    }

    /**
     * The app keeps its state in statics, which outlive one test: put back their first values (as a
     * new process has them, with the app's stored files left as they are).
     */
    static void resetStatics(Class<?> c) throws Exception {
        for (Field f : c.getDeclaredFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getName().equals("context")
                    || f.getName().equals("instance") || f.isSynthetic()) {
                continue;
            }
            f.setAccessible(true);
            if (!initialStatics.containsKey(f)) {
                initialStatics.put(f, f.get(null));
            } else {
                f.set(null, initialStatics.get(f));
            }
        }
    }

    /**
     * Waits until the app's AsyncTasks and Picasso's loads are done and the main looper has run
     * what they posted. Picasso hands its results over in batches 200 ms apart on Robolectric's
     * clock, so while it is in use the clock is moved on as the wait goes.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 15 && System.currentTimeMillis() < end) {
            Object picasso = picassoPool();
            if (picasso == null) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            quiet = busy(AsyncTask.THREAD_POOL_EXECUTOR) || busy(picasso) || serialBusy() || picassoPending()
                    ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean busy(Object pool) {
        return pool instanceof ThreadPoolExecutor && (((ThreadPoolExecutor) pool).getActiveCount() > 0
                || !((ThreadPoolExecutor) pool).getQueue().isEmpty());
    }

    /** A task given to execute() counts from then until it ends, even before a pool thread picks it up. */
    private static boolean serialBusy() {
        try {
            synchronized (AsyncTask.SERIAL_EXECUTOR) {
                return field(AsyncTask.SERIAL_EXECUTOR.getClass(), AsyncTask.SERIAL_EXECUTOR, "mActive") != null;
            }
        } catch (Exception e) {
            return false;
        }
    }

    private static Object picassoPool() {
        try {
            Object picasso = field(com.squareup.picasso.Picasso.class, null, "singleton");
            return picasso == null ? null : field(picasso.getClass().getDeclaredField("dispatcher").getType(),
                    field(com.squareup.picasso.Picasso.class, picasso, "dispatcher"), "service");
        } catch (Exception e) {
            return null;
        }
    }

    /** Picasso's own thread still has requests to hand out or results to hand back. */
    private static boolean picassoPending() {
        try {
            Object picasso = field(com.squareup.picasso.Picasso.class, null, "singleton");
            Object d = picasso == null ? null : field(com.squareup.picasso.Picasso.class, picasso, "dispatcher");
            return d != null && (!((List<?>) field(d.getClass(), d, "batch")).isEmpty()
                    || !((android.os.Handler) field(d.getClass(), d, "handler")).getLooper().getQueue().isIdle());
        } catch (Exception e) {
            return false;
        }
    }

    private static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Starts the activity that the manifest names as launcher, as Android does. */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(intent, null);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent, ComponentName caller) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent);
        if (caller != null) {
            shadowOf(controller.get()).setCallingActivity(caller);
        }
        controller.setup();
        settle();
        return controller.get();
    }

    /**
     * The next activity of this app that was started from the given one, created and resumed; null
     * when none was started. Intents for other apps are left for the caller to read.
     */
    public static Activity next(Activity from) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Robolectric logs each start in both lists: take it from both, or a later call replays it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null) {
            return intent == null ? null : next(intent, null);
        }
        return next(started.intent, started.requestCode >= 0 ? from.getComponentName() : null);
    }

    private static Activity next(Intent intent, ComponentName caller) throws Exception {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(
                RuntimeEnvironment.getApplication().getPackageName())) {
            lastExternal = intent;
            return null;
        }
        return open(intent, caller);
    }

    /** The last intent that was meant for another app (mail, dialer, browser, chooser). */
    public static Intent lastExternal;

    /** The intent that the screen sent to another app instead of opening one of its own; a chooser's inner intent. */
    public static Intent sent(Activity from) throws Exception {
        if (next(from) != null) {
            throw new AssertionError("a screen of the app opened instead");
        }
        if (lastExternal == null) {
            throw new AssertionError("no intent sent");
        }
        return Intent.ACTION_CHOOSER.equals(lastExternal.getAction())
                ? (Intent) lastExternal.getParcelableExtra(Intent.EXTRA_INTENT) : lastExternal;
    }

    /** Clicks the view with that id and waits for what it started. */
    public static void click(Activity a, int id) {
        View v = find(a, id);
        if (v == null) {
            throw new AssertionError("no view " + a.getResources().getResourceEntryName(id) + " on " + a);
        }
        v.performClick();
        settle();
    }

    /** The view with that id on the screen, or else in the dialog that shows on top of it. */
    public static View find(Activity a, int id) {
        View v = a.findViewById(id);
        Dialog d = ShadowDialog.getLatestDialog();
        if (v == null && d != null && d.isShowing()) {
            v = d.findViewById(id);
        }
        return v;
    }

    /** Lays the screen out at a phone's size, as a frame would. */
    public static View layout(Activity a) {
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return decor;
    }

    /** Every text that shows on the screen, in order, with the title of the action bar. */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        if (a.getTitle() != null) {
            out.add(a.getTitle().toString());
        }
        collect(layout(a), out);
        return out;
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Lets the screen draw frame after frame for a second, as a device does while something (a drawer) animates. */
    public static void frames(Activity a) {
        View decor = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(bitmap));
        }
        settle();
    }

    /** How many calls the server logged whose line starts with these words (a method, or a method and a user). */
    public static long calls(String words) {
        return server.log().stream().filter(l -> l.startsWith(words + " ")).count();
    }

    /** The server's log line of the last call of that method. */
    public static String last(String method) {
        List<String> log = server.log();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith(method + " ")) {
                return log.get(i);
            }
        }
        return null;
    }

    /** What the last call of a rep or ITA list asked the server for (its log line shows it, with the number of excluded ids). */
    public static JsonObject asked(String method) {
        String l = last(method);
        JsonObject q = JsonParser.parseString(l.substring(l.indexOf(" for ") + 5, l.lastIndexOf(" excluding "))).getAsJsonObject();
        q.addProperty("excluding", Integer.parseInt(l.substring(l.lastIndexOf(' ') + 1)));
        return q;
    }

    /** The text of the toast shown last, or null. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ShadowToast.getTextOfLatestToast();
    }

    /** The alert dialog that shows now, or null. */
    public static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Signs in at the launcher screen and returns the screen that sign-in opens. */
    public static Activity signIn(String user, String password) throws Exception {
        Activity login = launch();
        ((TextView) login.findViewById(R.id.txtUsername)).setText(user);
        ((TextView) login.findViewById(R.id.txtPassword)).setText(password);
        click(login, R.id.btnLogin);
        Activity home = next(login);
        return home == null ? login : home;
    }

    /** Draws the screen into a PNG file (real pixels under Robolectric's native graphics). */
    public static void screenshot(Activity a, String path) throws Exception {
        View decor = layout(a);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
