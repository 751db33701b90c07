/*
 * Edits an alarm's sound settings: fade-in (gradient), vibration, ring choice and volume. Volume
 * is a fraction of the seek bar's range, and a negative value means the alarm follows the system
 * music volume. init must run after inflation and before the seek bar is touched, because it sets
 * audioPlayer, which the progress callbacks use. Pressing the seek bar plays the listener's alarm,
 * dragging updates the playing volume, and releasing stops playback.
 */
package com.snail.clock.view;

import android.content.Context;
import android.media.AudioManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.bean.AlarmClock;
import com.snail.clock.bubbleSeekBar.BubbleSeekBar;
import com.snail.clock.player.AlarmClockAudioPlayer;
import com.snail.clock.player.AudioPlayer;

public class EditVolumeView extends LinearLayout implements View.OnClickListener, BubbleSeekBar.OnProgressChangedListener {

    /**
     * Own volume used until the enabled seek bar moves. After that, initVolume keeps the last own
     * level, so turning the system volume option off restores it.
     */
    public final static float INIT_VOLUME = 0.9f;

    private float initVolume = INIT_VOLUME;

    private View gradientIcon;

    private View shockIcon;
    private TextView gradientText;
    private TextView shockText;
    private View checkText;
    private View checkBox;
    private TextView ringName;
    private BubbleSeekBar seekBar;

    private VolumeListener listener;

    private AudioManager am;
    private AlarmClockAudioPlayer audioPlayer;

    public EditVolumeView(Context context) {
        super(context);
    }

    public EditVolumeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EditVolumeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the alarm's stored values; an empty ring name is displayed as the default string.
     */
    public void init(AlarmClock alarm) {
        audioPlayer = AlarmClockAudioPlayer.getInstance(getContext());
        upVolume(alarm.getVolume());
        gradientText.setSelected(alarm.isGradient());
        gradientIcon.setSelected(alarm.isGradient());

        shockIcon.setSelected(alarm.isShock());
        shockText.setSelected(alarm.isShock());

        String ring = alarm.getRingName();
        if (TextUtils.isEmpty(ring)) {
            ring = getResources().getString(R.string.default_str);
        }
        ringName.setText(ring);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        gradientText = (TextView) findViewById(R.id.gradient_text);
        shockText = (TextView) findViewById(R.id.shock_text);
        gradientIcon = findViewById(R.id.gradient_icon);
        shockIcon = findViewById(R.id.shock_icon);

        checkText = findViewById(R.id.system_volume_text);
        checkBox = findViewById(R.id.system_volume);

        seekBar = (BubbleSeekBar) findViewById(R.id.volume_sk);

        ringName = (TextView) findViewById(R.id.ring_name);

        gradientText.setOnClickListener(this);
        shockText.setOnClickListener(this);
        gradientIcon.setOnClickListener(this);
        shockIcon.setOnClickListener(this);
        checkBox.setOnClickListener(this);
        checkText.setOnClickListener(this);
        seekBar.setOnProgressChangedListener(this);

        findViewById(R.id.arrow).setOnClickListener(this);
        findViewById(R.id.ring).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The icon is flipped from the text's old state before the text flips, so both end with
        // the same new value, which the listener receives.
        if (v == gradientText || v == gradientIcon) {
            gradientIcon.setSelected(!gradientText.isSelected());
            gradientText.setSelected(!gradientText.isSelected());
            if (listener != null) {
                listener.onGradient(gradientText.isSelected());
            }
        } else if (v == shockIcon || v == shockText) {
            // Same pairing, keyed on the icon; turning vibration on gives one vibration as
            // feedback.
            shockText.setSelected(!shockIcon.isSelected());
            shockIcon.setSelected(!shockIcon.isSelected());
            if (listener != null) {
                listener.onShock(shockIcon.isSelected());
            }
            if (shockIcon.isSelected()) {
                AudioPlayer.getInstance(getContext()).vibrateOnce();
            }
        } else if ((v.getId() == R.id.ring) || (v.getId() == R.id.arrow)) {
            if (listener != null) {
                listener.onRing();
            }
        } else if (v == checkBox || v == checkText) {
            // If the system volume option is on, switch back to the remembered own volume;
            // otherwise pass the negated level so upVolume switches to the system volume.
            if (checkBox.isSelected()) {
                upVolume(initVolume);
            } else {
                upVolume(-initVolume);
            }
        }
    }

    /**
     * The sign decides the mode. Below zero, the system checkbox is selected and the disabled bar
     * is filled from the music stream: stream max 15, current 6 and bar max 100 give progress 40.
     * Otherwise progress is the fraction of the bar: 0.9 of 100 gives 90. Zero leaves the checkbox
     * off but also disables the bar, since the bar is enabled only above zero.
     */
    private void upVolume(float volume) {
        checkBox.setSelected(volume < 0);
        checkText.setSelected(volume < 0);
        seekBar.setEnabled(volume > 0);
        if (volume < 0) {
            int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            float set = seekBar.getMax() * current / max;
            seekBar.setProgress(set);
        } else {
            int set = (int) (seekBar.getMax() * volume);
            seekBar.setProgress(set);
        }
    }

    public void setListener(VolumeListener listener) {
        this.listener = listener;
    }

    private int lastProgress = 0;

    @Override
    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        // While a preview is playing, any fade-in is stopped when progress differs from
        // lastProgress, and the playback volume is updated from the listener's alarm.
        if (audioPlayer.isPlaying()) {
            if (lastProgress != progress) {
                audioPlayer.stopGradient();
            }
            audioPlayer.upAlarmClockVolume(listener.getPreAlarmClock());
        }
        // An enabled bar means own volume, which is remembered in initVolume and reported as a
        // positive value. A disabled bar reports the negative fraction: progress 40 of 100 gives
        // -0.4.
        if (listener != null) {
            if (seekBar.isEnabled()) {
                initVolume = progress / ((float) seekBar.getMax());
                listener.onVolume(initVolume);
            } else {
                listener.onVolume(-progress / ((float) seekBar.getMax()));
            }
        }
    }

    @Override
    public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

    }

    /**
     * Releasing the bar ends the preview started on touch down.
     */
    @Override
    public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        audioPlayer.stop();
    }

    @Override
    public void getProgressOnActionDown(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        if (listener != null) {
            audioPlayer.playAlarmClock(listener.getPreAlarmClock());
        }
    }

    /**
     * getPreAlarmClock supplies the alarm used for preview playback and live volume updates.
     */
    public interface VolumeListener {
        public void onGradient(boolean gradient);

        public void onShock(boolean shock);

        public void onVolume(float volume);

        public void onRing();

        public AlarmClock getPreAlarmClock();
    }
}
