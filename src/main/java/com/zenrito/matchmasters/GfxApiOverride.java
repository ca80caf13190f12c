package com.zenrito.matchmasters;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Starts the game on GLES instead of Vulkan when a server-provided deny-regex matches the device,
 * the device is Google Play Games on PC, or this install has had enough Vulkan driver crashes (or,
 * with engine fallback on, engine crashes) within the last 7 days.
 */
public final class GfxApiOverride {

    private static final String TAG = "GfxApiOverride";
    private static final String PREFS = "mm_gfx_override";

    private static final String KEY_CRASH_TIMES = "vulkanCrashTimes";
    private static final String KEY_ENGINE_CRASH_TIMES = "engineCrashTimes";
    private static final String KEY_ENGINE_FALLBACK = "engineFallback";
    private static final String KEY_LAST_EXIT_TS = "lastExitTs";
    private static final String KEY_DENY_REGEX = "denyRegex";
    private static final String KEY_AUTO_THRESHOLD = "autoThreshold";
    private static final String KEY_FORCE_GLES = "forceGles";
    private static final String KEY_FORCE_REASON = "forceReason";
    /**
     * 7 days = 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. Stored crash times and newly read exit
     * records both have to fall inside this window to count.
     */
    private static final long CRASH_WINDOW_MS = 7L * 24 * 60 * 60 * 1000;
    private static final int DEFAULT_AUTO_THRESHOLD = 2;
    /** Stored threshold value meaning none was set; the default applies. */
    private static final int THRESHOLD_UNSET = 0;

    /** Frames inspected per thread when classifying a tombstone's crash. */
    private static final int FRAMES_TO_CHECK = 8;
    /**
     * Protobuf field numbers used to walk a tombstone. A frame's file name is field 6 with wire
     * type 2, so its tag byte is 0x32 (50 >>> 3 = 6, 50 & 7 = 2).
     */
    private static final int FRAME_FILE_NAME = 6;
    private static final int THREAD_BACKTRACE = 4;
    /**
     * Top-level varint field 6 holds the crashing thread's id. Field 16 entries each describe one
     * thread.
     */
    private static final int TOMBSTONE_TID = 6;
    private static final int TOMBSTONE_THREADS = 16;
    /**
     * 4 MiB (4,194,304 bytes) is the most of a tombstone that is buffered.
     */
    private static final int MAX_TOMBSTONE_BYTES = 4 * 1024 * 1024;

    static final int CRASH_OTHER = 0;
    static final int CRASH_VULKAN = 1;
    static final int CRASH_ENGINE = 2;

    /**
     * Stays null unless one of the GLES conditions in apply matched.
     */
    private static String reason;

    private GfxApiOverride() {}

    /**
     * Returns the effective launch args, appending {@code -force-gles} when this install should skip
     * Vulkan. Any failure keeps the given args unchanged.
     */
    public static String apply(Context context, String launchArgs) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // Counting runs before the checks below, so crashes from the previous launch can
            // already force GLES on this launch.
            countVulkanCrashes(context, prefs);

            // Priority order: a stored auto switch, then the server regex, then the PC platform.
            if (prefs.getBoolean(KEY_FORCE_GLES, false)) {
                reason = prefs.getString(KEY_FORCE_REASON, "auto");
            } else if (matchesDenyRegex(prefs.getString(KEY_DENY_REGEX, ""))) {
                reason = "server";
            } else if (isGooglePlayGamesPC(context)) {
                reason = "pc";
            }

            if (reason != null) {
                Log.i(TAG, "Starting on GLES instead of Vulkan (" + reason + ")");
                // Null or empty args become just the flag, with no leading space.
                return launchArgs == null || launchArgs.isEmpty()
                        ? "-force-gles" : launchArgs + " -force-gles";
            }
        } catch (Throwable throwable) {
            Log.w(TAG, "Override check failed, starting with the default graphics API", throwable);
        }
        return launchArgs;
    }

    public static String getReason() {
        return reason;
    }

    /**
     * Reads this app's native-crash exit records newer than the last one seen, classifies each as a
     * Vulkan driver crash or a Unity engine crash, and switches the install to GLES once enough of
     * them fall within the crash window. Engine crashes only count when engine fallback is on.
     */
    private static void countVulkanCrashes(Context context, SharedPreferences prefs) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return; // ApplicationExitInfo is API 30+; auto-switch is simply a no-op below that.
        }
        if (prefs.getBoolean(KEY_FORCE_GLES, false)) {
            return; // already decided; nothing left to count for this install.
        }

        // A stored 0 means the default of 2 applies, so a server value of 0 cannot express "switch
        // after zero crashes".
        int threshold = prefs.getInt(KEY_AUTO_THRESHOLD, THRESHOLD_UNSET);
        if (threshold == THRESHOLD_UNSET) {
            threshold = DEFAULT_AUTO_THRESHOLD; // no stored threshold; use the default.
        }
        if (threshold < 0) {
            return; // threshold-based switching disabled outright.
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ApplicationExitInfo> exits = ProcessExitHistory.exitInfos(activityManager);
        // Exit history returns the same records on every launch. This timestamp makes sure each
        // record is counted only once.
        long lastSeen = prefs.getLong(KEY_LAST_EXIT_TS, 0L);
        long now = System.currentTimeMillis();
        long newestSeen = lastSeen;
        boolean engineFallback = prefs.getBoolean(KEY_ENGINE_FALLBACK, false);
        // Stored times older than the window are dropped here. The rewrite below therefore shrinks
        // the lists as crashes age out.
        List<Long> vulkanCrashes = recentTimes(prefs.getString(KEY_CRASH_TIMES, ""), now);
        List<Long> engineCrashes = engineFallback ? recentTimes(prefs.getString("engineCrashTimes", ""), now) : new ArrayList<>();

        for (ApplicationExitInfo info : exits) {
            long ts = info.getTimestamp();
            if (ts <= lastSeen) {
                continue;
            }
            // This advances even for records that are skipped below, so non-native or stale exits
            // are not re-read on the next launch.
            newestSeen = Math.max(newestSeen, ts);
            if (info.getReason() != ApplicationExitInfo.REASON_CRASH_NATIVE
                    || !context.getPackageName().equals(info.getProcessName())
                    || now - ts >= CRASH_WINDOW_MS) {
                continue;
            }
            int kind = crashKind(info);
            // Engine crashes are only recorded when engine fallback is on.
            if (kind == CRASH_VULKAN) {
                vulkanCrashes.add(ts);
            } else if (kind == CRASH_ENGINE && engineFallback) {
                engineCrashes.add(ts);
            }
        }

        // Driver crashes always count; engine crashes only when engine fallback is on.
        String switchReason = null;
        // With threshold 2, one driver crash plus one engine crash gives "auto-engine", while two
        // driver crashes give "auto".
        if (vulkanCrashes.size() >= threshold) {
            switchReason = "auto";
        } else if (engineFallback && vulkanCrashes.size() + engineCrashes.size() >= threshold) {
            switchReason = "auto-engine";
        }
        if (switchReason != null) {
            Log.w(TAG, vulkanCrashes.size() + " Vulkan driver + " + engineCrashes.size()
                    + " engine crashes in 7 days - switching this install to GLES (" + switchReason + ")");
        }
        SharedPreferences.Editor editor = prefs.edit()
                .putLong(KEY_LAST_EXIT_TS, newestSeen)
                .putString(KEY_CRASH_TIMES, join(vulkanCrashes))
                .putString("engineCrashTimes", join(engineCrashes))
                .putBoolean(KEY_FORCE_GLES, switchReason != null);
        if (switchReason != null) {
            editor.putString(KEY_FORCE_REASON, switchReason);
        }
        // commit writes synchronously, so the decision is on disk before the game starts and
        // possibly crashes again.
        editor.commit();
    }

    /** Reads the tombstone attached to this exit record and returns its crash's kind
     * ({@link #CRASH_VULKAN}, {@link #CRASH_ENGINE} or {@link #CRASH_OTHER}, the latter also when
     * there is no tombstone or it can't be read). */
    private static int crashKind(ApplicationExitInfo exitInfo) {
        try (InputStream in = exitInfo.getTraceInputStream()) {
            if (in == null) {
                return CRASH_OTHER;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[65536];
            int read;
            // Reading stops once the cap is reached, overshooting it by at most one 64 KiB chunk.
            // A read of 0 or -1 also ends the loop.
            while (out.size() < MAX_TOMBSTONE_BYTES && (read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return crashKind(out.toByteArray());
        } catch (Throwable ignored) {
            return CRASH_OTHER;
        }
    }

    /** A frame's {@code file} field, lowercased; other frame fields are skipped. */
    private static String frameFile(byte[] b, int pos, int end) {
        long[] p = {pos};
        while (p[0] < end) {
            long tag = readVarint(b, p, end);
            // The low 3 bits of a tag are the wire type and the rest is the field number.
            int field = (int) (tag >>> 3), type = (int) (tag & 7);
            if (field == FRAME_FILE_NAME && type == 2) {
                int len = (int) readVarint(b, p, end);
                // The declared length is clamped to the bytes left in this frame.
                return new String(b, (int) p[0], Math.min(len, end - (int) p[0]), StandardCharsets.UTF_8)
                        .toLowerCase();
            }
            if (!skip(b, p, end, type)) {
                break;
            }
        }
        return "";
    }

    // ------------------------------------------------------------------------------------------------
    // Minimal protobuf reader — just enough to walk the tombstone schema.
    // ------------------------------------------------------------------------------------------------

    private static int threadCrashKind(byte[] b, int pos, int end) {
        long[] p = {pos};
        int frames = 0;
        boolean unityTop = false;
        // Only the first FRAMES_TO_CHECK frames of the backtrace are examined.
        while (p[0] < end && frames < FRAMES_TO_CHECK) {
            long tag = readVarint(b, p, end);
            int field = (int) (tag >>> 3), type = (int) (tag & 7);
            if (field == 4 && type == 2) {
                int len = (int) readVarint(b, p, end);
                int fp = (int) p[0], fe = Math.min(fp + len, end);
                String file = frameFile(b, fp, fe);
                // A driver frame wins even when libunity.so is the top frame.
                if (file.contains("vulkan")) {
                    return CRASH_VULKAN; // a Vulkan driver frame anywhere in the walked region
                }
                // Only the top frame decides an engine crash. Deeper libunity.so frames don't
                // count.
                if (frames == 0 && file.endsWith("/libunity.so")) {
                    unityTop = true;
                }
                frames++;
                // Jumps to the frame's end no matter how far frameFile read.
                p[0] = fe;
            } else if (!skip(b, p, end, type)) {
                break;
            }
        }
        return unityTop ? CRASH_ENGINE : CRASH_OTHER;
    }

    /** Classifies an uncompressed tombstone by the frames of its crashing thread (or of its only
     * thread, when just one is recorded). Public for deterministic tests. */
    public static int crashKind(byte[] b) {
        // Returns CRASH_OTHER when no thread entry matches the crashing tid.
        long[] p = {0};
        int end = b.length;
        long crashTid = -1;
        List<int[]> threads = new ArrayList<>(); // {tid, framesPos, framesEnd}
        while (p[0] < end) {
            long tag = readVarint(b, p, end);
            int field = (int) (tag >>> 3), type = (int) (tag & 7);
            if (field == TOMBSTONE_TID && type == 0) {
                crashTid = readVarint(b, p, end);
            } else if (field == TOMBSTONE_THREADS && type == 2) {
                int len = (int) readVarint(b, p, end);
                int te = (int) Math.min(p[0] + len, end);
                long tid = -1;
                int fp = -1, fe = -1;
                // Inner reads are bounded by the entry's end, so a malformed entry can't run past
                // it.
                while (p[0] < te) {
                    long ttag = readVarint(b, p, te);
                    int tf = (int) (ttag >>> 3), tt = (int) (ttag & 7);
                    // Inside an entry, field 1 is the thread id and field 2 is the nested message
                    // holding the frames.
                    if (tf == 1 && tt == 0) {
                        tid = readVarint(b, p, te);
                    } else if (tf == 2 && tt == 2) {
                        int flen = (int) readVarint(b, p, te);
                        fp = (int) p[0];
                        fe = Math.min(fp + flen, te);
                        p[0] = fe;
                    } else if (!skip(b, p, te, tt)) {
                        break;
                    }
                }
                // An entry without that nested message is ignored.
                if (fp >= 0) {
                    threads.add(new int[] {(int) tid, fp, fe});
                }
                // Resynchronises to the entry's end even if the inner loop broke early.
                p[0] = te;
            } else if (!skip(b, p, end, type)) {
                break;
            }
        }

        for (int[] t : threads) {
            // The crashing thread is chosen by tid. When only one thread is recorded, it is used
            // whatever its tid.
            if (t[0] != crashTid && threads.size() != 1) {
                continue;
            }
            return threadCrashKind(b, t[1], t[2]);
        }
        return CRASH_OTHER;
    }

    private static boolean matchesDenyRegex(String denyRegex) {
        if (denyRegex == null || denyRegex.isEmpty()) {
            return false;
        }
        try {
            Pattern pattern = Pattern.compile(denyRegex);
            // find() allows partial matches. The combined "MANUFACTURER MODEL" string lets one
            // pattern require both.
            return pattern.matcher(Build.MODEL).find()
                    || pattern.matcher(Build.PRODUCT).find()
                    || pattern.matcher(Build.DEVICE).find()
                    || pattern.matcher(Build.MANUFACTURER + " " + Build.MODEL).find();
        } catch (Exception ignored) {
            Log.w(TAG, "Invalid vulkanDenyModels regex: " + denyRegex);
            return false;
        }
    }

    private static boolean isGooglePlayGamesPC(Context context) {
        // System feature reported by Google Play Games on PC.
        return context.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }

    /**
     * Example: bytes 0xAC 0x02 decode as 0x2C + (0x02 << 7) = 44 + 256 = 300.
     */
    private static long readVarint(byte[] b, long[] p, int end) {
        long result = 0;
        int shift = 0;
        // The shift cap limits a varint to 10 bytes. If input is truncated or too long, p moves to
        // end, which ends every caller's loop.
        while (p[0] < end && shift < 64) {
            byte v = b[(int) p[0]++];
            result |= (long) (v & 0x7f) << shift;
            if ((v & 0x80) == 0) {
                return result;
            }
            shift += 7;
        }
        p[0] = end;
        return result;
    }

    /** Advances {@code p} past one field of the given wire type, not knowing its field number.
     * Returns false if the field can't be skipped safely (truncated input). */
    private static boolean skip(byte[] b, long[] p, int end, int type) {
        switch (type) {
            case 0: // varint
                readVarint(b, p, end);
                return true;
            case 1: // 64-bit
                // Fixed-width fields are jumped over. The result reports whether the jump stayed
                // inside the buffer.
                p[0] += 8;
                return p[0] <= end;
            case 2: { // length-delimited
                long len = readVarint(b, p, end);
                p[0] += len;
                return p[0] <= end;
            }
            case 5: // 32-bit
                p[0] += 4;
                return p[0] <= end;
            default:
                return false;
        }
    }

    private static List<Long> recentTimes(String csv, long now) {
        List<Long> times = new ArrayList<>();
        // An empty stored string splits into [""], which fails to parse, so it yields an empty
        // list.
        for (String part : csv.split(",")) {
            try {
                long ts = Long.parseLong(part);
                if (now - ts < CRASH_WINDOW_MS) {
                    times.add(ts);
                }
            } catch (NumberFormatException ignored) {
                // corrupted entry: drop it rather than aborting the whole count.
            }
        }
        return times;
    }

    private static String join(List<Long> times) {
        StringBuilder sb = new StringBuilder();
        for (long t : times) {
            sb.append(sb.length() == 0 ? "" : ",").append(t);
        }
        return sb.toString();
    }

    /**
     * Persists the server-provided override config: deny regex, crash threshold and engine fallback.
     */
    public static void setServerConfig(Context context, String denyRegex, int autoThreshold, boolean engineFallback) {
        // A threshold of 0 is read back as the default and a negative one turns off crash-based
        // switching. A null regex is stored as empty, which never matches.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_DENY_REGEX, denyRegex == null ? "" : denyRegex)
                .putInt(KEY_AUTO_THRESHOLD, autoThreshold)
                .putBoolean(KEY_ENGINE_FALLBACK, engineFallback)
                .commit();
    }
}
