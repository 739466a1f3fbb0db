/*
 * Runs a scheduled job that uploads a backup copy of the chat database to the server and then
 * deletes that copy. onStartJob prepares the copy through DatabaseHelper and sends it as a
 * request, and each response callback then calls backupDone, which deletes the copy and calls
 * jobFinished with the JobParameters saved at start. Separately, onStartCommand hands this service
 * object to a caller through a Messenger, and scheduleJob submits a JobInfo to the system
 * JobScheduler.
 */
package com.jalvenex.android;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.google.gson.Gson;
import com.jalvenex.android.activities.CommnNavigationActivity;
import com.jalvenex.android.connectionService.DatabaseHelper;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.response.gettersetter.GsonData;
import com.jalvenex.android.utils.Common;

import java.io.File;
import java.io.IOException;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MyService extends JobService implements ResponseDelegate {
    CommnNavigationActivity myMainActivity;
    private RequestedServiceDataModel requestedServiceDataModel;
    /**
     * Saved in onStartJob so that backupDone can pass it to jobFinished once the asynchronous
     * upload answers.
     */
    private JobParameters jobParameters;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("MyService", "myService created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("MyService", "myService destroyed");
    }

    /**
     * Returning true tells the scheduler that work goes on after this method returns, so the job
     * stays open until backupDone calls jobFinished; on an IOException no request was sent, so it
     * returns false and the job ends at once.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters)
    {
        Log.i("MyService", "on start job");
        this.jobParameters = jobParameters;

        try {
            DatabaseHelper.getIntance(getApplicationContext());
            DatabaseHelper.copyDatabaseToCache();
            serverRequestForAddBackupChat(DatabaseHelper.backupCopy(this));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }


        return true;
    }

    /**
     * Returning true asks the scheduler to reschedule the job if the system stops it before
     * jobFinished is called.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters)
    {
        Log.i("MyService", "on stop job");
        return true;
    }

    public void setUICallback(CommnNavigationActivity activity)
    {
        myMainActivity = activity;
    }

    /**
     * If the intent carries a Messenger under "messenger", replies with a Message whose what is 2
     * and whose obj is this service; a null intent, as in a sticky restart, skips the reply.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Messenger callback = intent == null ? null : (Messenger) intent.getParcelableExtra("messenger");
        Message m = Message.obtain();
        m.what = 2;
        m.obj = this;
        try
        {
            if (callback != null)
                callback.send(m);
        }
        catch (RemoteException e)
        {
            Log.e("MyService", "Error passing service object back to activity.");
        }

        return START_STICKY;
    }

    public void scheduleJob(JobInfo t) {
        Log.i("MyService", "Scheduling job");
        JobScheduler tm = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        tm.schedule(t);
    }

    /**
     * Reads the stored user record from the "data" preference for its userid, then posts that id,
     * the device type and the given file as "backup_file" to ws-backup-chat.php with tag 128.
     */
    private void serverRequestForAddBackupChat(File file) {
        Gson gson = new Gson();
        GsonData.Data  gsondata = gson.fromJson(Common.getPreferences(getApplicationContext(), "data"), GsonData.Data.class);

        requestedServiceDataModel = new RequestedServiceDataModel(getApplicationContext(), this);
        BaseRequestData baseRequestData;
        baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-backup-chat.php");
        baseRequestData.setTag(128);
        // multipart request, needed to upload the backup file
        baseRequestData.setServiceType(2);

        requestedServiceDataModel.setWebServiceType("ADDBACKUPCHAT");
        requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
        requestedServiceDataModel.putFiles("backup_file", file);
        requestedServiceDataModel.putQurry("device_type", "android");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.executeWithoutProgressbar();
    }

    /** The upload is over: the copy of the chat database goes and the job is finished. */
    private void backupDone() {
        DatabaseHelper.backupCopy(this).delete();
        jobFinished(jobParameters, false);
    }

    /**
     * All three outcomes end the same way, so an offline or failed upload is not retried: the copy
     * is deleted and jobFinished is told not to reschedule.
     */
    @Override
    public void onNoNetwork(String msg, BaseRequestData baseRequestData) {
        backupDone();
    }

    @Override
    public void onSuccess(String msg, String result, BaseRequestData baseRequestData) {
        backupDone();
    }

    @Override
    public void onFailure(String msg, String error, BaseRequestData baseRequestData) {
        backupDone();
    }
}
