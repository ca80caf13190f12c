package net.jalvovia

/**
 * Items of requestFlow: RequestStarted first, then ResultSuccess or ResultFailure.
 */
sealed class RequestResult

data class RequestStarted(
    val request: HttpRequest,
) : RequestResult()

data class ResultSuccess(
    val data: Any?,
) : RequestResult()

data class ResultFailure(
    val failure: Failure,
) : RequestResult()
