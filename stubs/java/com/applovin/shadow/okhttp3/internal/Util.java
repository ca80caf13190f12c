package com.applovin.shadow.okhttp3.internal;

/** Stand-in for a shaded HTTP library's thread-factory helper, which NamedThreadFactory calls. */
public final class Util {
    private Util() {
    }

    /** A new, unstarted thread with the given name and daemon flag. */
    public static Thread b(String name, boolean daemon, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(daemon);
        return thread;
    }
}
