/*
 * Holds process-wide mutable flags in static fields shared by every caller; two start true, the
 * other four false.
 */
package com.dralanix.uniwebview;

public abstract class FeatureFlags2 {
    public static boolean defaultAllowed = true;
    public static boolean enabled;
    public static boolean loaded;
    public static boolean pending;
    public static boolean ready;
    public static boolean sslAllowed = true;
}
