/*
 * Reacts to a broadcast, logged as boot completion, by restarting background work. On Lollipop and
 * later it asks JobScheduler for a periodic job that runs JobSchedulerService. On older versions
 * it starts NotificationListenerExampleService directly.
 */
package com.cydedor.deletedmsg.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.cydedor.deletedmsg.JobSchedulerService;
import com.cydedor.deletedmsg.NotificationListenerExampleService;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // After Reboot of device, reschedule the JobService
        Log.v("Boot","Complete");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            JobInfo.Builder builder;
            JobScheduler jobScheduler;
            jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Log.v("Boot","Completejobstart");

                // Job id 1 is fixed, so scheduling again replaces any pending job with that id
                // instead of adding a second one. The period of 900001 ms is just over 15 minutes.
                builder = new JobInfo.Builder(1, new ComponentName(context.getPackageName(), JobSchedulerService.class.getName())).setPeriodic(900001);
            } else {
                builder = new JobInfo.Builder(1, new ComponentName(context.getPackageName(), JobSchedulerService.class.getName())).setPeriodic(1000 * 60 * 9);
            }

            JobInfo myJobInfo = builder.build();
            jobScheduler.schedule(myJobInfo);

        }
        else{
            context.startService(new Intent(context, NotificationListenerExampleService.class));
        }
    }
}
