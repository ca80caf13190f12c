/*
 * Predicate that accepts every value, including null, by always returning true.
 */
package net.jalvovia

internal object AlwaysTrue: (Any?) -> Boolean {
    override fun invoke(value: Any?) = true
}
