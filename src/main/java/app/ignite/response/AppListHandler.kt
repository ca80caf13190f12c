package app.ignite.response

import app.core.CommandCompleteListener
import app.json.JsonMapper
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.log.IgniteLogger
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.ApplicationListData
import com.welsavel.ignite.cl.aidl.client.models.Response

/**
 * Answers a get-applications request with the applications list built from ApplicationListData.
 */
internal class AppListHandler(
    private val logger: IgniteLogger?,
    private val completeListener: CommandCompleteListener,
    private val callback: IResponseCallback<*, *, *>?,
    enforceTimeout: Boolean
) : TaskInstallerBase(enforceTimeout) {
    override fun onError(info: String?) {
        logger?.E("Get Applications failed for with error: $info", 3)
        deliverError(info, completeListener, callback)
    }

    override fun onInfo(info: String?) {
        logger?.report("Get applications start ", info)
        deliverTaskInfoDeferred(info, callback)
    }

    override fun onDebug(info: String?) {
        logger?.report("Get applications success ", info)
        // A null payload returns without delivering anything to callback or completeListener.
        if (info == null) return
        val data = Data.fromJson(info)
        // No "data" pre-check is made here; the object is built straight from data.jsonData.
        val all = JsonMapper.fromJson(data.jsonData, ApplicationListData::class)

        val response: Response =
            AppListResponse(all.applications).apply {
                partnerMetaData = data.partnerMetadata
            }
        finishWithResponse(
            response,
            callback,
            completeListener
        )
    }

    override fun onVerbose(info: String?) {
        logger?.E("Get applications scheduled", 2)
        deliverTaskInfo(info, callback)
    }
}
