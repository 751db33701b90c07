/*
 * Runs a frame loop on its own HandlerThread that repeats about every 1000 / FPS ms. Each frame
 * asks every registered IFlow whether canFlow is true and, if so, calls its onFlow off the UI
 * thread. addIFlow starts the loop when a flow joins while it is stopped, and remove stops it when
 * the set empties. stop only raises mIsStop, so the next queued frame returns without reposting.
 * FPSFlow gives a job a slower rate of its own by timing the gap since its last onFlow.
 */
package com.snail.clock.utils;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 帧工作器
 * 所有注册到这个类的IFlow对象,每一帧，都会执行canFlow方法，当canFlow()返回true的时候.该作业就会被执行.
 */
public class Flow {
    private static final int FPS = 30;

    private static Flow me;
    private Handler handler;
    private boolean mIsStop = true;
    /**
     * Default interval is 1000 / 30 = 33 ms after integer division.
     */
    private long mIntervalTime = 1000 / FPS;
    private volatile long mLastFlowTime;
    private Set<IFlow> flows = new CopyOnWriteArraySet<>();

    private final Runnable mUpdateFrame = new Runnable() {
        @Override
        public void run() {
            if (mIsStop) return;
            // Time that this frame's work takes, taken off the interval before the next frame.
            long frameStartTime = System.currentTimeMillis();
            flow();
            long passTime = System.currentTimeMillis() - frameStartTime;
            // With a 33 ms interval, a frame that took 10 ms waits 23 ms; one that took 40 ms
            // gives a negative delay, so the next frame is posted at once.
            long delayTime = mIntervalTime - passTime;
            if (delayTime > 0) {
                handler.postDelayed(mUpdateFrame, delayTime);
            } else {
                handler.post(mUpdateFrame);
            }
        }
    };

    private Flow() {
        HandlerThread thread = new HandlerThread("com.iclock.flow", 1);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static Flow getMe() {
        if (me != null) return me;
        me = new Flow();
        return me;
    }

    protected void flow() {
        if (flows == null || flows.size() == 0) return;
        try {
            // The copy-on-write set iterates a snapshot, so flows added or removed during a frame
            // take effect next frame; an exception from one flow skips the rest of that frame.
            Iterator<IFlow> iterable = flows.iterator();
            while (iterable.hasNext()) {
                IFlow iFlow = iterable.next();
                if (iFlow != null && iFlow.canFlow()) {
                    iFlow.onFlow();
                }
            }
            mLastFlowTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFPS(int fps) {
        // Values below 1 fall back to 30; for example, 60 gives 1000 / 60 = 16 ms.
        fps = fps < 1 ? FPS : fps;
        mIntervalTime = 1000 / fps;
    }

    /**
     * 启动帧
     */
    public void start() {
        if (!mIsStop) return;
        mIsStop = false;
        // A frame still queued from before the last stop is dropped, so one loop runs.
        handler.removeCallbacks(mUpdateFrame);
        handler.post(mUpdateFrame);
    }

    /**
     * 停止帧
     */
    public void stop() {
        if (mIsStop) return;
        mIsStop = true;
    }

    public void addIFlow(IFlow iFlow) {
        flows.add(iFlow);
        if (flows.size() > 0 && mIsStop) {
            start();
        }
    }

    public void remove(IFlow iFlow) {
        flows.remove(iFlow);
        if(flows.size() == 0 && !mIsStop){
            stop();
        }
    }


    public interface IFlow {

        /**
         * 判断是否需要执行
         */
        boolean canFlow();

        void onFlow();
    }

    public static abstract class FPSFlow implements IFlow {

        /**
         * Stays 0 with the no-arg constructor, so canFlow is true once any millisecond has passed
         * since the last onFlow, which is in effect every loop frame.
         */
        private long mIntervalTime;
        private volatile long mLastFlowTime;

        public FPSFlow() {
        }

        public FPSFlow(int fps) {
            // fps must not be 0, since 1000 / 0 throws ArithmeticException; fps 1 gives 1000 ms.
            mIntervalTime = 1000 / fps;
        }

        @Override
        public final void onFlow() {
            // The time is stamped before the work runs, so the interval counts from the start of
            // each call.
            mLastFlowTime = System.currentTimeMillis();
            flow();
        }

        @Override
        public boolean canFlow() {
            long ctime = System.currentTimeMillis();
            return Math.abs(ctime - mLastFlowTime) > mIntervalTime;
        }

        protected abstract void flow();

    }

}
