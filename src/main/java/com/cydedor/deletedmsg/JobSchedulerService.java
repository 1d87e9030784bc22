/*
 * Starts NotificationListenerExampleService each time a scheduled job runs, by posting a message
 * to a Handler whose callback calls startService and prints any exception it throws. onStartJob
 * returns false, so the job counts as finished as soon as the message is posted, and onStopJob
 * removes any message with what value 1 that has not yet been handled.
 */
package com.cydedor.deletedmsg;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class JobSchedulerService extends JobService {
    private Handler handler;
    int counter = 0;

    public JobSchedulerService() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.v("INNNNNNN", "INNNNNNN");
                try {
                    JobSchedulerService.this.startService(new Intent(JobSchedulerService.this, NotificationListenerExampleService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
        });
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // The message uses what 1 and carries the job parameters as its obj; onStopJob removes
        // pending messages by that same what value.
        handler.sendMessage(Message.obtain(handler, 1, params));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        handler.removeMessages(1);
        return false;
    }
}
