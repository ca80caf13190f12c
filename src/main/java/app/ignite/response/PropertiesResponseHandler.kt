package app.ignite.response

import app.core.CommandCompleteListener
import app.json.JsonMapper
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.log.IgniteLogger
import org.json.JSONException
import org.json.JSONObject
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk
import com.welsavel.ignite.cl.aidl.client.models.PropertiesResponse
import com.welsavel.ignite.cl.aidl.client.models.PropertyDetails
import com.welsavel.ignite.cl.aidl.client.models.PropertyType

/**
 * Handles the properties task's callbacks. As the log labels show, onError reports failure, onInfo
 * a start, onDebug success and onVerbose scheduling.
 */
class PropertiesResponseHandler(
    private val logger: IgniteLogger?,
    private val listener: CommandCompleteListener,
    private val callback: IResponseCallback<*, *, *>?,
    handledErrorsEnabled: Boolean
) : TaskInstallerBase(handledErrorsEnabled) {

    override fun onError(s: String?) {
        logger?.let { it.report("Get properties error ", s) }
        deliverError(s, listener, callback)
    }

    override fun onInfo(s: String?) {
        logger?.let { it.report("Get Properties started ", s) }
        deliverTaskInfoDeferred(s, callback)
    }

    override fun onDebug(s: String?) {
        logger?.let { it.report("Get Properties succeeded ", s) }
        // A null payload returns here, so neither the listener nor the callback receives a result.
        if (s == null) return

        val data = Data.fromJson(s)
        JsonMapper.fromJson(data.jsonData, PropertyDetails::class).let {
            // Only an exact match with DTID's type string gives DTID. Every other property name
            // maps to UNKNOWN.
            val type = if (it.propertyName == PropertyType.DTID.type) PropertyType.DTID else PropertyType.UNKNOWN
            // A missing taskId becomes an empty string.
            val response = PropertiesResponse(
                it,
                type,
                data.taskId ?: "",
                data.partnerMetadata
            )
            // Only DTID responses are saved to preferences, and the save call comes before
            // finishWithResponse.
            if (response.type == PropertyType.DTID) {
                IgniteServiceSdk.savePropertyToPreference(response)
            }
            finishWithResponse(response, callback, listener)
        } ?: throw JSONException("Unable to parse json")
    }

    override fun onVerbose(s: String?) {
        logger?.let { it.report("Get Properties scheduled ", s) }
        deliverTaskInfo(s, callback)
    }
}
