/*
 * An IOException whose message is built from a source file with optional destination and reason,
 * from a plain string, or from an index overflow.
 */
package app.io

import java.io.File
import java.io.IOException

open class FileOperationException : IOException {

    /**
     * For source a, destination b and reason "exists" the message is "a -> b: exists"; with both
     * null it is just a.
     */
    constructor(src: File, dst: File?, reason: String?) : super(
        StringBuilder(src.toString()).apply {
            if (dst != null) append(" -> $dst")
            if (reason != null) append(": $reason")
        }.toString()
    )

    constructor(msg: String) : super(msg)

    constructor(e: IndexOutOfBoundsException) : super(
        "CodedOutputStream was writing to a flat byte array and ran out of space.", e
    )

}
