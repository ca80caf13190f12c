package uuid

private val hexDigits = "0123456789abcdef".encodeToByteArray()

/** Fails unless this uuid string holds a hyphen at [index]. */
internal fun String.checkHyphenAt(index: Int) {
    require(this[index] == '-') { "Expected '-' (hyphen) at index $index, but was '${this[index]}'" }
}

/** Writes the low [count] bytes of this long as 2 * [count] lowercase hex digits at [dstOffset]. */
internal fun Long.formatBytesInto(dst: ByteArray, dstOffset: Int, count: Int) {
    var bits = this
    for (index in dstOffset + 2 * count - 1 downTo dstOffset) {
        dst[index] = hexDigits[(bits and 0xF).toInt()]
        bits = bits ushr 4
    }
}
