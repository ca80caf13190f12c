package app.checkout

import app.analytics.serialization.LogEventRequestDTO
import app.core.CompositeAdapter
import app.payments.async.PaymentLinksInvoker
import coroutines.Scope
import coroutines.TaskFunction
import logging.SdkLogger

// Sends the log event and reports each outcome back to the logger.
internal class LogCollectCoroutine(private val logData: LogEventRequestDTO) : suspend (Scope) -> Any? {
	override suspend fun invoke(scope: Scope): Any? {
		val handler = CompositeAdapter(PaymentLinksInvoker(TaskFunction(13), 4).execute(logData))
		// All three callbacks are set before collectIn is called.
		handler.onLoad = SdkLogger::onLogLoad
		handler.onSuccess = SdkLogger::onLogSuccess
		handler.onFail = SdkLogger::onLogFail
		// Collection runs in SdkLogger.scope, not in the scope passed to invoke, which this method
		// never uses.
		return handler.collectIn(SdkLogger.scope)
	}
}
