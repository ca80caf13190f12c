/*
 * Binds a Target to an ImageView. The drawable property reads and writes the view's image. Two
 * targets are equal when their views are equal, and the hash comes from the view to match.
 */
package app.imageview

import android.graphics.drawable.Drawable
import android.widget.ImageView

open class ImageViewTarget(
    override val view: ImageView
) : Target() {
    override var drawable: Drawable?
        get() = view.drawable
        set(value) = view.setImageDrawable(value)

    override fun equals(other: Any?): Boolean {
        return this === other || other is ImageViewTarget && view == other.view
    }

    override fun hashCode(): Int {
        return view.hashCode()
    }
}
