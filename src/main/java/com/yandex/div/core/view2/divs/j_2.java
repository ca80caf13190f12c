/*
 * Collects one-line static wrappers over Android notification channels, receiver registration,
 * font variation, configuration and audio APIs. None of them keeps state, so they can be called in
 * any order.
 */
package com.yandex.div.core.view2.divs;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.net.Uri;
import android.os.Handler;
import android.text.TextPaint;
import android.widget.TextView;

import billing.BillingBroadcastReceiver;

import com.yandex.div.core.widget.DivViewWrapper;

import yads.ob2;

public abstract class j_2 {
    public static void i(NotificationChannel notificationChannel) {
        // Null sound and null attributes leave the channel silent; this only matters before the
        // channel is created with NotificationManager, which then fixes its sound.
        notificationChannel.setSound((Uri) null, (AudioAttributes) null);
    }

    /**
     * Returns the sticky Intent matching the filter, or null if there is none; the third argument
     * is a raw flags value.
     */
    public static Intent d(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return context.registerReceiver(receiver, filter, 4);
    }

    public static void y(DivViewWrapper divViewWrapper) {
        // Turns off the framework's default highlight drawn when the wrapper gains focus.
        divViewWrapper.setDefaultFocusHighlightEnabled(false);
    }

    public static NotificationChannel z() {
        // Creates a new, unregistered channel on every call, with a fixed id and name and a raw
        // importance value.
        return new NotificationChannel("restored_OS_notifications", "Restored", 2);
    }

    public static void r(Configuration configuration, int i) {
        // Writes the field directly, so i must already hold the full combination of color mode
        // bits the caller wants.
        configuration.colorMode = i;
    }

    public static void s(TextPaint textPaint, String settings) {
        // Null or an empty string clears font variations on the paint.
        textPaint.setFontVariationSettings(settings);
    }

    public static void v(TextView textView) {
        // Null resets the TextView to no font variation settings.
        textView.setFontVariationSettings((String) null);
    }

    public static void w(TextView textView, String settings) {
        textView.setFontVariationSettings(settings);
    }

    public static NotificationChannel c() {
        // Built the same way as z(), but with a different fixed id, name and importance value.
        return new NotificationChannel("ac_checkout_service_channel_id", "Checkout", 4);
    }

    public static void k(NotificationChannel notificationChannel, Uri sound) {
        // Sets a custom sound while leaving the audio attributes null; as with i(), this only
        // counts before the channel is created.
        notificationChannel.setSound(sound, (AudioAttributes) null);
    }

    public static void g() {
    }

    public static void p(Context context, BillingBroadcastReceiver receiver, IntentFilter intentFilter, int i) {
        // Forwards the caller's flags unchanged, unlike d and q, which pass fixed values.
        context.registerReceiver(receiver, intentFilter, i);
    }

    public static void C(Context context, BillingBroadcastReceiver receiver, IntentFilter intentFilter, int i) {
        // Senders must hold the given permission, and a null Handler makes onReceive run on the
        // main thread.
        context.registerReceiver(receiver, intentFilter, "com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST", (Handler) null, i);
    }

    public static void q(Context context, ob2 receiver, IntentFilter intentFilter) {
        // Passes a fixed flags value that differs from the one d uses.
        context.registerReceiver(receiver, intentFilter, 2);
    }

    public static void h(int i) {
        new AudioFocusRequest.Builder(i);
    }
}
