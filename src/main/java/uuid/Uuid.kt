package uuid

import java.io.Serializable
import java.util.Comparator

/**
 * Representation of a 128-bit universally unique identifier (UUID).
 *
 * @property mostSignificantBits the most significant 64 bits of this UUID
 * @property leastSignificantBits the least significant 64 bits of this UUID
 */
public class Uuid(
    public val mostSignificantBits: Long,
    public val leastSignificantBits: Long
) : Serializable
{
    public companion object {
        /**
         * Nil UUID constant which has a value of `00000000-0000-0000-0000-000000000000`.
         */
        public val nil: Uuid = Uuid(mostSignificantBits = 0, leastSignificantBits = 0)

        /**
         * A comparator to compare UUIDs bitwise as if they are unsigned 128-bit numbers.
         */
        private val comparator: Comparator<Uuid> = compareBy<Uuid>({ it.mostSignificantBits.toULong() }, { it.leastSignificantBits.toULong() })

        /**
         * Returns a [Uuid] instance created from the specified [mostSignificantBits] and [leastSignificantBits] values.
         */
        public fun fromLongs(mostSignificantBits: Long, leastSignificantBits: Long): Uuid {
            // All-zero bits return the shared nil instance instead of allocating. Equality still
            // compares bits, so both paths give equal results.
            if (mostSignificantBits == 0L && leastSignificantBits == 0L) return nil
            return Uuid(mostSignificantBits, leastSignificantBits)
        }

        /**
         * Parses the [uuidString] containing a UUID in the standard 36-character hyphenated format.
         */
        public fun fromString(uuidString: String): Uuid {
            // Only the length is checked here. The hyphen positions are checked segment by segment
            // below.
            require(uuidString.length == 36) { "Expected a 36-char string in the standard uuid format." }

            val first = uuidString.substring(0, 8).hexToLong()
            uuidString.checkHyphenAt(8)
            val second = uuidString.substring(9, 13).hexToLong()
            uuidString.checkHyphenAt(13)
            val third = uuidString.substring(14, 18).hexToLong()
            uuidString.checkHyphenAt(18)
            val fourth = uuidString.substring(19, 23).hexToLong()
            uuidString.checkHyphenAt(23)

            // The first three fields fill the high 64 bits, e.g. "12345678-9abc-def0-…" gives
            // 0x123456789abcdef0.
            val most = first shl 32 or
                    (second shl 16) or
                    third

            // The fourth field takes the top 16 bits and the last 12 hex digits fill the low 48
            // bits.
            val least = (fourth shl 48) or
                    uuidString.substring(24, 36).hexToLong()

            return fromLongs(most, least)
        }
    }

    // Java serialization writes a SerializedUuid in place of this object, and its readResolve
    // turns it back into a Uuid.
    private fun writeReplace(): Any = UuidSerialization.toSerialized(this)

    /** Returns true if [other] is an [Uuid] with the same long bits as this one. */
    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Uuid) return false
        return mostSignificantBits == other.mostSignificantBits &&
                leastSignificantBits == other.leastSignificantBits
    }

    /** Returns a hash code value for this [Uuid]. */
    public override fun hashCode(): Int {
        // All 128 bits fold into 32: the halves are xored, then the upper 32 bits of that are
        // mixed into the lower 32.
        val xor = mostSignificantBits xor leastSignificantBits
        return (xor xor (xor shr 32)).toInt()
    }

    /** Returns the standard 36-character hyphenated string representation of this [Uuid]. */
    public override fun toString(): String {
        // ASCII bytes are filled from the right. Each segment's offset and width match the parse
        // offsets in fromString: 8, 4, 4, 4 and 12 hex digits.
        val chars = ByteArray(36)

        leastSignificantBits.formatBytesInto(chars, 24, 6)
        chars[23] = '-'.code.toByte()
        (leastSignificantBits ushr 48).formatBytesInto(chars, 19, 2)
        chars[18] = '-'.code.toByte()
        mostSignificantBits.formatBytesInto(chars, 14, 2)
        chars[13] = '-'.code.toByte()
        (mostSignificantBits ushr 16).formatBytesInto(chars, 9, 2)
        chars[8] = '-'.code.toByte()
        (mostSignificantBits ushr 32).formatBytesInto(chars, 0, 4)

        return chars.decodeToString()
    }
}
