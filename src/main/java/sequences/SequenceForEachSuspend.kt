/*
 * Acts as a suspending sequence-builder body that yields a running fold: first initial, then
 * transform(previous, element) for each element of sequence. The label, accumulator and iterator
 * fields keep the progress across each suspension, so invokeSuspend can resume after the last
 * yield. invoke makes a fresh copy bound to the scope before running it.
 */
package sequences

import B7.j_2
import B7.n_2

/**
 * Sequence builder body that yields [initial], then each value obtained by applying
 * [transform] to the previous value and the next element of [sequence].
 */
class SequenceForEachSuspend(
    val initial: Pair<*, *>,
    val sequence: j_2,
    val transform: (Any?, Any?) -> Any?,
    completion: d6.d_2
) : f6.h_2(2, completion), (Any?, Any?) -> Any? {
    var accumulator: Any? = null
    var iterator: Iterator<*>? = null
    var label: Int = 0
    var scope: Any? = null

    override fun create(value: Any?, completion: d6.d_2): d6.d_2 {
        val sequenceForEachSuspend = SequenceForEachSuspend(initial, sequence, transform, completion)
        sequenceForEachSuspend.scope = value
        return sequenceForEachSuspend
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as d6.d_2) as SequenceForEachSuspend).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = e6.a_2.COROUTINE_SUSPENDED
        val state = label
        var current: Any? = initial
        // Label 0 yields initial, label 1 starts iterating and label 2 continues. Elements e1 and
        // e2 yield initial, t(initial, e1) and then t(that, e2), before Unit is returned.
        if (state != 0) {
            val iterator: Iterator<*>
            val sequenceScope: n_2
            if (state != 1) {
                if (state != 2) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                iterator = this.iterator!!
                current = accumulator
                sequenceScope = scope as n_2
                io.sentry.config.a_2.M(result)
            } else {
                sequenceScope = scope as n_2
                io.sentry.config.a_2.M(result)
                iterator = sequence.iterator()
            }
            if (iterator.hasNext()) {
                val element = iterator.next()
                val next = transform.invoke(current, element)
                // All state is saved before the yield, because the resume re-enters this method
                // with label 2 and reads it back.
                this.scope = sequenceScope
                this.accumulator = next
                this.iterator = iterator
                this.label = 2
                sequenceScope.a(next, this)
                return suspended
            }
            return Unit
        }
        io.sentry.config.a_2.M(result)
        val sequenceScope = scope as n_2
        this.scope = sequenceScope
        this.label = 1
        sequenceScope.a(current, this)
        return suspended
    }
}
