/*
 * Stores a required completion listener, an optional response callback and a notifyOnSuccess flag;
 * it adds nothing to TypeArgumentResolver.
 */
package app.ignite.response

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import app.core.CommandCompleteListener
import app.core.TypeArgumentResolver

class ResponseTrackCommand(
    val commandCompleteListener: CommandCompleteListener,
    val responseCallback: IResponseCallback<*, *, *>?,
    val notifyOnSuccess: Boolean
) : TypeArgumentResolver()
