package app.ignite.response

import app.core.CommandCompleteListener
import app.json.JsonMapper
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgressData
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.log.IgniteLogger
import ignite.util.MainThread
import org.json.JSONException
import org.json.JSONObject

/**
 * Turns installer callbacks, each a JSON string, into model objects with JsonMapper: onError a
 * failure, onWarning progress, onInfo the start, onDebug success and onVerbose scheduling.
 */
@Suppress("UNCHECKED_CAST")
public class InstallCallbackAdapter(val logger: IgniteLogger?, val commandCompleteListener: CommandCompleteListener, 
                             val callback: IResponseCallback<*, *, *>?, 
                             shouldUseLegacyVerbose: Boolean) 
    : TaskInstallerBase(shouldUseLegacyVerbose) {

    /**
     * A null payload is logged and then dropped, so neither the callback nor the completion
     * listener hears about it.
     */
    override fun onError(data: String?) {
        logger?.E("Installation failed for with error: $data", 3)
        if (data == null)
            return

        // The wrapper supplies the taskId and an inner JSON text. Only the inner text is read as
        // the error.
        val dataObject = Data.fromJson(data)
        val dataString = dataObject.jsonData
		val errorObj: AIDLInstallationError? = JsonMapper.fromJson(dataString, AIDLInstallationError::class)
        if (errorObj != null) {
			// The taskId is copied from the wrapper after construction, so any taskId inside the
			// inner JSON is overwritten.
			errorObj.taskId = dataObject.taskId
			// The first lambda reports the converted error to the callback. The second signals
			// completion, which runs regardless of whether a callback is set.
			handleError(
				errorObj,
				{ InstallationErrorNotifier(errorObj, this).let { MainThread.post { it() } } },
				{ this.commandCompleteListener.onCommandComplete() }
			)
		} else
            throw JSONException("Unable to parse json")
    }

    /**
     * Same parsing scheme as onError, but it builds InstallationProgressData. A null
     * payload is logged and then ignored.
     */
    override fun onWarning(data: String?) {
        logger?.report("data=", data)
        if (data == null)
            return
        val dataObject = Data.fromJson(data)
        val dataString = dataObject.jsonData
		val progressObj: InstallationProgressData? = JsonMapper.fromJson(dataString, InstallationProgressData::class)
        if (progressObj != null) {
            // The progress object goes on together with this adapter and the original wrapper, so
            // the wrapper's fields stay available alongside the parsed data.
            val target = callback as IResponseCallback<Any?, Any?, InstallationProgress>?
            MainThread.post {
                target?.onProgress(
                    InstallationProgress(
                        dataObject.taskId!!,
                        progressObj.progress.value,
                        progressObj.progress.action,
                        dataObject.partnerMetadata,
                        progressObj.application
                    )
                )
            }
        } else
            throw JSONException("Unable to parse json")
    }

    override fun onInfo(data: String?) {
        logger?.report("Installation started for ", data)
        // No null check here, so a null payload is passed on as is.
        deliverTaskInfoDeferred(data, callback)
    }

    /**
     * Parses the success payload into an Application and completes the task with an
     * InstallationResponse. A null payload is logged and then ignored.
     */
    override fun onDebug(data: String?) {
        logger?.report("Installation successful for ", data)
        if (data == null)
            return
        
		var jsonObject = JSONObject(data)
		
		// The top-level "data" object is required. getJSONObject throws JSONException if it is
		// absent.
		var jsonDataObject = jsonObject.getJSONObject("data")
        // When attributionDataStorageSuccess is missing, it is filled in as false with an
        // explanatory errorMessage. Payloads without the flag then parse the same way as ones that
        // carry it.
        if (!jsonDataObject.has("attributionDataStorageSuccess")) {
			jsonDataObject.put("attributionDataStorageSuccess", false)
            jsonDataObject.put(
                "errorMessage",
                "Install success but Attribution is not supported by the version of Ignite installed in the device"
            )
		}

		// The wrapper is parsed from the patched text, not from the original data, so the keys
		// added above reach it.
		val dataObject = Data.fromJson(jsonObject.toString())
		
        val dataString = dataObject.jsonData

        val applicationObj: Application? = JsonMapper.fromJson(dataString, Application::class)
        if (applicationObj != null) {
            // The wrapper must carry a taskId; `!!` throws NullPointerException otherwise.
            finishWithResponse(InstallationResponse(dataObject.taskId!!,
                applicationObj, 
                dataObject.partnerMetadata), 
                callback,
                commandCompleteListener)
        }
        else
            throw JSONException("Unable to parse json")
    }

    /**
     * Logs, then passes the payload, null included, to deliverTaskInfo.
     */
    override fun onVerbose(data: String?) {
        logger?.E("Installation scheduled", 2)
        deliverTaskInfo(data, callback)
    }
}
