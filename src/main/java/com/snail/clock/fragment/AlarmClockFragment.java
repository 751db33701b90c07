/*
 * Shows every stored alarm in a RecyclerView, with a clock view added as a header through
 * HeaderAndFooterWrapper. The fragment registers as an AlarmClockManager listener in onCreate and
 * unregisters in onDestroy. The onAdd, onDelete and onUpdate callbacks keep mAlarmClockList in
 * step with the manager, and each change goes through notifyDataSetChanged, which re-sorts before
 * redrawing. Adapter callbacks open the edit screen, confirm deletes and save on/off changes
 * through the manager. On resume the list is loaded once and the system alarms are rescheduled
 * from it.
 */
package com.snail.clock.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.activity.AlarmClockEditActivity;
import com.snail.clock.adapter.AlarmClockAdapter;
import com.snail.clock.adapter.HeaderAndFooterWrapper;
import com.snail.clock.bean.AlarmClock;
import com.snail.clock.manager.AlarmClockManager;
import com.snail.clock.service.AlarmClockService;
import com.snail.clock.utils.AlarmtUtil;
import com.snail.clock.utils.RepeatCodeUtil;
import com.snail.clock.utils.SharedPreferencesHelper;
import com.snail.clock.view.ClockMelodyView;
import com.snail.clock.view.EditUnlockModeView;
import com.snail.statics.SnailStaticsAPI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlarmClockFragment extends Fragment implements View.OnTouchListener, AlarmClockAdapter.EditListener, AlarmClockManager.Listener {
    /**
     * Shared with innerAdapter, which was built on this same list, so sorting or editing it here
     * changes what the adapter shows.
     */
    private List<AlarmClock> mAlarmClockList;
    private AlarmClockAdapter innerAdapter;
    private HeaderAndFooterWrapper wrapper;
    private RecyclerView recyclerView;
    private ClockMelodyView clockView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlarmClockManager.sharedIntance().registerListener(this);
        mAlarmClockList = new ArrayList<>();
        innerAdapter = new AlarmClockAdapter(getActivity(), mAlarmClockList);
        // The wrapper, not innerAdapter, is set on the RecyclerView, so it is the one that must be
        // notified of changes.
        wrapper = new HeaderAndFooterWrapper(innerAdapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_clock, container, false);
        // Inflated on its own and added as the list header in init(), not as part of fm_clock.
        clockView = (ClockMelodyView) inflater.inflate(R.layout.clock_melofy_view, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        init();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void init() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(wrapper);
        wrapper.addHeaderView(clockView);
        innerAdapter.setEditListener(this);
        // Lets a touch anywhere on the list leave the adapter's edit state; see onTouch.
        recyclerView.setOnTouchListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (clockView != null) {
            clockView.startClockAima();
        }
        innerAdapter.onResume(recyclerView);
        // Loads from the manager only while the list is empty; after that, the manager listener
        // callbacks keep the list current.
        if (mAlarmClockList.size() == 0) {
            List<AlarmClock> dbList = AlarmClockManager.sharedIntance().getAll();
            mAlarmClockList.addAll(dbList);

            // A one-time alarm whose time has already passed is shown as off, and sorted as such.
            // This changes only the in-memory objects; nothing is written back here.
            for (AlarmClock alarmClock : dbList) {
                if (RepeatCodeUtil.isOnce(alarmClock.getRepeat())) {
                    List<Calendar> timeSerices = alarmClock.getAgoTimeSeries();
                    if (timeSerices != null && timeSerices.size() > 0) {
                        alarmClock.setOnOff(false);
                    }
                }
            }
            notifyDataSetChanged();

            // The default alarm is offered only when storage holds no alarms at all.
            if (dbList.size() == 0) {
                addDefault();
            }


        }
        // Runs on every resume, even when nothing was reloaded, so the system alarms follow the
        // current list.
        AlarmClockService.updateSystemAlarm(getContext(), mAlarmClockList);
        AlarmClockService.reviewAlarmResult(getContext());
    }


    private void addDefault() {
        SharedPreferences spr = SharedPreferencesHelper.getCommontSharedPreferences(getContext());
        // The stored flag keeps the default from coming back after the user deletes every alarm.
        boolean hasAdd = spr.getBoolean("has_add_default_alarm_clock", false);
        if (!hasAdd) {
            AlarmClock alarmClock = new AlarmClock();
            alarmClock.setHour(8);
            alarmClock.setMinute(0);
            // The default is an 8:00 workday alarm that starts switched off.
            alarmClock.setRepeat(RepeatCodeUtil.calculateRepeatCodeWorkday());
            alarmClock.setOnOff(false);
            alarmClock.setUnLockMode(EditUnlockModeView.SLIDE);
            alarmClock.setVolume(0.9f);
            alarmClock.setGradient(true);
            alarmClock.setShock(true);
            AlarmClockManager.sharedIntance().add(alarmClock);

            spr.edit().putBoolean("has_add_default_alarm_clock", true).apply();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        innerAdapter.onPause(recyclerView);
        if (clockView != null) {
            clockView.stopClockAima();
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean consume = false;
        // While the adapter is in edit state, the first touch only leaves that state and is
        // consumed, so it does not also act on a row.
        if (innerAdapter.isEidtState()) {
            innerAdapter.outEdit();
            consume = true;
        }
        return consume;
    }

    @Override
    public void onEditClick(int position, AlarmClock alarmClock) {
        Intent intent = new Intent();
        intent.setClass(getContext(), AlarmClockEditActivity.class);
        // Putting the alarm under INTENT_KEY is what makes the edit screen open in edit mode
        // rather than add mode.
        intent.putExtra(AlarmClockEditFragment.INTENT_KEY, alarmClock);
        startActivity(intent);
    }

    @Override
    public void onDeleteClick(int position, final AlarmClock alarmClock) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.wantDelete)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Nothing in this dialog touches mAlarmClockList; removal from the list
                        // happens in onDelete.
                        AlarmClockManager.sharedIntance().delete(alarmClock);
                        SnailStaticsAPI.sharedInstance().trackEvent("alarm_delete")
                                .commit();
                        FirebaseAnalytics.getInstance(getContext()).logEvent("alarm_delete", null);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .show();
    }

    @Override
    public void onOff(int position, AlarmClock alarmClock) {
        alarmClock.refreshUpDateTime();
        // Saves the alarm passed up from the adapter's on/off callback.
        AlarmClockManager.sharedIntance().update(alarmClock);
    }


    @Override
    public void onAdd(AlarmClock alarmClock) {
        mAlarmClockList.add(alarmClock);
        notifyDataSetChanged();
    }

    @Override
    public void onDelete(AlarmClock alarmClock) {
        int pos = mAlarmClockList.indexOf(alarmClock);
        // Alarms not in the list are ignored, so a delete for an unknown alarm triggers no re-sort
        // or redraw.
        if (pos >= 0) {
            mAlarmClockList.remove(alarmClock);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onUpdate(AlarmClock alarmClock) {
        // The list element is not replaced; this only re-sorts and redraws.
        notifyDataSetChanged();
    }


    public void notifyDataSetChanged() {
        sort();
        wrapper.notifyDataSetChanged();
    }

    private void sort() {
        Collections.sort(mAlarmClockList, comparator);
    }

    private Comparator<AlarmClock> comparator = new Comparator<AlarmClock>() {
        // Orders enabled alarms before disabled ones, enabled alarms by countdown ascending, and
        // disabled alarms by hour, then minute. For example, two disabled alarms at 07:30 and
        // 07:05 have equal hours, and 30 is greater than 5, so the result is 1 and 07:05 sorts
        // first.
        @Override
        public int compare(AlarmClock clock1, AlarmClock clock2) {
            // Equal countdowns, or equal hour and minute among disabled alarms, give 0.
            int ret = 1;
            if (clock1.isOnOff() != clock2.isOnOff()) {
                ret = clock1.isOnOff() ? -1 : 1;
            } else if (clock1.isOnOff()) {
                ret = Long.compare(AlarmtUtil.getCountDown(clock1), AlarmtUtil.getCountDown(clock2));
            } else {
                ret = clock1.getHour() > clock2.getHour() ? 1 : clock1.getHour() < clock2.getHour() ? -1 : clock1.getMinute() > clock2.getMinute() ? 1 : clock1.getMinute() < clock2.getMinute() ? -1 : 0;
            }
            return ret;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlarmClockManager.sharedIntance().unRegisterListener(this);
    }
}
