package sequences

import B7.b_2

/** Iterable whose iterator is obtained from [source] in the way chosen by [kind]. */
class IterableAdapter(val source: Any?, val kind: Int) : Iterable<Any?> {
    /**
     * Kind 3 calls the factory each time iterator() is called.
     */
    constructor(iteratorFactory: () -> Iterator<*>) : this(iteratorFactory, 3)

    override fun iterator(): Iterator<Any?> {
        when (kind) {
            0 -> {
                return (source as Sequence<*>).iterator()
            }
            2 -> {
                return kotlin.jvm.internal.iterator(source as Array<*>)
            }
            else -> {
                // Each call invokes source again, so every iteration gets a new iterator.
                return b_2((source as () -> Any?).invoke() as Iterator<*>)
            }
        }
    }
}
