package ignite.session

import com.welsavel.ignite.cl.aidl.client.models.error.Error

/**
 * Represents an action that ignores a raised error.
 */
class IgnoreErrorAction: ((Error) -> Unit) {
    companion object {
        /**
         * Shared instance; the action holds no state, so one is enough.
         */
        val IGNORE_ERROR = IgnoreErrorAction()
    }

    override fun invoke(error: Error) {}
}
