/*
 * A singleton player that plays an alarm's ring and manages the music-stream volume around it. It
 * saves the system volume, then either sets the alarm's volume directly or fades up to a target
 * over five seconds. stop writes the saved volume back. Playback, vibration and the volume helpers
 * come from AudioPlayer.
 */
package com.snail.clock.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.animation.DecelerateInterpolator;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.bean.AlarmClock;

public class AlarmClockAudioPlayer extends AudioPlayer {
    private int systemCurrentVolume;
    // Set when playAlarmClock has changed the volume, until stop gives it back.
    private boolean alarmVolumeSet;
    private static AlarmClockAudioPlayer sPlayer;

    protected AlarmClockAudioPlayer(Context appContext) {
        super(appContext);
    }

    /**
     * Built on the application context, so holding the singleton does not keep a caller's activity
     * alive.
     */
    public static AlarmClockAudioPlayer getInstance(Context context) {
        if (sPlayer == null) {
            sPlayer = new AlarmClockAudioPlayer(context.getApplicationContext());
        }
        return sPlayer;
    }

    /**
     * A single animator is reused. Cancelling first means a new fade replaces a running one
     * instead of competing with it.
     */
    private void startGradient(int newcurrentVolume) {
        stopGradient();
        if (va == null) {
            va = ValueAnimator.ofFloat(0, 1);
        }
        updateListener.volume = newcurrentVolume;
        va.addUpdateListener(updateListener);
        va.setDuration(5 * 1000);
        va.setInterpolator(new DecelerateInterpolator());
        va.start();
    }

    public void stopGradient(){
        if(va != null && va.isRunning()){
            va.cancel();
        }
    }

    AnimatorUpdateListener updateListener = new AnimatorUpdateListener();

    private ValueAnimator va;

    private class AnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        int volume = 0;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float currentFloatValue = (float) animation.getAnimatedValue();
            // The cast truncates. A target of 15 at animated value 0.33 gives 4.95, so the volume
            // is set to 4.
            int currentVolume = (int) (volume * currentFloatValue);
            getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        }
    }

    public void playAlarmClock(AlarmClock mAlarmClock) {
        getAudioManager();
        // Stopping first restores any previous alarm's volume, so the volume saved next is the
        // user's level rather than an alarm's.
        stop();
        systemCurrentVolume = getSystemVolume();
        if (mAlarmClock.isGradient()) {
            // A volume of zero or less means fade to the current system volume. Otherwise the
            // volume is a fraction of the maximum: a maximum of 15 and 0.6 gives a target of 9.
            if (mAlarmClock.getVolume() <= 0) {
                startGradient(systemCurrentVolume);
            } else {
                int maxVolume = getMaxVolume();
                startGradient((int) (maxVolume * mAlarmClock.getVolume()));
            }
        } else {
            upAlarmClockVolume(mAlarmClock);
        }

        // An empty ring URL and the "default_ring_url" marker both play the bundled raw sound.
        // "no_ring_url" plays nothing. Any other value is played as a URL. The last argument of
        // each play call follows isShock.
        if ("default_ring_url".equals(mAlarmClock.getRingUrl()) || TextUtils.isEmpty(mAlarmClock.getRingUrl())) {
            if (mAlarmClock.isShock()) {
                playRaw(R.raw.piano_defualt,true,true);
            } else {
                playRaw(R.raw.piano_defualt,true,false);
            }
        } else if(mAlarmClock.getRingUrl().equals("no_ring_url")) {
            if(mAlarmClock.isShock()){
                // Nothing is playing and alarmVolumeSet is still false at this point, so this stop
                // leaves the volume change above in place.
                stop();
                vibrate();
            }else {
                stop();
            }
        }else{
            if (mAlarmClock.isShock()) {
                play(mAlarmClock.getRingUrl(),true,true);
            } else {
                play(mAlarmClock.getRingUrl(),true,false);
            }
        }
        // Set after every branch, including silence, so the next stop always restores the saved
        // volume.
        alarmVolumeSet = true;
    }

    public void upAlarmClockVolume(AlarmClock mAlarmClock){
        upSystemVolume(mAlarmClock.getVolume());
    }




    @Override
    public void stop() {
        // Volume is restored when something was playing or an alarm changed it, so a stop with
        // neither leaves volume and any fade untouched.
        if (isPlaying() || alarmVolumeSet) {
            super.stop();
            stopGradient();
            resetSystemVolum();
            alarmVolumeSet = false;
        }
    }

    /**
     * Writes back the level saved by the last playAlarmClock. Before any alarm has played,
     * systemCurrentVolume is still 0.
     */
    public void resetSystemVolum() {
        getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, systemCurrentVolume, 0);
    }

}
