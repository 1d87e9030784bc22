/*
 * Shows the stored messages of one contact in a vertical list, copies a message on long press, and
 * reloads when the listener service broadcasts. The KEYID extra selects rows through
 * DbAdapter.getData on a background AsyncTask, and onPostExecute swaps in a new MessagesAdapter
 * and scrolls to the last item. The receiver registered in onCreate is unregistered in onDestroy
 * before the database is closed.
 */
package com.cydedor.deletedmsg;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydedor.AppPreferences;
import com.cydedor.BaseActivity;
import com.cydedor.R;
import com.cydedor.deletedmsg.utils.ClickListener;
import com.cydedor.deletedmsg.utils.Constants;
import com.cydedor.deletedmsg.utils.DataModel;
import com.cydedor.deletedmsg.utils.DbAdapter;
import com.cydedor.deletedmsg.utils.MessagesAdapter;
import com.cydedor.deletedmsg.utils.RecyclerTouchListener;

import java.util.ArrayList;

public class ViewActivity extends BaseActivity {

    protected RecyclerView recyclerViewMsgView;
    MessagesAdapter messagesAdapter;
    ArrayList<DataModel> dataModels = new ArrayList<>();
    DbAdapter dbAdapter;
    String contactName = " ";
    String keyId;
    private MessagesChangedReceiver messagesChangedReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindRecyclerView();

        dbAdapter = new DbAdapter(this);
        dbAdapter.open();
        // Both extras are null when the activity is opened without them.
        keyId = getIntent().getStringExtra("KEYID");
        contactName = getIntent().getStringExtra("NAME");

        // The load runs before the adapter is built, so the list first shows the current
        // dataModels until onPostExecute replaces the adapter.
        new LoadMessagesTask().execute();
        messagesAdapter = new MessagesAdapter(this, dataModels);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerViewMsgView.setLayoutManager(llm);
        recyclerViewMsgView.setAdapter(messagesAdapter);
        recyclerViewMsgView.scrollToPosition(dataModels.size() - 1);

        Constants.EXIT_APP_VALUE = 2;

        recyclerViewMsgView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerViewMsgView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {

            }

            @Override
            public void onLongClick(View view, int position) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Reads from the adapter currently set, so after a reload the position refers to
                // the freshly loaded list.
                ClipData clip = ClipData.newPlainText("Message", messagesAdapter.getDataModelArrayList().get(position).getMsg());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ViewActivity.this, "Message copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        }));

        // Reloads the open chat whenever the listener service stores a message.
        messagesChangedReceiver = new MessagesChangedReceiver(this);
        registerReceiver(messagesChangedReceiver, new IntentFilter("com.example.notificationlistenerexample"));

        // The banner is shown only while ads have not been removed in AppPreferences.
        if(!AppPreferences.getInstance(getApplicationContext()).isAdRemoved()){
            InitializeAdaptiveBanner();
        }

    }

    private void bindRecyclerView() {
        recyclerViewMsgView = findViewById(R.id.recyclerViewMsgView);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means no new reload task is started after the database is closed.
        unregisterReceiver(messagesChangedReceiver);
        dbAdapter.close();
        super.onDestroy();
    }

    @Override
    protected int GetGoogleBottomAdId() {
        return R.string.msg_delete__banner_id;
    }

    @Override
    public int LayoutId() {
        // Layout that must contain recyclerViewMsgView, which bindRecyclerView looks up.
        return R.layout.activity_msg_view;
    }

    public void fb_nativeads(RelativeLayout mainlayout, Context context) {

    }

    /**
     * The query runs on a background thread; views are touched only in onPostExecute, which runs
     * on the main thread.
     */
    class LoadMessagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            dataModels = dbAdapter.getData(keyId);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A new adapter is built for each load instead of updating the old one, so the
            // long-press handler reads the new list.
            messagesAdapter = new MessagesAdapter(ViewActivity.this, dataModels);
            recyclerViewMsgView.setAdapter(messagesAdapter);
            recyclerViewMsgView.scrollToPosition(dataModels.size() - 1);

        }
    }

    /**
     * onReceive ignores the intent's extras; every broadcast re-runs the full load for the current
     * keyId.
     */
    public class MessagesChangedReceiver extends BroadcastReceiver {
        final ViewActivity activity;

        public MessagesChangedReceiver(ViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            new LoadMessagesTask().execute();
        }
    }

}
