/*
 * Carries one service call's input data, optional callback, metadata and action bundles, and
 * optional context.
 */
package ignite.services.request

import android.content.Context
import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback

data class Params(
	val data: String,
	val callback: IResponseCallback<Any?, Any?, Any?>?,
	val metadata: Bundle,
	val action: Bundle,
	val context: Context?
)
