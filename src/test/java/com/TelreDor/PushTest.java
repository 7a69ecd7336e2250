/*
 * Tests how the app handles push messages by playing the system's part. push broadcasts a message,
 * records the job the receiver enqueues, binds the job service and runs it, then returns the
 * notification that was posted. tap opens every intent saved in the notification's content intent,
 * in order, so index 0 is Home and index 1 the target screen. The tests check which screen each
 * message type opens, what a rep's feed lists and shares, behaviour with the server stopped or the
 * app's statics reset, and that empty or error messages post nothing.
 */
package com.TelreDor;

import android.app.Activity;
import android.app.Application;
import android.app.JobSchedulerImpl;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: receiver, service, notification and the screen it opens; a rep's activity feed. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    @Test
    public void leadItaNewsAndCorporatePushesOpenTheirScreenOverHome() throws Exception {
        AppDriver.signIn("ann", "ann123");
        // Each pair is a type code and the simple class name of the screen it should open;
        // Corporate opens the News screen.
        String[][] routes = {{"Lead", "Leads"}, {"ITA", "ITAs"}, {"News", "News"}, {"Corporate", "News"}};
        for (String[] route : routes) {
            Notification n = push(message("type_code", route[0], "alert", "New " + route[0]));
            assertEquals("New " + route[0], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            List<Activity> opened = tap(n);
            assertEquals(Home.class, opened.get(0).getClass());
            assertEquals(route[1], opened.get(1).getClass().getSimpleName());
            // The target screen learns that it came from a notification through the type extra.
            assertEquals("notification", opened.get(1).getIntent().getStringExtra("type"));
        }
    }

    @Test
    public void repPushOpensRepsForFalseAndConferenceCallPushOpensThatCall() throws Exception {
        AppDriver.signIn("ann", "ann123");
        // With send_to_activity set to False, a rep push opens the Reps list rather than that
        // rep's feed.
        List<Activity> opened = tap(push(message("type_code", "Rep", "alert", "Rep news",
                "user_personal_user_key", "101", "send_to_activity", "False")));
        assertEquals(Reps.class, opened.get(1).getClass());

        // The calendar key picks the call, and the title, number and PIN shown must match the
        // server's data for it.
        opened = tap(push(message("type_code", "ConferenceCall", "alert", "Call soon", "calendar_entry_key", "303")));
        assertEquals(Home.class, opened.get(0).getClass());
        Activity call = opened.get(1);
        assertEquals(ConferenceCall.class, call.getClass());
        assertEquals("Leadership call", ((TextView) call.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("555-010-9001", ((TextView) call.findViewById(R.id.txtNumber)).getText().toString());
        assertEquals("246810", ((TextView) call.findViewById(R.id.txtPin)).getText().toString());
    }

    @Test
    public void repPushShowsThatRepsActivityAndSharesOne() throws Exception {
        AppDriver.signIn("ann", "ann123");
        Activity feed = tap(push(message("type_code", "Rep", "alert", "Carl moved up",
                "user_personal_user_key", "101", "send_to_activity", "True"))).get(1);
        assertEquals(RepActivity.class, feed.getClass());
        assertNotNull(((android.support.v7.app.AppCompatActivity) feed).getSupportActionBar());
        // Once the feed has loaded, its progress dialog has been dismissed.
        assertFalse(((RepActivity) feed).pd.isShowing());
        // The list is read through AppDriver.layout, so that its rows exist as child views to
        // check.
        ListView list = (ListView) AppDriver.layout(feed).findViewById(R.id.repResults);
        assertEquals(2, list.getCount());
        assertEquals("Carl Brown", AppDriver.texts(list.getChildAt(0)).get(0));
        assertTrue(AppDriver.texts(list.getChildAt(0)).get(2).startsWith("Shared a video with a lead"));
        assertTrue(AppDriver.texts(list.getChildAt(1)).get(2).startsWith("Became a Director"));
        // The first entry's share button is disabled, while the second entry's can be clicked.
        assertFalse(list.getChildAt(0).findViewById(R.id.btnShare).isEnabled());

        // The click records a share on the server, and the last share in the server's array is the
        // one it made.
        list.getChildAt(1).findViewById(R.id.btnShare).performClick();
        AppDriver.settle();
        JsonArray shares = AppDriver.server.state().getAsJsonArray("shares");
        JsonObject share = shares.get(shares.size() - 1).getAsJsonObject();
        assertEquals("PersonalUserActivity", share.get("ShareTypeCode").getAsString());
        assertEquals("5001", share.getAsJsonObject("Attributes").get("activity_id").getAsString());
        // Sharing opens no screen of the app; the send intent goes out wrapped in EXTRA_INTENT,
        // and its text must be the share URL the server issued.
        assertNull(AppDriver.next(feed));
        Intent send = AppDriver.lastExternal.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(share.get("ShareURL").getAsString(), send.getStringExtra(Intent.EXTRA_TEXT));

        // A push for another rep shows that rep's own activity, not the one loaded before.
        feed = tap(push(message("type_code", "Rep", "alert", "Diana", "user_personal_user_key", "102",
                "send_to_activity", "True"))).get(1);
        list = (ListView) AppDriver.layout(feed).findViewById(R.id.repResults);
        assertTrue(AppDriver.texts(list.getChildAt(0)).get(2).startsWith("Shared a site with a lead"));
    }

    @Test
    public void repPushWithoutConnectionDismissesTheSpinner() throws Exception {
        AppDriver.signIn("ann", "ann123");
        Notification n = push(message("type_code", "Rep", "alert", "Carl", "user_personal_user_key", "101",
                "send_to_activity", "True"));
        // The server stops after the notification is posted and before it is tapped, so only the
        // feed's own load fails.
        AppDriver.server.stop();
        // Only the second saved intent, the feed, is opened here, without Home.
        Activity feed = AppDriver.open(shadowOf(n.contentIntent).getSavedIntents()[1], null);
        assertEquals(RepActivity.class, feed.getClass());
        assertFalse(((RepActivity) feed).pd.isShowing());
    }

    @Test
    public void repPushTappedAfterTheAppRestartedShowsThatRepWithTheirFlag() throws Exception {
        AppDriver.signIn("ann", "ann123");
        Notification n = push(message("type_code", "Rep", "alert", "Frank", "user_personal_user_key", "103",
                "send_to_activity", "True"));
        // the process is restarted before the notification is tapped; what the app stored stays
        AppDriver.resetStatics(TelreDor.class);
        // After the reset, the feed must look the rep up again; the server log then shows that
        // lookup and the flag image being fetched.
        Activity feed = tap(n).get(1);
        ListView list = (ListView) AppDriver.layout(feed).findViewById(R.id.repResults);
        // Settles after layout, so that the lookup and the flag download both finish before the
        // rows are counted.
        AppDriver.settle();
        assertEquals(2, list.getCount());
        assertTrue(AppDriver.server.log().contains("GetUserPersonalUserByID ann ok"));
        assertTrue(AppDriver.server.log().contains("GET /v6/images/flag_CA.png - 200"));
    }

    @Test
    public void messagesWithoutExtrasSendErrorsAndDeletedOnesPostNothing() throws Exception {
        // No notification is posted for an empty message, or for messages marked as a send error
        // or as deleted, even when they carry a type and an alert.
        assertNull(push(new Intent()));
        assertNull(push(message("message_type", "send_error", "type_code", "News", "alert", "x")));
        assertNull(push(message("message_type", "deleted_messages", "type_code", "News", "alert", "x")));
    }

    static Intent message(String... extras) {
        // Reads the arguments as key and value pairs: message("a", "1", "b", "2") puts a=1 and
        // b=2. An odd count throws at the last key, whose value index is out of range.
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /**
     * Delivers a push message as Android does: broadcasts it, so that the manifest's receiver
     * enqueues it as job work, then runs the job as the JobScheduler would (binds GcmIntentService
     * and hands it the enqueued work). Robolectric's JobScheduler keeps the job but not its work, so
     * the work is recorded on the way in. Returns the notification posted, or null.
     */
    static Notification push(Intent message) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Filled by the scheduler subclass below during the broadcast; the queue is drained later
        // through dequeueWork.
        final List<JobInfo> jobs = new ArrayList<>();
        final Queue<JobWorkItem> work = new ConcurrentLinkedQueue<>();
        // A new scheduler is installed on each call, so that the recorded jobs and work belong to
        // this message only.
        shadowOf(app).setSystemService(Context.JOB_SCHEDULER_SERVICE, new JobSchedulerImpl(app, null) {
            @Override
            public int enqueue(JobInfo job, JobWorkItem item) {
                jobs.add(job);
                work.add(item);
                return super.enqueue(job, item);
            }
        });
        // JobIntentService keeps the scheduler of an earlier test's application: let it fetch ours.
        Field cache = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();

        // The message is given the receive action and broadcast, and idling the main looper lets
        // the receiver run and enqueue its work.
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
        shadowOf(Looper.getMainLooper()).idle();
        // One message must produce exactly one job, and that job must target GcmIntentService.
        assertEquals(1, jobs.size());
        assertEquals(new ComponentName(app, GcmIntentService.class), jobs.get(0).getService());

        // The service is created and bound by hand, and its binder is wrapped as the job service
        // interface that the scheduler would call.
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
        IJobService engine = IJobService.Stub.asInterface(service.onBind(new Intent()));
        // Hands the recorded work to the service on dequeueWork, and accepts every other report
        // without effect.
        IJobCallback scheduler = new IJobCallback.Stub() {
            public JobWorkItem dequeueWork(int jobId) { return work.poll(); }
            public boolean completeWork(int jobId, int workId) { return true; }
            public void acknowledgeStartMessage(int jobId, boolean ongoing) { }
            public void acknowledgeStopMessage(int jobId, boolean reschedule) { }
            public void jobFinished(int jobId, boolean reschedule) { }
            public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) { }
            public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) { }
            public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
            public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
            public void setNotification(int jobId, int id, Notification n, int end) { }
        };
        // Starts the job with the recorded job's id and extras, and leaves every other argument
        // null, zero or false.
        engine.startJob(new JobParameters(scheduler.asBinder(), null, jobs.get(0).getId(), jobs.get(0).getExtras(),
                null, null, 0, false, false, false, null, null, null));
        AppDriver.settle();
        // After settling, the service must have taken all the work; the notification returned is
        // the one with id 1, or null if none was posted.
        assertTrue(work.isEmpty());
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** Taps the notification: opens the screens of its content intent (Home, then the target). */
    static List<Activity> tap(Notification n) throws Exception {
        // Opens every saved intent in order, with no calling activity.
        List<Activity> opened = new ArrayList<>();
        for (Intent intent : shadowOf(n.contentIntent).getSavedIntents()) {
            opened.add(AppDriver.open(intent, null));
        }
        return opened;
    }
}
