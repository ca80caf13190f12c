/*
 * Groups a required completion listener with a nullable response callback, adding no methods to
 * TypeArgumentResolver.
 */
package app.ignite.response

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import app.core.CommandCompleteListener
import app.core.TypeArgumentResolver

class ResponseOnlyCommand(
    val commandCompleteListener: CommandCompleteListener,
    val responseCallback: IResponseCallback<*, *, *>?
) : TypeArgumentResolver()
