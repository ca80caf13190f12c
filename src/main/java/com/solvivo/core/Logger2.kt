/*
 * Builds one JSON log record from SdkContext state for each message within the configured level,
 * then posts it to the configured URL in the background and echoes it to logcat in development.
 * The level is read from the logger config once and cached. log() serializes a LogModel and hands
 * the string to postLog on an IO coroutine scope, so the caller never waits for the network.
 * postLog sends the body as a single POST and disconnects on every path.
 */
package com.solvivo.core

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import app.logmodels.CustomerLogModel
import app.logmodels.DeviceLogModel
import app.logmodels.EventLogModel
import app.logmodels.LogModel
import app.logmodels.SdkLogModel
import sdk.SdkContext
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

internal object Logger2 {
    private var version: String = ""
    /**
     * -1 means "not yet read"; getLevel overwrites it on its first call and never resets it, so
     * later changes to loggerConfig.logLevel are not picked up.
     */
    private var level: Int = -1

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope and the posts
     * launched after it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private fun getLevel(): Int {
        if (level != -1) return level
        val logLevel = SdkContext.loggerConfig.logLevel.lowercase()
        // Matching ignores case, and any unrecognized name falls to 0, which turns logging off
        // just like "none". Example: "WARN" becomes "warn" and gives 3.
        level = when (logLevel) {
            "none" -> 0
            "fatal" -> 1
            "error" -> 2
            "warn" -> 3
            "info" -> 4
            else -> 0
        }
        return level
    }

    fun log(tag: String, i: Int, message: String) {
        // i is the message's severity rank, and it passes when it is no higher than the configured
        // level. Example: at level 3 (warn), i = 2 is logged and i = 4 is dropped.
        if (getLevel() >= i && getLevel() != 0) {
            val eventModel = EventLogModel(
                i,
                tag,
                message,
                SdkContext.sessionId,
                SdkContext.eventIndex
            )

            val customerModel = CustomerLogModel(
                SdkContext.customer.id,
                SdkContext.customer.name
            )

            val deviceLogModel = DeviceLogModel(
                SdkContext.deviceModel,
                SdkContext.osVersion,
                SdkContext.deviceManufacturer,
                SdkContext.deviceId,
                SdkContext.deviceLanguage
            )

            val sdkLogModel = SdkLogModel(
                SdkContext.sdkVersion.toString(),
                SdkContext.sdkVersion.toString(),
                "Android",
                Registry.getCurrent().toString(),
                SdkContext.environment,
                SdkContext.appIdentifier
            )

            val logModel = LogModel(
                "log",
                version,
                deviceLogModel,
                sdkLogModel,
                eventModel,
                customerModel
            )

            val formattedJson = Json.encodeToString(LogModel.serializer(), logModel)

            // With an empty URL nothing is sent, but the logcat echo below still runs.
            if (SdkContext.loggerConfig.url.isNotEmpty()) {
                scope.launch { postLog(formattedJson) }
            }

            if (logModel.sdk.environment == "development") {
                Log.v("AC_Logger", formattedJson)
            }
        }
    }

    private suspend fun postLog(message: String) {
        withContext(Dispatchers.IO) {
            try {
                val url = URL(SdkContext.loggerConfig.url)
                val connection = url.openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.doOutput = true

                    OutputStreamWriter(connection.outputStream).use {
                        it.write(message)
                        it.flush()
                    }

                    // Reading responseCode waits for the response. Any status other than 200,
                    // including other 2xx codes, is reported as an error.
                    if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                        Log.v("AC_Logger", "Error sending log: ${connection.responseMessage}")
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                // Errors from URL parsing, connecting or writing are printed here and not passed
                // to the caller.
                e.printStackTrace()
            }
        }
    }
}
