/*
 * Sets up the device state the launcher code reads, then calls it once and prints the outcome. The
 * model, the optional server config and the synthetic native-crash exit records are put in place
 * first, because GfxApiOverride.apply and getReason run after them. Image decoding does not depend
 * on any of this and runs only when -Dimage is set.
 */
package host

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import com.zenrito.matchmasters.GfxApiOverride
import com.zenrito.matchmasters.NativeImageDecoder
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder
import org.robolectric.shadows.ShadowBuild
import org.robolectric.Shadows
import java.io.File

/**
 * The game launcher's calls: the server config (gfx.denyRegex, gfx.threshold, gfx.engineFallback),
 * the device (gfx.model) and its native-crash exit records (gfx.tombstones, comma-separated files),
 * then GfxApiOverride.apply(gfx.args) and getReason; NativeImageDecoder.decodeToPng(image).
 */
object GameHelpersStart {
    fun run(context: Context) {
        Host.prop("gfx.model")?.let { ShadowBuild.setModel(it) }
        // The server config is set only when at least one of the three values is given. A missing
        // threshold becomes 0, and engineFallback is true only for "true" in any letter case, with
        // null giving false.
        if (Host.prop("gfx.denyRegex") != null || Host.prop("gfx.threshold") != null || Host.prop("gfx.engineFallback") != null) {
            GfxApiOverride.setServerConfig(context, Host.prop("gfx.denyRegex"),
                Host.prop("gfx.threshold")?.toInt() ?: 0, Host.prop("gfx.engineFallback").toBoolean())
        }
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Each tombstone path becomes one native-crash exit record, timestamped one further minute
        // back per index: the first 60 s ago, the second 120 s ago. A missing file throws when it
        // is opened.
        Host.prop("gfx.tombstones")?.split(',')?.forEachIndexed { index, path ->
            val exit = ApplicationExitInfoBuilder.newBuilder()
                .setReason(ApplicationExitInfo.REASON_CRASH_NATIVE)
                .setProcessName(context.packageName)
                .setTimestamp(System.currentTimeMillis() - 60_000L * (index + 1))
                .setTraceInputStream(File(path.trim()).inputStream())
                .build()
            Shadows.shadowOf(activityManager).addApplicationExitInfo(exit)
        }
        Host.print("game", "GfxApiOverride.apply", GfxApiOverride.apply(context, Host.prop("gfx.args") ?: ""))
        Host.print("game", "GfxApiOverride.getReason", GfxApiOverride.getReason())

        Host.prop("image")?.let { path ->
            val png = NativeImageDecoder.decodeToPng(File(path).readBytes())
            // A null result is printed as is. Otherwise the PNG is written to the output directory
            // under the input's base name, so shot.webp becomes shot.png.
            if (png == null) {
                Host.print("game", "NativeImageDecoder.decodeToPng", null)
            } else {
                Host.outDir.mkdirs()
                val out = File(Host.outDir, File(path).nameWithoutExtension + ".png").apply { writeBytes(png) }
                Host.print("game", "NativeImageDecoder.decodeToPng", "${png.size} bytes PNG -> $out")
            }
        }
    }
}
