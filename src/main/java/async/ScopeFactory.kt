package async

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/** Makes the coroutine scopes BridgeAPI runs its calls in. */
object ScopeFactory {
    fun create(context: CoroutineContext): CoroutineScope = CoroutineScope(SupervisorJob() + context)
}
