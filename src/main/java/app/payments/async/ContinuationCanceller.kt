/*
 * Reacts to cancellation of the job this node is attached to. With selector 0 it cancels the
 * wrapped continuation, or parks the cause in a reusable continuation's slot while that slot is
 * claimed. Any other selector resumes the continuation with Unit.
 */
package app.payments.async

import app.payments.async.internal.DispatchedContinuation
import app.payments.async.internal.REUSABLE_CLAIMED

class ContinuationCanceller(
    val cont: CancellableContinuationImpl<*>,
    val selector: Int,
) : JobContinuation() {

    /**
     * Only selector 0 treats job cancellation as a cancel; every other selector resumes normally.
     */
    override val isCancellable: Boolean
        get() = when (selector) {
            0 -> true
            else -> false
        }

    override fun handleCancel(cause: Throwable?) {
        when (selector) {
            0 -> {
                // Reads `job`, so the lateinit job must be assigned before this handler runs.
                val token = cont.cancellationCauseFor(job)
                if (cont.isReusable()) {
                    // This cast throws ClassCastException if a reusable continuation's delegate is
                    // not a DispatchedContinuation.
                    val dispatched = cont.delegate as DispatchedContinuation<*>
                    // A claimed reusable continuation keeps the cause for later instead of being cancelled now
                    postpone@ while (true) {
                        val updater = DispatchedContinuation.reusableContinuationUpdater
                        val current = updater.get(dispatched)
                        val claimed = REUSABLE_CLAIMED
                        if (current == claimed) {
                            do {
                                // Stores the cause in place of the claimed marker and skips
                                // cancelling. If the marker was swapped concurrently, the outer
                                // loop reads the slot again.
                                if (updater.compareAndSet(dispatched, claimed, token)) {
                                    return
                                }
                            } while (updater.get(dispatched) === claimed)
                            continue
                        }
                        // A Throwable already in the slot means a cause is parked there, so
                        // nothing more is done.
                        if (current is Throwable) {
                            return
                        }
                        do {
                            // Clears any other slot value to null, then falls through to a direct
                            // cancel.
                            if (updater.compareAndSet(dispatched, current, null)) {
                                break@postpone
                            }
                        } while (updater.get(dispatched) === current)
                    }
                }
                cont.cancel(token)
                // Only non-reusable continuations are detached from their parent after cancelling.
                if (!cont.isReusable()) {
                    cont.detachChild()
                }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                (cont as CancellableContinuationImpl<Unit>).resumeWith(Result.success(Unit))
            }
        }
    }
}
