package com.solvivo.paymentlinks.models

import java.util.UUID

/**
 * State of this SDK session: ids, the engine named in the manifest meta-data, and the host's
 * switches (debug, portrait lock, checkout service).
 */
data class SessionInfoModel(
    var traceId: String,
    var customerId: String = "",
    var sessionId: String = UUID.randomUUID().toString(),
    var engineName: String = "native",
    var engineVersion: String? = null,
    var engineSdkVersion: String = "1.6.0",
    var isDebugEnabled: Boolean = false,
    var isPortraitLockEnabled: Boolean = false,
    var isCheckoutServiceEnabled: Boolean = false,
)
