package com.snail.statics.config;

import com.snail.statics.event.KVMap;

/**
 * The statistics SDK's settings.
 */
public interface IConfigAdapter {

    boolean check();

    boolean showLog();

    boolean activityMonitor();

    /**
     * Server address the events are sent to.
     */
    String getURL();

    /**
     * Empty for the main process, else a name starting with ":".
     */
    String upDBDataProcessName();

    /**
     * Time between uploads on wifi; the test's 3 s upload delay off wifi matches the 3000 default,
     * so the unit is milliseconds.
     */
    long flushIntervalWifi();

    long flushIntervalNet();

    int upDataMaxNumber();

    /**
     * Events kept in the database before an upload is forced.
     */
    int getMaxCacher();

    long getFirstInstallTime();

    /**
     * The device and app fields every event carries in "basic".
     */
    KVMap getSuperProperties();
}
