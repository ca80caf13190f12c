/*
 * Wraps Sequence.iterator as a function reference; INSTANCE is one shared object that holds no
 * state.
 */
package sequences

/** Function reference to [Sequence.iterator]. */
class SequenceIteratorFunction :
    kotlin.jvm.internal.o_2(1, Sequence::class.java, "iterator", "iterator()Ljava/util/Iterator;", 0),
    (Sequence<*>) -> Iterator<*> {

    override fun invoke(p: Sequence<*>): Iterator<*> {
        return p.iterator()
    }

    companion object {
        @JvmField
        val INSTANCE = SequenceIteratorFunction()
    }
}
