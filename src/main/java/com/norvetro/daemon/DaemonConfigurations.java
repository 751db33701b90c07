package com.norvetro.daemon;

/**
 * The two processes that keep each other alive.
 */
public class DaemonConfigurations {

    public final DaemonConfiguration configuration1;
    public final DaemonConfiguration configuration2;

    /**
     * Either order works; DaemonAPI matches each processName against the current process name.
     */
    public DaemonConfigurations(DaemonConfiguration configuration1, DaemonConfiguration configuration2) {
        this.configuration1 = configuration1;
        this.configuration2 = configuration2;
    }

    /**
     * A kept-alive process with the service that starts it and the receiver that wakes it.
     */
    public static class DaemonConfiguration {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        /**
         * serviceName and receiverName are class names resolved in this app's package through
         * ComponentName.
         */
        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }
}
