package app.ignite.response

import app.core.CommandCompleteListener
import app.json.JsonMapper
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.log.IgniteLogger
import org.json.JSONException
import org.json.JSONObject
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.ApplicationMetaData
import com.welsavel.ignite.cl.aidl.client.models.ApplicationSummaryData
import com.welsavel.ignite.cl.aidl.client.models.Response

/**
 * Answers a get-application-details request. A success payload becomes an AppDetailsResponse,
 * which is delivered to the callback and completeListener.
 */
internal class AppDetailsHandler(
    private val logger: IgniteLogger?,
    private val completeListener: CommandCompleteListener,
    private val callback: IResponseCallback<*, *, *>?,
    enforceTimeout: Boolean
) : TaskInstallerBase(enforceTimeout) {
    override fun onError(info: String?) {
        logger?.report("Get application details failed with data: ", info)
        deliverError(info, completeListener, callback)
    }

    override fun onInfo(info: String?) {
        logger?.report("Get application details start ", info)
        deliverTaskInfoDeferred(info, callback)
    }

    override fun onDebug(info: String?) {
        logger?.report("Get application details success ", info)
        // A null payload returns without calling finishWithResponse, so neither callback nor
        // completeListener hears from this call.
        if (info == null) return
        // The raw payload must hold a "data" object, or getJSONObject throws JSONException before
        // Data.fromJson runs. Only the presence of the two keys is read from it; their values are
        // parsed from data.jsonData.
        val root = JSONObject(info).getJSONObject("data")
        val hasSummary = root.has("applicationSummary")
        val hasMetadata = root.has("applicationMetadata")
        val data = Data.fromJson(info)
        val response: Response =
            when {
                // Summary is tested first, so a payload carrying both keys yields only the summary
                // and the metadata is dropped.
                hasSummary -> {
                    val applicationSummary = JsonMapper.fromJson(data.jsonData, ApplicationSummaryData::class)
                    // Only the inner applicationSummary of the parsed wrapper goes into the
                    // response, and the metadata slot stays null.
                    AppDetailsResponse(null, applicationSummary.applicationSummary, null).apply {
                        // Partner metadata is copied in every branch, including the one with
                        // neither key.
                        partnerMetaData = data.partnerMetadata
                    }
                }

                hasMetadata -> {
                    val applicationMetaData = JsonMapper.fromJson(data.jsonData, ApplicationMetaData::class)
                    AppDetailsResponse(null, null, applicationMetaData).apply {
                        partnerMetaData = data.partnerMetadata
                    }
                }

                else -> {
                    // A payload with neither key still produces a response with both slots null,
                    // so the caller is answered once the "data" object exists.
                    AppDetailsResponse(null, null, null).apply {
                        partnerMetaData = data.partnerMetadata
                    }
                }
            }
        // Exceptions thrown by any parse above leave onDebug before this line, so nothing is
        // delivered for them here.
        finishWithResponse(
            response,
            callback,
            completeListener
        )
    }

    override fun onVerbose(info: String?) {
        logger?.E("Get applications details scheduled", 2)
        deliverTaskInfo(info, callback)
    }
}
