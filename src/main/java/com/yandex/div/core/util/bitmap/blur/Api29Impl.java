/*
 * Gathers thin static wrappers around Android framework calls; each forwards its arguments, plus
 * any fixed values, to one platform method. None keeps state, so the methods can be called in any
 * order.
 */
package com.yandex.div.core.util.bitmap.blur;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.HardwareRenderer;
import android.hardware.HardwareBuffer;
import android.media.AudioAttributes;
import android.media.MediaCodecInfo;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.util.concurrent.ExecutorService;

public abstract class Api29Impl {
    /**
     * BIND_AUTO_CREATE has the system create the service as long as the binding exists; the
     * returned boolean is false when the bind cannot be made.
     */
    public static boolean bindService(Context context, Intent intent, ExecutorService executor, ServiceConnection serviceConnection) {
        // Connection callbacks run on the given executor.
        return context.bindService(intent, Context.BIND_AUTO_CREATE, executor, serviceConnection);
    }

    public static AssetFileDescriptor openTypedAssetFile(ContentResolver contentResolver, Uri uri, Bundle opts) throws FileNotFoundException {
        // The MIME filter is fixed to any image type and no CancellationSignal is given, so the
        // open cannot be cancelled; FileNotFoundException propagates when no matching stream
        // exists.
        return contentResolver.openTypedAssetFile(uri, "image/*", opts, null);
    }

    public static Bitmap wrapHardwareBuffer(HardwareBuffer hardwareBuffer) {
        // A null ColorSpace makes the framework assume sRGB, and the result is null when the
        // buffer cannot be wrapped.
        return Bitmap.wrapHardwareBuffer(hardwareBuffer, null);
    }

    public static void syncAndDraw(HardwareRenderer.FrameRenderRequest request) {
        request.syncAndDraw();
    }

    public static void setAllowedCapturePolicy(AudioAttributes.Builder builder, int capturePolicy) {
        // capturePolicy is passed straight through to the builder without any check here.
        builder.setAllowedCapturePolicy(capturePolicy);
    }

    public static void isVendor(MediaCodecInfo codecInfo) {
        codecInfo.isVendor();
    }
}
