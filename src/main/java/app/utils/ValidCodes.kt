/*
 * Holds a fixed set of two accepted integer codes.
 */
package app.utils

object ValidCodes {
    val validCodes : Set<Int> = setOf(7, 20)
}
