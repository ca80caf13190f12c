/*
 * Iterates chars from first toward last by step and ends once last is returned; from 'a' to 'c'
 * with step 1 it yields a, b, c.
 */
package ranges

import java.util.NoSuchElementException
import kotlin.collections.CharIterator

class CharRangeIterator(first: Char, last: Char, private val step: Int) : CharIterator() {

	private val finalElement = last.toInt()

	private var hasNext: Boolean = if (step > 0) first <= last else first >= last

	/**
	 * When the range is empty, next is set to last so that the first nextChar call reaches the
	 * throw.
	 */
	private var next = if (hasNext) first.toInt() else finalElement



	override fun hasNext(): Boolean = hasNext



	override fun nextChar(): Char {

		val value = next

		if (value == finalElement) {

			if (!hasNext) throw NoSuchElementException()

			hasNext = false

		}

		else {

			next += step

		}

		return value.toChar()

	}

}
