/*
 * Decodes an encoded image with BitmapFactory and re-encodes it as PNG, returning null for empty
 * input, undecodable data, failed compression or any thrown error.
 */
package com.zenrito.matchmasters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public final class NativeImageDecoder {
    private static final String TAG = "NativeImageDecoder";

    private NativeImageDecoder() {
    }

    public static byte[] decodeToPng(byte[] encoded) {
        if (encoded == null || encoded.length == 0) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(encoded, 0, encoded.length);
            if (bitmap == null) {
                return null;
            }

            // Half the bitmap's byte count is only a starting capacity; the stream grows if the
            // PNG is larger.
            ByteArrayOutputStream output = new ByteArrayOutputStream(bitmap.getByteCount() / 2);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                return null;
            }
            return output.toByteArray();
        } catch (Throwable throwable) {
            Log.w(TAG, "Decode failed", throwable);
            return null;
        } finally {
            // Runs on every exit after a successful decode, including the early null returns, so
            // pixel memory is freed.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
