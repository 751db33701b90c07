/*
 * Keeps one MediaPlayer for the process. Each play first stops any sound and vibration that are
 * running, then prepares the new source synchronously and starts it. The single instance is
 * created from the application context. The volume helpers read and set the music stream through
 * an AudioManager fetched on first use.
 */
package com.snail.clock.player;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import com.snail.utilsdk.LogUtil;

/**
 * Plays one sound at a time on the music stream, with optional repeating vibration.
 */
public class AudioPlayer {

    /**
     * Waits 500 ms, then vibrates for 1000 ms; vibrate repeats the pattern from index 0 until it
     * is cancelled.
     */
    private static final long[] VIBRATE_PATTERN = {500, 1000};
    private static AudioPlayer sInstance;

    protected final Context mContext;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private boolean vibrating;

    protected AudioPlayer(Context context) {
        mContext = context;
    }

    public static AudioPlayer getInstance(Context context) {
        if (sInstance == null) {
            // The application context outlives any activity that asked for the player first.
            sInstance = new AudioPlayer(context.getApplicationContext());
        }
        return sInstance;
    }

    public void play(String path, boolean loop, boolean vibrate) {
        play(Uri.parse(path), loop, vibrate);
    }

    public void playRaw(int rawId, boolean loop, boolean vibrate) {
        // Builds an android.resource URI from the package name and the raw resource id, a form
        // that MediaPlayer.setDataSource accepts for raw files.
        play(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/" + rawId), loop, vibrate);
    }

    private void play(Uri uri, boolean loop, boolean vibrate) {
        // Stopping first releases the old player before a new one is made, so only one sound plays
        // at a time.
        stop();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(mContext, uri);
            mediaPlayer.setLooping(loop);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // A failed source is only logged, and the vibration below still starts if requested,
            // so a ring can vibrate without sound.
            LogUtil.e("play " + uri, e);
        }
        if (vibrate) {
            vibrate();
        }
    }

    /**
     * True while a sound plays or the ring vibrates.
     */
    public boolean isPlaying() {
        return vibrating || (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    public void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (vibrating) {
            getVibrator().cancel();
            vibrating = false;
        }
    }

    public AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    public int getSystemVolume() {
        return getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Sets the music stream to this share of its maximum; a negative share means the system volume
     * and leaves it as it is.
     */
    public void upSystemVolume(float share) {
        if (share >= 0) {
            // Example: a maximum of 15 and a share of 0.5 give volume 7, because the cast drops
            // the fraction; flag 0 shows no volume UI.
            getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, (int) (getMaxVolume() * share), 0);
        }
    }

    private Vibrator getVibrator() {
        return (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Vibrates again and again until stop.
     */
    public void vibrate() {
        getVibrator().vibrate(VIBRATE_PATTERN, 0);
        vibrating = true;
    }

    public void vibrateOnce() {
        // A single 500 ms vibration that vibrating does not track, so stop does not cancel it.
        getVibrator().vibrate(VIBRATE_PATTERN[0]);
    }
}
