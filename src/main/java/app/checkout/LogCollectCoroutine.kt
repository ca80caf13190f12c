package app.checkout

import app.analytics.serialization.LogEventRequestDTO
import app.core.ResultCollector
import app.paymentlinks.net.PaymentLinksApi
import kotlinx.coroutines.CoroutineScope
import app.logging.AcLogger

// Sends the log event and reports each outcome back to the logger.
internal class LogCollectCoroutine(private val logData: LogEventRequestDTO) : suspend (CoroutineScope) -> Any? {
	override suspend fun invoke(scope: CoroutineScope): Any? {
		val handler = ResultCollector(PaymentLinksApi.postLogEvent(logData))
		// All three callbacks are set before collectIn is called.
		handler.onLoad = AcLogger::onLogLoad
		handler.onSuccess = AcLogger::onLogSuccess
		handler.onFail = AcLogger::onLogFail
		// Collection runs in AcLogger.scope, not in the scope passed to invoke, which this method
		// never uses.
		return handler.collectIn(AcLogger.scope)
	}
}
