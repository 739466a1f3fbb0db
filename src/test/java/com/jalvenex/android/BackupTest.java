/*
 * Robolectric tests of the chat-database backup. MyService, started from the main screen,
 * schedules a periodic job whose run uploads a copy of the chat database from the cache folder and
 * leaves no copy behind. The database can also be restored from that copy, and MyReceiver's alarm
 * triggers an upload that ends with the unread count on the main screen's badge. ShadowMyService
 * wraps MyService.onSuccess to record the reply and the copy's size at the moment the upload
 * succeeds, then runs the real method through a reflector. Each test first signs up a fresh user
 * on the server and stores that session.
 */
package com.jalvenex.android;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.jalvenex.android.activities.CommnNavigationActivity;
import com.jalvenex.android.connectionService.Chat;
import com.jalvenex.android.connectionService.DatabaseHelper;
import com.jalvenex.android.receiver.MyReceiver;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.utils.Common;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackupTest.ShadowMyService.class)
public class BackupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Keeps the reply MyService gets and the size of the copy it uploaded, then lets MyService's own onSuccess run. */
    @Implements(MyService.class)
    public static class ShadowMyService extends ShadowJobService {
        /**
         * Static so the test body can read them after the service has run; reply is reset to null
         * before each job run the test waits on.
         */
        static String reply;
        /**
         * Length of jalvenex.sqlite in the cache folder when onSuccess runs; File.length gives 0
         * if the file is missing at that moment.
         */
        static long uploaded;
        @RealObject
        MyService realService;

        @Implementation
        protected void onSuccess(String msg, String result, BaseRequestData baseRequestData) {
            uploaded = new File(RuntimeEnvironment.getApplication().getCacheDir(), "jalvenex.sqlite").length();
            reply = msg;
            // @Direct calls MyService's real onSuccess past this shadow, so the service still
            // finishes its job after the values are recorded.
            reflector(MyServiceReflector.class, realService).onSuccess(msg, result, baseRequestData);
        }
    }

    @ForType(MyService.class)
    interface MyServiceReflector {
        @Direct
        void onSuccess(String msg, String result, BaseRequestData baseRequestData);
    }

    @Before
    public void freshChatDatabase() {
        // Resets the LocalBroadcastManager singleton, so receivers registered by an earlier test's
        // screens are not called.
        TestSupport.newBroadcastManager();
        // The singleton would still point at an earlier test's application.
        DatabaseHelper.databaseHelper = null;
    }

    @Test
    public void theMainScreenSchedulesTheBackupJobWhichUploadsTheChatDatabase() throws Exception {
        JSONObject me = TestSupport.signUp("Backup Job", "MALE");
        TestSupport.logIn(app, me);
        CommnNavigationActivity main = Robolectric.buildActivity(CommnNavigationActivity.class).setup().get();
        Intent started;
        // Skips the other services the main screen starts before MyService; if MyService is never
        // started, getNextStartedService returns null and the loop throws.
        do {
            started = shadowOf(main).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(MyService.class.getName()));

        // startCommand passes flags 0 and start id 1; the job may show up in the scheduler only
        // after posted work runs, hence the wait that follows.
        MyService service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1).get();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        TestSupport.waitFor(() -> !jobs.getAllPendingJobs().isEmpty());
        // Once the list is non-empty, its first entry is taken as the backup job and checked for
        // periodicity and target class.
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertTrue(job.isPeriodic());
        assertEquals(MyService.class.getName(), job.getService().getClassName());

        Chat chat = new Chat();
        chat.user_id = me.getString("userid");
        chat.frnd_user_id = "7";
        chat.message = "Hi";
        DatabaseHelper.getIntance(app).insertChat(chat);
        // Cleared so the wait below passes only on the reply to this onStartJob call.
        ShadowMyService.reply = null;
        // onStartJob is called directly with null parameters; the upload finishes asynchronously,
        // so the looper is driven until the shadow records a reply.
        service.onStartJob(null);
        TestSupport.waitFor(() -> ShadowMyService.reply != null);
        assertEquals("Your chats have been backed up", ShadowMyService.reply);
        // The copy stayed in the app's own folder while it was sent and is gone once the job is over.
        assertTrue(ShadowMyService.uploaded > 0);
        // No copy is left in external storage either.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "jalvenex.sqlite").exists());
        assertFalse(new File(app.getCacheDir(), "jalvenex.sqlite").exists());
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void theBackupJobStartedWithoutAMessengerOrRestartedWithoutAnIntentKeepsRunning() {
        // Built without an Intent of its own, so the service starts without the messenger the main
        // screen passes.
        MyService service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
        // A retried start with a null Intent must still answer START_STICKY, so the system keeps
        // restarting the service.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, Service.START_FLAG_RETRY, 2));
    }

    @Test
    public void aBackupJobWithoutAChatDatabaseToCopyUploadsNothingAndIsDone() throws Exception {
        TestSupport.logIn(app, TestSupport.signUp("Backup Empty", "MALE"));
        // A fresh user with no chats inserted, and DatabaseHelper reset in @Before; the test
        // expects nothing to copy, so onStartJob returns false to say no work remains.
        MyService service = Robolectric.buildService(MyService.class).create().get();
        assertFalse(service.onStartJob(null));
    }

    @Test
    public void restoringTheBackupBringsBackTheChatsItHeld() throws Exception {
        JSONObject me = TestSupport.signUp("Backup Restore", "FEMALE");
        TestSupport.logIn(app, me);
        DatabaseHelper db = DatabaseHelper.getIntance(app);
        Chat chat = new Chat();
        chat.user_id = me.getString("userid");
        chat.frnd_user_id = "7";
        chat.message = "Hi";
        db.insertChat(chat);
        // The copy is taken first, then the chats with friend 7 are deleted, so only the restore
        // can bring "Hi" back.
        DatabaseHelper.copyDatabaseToCache();
        db.deteteChatInMessage("7");

        // After the restore the helper is still usable: the second insert lands beside the
        // restored row, making 2.
        db.restoreFromCache();
        assertEquals("Hi", db.getUserMessageList("7").get(0).message);
        chat.message = "After the restore";
        db.insertChat(chat);
        assertEquals(2, db.getUserMessageList("7").size());
    }

    @Test
    public void theMainScreensBadgeShowsTheServersUnreadCountWhenItOpens() throws Exception {
        JSONObject me = TestSupport.signUp("Backup Alarm", "FEMALE");
        // Two new men each send this user a SUPERLIKE on the server, which is why the badge is
        // expected to read 2.
        for (String name : new String[]{"Backup Winker", "Backup Other"}) {
            TestSupport.post("ws-like.php", "ADD-LIKE", "userid", TestSupport.signUp(name, "MALE").getString("userid"),
                    "like_id", me.getString("userid"), "like_type", "SUPERLIKE");
        }
        TestSupport.logIn(app, me);
        CommnNavigationActivity main = Robolectric.buildActivity(CommnNavigationActivity.class).setup().get();
        TextView badge = (TextView) main.findViewById(R.id.tv_notiifcation);
        // The badge stays hidden until the alarm has fired.
        assertEquals(View.GONE, badge.getVisibility());

        // The host's part: the repeating alarm is due at once, so the device delivers it now.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm backup = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Keeps the alarm whose PendingIntent targets MyReceiver; backup stays null if no such
            // alarm is scheduled, and the next assertion then throws.
            if (MyReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                backup = alarm;
            }
        }
        // A positive interval means the alarm repeats, and a trigger time not later than now means
        // it is already due.
        assertTrue(backup.interval > 0 && backup.triggerAtTime <= SystemClock.elapsedRealtime());
        // Sending the PendingIntent delivers MyReceiver's broadcast just as the alarm would.
        backup.operation.send();
        // The count comes from the unread-notification call MyReceiver makes after the upload succeeded.
        TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        // The count is also stored in preferences under unread_notification.
        assertEquals(2, Common.getPreferencesInteger(app, "unread_notification"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "jalvenex.sqlite").exists());
        assertFalse(new File(app.getCacheDir(), "jalvenex.sqlite").exists());
    }
}
