package app.auth.params

import android.content.Context
import app.config.Api
import app.config.ServiceConnectionClient
import com.google.firebase.crashlytics.internal.common.k_2

/**
 * Equality and hashing come from the data class over all six fields, in declaration order.
 */
data class ClientParams(
    val logger: k_2,
    val api: Api?,
    val context: Context?,
    val connectionCallback: ServiceConnectionClient?,
    val clientId: String?,
    val clientSecret: String
) {

    override fun toString(): String =
        "Params(logger=$logger, api=$api, context=$context, connectionCallback=$connectionCallback, " +
            "clientId=$clientId, clientSecret=$clientSecret)"
}
