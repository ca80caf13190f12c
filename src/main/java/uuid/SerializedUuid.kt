/*
 * Holds the serialized form of a Uuid. writeExternal writes the two 64-bit halves, most
 * significant first, and readExternal reads them back in that order. readResolve then swaps in a
 * Uuid built by fromLongs, so an all-zero pair becomes the shared nil instance.
 */
package uuid

import java.io.Externalizable
import java.io.ObjectInput
import java.io.ObjectOutput

internal class SerializedUuid() : Externalizable {

    private var mostSignificantBits: Long = 0
    private var leastSignificantBits: Long = 0

    constructor(mostSignificantBits: Long, leastSignificantBits: Long) : this() {
        this.mostSignificantBits = mostSignificantBits
        this.leastSignificantBits = leastSignificantBits
    }

    private fun readResolve(): Any = Uuid.fromLongs(mostSignificantBits, leastSignificantBits)

    override fun readExternal(input: ObjectInput) {
        mostSignificantBits = input.readLong()
        leastSignificantBits = input.readLong()
    }

    override fun writeExternal(output: ObjectOutput) {
        output.writeLong(mostSignificantBits)
        output.writeLong(leastSignificantBits)
    }
}
