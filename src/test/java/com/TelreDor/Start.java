package com.TelreDor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the server stand-in, points the app at it, launches the
 * manifest's launcher activity under Robolectric, then plays the steps given in the system
 * property "steps" (separated by ';'). After the start and after each step it prints what the
 * screen shows and saves a PNG of it under target/start/. Steps:
 *   type ID TEXT | click ID | row N [ID] | menu ID | dialog N | back | push KEY=VALUE,...
 * ID is a view or menu id name (txtUsername, btnLogin, ...); N counts from 0 (for dialog: its list
 * item, or -1 = OK/positive, -2 = negative, -3 = neutral button). push: a push message with
 * those extras reaches the app; its notification is tapped, which opens Home and the screen above.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private final Deque<Activity> screens = new ArrayDeque<>();
    private int shot;
    private android.widget.Toast lastToast;

    @Test
    public void run() throws Exception {
        AppDriver.freshStart();
        System.out.println("server stand-in: " + System.getProperty("telredor.server"));
        new File("target/start").mkdirs();
        screens.push(AppDriver.launch());
        show("start");
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                play(step.trim().split("\\s+", 3));
                show(step.trim());
            }
        }
        AppDriver.server.stop();
    }

    private int id(String name, String type) {
        return screens.peek().getResources().getIdentifier(name, type, screens.peek().getPackageName());
    }

    private void play(String[] s) throws Exception {
        Activity a = screens.peek();
        switch (s[0]) {
            case "type":
                ((TextView) AppDriver.find(a, id(s[1], "id"))).setText(s.length > 2 ? s[2] : "");
                return;
            case "click":
                AppDriver.click(a, id(s[1], "id"));
                break;
            case "row":
                ListView list = firstList(AppDriver.layout(a));
                View row = list.getChildAt(Integer.parseInt(s[1]) - list.getFirstVisiblePosition());
                if (row == null) {
                    // Scrolls to the row in the window's own layout (at its size, so the scroll holds).
                    a.getWindow().getDecorView().requestLayout();
                    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                    list.setSelection(Integer.parseInt(s[1]));
                    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                    row = list.getChildAt(Integer.parseInt(s[1]) - list.getFirstVisiblePosition());
                }
                if (s.length > 2) {
                    row.findViewById(id(s[2], "id")).performClick();
                } else {
                    list.performItemClick(row, Integer.parseInt(s[1]), list.getItemIdAtPosition(Integer.parseInt(s[1])));
                }
                AppDriver.settle();
                break;
            case "menu":
                shadowOf(a).clickMenuItem(id(s[1], "id"));
                AppDriver.settle();
                break;
            case "dialog":
                AlertDialog d = AppDriver.dialog();
                int n = Integer.parseInt(s[1]);
                if (n < 0) {
                    d.getButton(n).performClick();
                } else {
                    d.getListView().performItemClick(d.getListView().getChildAt(n), n, n);
                }
                AppDriver.settle();
                break;
            case "push":
                android.app.Notification posted = PushTest.push(PushTest.message(String.join(" ",
                        java.util.Arrays.copyOfRange(s, 1, s.length)).split("[,=]")));
                System.out.println("   notification: " + (posted == null ? "none" : posted.extras.getCharSequence("android.text")));
                for (Activity opened : posted == null ? new java.util.ArrayList<Activity>() : PushTest.tap(posted)) {
                    screens.push(opened);
                }
                return;
            case "back":
                a.onBackPressed();
                // Robolectric moves a task's root to the back instead of closing it, and here
                // every screen is its own root; the app's screens leave Back to Android.
                if (!a.isFinishing()) {
                    a.finish();
                }
                AppDriver.settle();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + s[0]);
        }
        if (a.isFinishing() && screens.size() > 1) {
            screens.pop();
        }
        for (Activity next = AppDriver.next(a); next != null; next = AppDriver.next(next)) {
            screens.push(next);
        }
    }

    private static ListView firstList(View v) {
        if (v instanceof ListView && v.isShown()) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = firstList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    private void show(String step) throws Exception {
        Activity a = screens.peek();
        AppDriver.frames(a);
        String file = String.format("target/start/%02d-%s.png", shot++, a.getClass().getSimpleName());
        System.out.println("== after '" + step + "': " + a.getClass().getSimpleName() + " (" + file + ")");
        for (String t : AppDriver.texts(a)) {
            System.out.println("   " + t.replace('\n', ' '));
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("   toast: " + AppDriver.toast());
        }
        if (AppDriver.dialog() != null) {
            System.out.println("   dialog: " + AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()));
        }
        Intent out = AppDriver.lastExternal;
        if (out != null) {
            System.out.println("   sent to another app: " + out + " " + out.getExtras());
            AppDriver.lastExternal = null;
        }
        AppDriver.screenshot(a, file);
    }
}
