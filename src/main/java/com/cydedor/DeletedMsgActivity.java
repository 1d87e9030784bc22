/*
 * Screen that lists saved chat threads from the local database and keeps background collection
 * running. On create it opens the database, may show a one-time autostart prompt, and schedules
 * the periodic job if notification access is already on. It then loads the threads on a background
 * task and fills the list when that task returns. Each resume asks for notification access while
 * it is missing and schedules the job once access appears. The database stays open until destroy.
 */
package com.cydedor;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydedor.deletedmsg.JobSchedulerService;
import com.cydedor.deletedmsg.NotificationListenerExampleService;
import com.cydedor.deletedmsg.ViewActivity;
import com.cydedor.deletedmsg.utils.ClickListener;
import com.cydedor.deletedmsg.utils.DataModel;
import com.cydedor.deletedmsg.utils.DbAdapter;
import com.cydedor.deletedmsg.utils.HomeAdapter;
import com.cydedor.deletedmsg.utils.RecyclerTouchListener;
import com.cydedor.deletedmsg.utils.Utilities;

import java.util.ArrayList;

public class DeletedMsgActivity extends BaseActivity {

    /**
     * Set once this instance has scheduled the job or started the service; onResume checks it so
     * that happens at most once per instance.
     */
    private boolean isNotificationServiceEnabled;
    private AlertDialog nsDialog;
    private AlertDialog miPermissionDialog;
    /**
     * Starts empty and is replaced by the background read; both the adapter and the row-tap
     * handler read this field.
     */
    private ArrayList<DataModel> chatThreadList = new ArrayList<>();
    private ActionMode actionMode;
    private RecyclerView mChatThreadListView;
    private HomeAdapter mListAdapter;
    private TextView mInfoView;
    private DbAdapter dbAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbAdapter = new DbAdapter(getApplicationContext());
        // Opened here and closed in onDestroy; the background read below needs it open.
        dbAdapter.open();
        enableXiamiAutostart();

        if (Utilities.isNotificationServiceEnabled(this)) {

            isNotificationServiceEnabled = true;
            // From API 21 the work runs as a periodic job with id 1, and scheduling again with the
            // same id replaces the earlier job instead of adding another. Older versions start the
            // listener service directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // setPeriodic takes milliseconds, so 900001 is just over 15 minutes.
                JobInfo myJob = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? new JobInfo.Builder(1, new ComponentName(getPackageName(), JobSchedulerService.class.getName())).setPeriodic(900001).build() : new JobInfo.Builder(1, new ComponentName(getPackageName(), JobSchedulerService.class.getName())).setPeriodic(540000).build();
                jobScheduler.schedule(myJob);
            } else {
                startService(new Intent(this, NotificationListenerExampleService.class));
            }
        }

        mChatThreadListView = findViewById(R.id.recyclerViewHome);
        mInfoView = findViewById(R.id.text_no_messages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mChatThreadListView.setLayoutManager(layoutManager);
        new MsgReaderTask().execute();
        setListTouchHandler();

        // The banner is set up only while the stored preference says ads have not been removed.
        if (!AppPreferences.getInstance(getApplicationContext()).isAdRemoved())
            InitializeAdaptiveBanner();
    }


    /**
     * Built lazily by onResume and kept in nsDialog, so later resumes reuse the same dialog; its
     * button dismisses it and opens the system notification-access settings screen.
     */
    private AlertDialog buildNotificationServicePermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.notification_listener_service_explanation);
        builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                nsDialog.dismiss();
                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));

            }
        });
        return (builder.create());
    }

    private void enableXiamiAutostart() {
        Log.v("MANUFA", "xiaomi");
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Shown only on devices whose manufacturer string matches, case-insensitively, and only
        // until the miAutoStart flag has been stored.
        if (!pref.getBoolean("miAutoStart", false) && ("xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.mi_autostart_explanion);
            builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent();
                    // Targets a vendor settings screen by explicit component; if that screen is
                    // missing, startActivity throws and the exception is only printed.
                    intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The flag is written even when the screen could not open, so the prompt
                    // appears at most once; commit writes synchronously.
                    pref.edit().putBoolean("miAutoStart", true).commit();
                    miPermissionDialog.dismiss();
                }
            });
            miPermissionDialog = builder.create();
            miPermissionDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the prompt returns each time the user comes back without
        // granting access.
        if (!Utilities.isNotificationServiceEnabled(this)) {
            if (nsDialog == null) {
                nsDialog = buildNotificationServicePermissionDialog();
            }
            nsDialog.show();
        }
        // Covers access granted after onCreate, for example in the settings screen the dialog
        // opened: the first resume that finds it enabled schedules the job and sets the flag.
        if (!isNotificationServiceEnabled && Utilities.isNotificationServiceEnabled(this)) {
            isNotificationServiceEnabled = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                JobInfo myJob = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? new JobInfo.Builder(1, new ComponentName(getPackageName(), JobSchedulerService.class.getName())).setPeriodic(900001).build() : new JobInfo.Builder(1, new ComponentName(getPackageName(), JobSchedulerService.class.getName())).setPeriodic(540000).build();
                jobScheduler.schedule(myJob);
            } else {
                startService(new Intent(this, NotificationListenerExampleService.class));
            }
        }
    }

    @Override
    protected void onDestroy() {
        dbAdapter.close();
        super.onDestroy();
    }

    @Override
    protected int GetGoogleBottomAdId() {
        return R.string.wdelete_banner_ad_id;
    }

    /**
     * Reads all threads on a worker thread, then on the main thread binds them to a new adapter
     * and chooses between the list and the empty-state text.
     */
    class MsgReaderTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            chatThreadList = dbAdapter.getUserData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mListAdapter = new HomeAdapter(DeletedMsgActivity.this, chatThreadList, null);
            mChatThreadListView.setAdapter(mListAdapter);

            // Zero threads hides the list and shows the no-messages text; one or more does the
            // reverse.
            if (chatThreadList.size() == 0) {
                mChatThreadListView.setVisibility(View.GONE);
                mInfoView.setVisibility(View.VISIBLE);
            } else {
                mChatThreadListView.setVisibility(View.VISIBLE);
                mInfoView.setVisibility(View.GONE);
            }
        }
    }

    private void setListTouchHandler() {

        mChatThreadListView.addOnItemTouchListener(new RecyclerTouchListener(DeletedMsgActivity.this, mChatThreadListView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Open the chat only when no action mode is active
                if (actionMode == null) {
                    Intent intent = new Intent(DeletedMsgActivity.this, ViewActivity.class);
                    // The position indexes chatThreadList directly, so it relies on the adapter
                    // showing that list in the same order.
                    intent.putExtra("KEYID", chatThreadList.get(position).getUserKey());
                    intent.putExtra("NAME", chatThreadList.get(position).getName());
                    startActivity(intent);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    @Override
    public int LayoutId() {
        return R.layout.fragment_deleted;
    }

}
