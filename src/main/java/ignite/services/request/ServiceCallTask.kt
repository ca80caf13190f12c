/*
 * Defers one application-details call as a no-argument function that reads its stored
 * ServiceRequest and Params when invoked. It writes the SDK version into the metadata and builds
 * an application from the data. It answers the callback with an error when the data yields no
 * application, or when APP_METADATA is requested below version 2. When validation passes, it
 * queues a first API command, a re-auth error command and a second API command, then executes the
 * queue.
 */
package ignite.services.request

import android.util.Log
import app.core.CommandQueue
import app.receiver.InstallType
import app.receiver.RawCallbackAdapter
import app.receiver.SdkReceiverBase
import app.session.commands.ApiCommand
import app.session.commands.DataParams
import app.session.commands.ReAuthErrorCommand
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import ignite.service.ApplicationContext
import io.sentry.hints.ApplicationRequests
import kotlin.jvm.internal.Lambda

/**
 * Deferred call; kind 0 handles an application details request.
 */
class ServiceCallTask : Lambda<Any>, Function0<Any> {
	/**
	 * Selects the branch in invoke: 0 for application details.
	 */
	val kind: Int
	/**
	 * Stored untyped and cast back to ServiceRequest in invoke, so any other object fails there
	 * with a ClassCastException.
	 */
	val receiver: Any
	/**
	 * Cast back to Params in invoke, with the same failure on any other type.
	 */
	val argument: Any
	/**
	 * Connection state passed to validateMetadata.
	 */
	val flag: Boolean

	constructor(request: ServiceRequest, params: Params, isConnected: Boolean) : super(0) {
		kind = 0
		receiver = request
		argument = params
		flag = isConnected
	}

	override fun invoke(): Any {
		return when (kind) {
			0 -> {
				val request = receiver as ServiceRequest
				val logger = request.logger
				val params = argument as Params
				val callback = params.callback
				val data = params.data
				logger?.debug("[Ignite Svc Cxn API] getApplicationDetails($data, $callback)")
				val metadata = params.metadata
				// The version is put into the same Bundle that is later passed to the application
				// builder and to both DataParams, so it must be added first.
				SdkReceiverBase.putSdkVersion(metadata)
				val application = ApplicationRequests.applicationFrom(data, metadata, params.context, InstallType.DEFAULT)
				val requestLogger = request.logger
				val responseCallback = params.callback
				if (application == null) {
					val message = "Input Data is not valid: $data"
					// Code 24 reports unparseable data; partnerMetadata may be absent, giving a
					// null last argument.
					val error = Error(24, message, null, metadata.getString("partnerMetadata"))
					Log.e("[Ignite Services SDK]", message)
					responseCallback?.onError(error)
					requestLogger?.log("getApplicationDetails() $message", 1)
				} else if (request.validateMetadata(flag, metadata, responseCallback, loggerDebugMessage = "getApplicationDetails():")) {
					// Example: a missing APP_DETAILS_TYPE defaults to APP_SUMMARY and passes.
					// APP_METADATA with version 1, the ServiceRequest default, is rejected with
					// code -1.
					if (metadata.getString("APP_DETAILS_TYPE", "APP_SUMMARY") == "APP_METADATA" && request.version < 2) {
						val error = Error(
							-1,
							"App Metadata feature is unavailable with this version of Ignite",
							null,
							metadata.getString("partnerMetadata")
						)
						Log.e("[Ignite Services SDK]", "App Metadata feature is unavailable with this version of Ignite")
						responseCallback?.onError(error)
						requestLogger?.log(
							"getApplicationDetails() App Metadata feature is unavailable with this version of Ignite",
							1
						)
					} else {
						val appJson = ApplicationRequests.requestJson(application)
						val queue = CommandQueue()
						val firstParams = DataParams(appJson, params.callback, metadata, params.action, true)
						val client = request.api as ApplicationContext?
						val connection = request.config
						queue.add(ApiCommand(firstParams, client, requestLogger, connection, 1))
						// The re-auth command sits between the two API commands, whose DataParams
						// differ only in the final true/false flag.
						queue.add(ApiCommand(connection, ReAuthErrorCommand(RawCallbackAdapter(callback))))
						val secondParams = DataParams(appJson, params.callback, metadata, params.action, false)
						queue.add(ApiCommand(secondParams, client, requestLogger, connection, 1))
						queue.execute()
					}
				}
				Unit
			}
			else -> throw IllegalArgumentException("No kind $kind")
		}
	}
}
