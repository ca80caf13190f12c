package app.auth.params

import app.config.Api
import com.google.firebase.crashlytics.internal.common.IgniteLogger
import ignite.session.IgniteConnection

data class AuthParams(
    val api: Api?,
    val authEndpoint: IgniteConnection,
    val logger: IgniteLogger) {

    // Hash and text forms take the logger first, then api and authEndpoint
    override fun hashCode(): Int {
        // The generated equals compares these same three fields, so equal instances always get
        // equal hashes here.
        var result = logger.hashCode()
        // A null api adds 0, so logger hash 1 and endpoint hash 2 give (1*31+0)*31+2 = 963.
        result = result * 31 + (api?.hashCode() ?: 0)
        // Int arithmetic wraps on overflow, so large field hashes can make the result negative
        // without any error.
        return result * 31 + authEndpoint.hashCode()
    }

    override fun toString(): String =
        "Params(logger=$logger, api=$api, authEndpoint=$authEndpoint)"
}
