/*
 * Packs many single-argument callbacks into one Function1 whose `invoke` branches on `selector`.
 * Selector 0 forwards a cancel cause to a JobContinuation, 1–3 write logger messages, and 4–5 pass
 * errors to a purchase callback. Selectors 6–9 handle boot and price-point results for a checkout
 * controller. From 10 onward the branches build HTTP request flows for analytics events, boot,
 * session cancel and log events. The receiver must match the type its selector casts to, or
 * `invoke` throws ClassCastException. The boot-success branch fills ConfigManager, and the event
 * and log requests later read that state with non-null assertions.
 */
package app.payments.async

import app.analytics.serialization.AnalyticEventRequestDTO
import app.analytics.serialization.BootRequestDTO
import app.analytics.serialization.LogEventRequestDTO
import app.checkout.CheckoutController
import app.checkout.events.CrashLog
import app.checkout.events.LogBootCallbackFail
import app.checkout.events.LogBootCallbackSuccess
import app.checkout.events.LogBootResponseFail
import app.checkout.events.LogBootResponseSuccess
import app.checkout.events.LogPricePointCallbackSuccess
import app.checkout.events.LogPricePointResponseSuccess
import app.checkout.events.LogPricePointCallbackFail
import app.checkout.events.LogPricePointResponseFail
import app.checkout.events.SdkError
import app.diagnostics.NotBlankPredicate
import app.logging.AcLogger
import app.paymentlinks.dto.BootResponseDTO
import app.paymentlinks.dto.PricePointsDTO
import app.paymentlinks.net.PaymentLinksApi
import app.paymentlinks.net.PaymentLinksApiRef
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase
import com.solvivo.paymentlinks.models.BootLogModel
import com.solvivo.paymentlinks.models.InternalSdkError
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import app.paymentlinks.net.RepoApiCall
import net.jalvovia.PaymentResponse
import net.jalvovia.requestFlow
import net.jalvovia.HttpRequest

import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.text.Charsets

class PaymentLinksInvoker : FunctionReferenceImpl, Function1<Any?, Any?> {

    /**
     * Picks the `invoke` branch. In the second constructor it also picks the reported function
     * name and signature.
     */
    val selector: Int

    constructor(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        selector: Int
    ) : super(arity, receiver, owner, name, signature, flags) {
        this.selector = selector
    }

    /**
     * Always binds the PaymentLinksApi object with arity 1 and flags 0. The name and signature
     * tables recognize 11, 12 and 13 and report every other selector as postAnalyticsEvent.
     */
    constructor(selector: Int) : super(
        1,
        PaymentLinksApi,
        PaymentLinksApiRef::class.java,
        functionName(selector),
        functionSignature(selector),
        0
    ) {
        this.selector = selector
    }

    /**
     * Branches 10 and above return the Flow built by requestFlow; the others return what their
     * last call yields.
     */
    override fun invoke(p1: Any?): Any? = when(selector) {
        0 -> (receiver as JobContinuation).run {
            // A null cause is passed through unchanged to handleCancel.
            val cause = p1 as Throwable?
            handleCancel(cause)
        }
        1 -> (receiver as AcLogger).run {
            // The cast only checks the argument's type. The message includes the log URL, which
            // shows as null before boot has set the log model.
            p1 as HttpRequest
            log(tag = "AC_Logger.onLogLoad", message = "Sending log to [logUrl: ${ConfigManager.bootLogModel?.logUrl}]")
        }
        2 -> (receiver as AcLogger).run {
            p1 as Unit
            log(tag = "AC_Logger.onLogSuccess", message = "Log sent successfully.")
        }
        3 -> (receiver as AcLogger).run {
            val error = p1 as InternalSdkError
            log(tag = "AC_Logger.onLogFail", message = "Failed to send log: $error")
        }
        // Selectors 4 and 5 hand the SdkError straight to the purchase callback without logging.
        4 -> (receiver as ICheckoutPurchase).onPricePointsFail(p1 as SdkError)
        5 -> (receiver as ICheckoutPurchase).onInitializeFailed(p1 as SdkError)
        6 -> (receiver as CheckoutController).run {
            val info = p1 as BootResponseDTO
            val logMsg = LogBootResponseSuccess(info)
            AcLogger.log(logMsg)

            // The boot response is stored before the callback fires, so code reacting to
            // onInitialized can read it.
            ConfigManager.sdkConfig = info

            // This combines the log URL and event URL from the boot paths with the log severity.
            // Branches 10 and 13 assert this model is non-null.
            val logModel = with(info.paths) {
                BootLogModel(logUrl, eventsUrl, info.settings.logs.severity)
            }
            ConfigManager.bootLogModel = logModel

            checkoutCallback.onInitialized()

            val callbackLogMsg = LogBootCallbackSuccess
            AcLogger.log(callbackLogMsg)

            // Forward crash dumps left behind by an earlier run
            val crashHandler = ConfigManager.crashHandler
            val dumpFile = crashHandler.dumpFile
            // A read failure turns into an empty list, so nothing is sent and the file stays
            // untouched.
            if (dumpFile.exists()) {
                val lines = try {
                    BufferedReader(InputStreamReader(FileInputStream(dumpFile), Charsets.UTF_8), DEFAULT_BUFFER_SIZE).use { reader ->
                        reader.lineSequence().filter(NotBlankPredicate).toList()
                    }
                } catch (e: Exception) {
                    AcLogger.log(
                        tag = "CrashHandler.readDumpFile",
                        message = "Failed to read dump file: " + e.message,
                        throwable = e
                    )
                    emptyList()
                }
                if (lines.isNotEmpty()) {
                    AcLogger.log(tag = "CrashHandler.sendLogs", message = "[CRASH_DUMP]\n" + lines.joinToString("\n"))
                    try {
                        for (line in lines) {
                            AcLogger.log(CrashLog(line))
                        }
                        // The file is truncated only after every line was logged. If logging
                        // throws, the file is kept and is read again at the next boot success.
                        dumpFile.writeText("")
                    } catch (e: Exception) {
                        AcLogger.log(
                            tag = "CrashHandler.sendLogs",
                            message = "Failed to dump crash logs! " + e.message,
                            throwable = e
                        )
                    }
                }
            }

            val unityPrefs = crashHandler.unityPrefs
            val unityCrashLog = unityPrefs.getString("AC_PAYMENT_LINKS_UNITY_CRASH_LOG", null)
            // A missing or blank stored value is skipped.
            if (unityCrashLog != null && !unityCrashLog.isBlank()) {
                AcLogger.log(tag = "CrashHandler.sendLogs", message = "[CRASH_DUMP]\n" + unityCrashLog)
                try {
                    AcLogger.log(CrashLog(unityCrashLog))
                    val editor = unityPrefs.edit()
                    // `clear` removes every entry in these preferences, not just the crash log
                    // key. `commit` writes synchronously.
                    editor.clear()
                    editor.commit()
                } catch (e: Exception) {
                    AcLogger.log(
                        tag = "CrashHandler.sendLogs",
                        message = "Failed to dump crash logs! " + e.message,
                        throwable = e
                    )
                }
            }
        }
        7 -> (receiver as CheckoutController).run {
            val error = p1 as InternalSdkError
            // Order is: log the response, notify the callback, then log the callback.
            AcLogger.log(LogBootResponseFail(error.type.formatMessage()))
            checkoutCallback.onInitializeFailed(error.type)
            AcLogger.log(LogBootCallbackFail(error.type.formatMessage()))
        }
        8 -> (receiver as CheckoutController).run {
            val data = p1 as PricePointsDTO

            AcLogger.log(LogPricePointResponseSuccess(data))
            checkoutCallback.onPricePointsSuccess(data)
            AcLogger.log(LogPricePointCallbackSuccess)
        }
        9 -> (receiver as CheckoutController).run {
            val error = p1 as InternalSdkError

            // Unlike boot failures, price-point failures also pass the SdkError to the logger.
            AcLogger.log(LogPricePointResponseFail(error.type.formatMessage()), sdkError = error.type)
            checkoutCallback.onPricePointsFail(error.type)
            AcLogger.log(LogPricePointCallbackFail(error.type.formatMessage()), sdkError = error.type)
        }
        10 -> (receiver as PaymentLinksApiRef as PaymentLinksApi).run {
            val analyticEventRequest = p1 as AnalyticEventRequestDTO
            // Throws NullPointerException if boot success has not yet set the log model.
            val eventsUrl = ConfigManager.bootLogModel!!.eventsUrl
            val headers = headers()
            val body = PaymentLinksApi.json.value.encodeToString(AnalyticEventRequestDTO.serializer(), analyticEventRequest)
            // The response is mapped by RepoApiCall with mode 2, which carries the original
            // request.
            requestFlow(HttpRequest("POST", eventsUrl, headers, body)) { RepoApiCall(2, analyticEventRequest)(it) as PaymentResponse }
        }
        11 -> (receiver as PaymentLinksApiRef as PaymentLinksApi).run {
            val bootRequest = p1 as BootRequestDTO
            val env = ConfigManager.configModel?.environment
            // A preset bootUrl wins. Otherwise the environment picks the URL, and a null or
            // unknown environment falls to the last default.
            val bootUrl = PaymentLinksApi.bootUrl ?: when (env) {
                "staging" -> "https://ext-stg-api.appchargestore.com/mobile/v4/boot"
                "sandbox" -> "https://api-sandbox.solvivo.com/mobile/v4/boot"
                else -> "https://api.solvivo.com/mobile/v4/boot"
            }
            val headers = headers()
            val jsonFormat = PaymentLinksApi.json.value
            // Flatten the request object into query parameters
            val element = jsonFormat.encodeToJsonElement(BootRequestDTO.serializer(), bootRequest)
            // A root that is not a JSON object fails with IllegalArgumentException.
            require(element is JsonObject) {
                "encodeToQueryMap expects an object root, was: " + element::class.simpleName
            }
            // For example, {"a":1,"b":"x","c":null,"d":[1,2]} maps to a→"1", b→"x" (content has no
            // quotes), c→null and d→"[1,2]".
            val query = element.entries.associate { (key, value) ->
                key to when (value) {
                    JsonNull -> null
                    is JsonPrimitive -> value.content
                    is JsonArray, is JsonObject -> jsonFormat.encodeToString(JsonElement.serializer(), value)
                }
            }
            // Null-valued entries are dropped, so null request fields never appear in the query.
            requestFlow(HttpRequest("GET", bootUrl, headers, query = query.filterValues { it != null } as Map<String, String>)) {
                RepoApiCall(1, bootRequest)(it) as PaymentResponse
            }
        }
        12 -> (receiver as PaymentLinksApiRef as PaymentLinksApi).run {
            val sessionId = p1 as String
            // The cancel path comes from the stored boot response; this throws
            // NullPointerException if boot has not succeeded.
            val url = cancelUrl(ConfigManager.sdkConfig!!.paths.cancelPath)
            // Map plus puts this Authorization entry over any same-key entry from the shared
            // headers.
            val headers = headers() + mapOf("Authorization" to "Bearer $sessionId")
            requestFlow(HttpRequest("POST", url, headers)) { RepoApiCall(0, sessionId)(it) as PaymentResponse }
        }
        else -> (receiver as PaymentLinksApiRef as PaymentLinksApi).run {
            val logEventRequest = p1 as LogEventRequestDTO
            val logEventUrl = ConfigManager.bootLogModel!!.logUrl
            val body = PaymentLinksApi.json.value.encodeToString(LogEventRequestDTO.serializer(), logEventRequest)
            // Unlike the other API branches, this POST sends none of the shared headers.
            requestFlow(HttpRequest("POST", logEventUrl, body = body)) { RepoApiCall(3, logEventRequest)(it) as PaymentResponse }
        }
    }

    private companion object {

        /**
         * Selectors outside 11–13, including 10, all map to postAnalyticsEvent.
         */
        private fun functionName(selector: Int): String = when (selector) {
            12 -> "cancelSession"
            13 -> "postLogEvent"
            11 -> "getBoot"
            else -> "postAnalyticsEvent"
        }

        /**
         * These are JVM method descriptors: one reference argument returning a Flow.
         */
        private fun functionSignature(selector: Int): String = when (selector) {
            12 -> "cancelSession(Ljava/lang/String;)Lkotlinx/coroutines/flow/Flow;"
            13 -> "postLogEvent(Lcom/solvivo/paymentlinks/network/data/dto/request/LogEventRequestDTO;)Lkotlinx/coroutines/flow/Flow;"
            11 -> "getBoot(Lcom/solvivo/paymentlinks/network/data/dto/request/BootRequestDTO;)Lkotlinx/coroutines/flow/Flow;"
            else -> "postAnalyticsEvent(Lcom/solvivo/paymentlinks/network/data/dto/request/AnalyticEventRequestDTO;)Lkotlinx/coroutines/flow/Flow;"
        }
    }
}
