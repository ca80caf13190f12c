/*
 * Checks when GfxApiOverride appends -force-gles to the launch arguments and which reason it
 * records in its static state. Tests set up the conditions it reads: device manufacturer and model
 * through ShadowBuild, a server config through setServerConfig, a system feature, and native-crash
 * exit records added to the shadow ActivityManager. Each crash carries a hand-built tombstone in
 * protobuf wire format, and crashKind sorts the tombstone's crashing-thread frames into Vulkan,
 * engine or other. The private helpers at the bottom build those bytes from nested
 * length-delimited and varint fields.
 */
package com.zenrito.matchmasters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GfxApiOverrideTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        // The reason is process-wide state, set once per launch.
        Field reason = GfxApiOverride.class.getDeclaredField("reason");
        reason.setAccessible(true);
        // Clearing the static field through reflection keeps one test's reason from leaking into
        // the next.
        reason.set(null, null);
    }

    @Test
    public void noConditionKeepsArgs() {
        // With no condition met, the arguments come back unchanged and no reason is set.
        assertEquals("-screen-fullscreen 1", GfxApiOverride.apply(context, "-screen-fullscreen 1"));
        assertNull(GfxApiOverride.getReason());
    }

    @Test
    public void serverDenyRegexMatchesManufacturerAndModel() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Phone X1");
        // The pattern is anchored, so it matches only if the tested string starts with "Acme
        // Phone", as the space-joined "Acme Phone X1" does; with null arguments the flag is
        // returned alone, with no leading space.
        GfxApiOverride.setServerConfig(context, "^Acme Phone", 0, false);
        assertEquals("-force-gles", GfxApiOverride.apply(context, null));
        assertEquals("server", GfxApiOverride.getReason());
    }

    @Test
    public void invalidDenyRegexIsIgnored() {
        // "([" has an unclosed group and cannot compile; apply must neither throw nor treat it as
        // a match.
        GfxApiOverride.setServerConfig(context, "([", 0, false);
        assertEquals("a", GfxApiOverride.apply(context, "a"));
        assertNull(GfxApiOverride.getReason());
    }

    @Test
    public void twoVulkanCrashesSwitchTheInstallToGles() {
        addCrash(tombstone("/vendor/lib64/hw/vulkan.adreno.so"), 1);
        addCrash(tombstone("/vendor/lib64/hw/vulkan.adreno.so"), 2);
        // Two Vulkan crashes reach the default threshold, and the flag is appended after a single
        // space.
        assertEquals("a -force-gles", GfxApiOverride.apply(context, "a"));
        assertEquals("auto", GfxApiOverride.getReason());
    }

    @Test
    public void engineCrashesCountOnlyWithEngineFallback() {
        addCrash(tombstone("/vendor/lib64/hw/vulkan.so"), 1);
        addCrash(tombstone("/data/app/lib/arm64/libunity.so"), 2);
        // One Vulkan crash is below the threshold, and the engine crash is not counted while
        // engine fallback is off.
        assertEquals("a", GfxApiOverride.apply(context, "a"));

        // Threshold 2 with engine fallback on: the engine crashes now count, and the reason
        // becomes "auto-engine" rather than "auto".
        GfxApiOverride.setServerConfig(context, "", 2, true);
        addCrash(tombstone("/data/app/lib/arm64/libunity.so"), 0);
        assertEquals("a -force-gles", GfxApiOverride.apply(context, "a"));
        assertEquals("auto-engine", GfxApiOverride.getReason());
    }

    @Test
    public void negativeThresholdTurnsCrashSwitchingOff() {
        // A negative threshold disables crash counting, so two Vulkan crashes change nothing.
        GfxApiOverride.setServerConfig(context, null, -1, false);
        addCrash(tombstone("/vendor/lib64/hw/vulkan.so"), 1);
        addCrash(tombstone("/vendor/lib64/hw/vulkan.so"), 2);
        assertEquals("a", GfxApiOverride.apply(context, "a"));
    }

    @Test
    public void playGamesOnPcStartsOnGles() {
        org.robolectric.Shadows.shadowOf(context.getPackageManager())
                .setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        assertEquals("a -force-gles", GfxApiOverride.apply(context, "a"));
        assertEquals("pc", GfxApiOverride.getReason());
    }

    @Test
    public void crashKindLooksAtTheCrashingThreadsTopFrames() {
        // A Vulkan frame second from the top still wins over the engine frame above it.
        assertEquals(GfxApiOverride.CRASH_VULKAN,
                GfxApiOverride.crashKind(tombstone("/data/app/libunity.so", "/vendor/lib/vulkan.so")));
        assertEquals(GfxApiOverride.CRASH_ENGINE,
                GfxApiOverride.crashKind(tombstone("/data/app/lib/libunity.so", "/system/lib/libc.so")));
        // An engine frame counts only at the very top; below libc it gives CRASH_OTHER.
        assertEquals(GfxApiOverride.CRASH_OTHER,
                GfxApiOverride.crashKind(tombstone("/system/lib/libc.so", "/data/app/lib/libunity.so")));
        // Two threads and the crashing tid (7) matches neither: nothing is classified.
        byte[] other = concat(varintField(6, 7), thread(1, "/vendor/vulkan.so"), thread(2, "/vendor/vulkan.so"));
        assertEquals(GfxApiOverride.CRASH_OTHER, GfxApiOverride.crashKind(other));
        // 0x82 has its continuation bit set and nothing follows, so not even the first tag can be
        // read; the result must be CRASH_OTHER and not an exception.
        assertEquals(GfxApiOverride.CRASH_OTHER, GfxApiOverride.crashKind(new byte[] {(byte) 0x82}));
    }

    @Test
    public void tombstoneCutShortInTheCrashingThreadIsStillClassified() {
        // The read cap can end a large tombstone in the middle of a thread's frames.
        byte[] whole = tombstone("/data/app/lib/libunity.so", "/system/lib/libc.so", "/system/lib/libc.so");
        // Dropping 4 bytes cuts into the last frame's file name, so both the thread's and that
        // frame's length prefixes now run past the end; the top frame must still be read.
        assertEquals(GfxApiOverride.CRASH_ENGINE, GfxApiOverride.crashKind(Arrays.copyOf(whole, whole.length - 4)));
    }

    private void addCrash(byte[] trace, int minutesAgo) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ApplicationExitInfo info = ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setReason(ApplicationExitInfo.REASON_CRASH_NATIVE)
                .setProcessName(context.getPackageName())
                .setTimestamp(System.currentTimeMillis() - minutesAgo * 60_000L - 1)
                .setTraceInputStream(new ByteArrayInputStream(trace) {
                    @Override
                    public void close() {
                        // The stream was never marked, so reset() returns to position 0.
                        reset(); // as on Android, each launch reads the whole tombstone
                    }
                })
                .build();
        Shadows.shadowOf(am).addApplicationExitInfo(info);
    }

    /** A tombstone whose crashing thread (tid 7) has these frames, top first. */
    static byte[] tombstone(String... files) {
        // Top-level varint field 6 carries the crashing tid, followed by the matching thread
        // record.
        return concat(varintField(6, 7), thread(7, files));
    }

    private static byte[] thread(int tid, String... files) {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (String file : files) {
            frames.writeBytes(field(4, field(6, file.getBytes())));
        }
        // Thread record: field 16 holding the tid as field 1 and, as field 2, one field-4 entry
        // per frame that wraps the file name as field 6.
        return field(16, concat(varintField(1, tid), field(2, frames.toByteArray())));
    }

    private static byte[] field(int number, byte[] body) {
        // Tag is number << 3 | 2 (length-delimited), then the body length as a varint; field 16
        // gives tag 130, written as 0x82 0x01.
        return concat(varint(number << 3 | 2), varint(body.length), body);
    }

    private static byte[] varintField(int number, long value) {
        // Wire type 0 (varint), so the tag is number << 3 alone; field 6 gives 48.
        return concat(varint(number << 3), varint(value));
    }

    private static byte[] varint(long value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes the low 7 bits with the high bit set while more bits remain; 300 becomes 0xAC
        // then 0x02.
        while ((value & ~0x7fL) != 0) {
            out.write((int) (value & 0x7f) | 0x80);
            // Unsigned shift, so a negative value still ends after ten bytes instead of looping
            // forever.
            value >>>= 7;
        }
        out.write((int) value);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }
}
