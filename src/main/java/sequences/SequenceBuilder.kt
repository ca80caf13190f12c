/*
 * Creates sequences from iterators, nested sequences and generator functions by wrapping them in
 * sequence classes. All factories are static and share no state.
 */
package sequences

import B7.D_2
import B7.a_2
import B7.e_2
import B7.h_2
import B7.j_2
import B7.k_2
import B7.p_2
import B7.q_2

/** Factory functions that create sequences. */
open class SequenceBuilder : p_2 {
    constructor() : super(0)

    constructor(i: Int) : super(0)

    companion object {
        @JvmStatic
        fun asSequence(iterator: Iterator<*>): a_2 {
            val sequence = k_2(iterator, 2)
            return a_2(sequence)
        }

        @JvmStatic
        fun flatten(sequence: Sequence<*>): h_2 {
            // Inner sequences are turned into their iterators by TransformFunction1(0). A D_2
            // input reuses its a and b, and any other input uses the identity
            // TransformFunction1(1).
            val iteratorFunction = TransformFunction1(0)
            if (sequence is D_2) {
                return h_2(sequence.a, sequence.b, iteratorFunction)
            }
            return h_2(sequence, TransformFunction1(1), iteratorFunction)
        }

        @JvmStatic
        fun generateSequence(nextFunction: () -> Any?): a_2 {
            val generator = j_2(DispatchFunction1(nextFunction), nextFunction)
            return a_2(generator)
        }

        @JvmStatic
        fun generateSequence(seed: Any?, nextFunction: (Any?) -> Any?): Sequence<*> {
            // A null seed returns e_2.a without ever calling nextFunction.
            if (seed == null) {
                return e_2.a
            }
            return j_2(nextFunction, q_2(seed, 0))
        }
    }
}
