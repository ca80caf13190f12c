/*
 * Holds several unrelated roles in one class, whose four fields are reused with different meanings
 * by each constructor. When built from an OutputStream, it encodes text as UTF-8: a, b, c and
 * writeLong turn characters into bytes in the byte buffer, ensureCapacity grows the char buffer as
 * needed, and flushBuffer hands the filled bytes to the stream and resets count. When built from a
 * billing client, it acts as a result callback, and zzb and zza decide between reporting an
 * override result to the listener and running the fallback. The companion adds a helper that
 * counts rounded durations in a SparseIntArray.
 */
package app.jsonwriter

import V7.L_2
import V7.g_2
import V7.i_2
import V7.p_2
import V7.u_2
import android.os.Handler
import android.os.HandlerThread
import android.util.SparseIntArray
import com.android.billingclient.api.BillingResult
import com.google.android.gms.internal.play_billing.zzc
import com.google.android.gms.internal.play_billing.zzdd
import com.google.android.gms.internal.play_billing.zzjn
import java.io.OutputStream
import java.util.Objects
import java.util.concurrent.TimeoutException
import kotlin.coroutines.CoroutineContext

/**
 * Each method casts the fields to the types its own constructor stored. Calling a method meant for
 * one constructor on an instance built by another fails with ClassCastException.
 */
public class Utf8JsonWriter : p_2, zzdd<Any?> {

    // The output stream, the result listener or the duration arrays, depending on the constructor.
    @JvmField
    var target: Any?

    // The byte buffer or the fallback callback, depending on the constructor.
    @JvmField
    val buffer: Any?

    // The char buffer or the billing client, depending on the constructor.
    @JvmField
    var chars: Any?

    // Bytes waiting in the buffer, or the integer given to the constructor.
    @JvmField
    var count: Int = 0

    /**
     * Stores its arguments unchanged: count keeps the integer, and the other three fields keep the
     * label and the two lists.
     */
    constructor(count: Int, label: String?, values: ArrayList<*>?, entries: ArrayList<*>?) {
        this.count = count
        this.chars = label
        this.buffer = values
        this.target = entries
    }

    /**
     * requireNonNull runs before chars is assigned, so a null billing client throws
     * NullPointerException after target and buffer are already set. callType is kept in count and
     * later passed to U by zzb.
     */
    constructor(billingClient: com.android.billingclient.api.j_2?, callType: Int, listener: L.a_2?, fallback: Runnable?) {
        this.count = callType
        this.target = listener
        this.buffer = fallback
        Objects.requireNonNull(billingClient)
        this.chars = billingClient
    }

    /**
     * This is the constructor that sets up what the writing methods need. target must be the
     * OutputStream, and the later casts require buffer to be a ByteArray and chars a CharArray.
     * count starts at 0 from its initializer.
     */
    constructor(stream: OutputStream) {
        target = stream
        buffer = g_2.c.B(512)
        chars = i_2.c.C(128)
    }

    /**
     * Stores the four arguments in the shared fields without checking them.
     */
    constructor(size: Int, mode: G7.a_2?, source: H7.i_2?, context: CoroutineContext?) {
        this.target = source
        this.count = size
        this.buffer = mode
        this.chars = context
    }

    /**
     * Fills target with nine empty SparseIntArray slots and buffer with an empty list, and keeps
     * the integer in count. It also passes this to C.k_2 while the object is still being
     * constructed.
     */
    constructor(count: Int) {
        target = arrayOfNulls<SparseIntArray>(9)
        buffer = ArrayList<Any?>()
        chars = C.k_2(this)
        this.count = count
    }

    /**
     * Encodes one UTF-16 char straight into the byte buffer, flushing first whenever free space is
     * smaller than the bytes needed. For example, é (0xE9) takes two bytes, 0xC3 then 0xA9, and €
     * (0x20AC) takes three, 0xE2 0x82 0xAC.
     */
    override fun a(char: Char) {
        val buffer = this.buffer as ByteArray
        val charCode = char.code
        when {
            charCode < 0x80 -> {
                if (buffer.size - count < 1) {
                    flushBuffer()
                }
                buffer[count++] = charCode.toByte()
            }

            charCode < 0x800 -> {
                if (buffer.size - count < 2) {
                    flushBuffer()
                }
                buffer[count++] = (0xC0 or (charCode shr 6)).toByte()
                buffer[count++] = (0x80 or (charCode and 0x3F)).toByte()
            }

            // Only one char is given here, so a surrogate can never be combined with its partner,
            // and any surrogate becomes a single '?' byte.
            charCode in 0xD800..0xDFFF -> {
                // It's up to the implementation to decide what to do with an unpaired surrogate.
                if (buffer.size - count < 1) {
                    flushBuffer()
                }
                buffer[count++] = '?'.code.toByte()
            }

            charCode < 0x10000 -> {
                if (buffer.size - count < 3) {
                    flushBuffer()
                }
                buffer[count] = (0xE0 or (charCode shr 12)).toByte()
                buffer[count + 1] =
                    (0x80 or ((charCode shr 6) and 0x3F)).toByte()
                buffer[count + 2] = (0x80 or (charCode and 0x3F)).toByte()
                count += 3
            }

            charCode > 0x10FFFF -> {
                throw u_2("Unexpected code point: $charCode")
            }

            else -> {
                if (buffer.size - count < 4) {
                    flushBuffer()
                }
                buffer[count] = (0xF0 or (charCode shr 18)).toByte()
                buffer[count + 1] =
                    (0x80 or ((charCode shr 12) and 0x3F)).toByte()
                buffer[count + 2] =
                    (0x80 or ((charCode shr 6) and 0x3F)).toByte()
                buffer[count + 3] = (0x80 or (charCode and 0x3F)).toByte()
                count += 4
            }
        }
    }

    /**
     * Writes the decimal digits without quotes and without flushing, so they stay in the byte
     * buffer until a later flush.
     */
    override fun writeLong(value: Long) {
        c(value.toString())
    }

    /**
     * Writes text as a quoted, escaped string. It copies the text into chars after an opening
     * quote at index 0 and scans for any char whose L_2.b flag is non-zero. If none is found, it
     * adds the closing quote and encodes in place: "abc" becomes 5 chars, with the closing quote
     * at index 4. Unlike c, it always ends with flushBuffer.
     */
    override fun b(text: String) {
        // The extra 2 leaves room for both quotes, so the fast path below can write the closing
        // quote without growing the array.
        ensureCapacity(0, text.length + 2)
        val chars = this.chars as CharArray
        chars[0] = '\"'
        var i = 1
        text.toCharArray(chars, i, 0, text.length)
        val finalLength = text.length + i
        while (i < finalLength) {
            val code = chars[i].code
            // Codes at or past the end of the table are never escaped.
            if (code < L_2.b.size && L_2.b[code] != 0.toByte()) {
                // Rewrites everything from the first flagged char onward. Text index j sits at
                // chars index j+1 because of the opening quote, so j starts at i-1. Reading from
                // text rather than chars lets expanded escapes overwrite copied chars still ahead
                // without losing them.
                for (j in (i - 1) until text.length) {
                    // ensureCapacity may swap in a larger array, so this loop re-reads this.chars
                    // on every write instead of using the local chars captured above.
                    ensureCapacity(i, 2)
                    val char = text[j]
                    // Flag 0 copies the char as is. Flag 1 substitutes the replacement string from
                    // L_2.a. Any other flag writes a backslash followed by the flag value as a
                    // char.
                    val flag = if (char.code < L_2.b.size) L_2.b[char.code] else 0.toByte()
                    if (flag == 0.toByte()) {
                        (this.chars as CharArray)[i++] = char
                    } else if (flag == 1.toByte()) {
                        val string = L_2.a[char.code]!!
                        ensureCapacity(i, string.length)
                        string.toCharArray(this.chars as CharArray, i, 0, string.length)
                        i += string.length
                    } else {
                        val escaped = this.chars as CharArray
                        escaped[i++] = '\\'
                        escaped[i++] = flag.toInt().toChar()
                    }
                }
                ensureCapacity(i, 1)
                val quoted = this.chars as CharArray
                quoted[i++] = '\"'
                encodeChars(quoted, i)
                flushBuffer()
                return
            }
            i++
        }
        // The local chars is still current here, because no ensureCapacity call ran after it was
        // captured.
        finalLength.let {
            chars[it] = '\"'
            encodeChars(chars, it + 1)
            flushBuffer()
        }
    }

    /**
     * Copies the text into chars from index 0 and encodes it, with no quotes, no escaping and no
     * flush.
     */
    override fun c(text: String) {
        val length = text.length
        ensureCapacity(0, length)
        text.toCharArray(chars as CharArray, 0, 0, length)
        encodeChars(chars as CharArray, length)
    }

    /**
     * Grows chars when index plus length reaches its size, to the larger of that sum and twice the
     * index. With size 128, index 100 and length 40 it grows to 200; with index 10 and length 200
     * it grows to 210. copyOf keeps the existing chars, but the array is replaced, so callers must
     * re-read this.chars afterwards.
     */
    fun ensureCapacity(currentIndex: Int, currentLength: Int) {
        val requiredCapacity = currentIndex + currentLength
        val chars = this.chars as CharArray
        if (chars.size <= requiredCapacity) {
            val newCapacity =
                if (requiredCapacity < (currentIndex * 2)) (currentIndex * 2) else requiredCapacity
            this.chars = chars.copyOf(newCapacity)
        }
    }

    /**
     * Writes only the first count bytes and resets count to 0. It does not call flush on the
     * stream itself.
     */
    fun flushBuffer() {
        (target as OutputStream).write(buffer as ByteArray, 0, count)
        count = 0
    }

    /**
     * Encodes a buffered array of characters in a way that it can be written to the destination.
     *
     * @param string A buffer to encode.
     * @param byteLength A length of a string to process.
     */
    fun encodeChars(string: CharArray, byteLength: Int) {

        // Both checks run before any byte is written, so an invalid length leaves the buffer
        // untouched.
        if (byteLength < 0) {
            throw IllegalArgumentException("count < 0")
        }
        if (byteLength > string.size) {
            throw IllegalArgumentException("count > string.length: ${byteLength} > ${string.size}")
        }

        var i = 0
        while (i < byteLength) {
            val char: Char = string[i]
            val buffer = this.buffer as ByteArray
            if (char.code < 0x80) {
                if (buffer.size - count < 1) {
                    flushBuffer()
                }
                buffer[count++] = char.code.toByte()
                i++

                // This inner loop helps out when a sequence of ASCII characters occurs.
                val runLimit = byteLength.coerceAtMost(i + buffer.size - count)
                // runLimit caps the run at the free space left in buffer after the flush check, so
                // the inner loop needs no per-byte check. For example, with buffer size 512, count
                // 500 after the first byte and i = 1, the run stops before i = 13.
                while (i < runLimit) {
                    val stringElement: Char = string[i]
                    if (stringElement.code >= 0x80) {
                        break
                    }
                    buffer[count++] = stringElement.code.toByte()
                    i++
                }
            } else if (char.code < 0x800) {
                if (buffer.size - count < 2) {
                    flushBuffer()
                }
                buffer[count++] = (0xc0 or (char.code shr 6)).toByte()
                buffer[count++] = (0x80 or (char.code and 0x3f)).toByte()
                i++
            } else if (char.code < 0xd800 || char.code > 0xdfff) {
                if (buffer.size - count < 3) {
                    flushBuffer()
                }
                buffer[count++] = (0xe0 or (char.code shr 12)).toByte()
                buffer[count++] = (0x80 or ((char.code shr 6) and 0x3f)).toByte()
                buffer[count++] = (0x80 or (char.code and 0x3f)).toByte()
                i++
            } else {
                // A high surrogate followed by a low one forms a pair. A lone low surrogate, or a
                // high one that is last or followed by anything else, becomes '?'. The 0
                // placeholder is never a low surrogate, so the last char cannot pair with anything
                // past byteLength.
                val low = if (i + 1 < byteLength) string[i + 1] else 0.toChar()
                if (char.code > 0xdbff || low.code !in 0xdc00..0xdfff) {
                    if (buffer.size - count < 1) {
                        flushBuffer()
                    }
                    buffer[count++] = '?'.code.toByte()
                    i++
                } else {
                    // For the pair 0xD83D 0xDE00, (0x3D shl 10) or 0x200 is 0xF600, and adding
                    // 0x10000 gives 0x1F600. That is written as F0 9F 98 80, and i advances by 2
                    // to skip the low surrogate.
                    val codePoint = 0x010000 + (char.code and 0x03ff shl 10 or (low.code and 0x03ff))
                    if (buffer.size - count < 4) {
                        flushBuffer()
                    }
                    buffer[count++] = (0xf0 or (codePoint shr 18)).toByte()
                    buffer[count++] = (0x80 or ((codePoint shr 12) and 0x3f)).toByte()
                    buffer[count++] = (0x80 or ((codePoint shr 6) and 0x3f)).toByte()
                    buffer[count++] = (0x80 or (codePoint and 0x3f)).toByte()
                    i += 2
                }
            }
        }
    }

    /**
     * Handles a failed override lookup. A TimeoutException and any other error report through U
     * with different zzjn codes and log under BillingClientTesting, and in both cases the fallback
     * Runnable runs afterwards.
     */
    override fun zza(error: Throwable?) {
        val billingClient = chars as com.android.billingclient.api.j_2
        if (error is TimeoutException) {
            billingClient.U(28, com.android.billingclient.api.k_2.F, zzjn.BILLING_OVERRIDE_SERVICE_CALL_TIMEOUT)
            zzc.zzp("BillingClientTesting", "Asynchronous call to Billing Override Service timed out.", error)
        } else {
            billingClient.U(28, com.android.billingclient.api.k_2.F, zzjn.BILLING_OVERRIDE_SERVICE_CALL_EXCEPTION)
            zzc.zzp("BillingClientTesting", "An error occurred while retrieving billing override.", error)
        }
        (buffer as Runnable).run()
    }

    /**
     * A positive value becomes a BillingResult with that value as its code. That result is
     * reported through U with the callType held in count, handed to the listener, and the fallback
     * is skipped. Zero or a negative value runs only the fallback.
     */
    override fun zzb(value: Any?) {
        val overrideValue = value as Int
        if (overrideValue > 0) {
            val billingClient = chars as com.android.billingclient.api.j_2
            val result: BillingResult = com.android.billingclient.api.k_2.a(
                overrideValue,
                "Billing override value was set by a license tester."
            )
            billingClient.U(count, result, zzjn.LICENSE_TESTER_BILLING_OVERRIDE)
            (target as L.a_2).accept(result)
            return
        }
        (buffer as Runnable).run()
    }

    companion object {
        @JvmField
        var handlerThread: HandlerThread? = null

        @JvmField
        var handler: Handler? = null

        // Counts a duration given in nanoseconds under its value rounded to milliseconds.
        @JvmStatic
        fun recordDuration(array: SparseIntArray?, durationNanos: Long) {
            // A null array is ignored.
            if (array != null) {
                // Adding 500000 before dividing rounds half up, so 1,499,999 ns gives 1 ms and
                // 1,500,000 ns gives 2 ms.
                val millis = ((500000L + durationNanos) / 1000000L).toInt()
                // Negative durations are skipped. A missing key reads as 0, so the first hit for a
                // value stores 1.
                if (durationNanos >= 0L) {
                    array.put(millis, array.get(millis) + 1)
                }
            }
        }
    }
}
