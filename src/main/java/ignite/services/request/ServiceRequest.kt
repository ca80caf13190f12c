/*
 * Holds what a service call needs: the api and logger handed to SdkReceiverBase, an optional
 * connection, and a version defaulting to 1.
 */
package ignite.services.request

import app.config.Api
import app.receiver.SdkReceiverBase
import com.google.firebase.crashlytics.internal.common.IgniteLogger
import ignite.session.IgniteConnection
import io.sentry.hints.ApplicationRequests

class ServiceRequest(
	api: Api? = null,
	logger: IgniteLogger? = null,
	val config: IgniteConnection? = null,
	requestDataHelper: ApplicationRequests = ApplicationRequests(5),
	val version: Int = 1
) : SdkReceiverBase(api, logger)
