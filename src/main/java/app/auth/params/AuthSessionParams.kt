package app.auth.params

import app.config.Api
import com.google.firebase.crashlytics.internal.common.IgniteLogger
import ignite.session.IgniteConnection

data class AuthSessionParams(
    val api: Api?,
    val authEndpoint: IgniteConnection,
    val logger: IgniteLogger) {

    // Hash and text forms take the logger first, then api and authEndpoint
    override fun hashCode(): Int {
        var result = logger.hashCode()
        result = result * 31 + (api?.hashCode() ?: 0)
        return result * 31 + authEndpoint.hashCode()
    }

    override fun toString(): String =
        "Params(logger=$logger, api=$api, authEndpoint=$authEndpoint)"
}
