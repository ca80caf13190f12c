/*
 * Runs a flow of request events in a coroutine and hands each event to one of three callbacks:
 * onLoad when the request starts, onSuccess with the decoded data, or onFail with the failure
 * turned into an InternalSdkError. Set the callbacks before collectIn, because collection reads
 * them as each event arrives. An event of any other type is skipped.
 */
package app.core

import app.checkout.events.SdkError
import com.solvivo.paymentlinks.models.InternalSdkError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import net.jalvovia.Connectivity
import net.jalvovia.Failure
import net.jalvovia.HttpFailure
import net.jalvovia.ParseFailure
import net.jalvovia.RequestStarted
import net.jalvovia.ResultFailure
import net.jalvovia.ResultSuccess
import net.jalvovia.Timeout

/**
 * Collects a requestFlow: onLoad gets the request when it starts, onSuccess the decoded data,
 * onFail the failure as an InternalSdkError.
 */
class ResultCollector(private val flow: Flow<Any>) {
    var onLoad: (net.jalvovia.HttpRequest) -> Unit = {}
    /**
     * The (Nothing) -> Unit type accepts a lambda of any parameter type. collectIn casts it to
     * (Any?) -> Unit, so the decoded data must match the type the lambda expects.
     */
    var onSuccess: (Nothing) -> Unit = {}
    var onFail: (InternalSdkError) -> Unit = {}

    @Suppress("UNCHECKED_CAST")
    fun collectIn(scope: CoroutineScope): Job = scope.launch {
        flow.collect { item ->
            when (item) {
                is RequestStarted -> onLoad(item.request)
                is ResultSuccess -> (onSuccess as (Any?) -> Unit)(item.data)
                is ResultFailure -> onFail(item.failure.toSdkError())
            }
        }
    }

    /**
     * For an HttpFailure, the status code and body form the message, so code 404 with body "Not
     * found" gives "404 Not found".
     */
    private fun Failure.toSdkError(): InternalSdkError = when (this) {
        is Connectivity -> InternalSdkError(SdkError.NETWORK, cause.message, cause)
        is Timeout -> InternalSdkError(SdkError.TIMEOUT, message)
        is HttpFailure -> InternalSdkError(SdkError.HTTP, "$code $body")
        is ParseFailure -> InternalSdkError(SdkError.PARSE, message, cause)
        is net.jalvovia.UnknownFailure -> InternalSdkError(SdkError.UNKNOWN, message, cause)
    }
}
