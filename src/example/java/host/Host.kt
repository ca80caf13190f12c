/*
 * Gives every part one output directory, a property reader and a line printer, plus PNG capture of
 * a view. Capture draws at the view's laid-out size, or for a view with zero width measures and
 * lays it out at the display size first.
 */
package host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import java.io.File

/** What every part's start shares: its input (system properties), its printout and its screens. */
object Host {
    val outDir = File(System.getProperty("host.out", "target/host"))

    /**
     * An empty value counts as unset, so -Dname= falls back to the caller's default just like an
     * absent property.
     */
    fun prop(name: String): String? = System.getProperty(name)?.takeIf { it.isNotEmpty() }

    fun print(part: String, what: String, value: Any?) = println("[$part] $what: $value")

    /** Lays the activity's window out at the device's size and saves it as target/host/NAME.png. */
    fun saveScreen(activity: Activity, name: String): File = savePng(activity.window.decorView, name)

    fun savePng(view: View, name: String): File {
        val metrics = view.resources.displayMetrics
        // Each dimension falls back to the display size when it is 0, but layout is forced only
        // when the width is 0; an unlaid decor view on a 1080x1920 display is drawn at 1080x1920.
        val width = if (view.width > 0) view.width else metrics.widthPixels
        val height = if (view.height > 0) view.height else metrics.heightPixels
        if (view.width == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, width, height)
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        outDir.mkdirs()
        val file = File(outDir, "$name.png")
        // The quality argument has no effect on lossless PNG, and use closes the stream even if
        // compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[host] screen saved: $file")
        return file
    }
}
