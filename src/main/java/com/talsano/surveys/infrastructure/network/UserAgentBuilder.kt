package com.talsano.surveys.infrastructure.network

import android.os.Build
import com.talsano.surveys.BuildConfig

/**
 * The User-Agent sent with every call and in the contacts metadata.
 */
object UserAgentBuilder {
    fun build(): String =
        "TalsanoSurveysAndroid/${BuildConfig.TALSANO_SDK_VERSION} " +
            "(Android ${Build.VERSION.RELEASE}; API ${Build.VERSION.SDK_INT}; ${Build.MANUFACTURER} ${Build.MODEL})"
}
