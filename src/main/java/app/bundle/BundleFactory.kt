package app.bundle

import android.os.Bundle

/** Makes the bundles that saved-state providers return. */
object BundleFactory {
    fun bundleOf(): Bundle = androidx.core.os.bundleOf()
}
