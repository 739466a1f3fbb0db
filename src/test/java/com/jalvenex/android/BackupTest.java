package com.jalvenex.android;

import android.app.AlarmManager;
import android.app.Application;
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
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackupTest.ShadowMyService.class)
public class BackupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Keeps the reply MyService gets (its own onSuccess does nothing with it). */
    @Implements(MyService.class)
    public static class ShadowMyService {
        static String reply;

        @Implementation
        protected void onSuccess(String msg, String result, BaseRequestData baseRequestData) {
            reply = msg;
        }
    }

    @Before
    public void freshChatDatabase() {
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
        do {
            started = shadowOf(main).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(MyService.class.getName()));

        MyService service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1).get();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        TestSupport.waitFor(() -> !jobs.getAllPendingJobs().isEmpty());
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertTrue(job.isPeriodic());
        assertEquals(MyService.class.getName(), job.getService().getClassName());

        Chat chat = new Chat();
        chat.user_id = me.getString("userid");
        chat.frnd_user_id = "7";
        chat.message = "Hi";
        DatabaseHelper.getIntance(app).insertChat(chat);
        ShadowMyService.reply = null;
        service.onStartJob(null);
        TestSupport.waitFor(() -> ShadowMyService.reply != null);
        assertEquals("Your chats have been backed up", ShadowMyService.reply);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "jalvenex.sqlite").length() > 0);
    }

    @Test
    public void theMainScreensBadgeShowsTheServersUnreadCountWhenItOpens() throws Exception {
        JSONObject me = TestSupport.signUp("Backup Alarm", "FEMALE");
        for (String name : new String[]{"Backup Winker", "Backup Other"}) {
            TestSupport.post("ws-like.php", "ADD-LIKE", "userid", TestSupport.signUp(name, "MALE").getString("userid"),
                    "like_id", me.getString("userid"), "like_type", "SUPERLIKE");
        }
        TestSupport.logIn(app, me);
        CommnNavigationActivity main = Robolectric.buildActivity(CommnNavigationActivity.class).setup().get();
        TextView badge = (TextView) main.findViewById(R.id.tv_notiifcation);
        assertEquals(View.GONE, badge.getVisibility());

        // The host's part: the repeating alarm is due at once, so the device delivers it now.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm backup = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (MyReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                backup = alarm;
            }
        }
        assertTrue(backup.interval > 0 && backup.triggerAtTime <= SystemClock.elapsedRealtime());
        backup.operation.send();
        // The count comes from the unread-notification call MyReceiver makes after the upload succeeded.
        TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        assertEquals(2, Common.getPreferencesInteger(app, "unread_notification"));
    }
}
