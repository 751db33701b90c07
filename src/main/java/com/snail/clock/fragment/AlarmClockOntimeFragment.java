/*
 * Runs the ringing screen for an alarm, or for a preview started from the edit screen. onCreate
 * sets window flags that keep the screen on, turn it on, and show the screen over the keyguard,
 * then passes the intent to handleIntent. handleIntent starts playback and records the wakeup.
 * onNewIntent also goes through handleIntent. UnlockOperationView's left action snoozes and its
 * right action dismisses; in preview mode neither changes the stored alarm. onDestroy stops the
 * audio only if this fragment started it.
 */
package com.snail.clock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.bean.AlarmClock;
import com.snail.clock.bean.WakeupRecord;
import com.snail.clock.manager.AlarmClockManager;
import com.snail.clock.player.AlarmClockAudioPlayer;
import com.snail.clock.service.AlarmClockService;
import com.snail.clock.utils.RepeatCodeUtil;
import com.snail.clock.view.ClockMelodyView;
import com.snail.clock.view.ShimmerTextView;
import com.snail.clock.view.UnlockOperationView;
import com.snail.utilsdk.LogUtil;

public class AlarmClockOntimeFragment extends Fragment implements UnlockOperationView.Linstener {


    public static final String INTENT_KEY = "alarm_clock";
    public static final String ALARM_TIME = "alarm_time";
    public static final String IS_PREVIEW = "IS_PREVIEW";

    public long createTime = System.currentTimeMillis();

    private ClockMelodyView clockView;
    private UnlockOperationView unlockView;
    private View onTimeLy;
    /**
     * Set in playRing; it guards stopResetAudioPlayer so the shared player is stopped only after
     * this fragment started it.
     */
    private boolean ringing;
    private ShimmerTextView slide2unlock;
    private AlarmClock mAlarmClock;
    private boolean isPreview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("响铃界面：创建createTime：" + createTime);
        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        Intent intent = getActivity().getIntent();
        handleIntent(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_alarm_clock_ontime, container, false);
        clockView = (ClockMelodyView) view.findViewById(R.id.clock_view);
        unlockView = (UnlockOperationView) view.findViewById(R.id.unlock_view);
        slide2unlock = (ShimmerTextView) view.findViewById(R.id.slide2unlock);
        onTimeLy = view.findViewById(R.id.on_time_ly);
        // The unlock view reads gestures from the whole on-time layout, not only from its own
        // area.
        unlockView.bindTouchView(onTimeLy);
        unlockView.setLinstener(this);
        return view;
    }

    public void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // If the same alarm is delivered again, the method returns early, so the ring does not
        // restart and a second wakeup is not recorded.
        if (mAlarmClock != null) {
            AlarmClock tmpClock = intent.getParcelableExtra(INTENT_KEY);
            if (mAlarmClock.same(tmpClock)) {
                return;
            }
        }
        mAlarmClock = intent.getParcelableExtra(INTENT_KEY);
        isPreview = intent.getBooleanExtra(IS_PREVIEW, false);
        // Playback starts even when the intent carries no alarm; playRing then falls back to a
        // bundled raw sound.
        playRing();
        long wakeupTime = intent.getLongExtra(AlarmClockOntimeFragment.ALARM_TIME, 0);
        // A wakeup is recorded only for a real ring: the intent needs a non-zero alarm time, an
        // alarm, and no preview flag.
        if (wakeupTime != 0 && mAlarmClock != null && !isPreview) {
            WakeupRecord.staticsOnNoExit(mAlarmClock, wakeupTime, getString(mAlarmClock.mathRepeaNameResIds()), true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

        unlockView.stopAnim();
        if (clockView != null) {
            clockView.stopClockAima();
        }

        slide2unlock.stopAnima();

        AlarmClockService.reviewAlarmResult(getContext());
        // Only repeating alarms are passed back for rescheduling here; one-time alarms are not.
        if (mAlarmClock != null && !RepeatCodeUtil.isOnce(mAlarmClock.getRepeat())) {
            AlarmClockService.updateSystemAlarm(getContext(), mAlarmClock);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (clockView != null) {
            clockView.startClockAima();
        }
        slide2unlock.startAnima();
        unlockView.startAnim();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopResetAudioPlayer();
    }

    private void stopResetAudioPlayer() {
        if (ringing) {
            AlarmClockAudioPlayer.getInstance(getContext()).stop();
            ringing = false;
        }
    }

    private void finishActivity() {
        getActivity().finish();
        // Passing zero for both animations turns off the activity's exit transition.
        getActivity().overridePendingTransition(0, 0);
    }

    private void playRing() {
        ringing = true;
        AlarmClockAudioPlayer audioPlayer = AlarmClockAudioPlayer.getInstance(getContext());
        if (mAlarmClock != null) {
            audioPlayer.playAlarmClock(mAlarmClock);
        } else {
            audioPlayer.playRaw(R.raw.piano_defualt, true, true);
        }
    }


    @Override
    public void onLeft() {
        if (isPreview) {
            // Snooze does nothing in preview mode; only a toast is shown and the screen stays
            // open.
            Toast.makeText(getContext(), "预览模式小睡无效", Toast.LENGTH_SHORT).show();
        } else {
            AlarmClockManager.sharedIntance().nap(getContext(), mAlarmClock);
            finishActivity();
        }
    }

    @Override
    public void onRight() {
        // Dismiss always closes the screen, but changes the stored alarm only outside preview.
        if (!isPreview) {
            AlarmClockManager.finishAlarmClock(getContext(), mAlarmClock);
        }
        finishActivity();
    }
}
