package app.http

import net.jalvovia.HttpRequest
import net.jalvovia.HttpResponse

/**
 * One blocking send of [request] through [executor] (run it on an IO dispatcher).
 */
class RequestCoroutine(
    private val request: HttpRequest,
    private val executor: HttpRequestExecutor,
) {
    operator fun invoke(): HttpResponse = executor.execute(request)
}
