package app.payments.async

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** Dispatchers the SDK runs its work on. */
object AppDispatchers {
    val background: CoroutineDispatcher = Dispatchers.Default
}
