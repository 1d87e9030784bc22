/*
 * Runs a timed meeting mode on top of VpnBaseActivity's switch. Turning the switch on asks for a
 * duration, starts the inherited mode and launches a background countdown that shows the remaining
 * time and the end time. Turning it off, the countdown ending, closing the screen or StopVpn all
 * stop it. _meetingRunning and _meetingCount are shared between the UI thread and the countdown
 * thread, hence volatile.
 */
package com.cydedor;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MeetingModeActivity extends VpnBaseActivity {
    private TextView _remainingTime;
    private TextView _meetingStopTime;
    private volatile boolean _meetingRunning;
    /**
     * Counts started countdowns; a countdown whose number is no longer the latest ends quietly.
     */
    private volatile int _meetingCount;

    @Override
    protected void InitilizeComponants(){
        StateChangeButton = findViewById(R.id.StateChangeButton);
        _remainingTime = findViewById(R.id.RemainingTime);
        _meetingStopTime = findViewById(R.id.MeetingStopTime);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitilizeComponants();
        InitilizeEvents();
        if (!AppPreferences.getInstance(getApplicationContext()).isAdRemoved()) {
            StartAds();
        }
    }

    @Override
    protected void onAdOptionsUpdate(boolean b) {
        super.onAdOptionsUpdate(b);
    }

    @Override
    public int LayoutId() {
        return R.layout.main_meeting_mode;
    }

    @Override
    public String ModeName(){
        return "Meeting Mode";
    }

    @Override
    public String SwitchActiveText(){
        return "Meeting mode";
    }

    @Override
    public String SwitchDeactiveText(){
        return "Meeting mode";
    }

    /**
     * Switching off stops the meeting at once. Switching on opens a 24-hour picker starting at
     * 00:00, read as a duration rather than a clock time; picking 00:00 or pressing Cancel turns
     * the switch back off.
     */
    @Override
    public void StateChangeButtonOnClick(){
        try {
            if (!StateChangeButton.isChecked()) {
                StopMeeting();
                return;
            }

            TimePickerDialog mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                    if (timePicker == null || (selectedHour == 0 && selectedMinute == 0)){
                        Toast.makeText(MeetingModeActivity.this,"Please enter meeting duration first.",Toast.LENGTH_SHORT).show();
                        StateChangeButton.setChecked(false);
                    }
                    else {
                        _meetingRunning = true;
                        // Calls the base handler directly; calling this override would reopen the
                        // picker.
                        MeetingModeActivity.super.StateChangeButtonOnClick();
                        // For example, 1 hour 30 minutes gives 1*60+30 = 90 minutes, so the
                        // countdown runs 5400 seconds.
                        int minutes = selectedHour * 60 + selectedMinute;
                        StartTimer(minutes);
                    }
                }
            }, 0, 0, true);
            mTimePicker.setCancelable(false);
            mTimePicker.setTitle("Meeting Mode timer");
            mTimePicker.setMessage("Please enter meeting duration.");
            mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    StateChangeButton.setChecked(false);
                }
            });
            mTimePicker.show();
        } catch (Exception ex) {

        }
    }

    private void StartTimer(int minutes) {
        // Numbered on the UI thread before the worker starts. An older worker then sees the higher
        // count within a second and exits without stopping the new meeting.
        int meeting = ++_meetingCount;
        AsyncTask.execute(() -> {
           int seconds = minutes * 60;
           try {
               // The end time is the current clock plus the full duration, shown in 12-hour form;
               // 10:00:00 AM plus 90 minutes shows 11:30:00 AM.
               Calendar c = Calendar.getInstance();
               c.add(Calendar.SECOND, seconds);
               runOnUiThread(() -> {
                   SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss aa");
                   _meetingStopTime.setText("Meeting mode deactivating at "+dateFormat.format(c.getTime()));
                   _meetingStopTime.setVisibility(View.VISIBLE);
               });
               // Ticks once per second, seconds + 1 times, so 00:00:00 is shown; it leaves early
               // once _meetingRunning is cleared or a newer countdown has started.
               int time = 0;
               do {
                   UpdateRemainingTime(seconds - time);
                   Helper.Sleep(1000);
                   time += 1;
               } while (time <= seconds && _meetingRunning && meeting == _meetingCount);
               // Stops only if the switch is still on for this meeting, so a manual stop is not
               // run twice and a newer meeting is left running.
               if (StateChangeButton.isChecked() && meeting == _meetingCount) {
                   runOnUiThread(() -> {
                       StateChangeButton.setChecked(false);
                       StopMeeting();
                   });
               }
           } catch (Exception e){}
        });
    }

    /**
     * Clears the flag first so the countdown loop exits at its next check. It then hides both
     * labels and passes the switch change to the base handler.
     */
    private void StopMeeting(){
        _meetingRunning = false;
        _remainingTime.setText("");
        _meetingStopTime.setText("");
        _remainingTime.setVisibility(View.GONE);
        _meetingStopTime.setVisibility(View.GONE);
        super.StateChangeButtonOnClick();
    }

    /**
     * Splits seconds into h:m:s. For 5400: sec = 0, min = 5400/60 % 60 = 30, hrs = ((5400 -
     * 1800)/60)/60 = 1, shown as 01:30:00.
     */
    private void UpdateRemainingTime(int seconds){
        runOnUiThread(() -> {
            int sec = seconds % 60;
            int min = (seconds - sec) / 60 % 60;
            int hrs = ((seconds - (min * 60)) / 60) / 60;
            _remainingTime.setText(String.format("%02d", hrs) + ":" +
                    String.format("%02d", min) + ":" +
                    String.format("%02d", sec));
            _remainingTime.setVisibility(View.VISIBLE);
        });
    }

    @Override
    protected int GetGoogleBottomAdId() {
        return R.string.meeting_mode_bottom_banner;
    }

    @Override
    public boolean IsChatMode(){
        return false;
    }

    private void InitializeAdView() {
    }

    public void StartAds(){
        try {
            InitializeAdView();
            InitializeAdaptiveBanner();
        }catch (Exception e){

        }
    }

    public void StopAds() {
    }
    @Override
    protected void onDestroy() {
        // Closing the screen ends a running meeting, and with it the countdown.
        StateChangeButton.setChecked(false);
        StopAds();
        super.onDestroy();
    }

    @Override
    public void StopVpn() {
        super.StopVpn();
        // Stopping the VPN from the base class also ends the countdown loop.
        _meetingRunning = false;
    }

}
