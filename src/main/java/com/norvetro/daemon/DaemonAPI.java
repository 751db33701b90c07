/*
 * Makes two configured processes watch each other through lock files. onAttachBaseContext must
 * follow init. It finds which of the two configurations names the current process, takes that
 * process's own lock through ProcessLock.tryLock, and starts a daemon-flagged watcher thread for
 * the other process. The watcher blocks on the other process's lock; once it gets it, it frees the
 * lock, starts that process's service, broadcasts to its receiver with this process's name
 * attached, pauses and waits again. statisticsDaemonEffect counts those tagged broadcasts on the
 * receiving side, and destroy interrupts the watcher, releases the own lock and drops the
 * singleton.
 */
package com.norvetro.daemon;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norvetro.daemon.utils.LogUtils;
import com.norvetro.daemon.utils.ProcessLock;
import com.snail.clock.utils.ProcessUtil;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileLock;

/**
 * Keeps two processes alive: each holds its own lock file, and a watcher thread waits on the
 * other's. Taking the other's lock means that process is gone, so its service is started and its
 * receiver woken.
 */
public class DaemonAPI {

    private static final String TAG = "daemonlog";
    private static final String EXTRA_FROM_PROCESS = "com.norvetro.daemon.from_process";
    private static final String SP_NAME = "daemon";
    /**
     * Ten seconds pass between one restart and the next wait on the other process's lock; during
     * that time the restarted process can take its lock again.
     */
    private static final long WATCH_PAUSE_MILLIS = 10 * 1000;

    private static DaemonAPI sInstance;

    private DaemonConfigurations mConfigurations;
    private Context mContext;
    private String mProcessName;
    private FileLock mOwnLock;
    private Thread mWatcher;

    /**
     * Created lazily; synchronized so two threads cannot each create one. Because destroy sets
     * this back to null, the next call makes a fresh instance with no configurations.
     */
    public static synchronized DaemonAPI getInstance() {
        if (sInstance == null) {
            sInstance = new DaemonAPI();
        }
        return sInstance;
    }

    public void setDebugMode() {
        LogUtils.sIsLog = true;
    }

    public void init(DaemonConfigurations configurations) {
        mConfigurations = configurations;
    }

    public String getProcessName() {
        return mProcessName;
    }

    /**
     * Runs once per instance: a second call after the watcher started, or any call before init,
     * returns at once. A process named by neither configuration keeps no lock and starts no
     * watcher, though mContext and mProcessName are still set.
     */
    public synchronized void onAttachBaseContext(Context base) {
        if (mWatcher != null || mConfigurations == null) {
            return;
        }
        mContext = base;
        mProcessName = ProcessUtil.getCurrentProcessName(base);
        // Starts by assuming configuration1 is this process and swaps when configuration2 matches.
        // Example: in ":process2", with configuration2 naming it, own becomes configuration2 and
        // the watcher watches configuration1.
        DaemonConfigurations.DaemonConfiguration own = mConfigurations.configuration1;
        DaemonConfigurations.DaemonConfiguration other = mConfigurations.configuration2;
        if (other.processName.equals(mProcessName)) {
            own = other;
            other = mConfigurations.configuration1;
        } else if (!own.processName.equals(mProcessName)) {
            LogUtils.d(TAG, "DaemonAPI::not a kept-alive process:" + mProcessName);
            return;
        }
        // This lock is held for the life of the process; the other process's watcher blocks on
        // this file until it is freed.
        mOwnLock = ProcessLock.tryLock(lockPath(own));
        mWatcher = new Thread(new Watcher(other), "com.norvetro.daemon.watcher");
        // A daemon thread does not keep the JVM from exiting.
        mWatcher.setDaemon(true);
        mWatcher.start();
    }

    private String lockPath(DaemonConfigurations.DaemonConfiguration configuration) {
        // The colon of a sub-process name becomes an underscore in the file name, so
        // "com.app:process2" gives "com.app_process2.lock" in the files directory; both processes
        // compute the same path for a given configuration.
        return new File(mContext.getFilesDir(), configuration.processName.replace(':', '_') + ".lock").getPath();
    }

    /**
     * Records a wake-up that the daemon sent to this receiver: a count per process and a log line.
     */
    public void statisticsDaemonEffect(BroadcastReceiver receiver, Intent intent) {
        // Only broadcasts sent by a watcher carry EXTRA_FROM_PROCESS. Other broadcasts are
        // ignored, and so are calls made before onAttachBaseContext has set mContext.
        if (mContext == null || intent == null || !intent.hasExtra(EXTRA_FROM_PROCESS)) {
            return;
        }
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Counts are keyed by the receiving process's name, so each process keeps its own tally in
        // the shared preferences file.
        int count = sp.getInt(mProcessName, 0) + 1;
        sp.edit().putInt(mProcessName, count).apply();
        LogUtils.d(TAG, "DaemonAPI::" + receiver.getClass().getSimpleName() + " woken by "
                + intent.getStringExtra(EXTRA_FROM_PROCESS) + ", wake-ups:" + count);
    }

    /**
     * Stops the watcher and frees this process's lock.
     */
    public synchronized void destroy() {
        if (mWatcher != null) {
            mWatcher.interrupt();
        }
        ProcessLock.release(mOwnLock);
        // The next getInstance builds a new instance, which needs init again before it does
        // anything.
        sInstance = null;
    }

    private class Watcher implements Runnable {
        private final DaemonConfigurations.DaemonConfiguration other;

        Watcher(DaemonConfigurations.DaemonConfiguration other) {
            this.other = other;
        }

        @Override
        public void run() {
            try {
                // Each pass handles one death of the other process: wait for its lock, restart the
                // process, pause, then wait again.
                while (!Thread.currentThread().isInterrupted()) {
                    // Blocks while the other process lives and holds its lock.
                    FileLock lock = ProcessLock.lock(lockPath(other));
                    // A null lock ends the watcher, and so does an interrupt from destroy that
                    // arrived while the thread was blocked.
                    if (lock == null || Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    // Closing the channel frees the lock and the file for the restarted process.
                    lock.channel().close();
                    LogUtils.d(TAG, "DaemonAPI::" + other.processName + " is gone, starting it");
                    // Both components are addressed by class name in this package's context. The
                    // broadcast is tagged with this process's name so that statisticsDaemonEffect
                    // on the receiving side can count it.
                    mContext.startService(new Intent().setComponent(new ComponentName(mContext, other.serviceName)));
                    mContext.sendBroadcast(new Intent().setComponent(new ComponentName(mContext, other.receiverName))
                            .putExtra(EXTRA_FROM_PROCESS, mProcessName));
                    Thread.sleep(WATCH_PAUSE_MILLIS);
                }
            } catch (InterruptedException e) {
                LogUtils.d(TAG, "DaemonAPI::watcher stopped");
            } catch (IOException | RuntimeException e) {
                LogUtils.w(TAG, "DaemonAPI::watcher failed", e);
            }
        }
    }
}
