/*
 * A mutable set view over the keys of a MapBuilder: every query and single-element change
 * delegates to the builder. Bulk add, remove and retain call backing.checkIsMutable() before the
 * inherited loops run, so the check happens even when the given collection is empty. Serialization
 * goes through writeReplace, which only proceeds once the builder is read-only.
 */
package app.serial.collections

import java.io.NotSerializableException
import java.io.Serializable

internal class SerializableSet(internal val backing: MapBuilder<Any?, Any?>) :
        AbstractMutableSet<Any?>(),
        Serializable {

    /**
     * Starts from a fresh empty MapBuilder.
     */
    @Suppress("unused")
    constructor() : this(MapBuilder())

    @Throws(NotSerializableException::class)
    private fun writeReplace(): Any {
        // A read-only builder is written as a SerialWrapper tagged 1; otherwise serialization
        // fails with NotSerializableException.
        if (backing.isReadOnly) return SerialWrapper(1, this)
        else throw NotSerializableException("The set cannot be serialized while it is being built.")
    }

    override val size: Int get() = backing.size

    /**
     * Reports true only when addKey returns a non-negative value.
     */
    override fun add(element: Any?): Boolean = backing.addKey(element) >= 0

    override fun addAll(elements: Collection<Any?>): Boolean {
        backing.checkIsMutable()
        return super.addAll(elements)
    }

    override fun clear() {
        backing.clear()
    }

    override fun contains(element: Any?): Boolean = backing.containsKey(element)

    override fun isEmpty(): Boolean = backing.isEmpty()

    override fun iterator(): MutableIterator<Any?> = MapBuilderIterator(backing, 1)

    override fun remove(element: Any?): Boolean {
        backing.checkIsMutable()
        // A negative index means the element is absent, so false is returned and nothing changes.
        val i = backing.indexOf(element)
        if (i < 0) return false
        backing.removeKeyAt(i)
        return true
    }

    override fun removeAll(elements: Collection<Any?>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<Any?>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }

    internal companion object {
        /**
         * Shares the single MapBuilder.EMPTY instance, so every use of EMPTY sees the same backing
         * builder.
         */
        val EMPTY = SerializableSet(MapBuilder.EMPTY)
    }
}
