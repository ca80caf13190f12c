package app.ignite.response

import app.core.CommandCompleteListener
import app.json.JsonMapper
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.log.IgniteLogger
import org.json.JSONException
import org.json.JSONObject
import com.welsavel.ignite.cl.aidl.client.models.ApplicationPackageListData
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse

/**
 * Handles the inventory task's callbacks. Going by the log labels, onError reports failure, onInfo
 * a start, onDebug success and onVerbose scheduling.
 */
class InventoryResponseHandler(
    private val logger: IgniteLogger?,
    private val listener: CommandCompleteListener,
    private val callback: IResponseCallback<*, *, *>?,
    handledErrorsEnabled: Boolean
) : TaskInstallerBase(handledErrorsEnabled) {

    override fun onError(s: String?) {
        logger?.let { it.report("Get inventory error ", s) }
        deliverError(s, listener, callback)
    }

    override fun onInfo(s: String?) {
        logger?.let { it.report("Get inventory started ", s) }
        deliverTaskInfoDeferred(s, callback)
    }

    override fun onDebug(s: String?) {
        logger?.let { it.report("Get inventory succeeded ", s) }
        // A null payload ends here, so neither the listener nor the callback is told of a success.
        if (s == null) return

        val data = Data.fromJson(s)
        JsonMapper.fromJson(data.jsonData, ApplicationPackageListData::class).let {
            val list: MutableList<String> = arrayListOf()
            for (packageData in it.packages) {
                list.add(packageData.packageName)
            }
            // A missing taskId is sent as an empty string.
            finishWithResponse(
                AppsPackagesResponse(list, data.taskId ?: "", data.partnerMetadata),
                callback,
                listener
            )
        } ?: throw JSONException("Unable to parse json")
    }

    override fun onVerbose(s: String?) {
        logger?.let { it.report("Get inventory scheduled ", s) }
        deliverTaskInfo(s, callback)
    }
}
