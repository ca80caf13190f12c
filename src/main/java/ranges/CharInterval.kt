/*
 * Char range whose equality and hash treat every empty interval, where first is after last, as one
 * value. EMPTY is such an interval, and toString prints first..last.
 */
package ranges

class CharInterval(first: Char, last: Char) : CharBounds(first, last) {



	override fun equals(other: Any?): Boolean {

		if (other is CharInterval) {

			// All empty intervals are equal to each other.
			return first > last && other.first > other.last || first == other.first && last == other.last

		}

		return false

	}



	override fun hashCode(): Int =

		if (first > last) -1 else (31 * first.toInt() + last.toInt())



	override fun toString(): String = "$first..$last"



	companion object {

		val EMPTY = CharInterval('\u0001', '\u0000')

	}

}
