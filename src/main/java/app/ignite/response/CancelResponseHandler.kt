package app.ignite.response

import android.util.Log
import app.core.CommandCompleteListener
import app.json.JsonMapper
import app.session.commands.CommandStatus
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.log.IgniteLogger
import org.json.JSONException

/**
 * Handles a failed cancel reply. It reports the reply, rebuilds the Error from JSON the same way
 * as SessionResponseParser, and passes it to handleError.
 */
class CancelResponseHandler(
	private val logger: IgniteLogger?,
	private val commandCompleteListener: CommandCompleteListener,
	isSkinnyAidl: Boolean
) : TaskInstallerBase(isSkinnyAidl) {
	override fun onError(data: String?) {
		// Runs before the null check, so a null payload is still reported. Nothing is reported
		// when logger is null.
		logger?.report("Cancellation failed with error: ", data)

		// With a null payload, only the report above happens and handleError is never called.
		data?.let {
			val responseData = Data.fromJson(data)
			val jsonData = responseData.jsonData
			val error: Error? = JsonMapper.fromJson(jsonData, Error::class)
			val errorObj = error ?: throw JSONException("Unable to parse json")
			errorObj.apply {
				// taskId comes from the Data envelope, not from jsonData.
				taskId = responseData.taskId
			}
			// The message goes through toString, so a null message is logged as "null".
			Log.e("[Ignite Svc Cxn API]", errorObj.message.toString())
			handleError(
				errorObj,
				{},
				{ commandCompleteListener.onStatus(CommandStatus.PERFORM_NEXT) }
			)
		}
	}
}
