/*
 * Copies a Uuid's two halves into a SerializedUuid, which Uuid.writeReplace returns during Java
 * serialization.
 */
package uuid

internal abstract class UuidSerialization {

    companion object {
        fun toSerialized(uuid: Uuid): Any = SerializedUuid(
            mostSignificantBits = uuid.mostSignificantBits,
            leastSignificantBits = uuid.leastSignificantBits
        )
    }
}
