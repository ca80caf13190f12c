package ignite.install

import android.content.Context
import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback

/**
 * Params type given to the install actions for bundling and modifications during the API
 * command creation.
 */
data class Params(
    val callback: IResponseCallback<Any?, Any?, Any?>?,
    val metadata: Bundle,
    val action: Bundle,
    val context: Context?,
    val data: List<String>
)
