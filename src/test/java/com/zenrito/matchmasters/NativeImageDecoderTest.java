/*
 * Checks NativeImageDecoder.decodeToPng with native graphics enabled, so Robolectric really
 * encodes and decodes bitmaps. A solid 4×3 JPEG must come back as PNG bytes of the same size, and
 * empty, null or unreadable input must give null.
 */
package com.zenrito.matchmasters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeImageDecoderTest {
    @Test
    public void reencodesAJpegAsPng() {
        Bitmap source = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

        byte[] png = NativeImageDecoder.decodeToPng(jpeg.toByteArray());

        // Every PNG file starts with 0x89 followed by the ASCII letters "PNG".
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));
        Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Only the size is compared, since JPEG compression alters pixel values.
        assertEquals(4, decoded.getWidth());
        assertEquals(3, decoded.getHeight());
    }

    @Test
    public void emptyOrUndecodableInputGivesNull() {
        assertNull(NativeImageDecoder.decodeToPng(null));
        assertNull(NativeImageDecoder.decodeToPng(new byte[0]));
        // Three bytes matching no image format, which should give null rather than an exception.
        assertNull(NativeImageDecoder.decodeToPng(new byte[] {1, 2, 3}));
    }
}
