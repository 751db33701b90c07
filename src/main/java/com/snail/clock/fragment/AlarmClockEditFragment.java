/*
 * Edits one alarm, or creates one when the host activity's intent carries no alarm under
 * INTENT_KEY, and saves it through AlarmClockManager when submit is pressed. Each edit view
 * reports changes through its listener callback, which writes straight into the shared alarm
 * object, so nothing is copied out of the views at save time. Changes to time or repeat call
 * iflow.onFlow(), and iflow's flow() posts runnable, which recomputes the countdown text shown on
 * the time picker. iflow is added to Flow in onResume and removed in onPause.
 */
package com.snail.clock.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.activity.AlarmClockOntimeActivity;
import com.snail.clock.activity.RingSelectActivity;
import com.snail.clock.bean.AlarmClock;
import com.snail.clock.manager.AlarmClockManager;
import com.snail.clock.utils.AlarmtUtil;
import com.snail.clock.utils.Flow;
import com.snail.clock.view.EditNameView;
import com.snail.clock.view.EditRepeatView;
import com.snail.clock.view.EditTimePickerView;
import com.snail.clock.view.EditUnlockModeView;
import com.snail.clock.view.EditVolumeView;
import com.snail.statics.SnailStaticsAPI;

import java.util.Calendar;

public class AlarmClockEditFragment extends Fragment implements View.OnClickListener, EditVolumeView.VolumeListener, EditRepeatView.RepeatListener, EditUnlockModeView.Listener, EditNameView.Listener, EditTimePickerView.OnTimeChangedListener {


    private static final int REQUEST_RING_SELECT = 1;
    public static final String INTENT_KEY = "alarm_clock";
    /**
     * Stays null after onCreate when the launching intent has no alarm; onCreateView then assigns
     * a new one, so later callbacks work on a non-null alarm.
     */
    private AlarmClock alarm;
    private View back;
    private View submit;
    private TextView title;
    private EditVolumeView volumeView;
    private EditRepeatView repeatView;
    private EditUnlockModeView unlockModeView;
    private EditNameView nameView;
    private EditTimePickerView timePickerView;

    /**
     * Rebuilds the countdown label from the alarm's current fields; it runs only when posted to
     * timePickerView, so it executes on the UI thread.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            timePickerView.setDisplayCountDown(AlarmtUtil.displayCountDown(alarm, true, true, true));
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the host activity's intent, not from fragment arguments; MainFragment's add
        // button sends no extra, which selects the add branch below.
        alarm = getActivity().getIntent().getParcelableExtra(INTENT_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_edit, container, false);
        back = view.findViewById(R.id.back);
        submit = view.findViewById(R.id.submit);
        title = (TextView) view.findViewById(R.id.title);
        repeatView = (EditRepeatView) view.findViewById(R.id.repeatView);
        unlockModeView = (EditUnlockModeView) view.findViewById(R.id.task_view);
        volumeView = (EditVolumeView) view.findViewById(R.id.volume_view);
        nameView = (EditNameView) view.findViewById(R.id.name_view);
        timePickerView = (EditTimePickerView) view.findViewById(R.id.picker_view);
        back.setOnClickListener(this);
        submit.setOnClickListener(this);

        if (alarm != null) {
            title.setText(R.string.edit_alarm_clock);
        } else {
            title.setText(R.string.add_alarm_clock);
            alarm = new AlarmClock();
            // The default time is one minute from now: at 23:59 the calendar rolls to the next
            // day, giving hour 0 and minute 0.
            Calendar ca = Calendar.getInstance();
            ca.add(Calendar.MINUTE, 1);
            alarm.setHour(ca.get(Calendar.HOUR_OF_DAY));
            alarm.setMinute(ca.get(Calendar.MINUTE));

            alarm.setOnOff(true);
            alarm.setUnLockMode(EditUnlockModeView.SLIDE);
            alarm.setVolume(0.9f);
            alarm.setGradient(true);
            alarm.setShock(true);
        }

        timePickerView.setHour(alarm.getHour());
        timePickerView.setMinute(alarm.getMinute());
        nameView.setName(alarm.getName());

        repeatView.setRepeat(alarm.getRepeat());
        volumeView.init(alarm);
        unlockModeView.setMode(alarm.getUnLockMode());

        timePickerView.setOnTimeChangedListener(this);

        // Runs for existing alarms too, so saving an alarm that was switched off turns it back on.
        alarm.setOnOff(true);

        volumeView.setListener(this);
        repeatView.setListener(this);
        unlockModeView.setListener(this);
        nameView.setListener(this);

        // Posted rather than run directly so the picker is attached and laid out before the first
        // countdown is drawn.
        timePickerView.post(runnable);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the remove in onPause, so the countdown is only refreshed while the fragment
        // is in the foreground.
        Flow.getMe().addIFlow(iflow);


    }

    @Override
    public void onPause() {
        super.onPause();
        Flow.getMe().remove(iflow);
    }

    @Override
    public void onClick(View view) {
        if (view == back) {
            getActivity().finish();
        } else if (view == submit) {
            alarm.refreshUpDateTime();
            // Clears any pending nap wakeup, so the saved schedule comes only from the edited time
            // and repeat.
            alarm.setNapWakeupTime(0);
            // An id of 0 means the alarm has not been stored yet, which covers every alarm created
            // in onCreateView.
            if (alarm.getId() == 0) {
                AlarmClockManager.sharedIntance().add(alarm);
                SnailStaticsAPI.sharedInstance().trackEvent("alarm_add")
                        .commit();
                FirebaseAnalytics.getInstance(getContext()).logEvent("alarm_add", null);

            } else {
                AlarmClockManager.sharedIntance().update(alarm);
            }
            getActivity().finish();
            return;
        }
    }

    @Override
    public AlarmClock getPreAlarmClock() {
        return alarm;
    }

    @Override
    public void onVolume(float percent) {
        alarm.setVolume(percent);
    }

    @Override
    public void onGradient(boolean checked) {
        alarm.setGradient(checked);
    }

    @Override
    public void onShock(boolean checked) {
        alarm.setShock(checked);
    }


    @Override
    public void onRepeat(int repeat) {
        alarm.setRepeat(repeat);
        // Repeat days change the next ring time, so the countdown label is refreshed.
        iflow.onFlow();
    }

    @Override
    public void onUnlockMode(int mode) {
        alarm.setUnLockMode(mode);
    }

    @Override
    public void onPreview() {
        // Plays the unsaved settings on the ringing screen; the edited alarm is not stored by this
        // call.
        AlarmClockOntimeActivity.startAlarmClock(getContext(), alarm, 0, true);
    }

    @Override
    public void onNameChanged(String name) {
        alarm.setName(name);
    }

    @Override
    public void onRing() {
        Intent intent = new Intent();
        intent.setClass(getContext(), RingSelectActivity.class);
        // These four extra keys must match the ones read back in onActivityResult.
        intent.putExtra("ring_name", alarm.getRingName());
        intent.putExtra("ring_pager_position", alarm.getRingPager());
        intent.putExtra("ring_volume", alarm.getVolume());
        intent.putExtra("ring_url", alarm.getRingUrl());
        startActivityForResult(intent, REQUEST_RING_SELECT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_RING_SELECT) {
                alarm.setRingName(intent.getStringExtra("ring_name"));
                alarm.setRingPager(intent.getIntExtra("ring_pager_position", 0));
                alarm.setRingUrl(intent.getStringExtra("ring_url"));
                // Falls back to 0.9, the same volume a new alarm starts with.
                alarm.setVolume(intent.getFloatExtra("ring_volume", 0.9f));
                // Re-syncs the volume view, since the ring screen may have changed the volume.
                volumeView.init(alarm);
            }
        }
    }

    @Override
    public void onTimeChanged(int hour, int minute) {
        alarm.setHour(hour);
        alarm.setMinute(minute);
        iflow.onFlow();

    }

    /**
     * Only its flow() is overridden here; it reposts runnable to redraw the countdown on the
     * picker.
     */
    private Flow.FPSFlow iflow = new Flow.FPSFlow(1) {
        @Override
        protected void flow() {
            timePickerView.post(runnable);

        }
    };
}
