/*
 * Writes a map through Java's Externalizable protocol as a flag byte, an entry count and
 * alternating key and value objects, then rebuilds it on read. After reading, readResolve hands
 * back the rebuilt map in place of this wrapper, so callers receive the map itself.
 */
package app.serial.collections

import java.io.Externalizable
import java.io.IOException
import java.io.InvalidObjectException
import java.io.ObjectInput
import java.io.ObjectOutput

internal class SerializableMap(
    internal var map: Map<Any?, Any?>
) : Externalizable {

    /**
     * Externalizable needs a public no-argument constructor to create the instance before
     * readExternal fills it.
     */
    @Suppress("unused")
    constructor() : this(emptyMap<Any?, Any?>())

    @Throws(IOException::class)
    override fun writeExternal(output: ObjectOutput) {
        output.writeByte(0) // flags

        output.writeInt(map.size)
        for ((key, value) in map) {
            output.writeObject(key)
            output.writeObject(value)
        }
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    override fun readExternal(input: ObjectInput) {
        // Only flag value 0 is understood; any other value is rejected so unknown layouts are not
        // misread.
        when (val flags = input.readByte().toInt()) {
            0 -> {
                val size = input.readInt()
                // A negative count is rejected before any builder is created or entries read.
                if (size < 0) throw InvalidObjectException("Illegal size value: $size.")

                val map = createMapBuilder<Any?, Any?>(size)
                repeat(size) {
                    val key = input.readObject()
                    val value = input.readObject()
                    map[key] = value
                }
                this.map = map.build()
            }
            else -> throw InvalidObjectException("Unsupported flags value: $flags")
        }
    }

    /**
     * Called by Java serialization after readExternal, so deserializing yields the map rather than
     * the wrapper.
     */
    private fun readResolve(): Any = map

    companion object
}
