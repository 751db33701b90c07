/*
 * Entry point for statistics in the process. One instance is built from the application context by
 * init. That call loads a config, using a BaseConfigAdapter when none is given, starts
 * TackManager, builds the super-property map, and registers an ActivityMonitor when the config
 * asks for it. Named events and timers live in lists; they are found by name and, on first use,
 * created with the super properties, network type and install days merged into their basic map.
 * Per-activity timers are keyed by activity hash code and driven by the monitor, and
 * background/active changes go to all named timers. The SnailStaticsAPI.class lock guards changes
 * to these lists.
 */
package com.snail.statics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.snail.statics.config.BaseConfigAdapter;
import com.snail.statics.config.IConfigAdapter;
import com.snail.statics.event.Event;
import com.snail.statics.event.EventActivityTimer;
import com.snail.statics.event.EventBuild;
import com.snail.statics.event.EventTimer;
import com.snail.statics.event.KVMap;
import com.snail.statics.event.KVMap4Super;
import com.snail.statics.tack.TackManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SnailStaticsAPI {
    /**
     * 版本号
     */
    public static final String SDK_VERSION = "1.0.0";

    /**
     * Joined after SDK_VERSION with a dot to form the STATICS_SDK_VERSION super property.
     */
    public static final String GIT_VERSION = "fd671af";

    /**
     * Set by create and cleared by destroy. sharedInstance returns it as it is.
     */
    private static SnailStaticsAPI sInstance;

    /**
     * Named events. Entries stay here after commit until remove is called.
     */
    private List<Event> events = new ArrayList<>();
    private List<EventTimer> timers = new ArrayList<>();
    /**
     * Overwritten by the config in init, so this default only lasts until then.
     */
    private boolean openActivityMonitor = true;//默认开启

    private ActivityMonitor activityMonitor;
    private boolean mShowLog;
    private IConfigAdapter mIConfig;

    private final Context mContext;
    private KVMap4Super mSuperMap;

    private SnailStaticsAPI(Context context) {
        this.mContext = context;
    }

    /**
     * A null context is accepted only when an instance already exists; otherwise the result is
     * null. The instance keeps the application context, not the caller's context, so no activity
     * is held.
     */
    private static SnailStaticsAPI create(Context context) {
        if (sInstance != null) {
            return sInstance;
        } else if (context == null) {
            return null;
        } else {
            synchronized (SnailStaticsAPI.class) {
                if (sInstance == null) {
                    Context appContext = context.getApplicationContext();
                    sInstance = new SnailStaticsAPI(appContext);
                }
                return sInstance;
            }
        }
    }

    /**
     * Returns null before the first init and after destroy.
     */
    public static SnailStaticsAPI sharedInstance() {
        return sInstance;
    }

    public static SnailStaticsAPI init(Context context) {
        return init(null, context);
    }

    /**
     * Each call replaces the config and reruns setup on the existing instance. The first call
     * needs a non-null context, because sInstance is read right after create.
     */
    public static SnailStaticsAPI init(IConfigAdapter mIConfig, Context context) {//单例
        SnailStaticsAPI.create(context);
        sInstance.mIConfig = mIConfig;
        sInstance.init();
        return sInstance;
    }

    /**
     * The config must be in place first, because showLog, getSuperProperties and activityMonitor
     * are all read from it. The super map must exist before any event is built.
     */
    private void init() {
        checkConfig();
        this.mShowLog = mIConfig.showLog();
        //初始化记录跟踪信息类
        TackManager.initIntance(mContext);
        //初始化超级模性
        createSuperMap();
        this.openActivityMonitor = mIConfig.activityMonitor();
        checkRegisterActivityMonitor();
    }


    /**
     * This builds a new map, so any super properties registered earlier are gone after setConfig
     * or a repeat init.
     */
    private void createSuperMap() {
        mSuperMap = new KVMap4Super();
        mSuperMap.build(mIConfig.getSuperProperties());
        mSuperMap.put(Constant.key.STATICS_SDK_VERSION, SDK_VERSION + "." + GIT_VERSION);
    }

    private boolean checkConfig() {
        if (mIConfig == null) {
            mIConfig = new BaseConfigAdapter(mContext);
        }
        return mIConfig.check();
    }

    /**
     * Only the super map is rebuilt. The log flag and the monitor registration keep the values
     * from the last init.
     */
    public void setConfig(IConfigAdapter mIConfig) {
        this.mIConfig = mIConfig;
        createSuperMap();
    }

    public IConfigAdapter getConfig() {
        return mIConfig;
    }

    public boolean isShowLog() {
        return this.mShowLog;
    }

    public void setShowLog(boolean mShowLog) {
        this.mShowLog = mShowLog;
    }

    /**
     * 注:
     * 注册SuperProperty
     */
    public void registerSuperProperty(String propertyName, Number value) {
        // This needs init to have run, since mSuperMap is only created there.
        mSuperMap.put(propertyName, value);
    }

    public void registerSuperProperty(String propertyName, String value) {
        mSuperMap.put(propertyName, value);
    }

    public void registerSuperProperty(String propertyName, Boolean value) {
        mSuperMap.put(propertyName, value);
    }

    public void registerSuperProperty(String propertyName, Date value) {
        mSuperMap.put(propertyName, value);
    }

    public void registerSuperProperty(JSONObject superProperty) {
        mSuperMap.put(superProperty);
    }

    /**
     * 注:
     * 注销SuperProperty
     */
    public ArrayList<Object> unRegisterSuperProperty(String superPropertyName) {
        return mSuperMap.remove(superPropertyName);
    }

    public Object getSuperProperties(String superPropertyName) {
        return mSuperMap.get(superPropertyName);
    }

    public void registerSuperProperties(KVMap superPropertyMap) {
        mSuperMap.mergeEventMap(superPropertyMap);
    }

    public void clearSuperProperties() {
        mSuperMap.clear();
    }

    /**
     * Day counting counts the install day as day 1. For example, 90,000,000 ms since install gives
     * 90,000,000 / 86,400,000 = 1, then 2. No day count is added when no install time is stored
     * (0) or when the clock reads earlier than the install time. Any result that is not positive
     * falls back to 1.
     */
    private EventBuild putCommon(EventBuild eb) {
        eb.mergeEventMap2Basis(mSuperMap);
        eb.getBasic().put(Constant.key.NET, SnailStaticsUtils.networkType(mContext));
        long firstTime = getConfig().getFirstInstallTime();//第一次安装的时间
        long time = System.currentTimeMillis();
        if (firstTime > 0 && time > firstTime) {
            int days = (int) ((time - firstTime) / 86400000L);
            ++days;
            if (days <= 0) days = 1;//默认安装了一天
            eb.getBasic().put(Constant.key.INSTALL_DAYS, days);
        }
        return eb;
    }

    /**
     * After this call sharedInstance returns null, and the next init builds a new instance with
     * empty lists.
     */
    public void destroy() {
        closeActivityMonitor();
        TackManager.shareIntance().destroy();
        sInstance = null;
    }

    /**
     * Repeated calls with one name return the same Event until it is removed.
     */
    public Event trackEvent(String eventName) {
        return getEvent(eventName);
    }

    /**
     * Linear search under the class lock, which callers that change the list hold too.
     */
    private Event findEvent(final String eventName) {
        synchronized (SnailStaticsAPI.class) {
            if (events.isEmpty()) return null;
            Iterator<Event> iterator = events.iterator();
            while (iterator.hasNext()) {
                Event event = iterator.next();
                if (event.match(eventName)) {
                    return event;
                }
            }
            return null;
        }
    }

    /**
     * findEvent takes the same lock again, which Java monitors allow. Holding it across find and
     * add stops two callers from creating events with the same name.
     */
    private Event getEvent(final String eventName) {
        synchronized (SnailStaticsAPI.class) {
            Event event = findEvent(eventName);
            if (event == null) {
                event = new Event(eventName);
                putCommon(event);
                events.add(event);
            }
            return event;
        }
    }

    /**
     * A null event is ignored. Commit does not remove the event from the list.
     */
    public void commit(Event event) {
        if (event != null) {
            event.commit();
        }
    }

    public void commitNow(Event event) {
        if (event != null) {
            event.commitNow();
        }
    }

    /**
     * By name, this only commits an event that already exists and never creates one.
     */
    public void commitEvent(String eventName) {
        Event event = findEvent(eventName);
        if (event != null) {
            commit(event);
        }
    }

    public void commitNow(String eventName) {
        Event event = findEvent(eventName);
        if (event != null) {
            commitNow(event);
        }
    }

    /**
     * An early return skips locking when there is nothing to remove. Membership is checked again
     * under the lock before the event is removed.
     */
    public void remove(Event event) {
        if (event == null || events.isEmpty() || !events.contains(event)) return;
        synchronized (SnailStaticsAPI.class) {
            if (events.contains(event)) {
                events.remove(event);
            }
        }
    }

    /**
     * 与
     * start类似
     */

    public EventTimer trackTimerBegin(String timerName) {
        // This reuses or creates the timer with this name, then returns the result of its
        // timerBegin.
        return getTimer(timerName).timerBegin();
    }

    public void trackTimerEnd(EventTimer timer) {
        if (timer != null) {
            timer.timerEnd();
        }
    }

    /**
     * An unknown name is ignored. The timer stays in the list after it ends.
     */
    public void trackTimerEnd(String timerName) {
        EventTimer timer = findTimer(timerName);
        if (timer != null) {
            trackTimerEnd(timer);
        }
    }

    private EventTimer findTimer(final String timerName) {
        synchronized (SnailStaticsAPI.class) {
            if (timers.isEmpty()) return null;
            Iterator<EventTimer> iterator = timers.iterator();
            while (iterator.hasNext()) {
                EventTimer EventTimer = iterator.next();
                if (EventTimer.match(timerName)) {
                    return EventTimer;
                }
            }
            return null;
        }
    }

    /**
     * Locks for the same find-or-create reason as getEvent, so one name maps to one timer.
     */
    protected EventTimer getTimer(final String timerName) {
        synchronized (SnailStaticsAPI.class) {
            EventTimer eventTimer = findTimer(timerName);
            if (eventTimer == null) {
                eventTimer = new EventTimer(timerName);
                putCommon(eventTimer);
                timers.add(eventTimer);
            }
            return eventTimer;
        }
    }

    public void removeTimer(EventTimer eventTimer) {
        if (eventTimer == null || timers.isEmpty() || !timers.contains(eventTimer))
            return;
        synchronized (SnailStaticsAPI.class) {//同步锁
            if (timers.contains(eventTimer)) {
                timers.remove(eventTimer);
            }
        }
    }

    /*
    * background 时间记录 结束
    * */
    protected void appEnterBackground() {
        synchronized (SnailStaticsAPI.class) {//同步锁
            if (timers.isEmpty()) return;
            Iterator<EventTimer> iterator = timers.iterator();
            while (iterator.hasNext()) {
                EventTimer eventTimer = iterator.next();
                if (eventTimer == null) continue;//继续迭代
                eventTimer.appEnterBackground();
            }
        }
    }

    /*
    * active
    * */
    public void appBecomeActive() {
        synchronized (SnailStaticsAPI.class) {//同步锁
            if (timers.isEmpty()) return;
            Iterator<EventTimer> iterator = timers.iterator();
            while (iterator.hasNext()) {
                EventTimer eventTimer = iterator.next();
                if (eventTimer == null) continue;//继续迭代
                eventTimer.appBecomeActive();
            }
        }
    }

    @Deprecated
    public void openActivityMonitor() {
        this.openActivityMonitor = true;
        checkRegisterActivityMonitor();
    }

    @Deprecated
    public void closeActivityMonitor() {
        this.openActivityMonitor = false;
        checkUnRegisterActivityMonitor();
    }

    /**
     * Registration happens only while the flag is set, so a closed monitor is not re-added.
     */
    private void checkRegisterActivityMonitor() {
        if (openActivityMonitor) {
            registerActivityMonitor();
        }
    }

    private void checkUnRegisterActivityMonitor() {
        if (!openActivityMonitor) {
            unRegisterActivityMonitor();
        }
    }

    /**
     * Nothing happens below API 14, or when a monitor already exists, so repeated calls never
     * register twice.
     */
    private void registerActivityMonitor() {
        //4.0↑才能使用ActivityMonitor
        if (!isSupportActivityMonitor() || activityMonitor != null) return;
        Application mApplication = (Application) mContext.getApplicationContext();
        activityMonitor = new ActivityMonitor(this);
        mApplication.registerActivityLifecycleCallbacks(activityMonitor);
    }

    //如果没注册会报异常
    public void unRegisterActivityMonitor() {
        //4.0↑才能使用ActivityMonitor
        if (!isSupportActivityMonitor() || activityMonitor == null) return;
        Application mApplication = (Application) mContext.getApplicationContext();
        mApplication.unregisterActivityLifecycleCallbacks(activityMonitor);
        // Clearing the field lets a later register create a new monitor, whose started count
        // begins at zero.
        activityMonitor = null;
    }

    /**
     * This reports whether a monitor is actually registered, not the openActivityMonitor flag.
     */
    public boolean isOpenActivityMonitor() {
        if (!isSupportActivityMonitor()) return false;
        return activityMonitor != null;
    }

    public boolean isSupportActivityMonitor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * One entry per tracked activity, matched by the activity's hashCode and removed on destroy.
     */
    private List<EventActivityTimer> activityTimers = new ArrayList<>();

    private EventActivityTimer findEventActivityTimer(Activity activity) {
        if (activityTimers.isEmpty()) return null;
        Iterator<EventActivityTimer> iterator = activityTimers.iterator();
        while (iterator.hasNext()) {
            EventActivityTimer EventTimer = iterator.next();
            if (EventTimer.match(activity.hashCode())) {
                return EventTimer;
            }
        }
        return null;
    }

    /**
     * Unlike putCommon, this adds super properties and network type but no install-day count.
     */
    private EventActivityTimer getEventActivityTimer(Activity activity) {
        synchronized (SnailStaticsAPI.class) {
            EventActivityTimer eventTimer = findEventActivityTimer(activity);
            if (eventTimer == null) {
                eventTimer = new EventActivityTimer(activity);
                eventTimer.mergeEventMap2Basis(mSuperMap);
                eventTimer.getBasic().put(Constant.key.NET, SnailStaticsUtils.networkType(mContext));
                activityTimers.add(eventTimer);
            }
            return eventTimer;
        }
    }

    private void remove(EventActivityTimer event) {
        if (event == null || activityTimers.isEmpty() || !activityTimers.contains(event))
            return;
        synchronized (SnailStaticsAPI.class) {
            if (activityTimers.contains(event)) {
                activityTimers.remove(event);
            }
        }
    }

    /**
     * The timer gets the current process name before onCreate runs.
     */
    public void trackActivityEventCreate(Activity activity) {
        EventActivityTimer event = getEventActivityTimer(activity);
        String processName = SnailStaticsUtils.getCurrentProcessName(mContext);
        event.setProcessName(processName);
        event.onCreate();
    }

    /**
     * Activities created before the monitor was registered have no entry, so this does nothing for
     * them.
     */
    public void trackActivityEventDestroy(Activity activity) {
        EventActivityTimer event = findEventActivityTimer(activity);
        if (event == null) return;
        event.onDestroy();
        remove(event);
    }

    /**
     * Resume and pause only reach activities whose create was seen; the others are skipped.
     */
    public void trackActivityEventResume(Activity activity) {
        EventActivityTimer event = findEventActivityTimer(activity);
        if (event == null) return;
        event.onResume();
    }

    public void trackActivityEventPause(Activity activity) {
        EventActivityTimer event = findEventActivityTimer(activity);
        if (event == null) return;
        event.onPause();
    }
}
