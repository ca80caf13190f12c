package ignite.services.request

import app.config.Api
import app.receiver.SdkReceiverBase
import com.google.firebase.crashlytics.internal.common.k_2
import ignite.session.IgniteConnection
import io.sentry.hints.i_2

/**
 * Every argument has a default. Version below 2 rejects App Metadata requests.
 */
class ServiceRequest(
	api: Api? = null,
	logger: k_2? = null,
	val config: IgniteConnection? = null,
	requestDataHelper: i_2 = i_2(5),
	val version: Int = 1
) : SdkReceiverBase(api, logger)
