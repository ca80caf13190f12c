/*
 * Bundles a logger, optional api, context, connection callback and client id with a required
 * client secret into one value object.
 */
package app.auth.params

import android.content.Context
import app.config.Api
import app.config.ServiceConnectionClient
import com.google.firebase.crashlytics.internal.common.IgniteLogger

/**
 * Equality and hashCode are the data class defaults over all six fields, since only toString is
 * overridden.
 */
data class ClientParams(
    val logger: IgniteLogger,
    val api: Api?,
    val context: Context?,
    val connectionCallback: ServiceConnectionClient?,
    val clientId: String?,
    val clientSecret: String
) {

    /**
     * The text form prints the label Params rather than the class name and lists all six fields in
     * declaration order.
     */
    override fun toString(): String =
        "Params(logger=$logger, api=$api, context=$context, connectionCallback=$connectionCallback, " +
            "clientId=$clientId, clientSecret=$clientSecret)"
}
