package app.imageview

import android.graphics.drawable.Drawable
import android.view.View

/** An image request's target: the view it belongs to and the drawable it shows. */
abstract class Target {
    abstract val view: View

    abstract var drawable: Drawable?
}
