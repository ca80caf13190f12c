package app.restore

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistry.SavedStateProvider

/**
 * [SavedStateProvider] that either saves the state of an activity or stores the class names
 * to restore under the restarter key of the given registry.
 */
class ClassRestorer : SavedStateProvider {
    // 0: provider for an activity, 1: restarter registered in a registry
    @JvmField
    val mode: Int

    // The activity in mode 0, the set of class names to restore in mode 1
    @JvmField
    val target: Any

    /**
     * Registering under the restarter key means the registry stores whatever saveState returns
     * under that key.
     */
    constructor(registry: SavedStateRegistry) {
        mode = 1
        target = LinkedHashSet<String>()
        registry.registerSavedStateProvider("androidx.savedstate.Restarter", this)
    }

    constructor(activity: AppCompatActivity) {
        mode = 0
        target = activity
    }

    /**
     * Mode 0 always returns an empty bundle; only mode 1 carries data.
     */
    override fun saveState(): Bundle {
        when (mode) {
            0 -> {
                val bundle = Bundle()
                // Makes sure the activity's delegate exists
                (target as AppCompatActivity).delegate
                return bundle
            }
            else -> {
                val bundle = bundleOf()
                @Suppress("UNCHECKED_CAST")
                val list = (target as LinkedHashSet<String>).toList()
                // The set drops duplicate class names and keeps insertion order, so the list is
                // ordered by first insertion.
                bundle.putStringArrayList(KEY_CLASSES_TO_RESTORE, ArrayList(list))
                return bundle
            }
        }
    }

    private companion object {
        const val KEY_CLASSES_TO_RESTORE = "classes_to_restore"
    }
}
