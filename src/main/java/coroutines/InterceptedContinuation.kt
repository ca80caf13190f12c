/*
 * Adds interception on top of BaseContinuation. The context is taken from the constructor or from
 * the completion. intercepted() builds a wrapper once and caches it in a transient field.
 * releaseIntercepted() tears that wrapper down and leaves a marker in the field.
 */
package coroutines

import app.payments.async.CancellableContinuation
import app.payments.async.CoroutineDispatcher
import kotlin.coroutines.Continuation
import dispatching.DispatchedContinuation
import dispatching.Symbol
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

abstract class InterceptedContinuation(
    completion: Continuation<Any?>?,
    private val _context: CoroutineContext?
) : BaseContinuation(completion) {

    constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)

    override val context: CoroutineContext
        get() = _context!!

    @Transient
    private var intercepted: Continuation<Any?>? = null

    /**
     * Returns the cached value if there is one. Otherwise it wraps this in a
     * DispatchedContinuation when the context has an interceptor (cast to CoroutineDispatcher), or
     * falls back to this itself, and caches that choice.
     */
    fun intercepted(): Continuation<Any?> =
        intercepted
            ?: ((context[ContinuationInterceptor]
                ?.let { DispatchedContinuation(it as CoroutineDispatcher, this) }
                ?: this)
                .also { intercepted = it })

    /**
     * If a dispatched wrapper was made, waits until its reusable slot no longer holds UNDEFINED
     * and cancels any CancellableContinuation found there. The field is then set to RELEASED, so a
     * later intercepted() returns that marker instead of rebuilding.
     */
    override fun releaseIntercepted() {
        val intercepted = intercepted
        if (intercepted != null && intercepted !== this) {
            val key = context[ContinuationInterceptor]!! as CoroutineDispatcher
            key.javaClass
            val c = intercepted as DispatchedContinuation<*>
            var cache: AtomicReferenceFieldUpdater<DispatchedContinuation<*>, Any?>
            // Spin while the reusable slot still holds the UNDEFINED marker
            do {
                cache = DispatchedContinuation.reusableCancellableContinuation
            } while (cache.get(c) === Symbol.UNDEFINED)
            val result = cache.get(c)
            (result as? CancellableContinuation<*>)?.cancel()
        }

        this.intercepted = ReleasedMarker.RELEASED
    }
}
