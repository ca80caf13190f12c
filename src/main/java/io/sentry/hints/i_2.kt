package io.sentry.hints

import B6.V
import R3.n_2
import U2.B0_2
import V7.E_2
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.widget.x1_2
import androidx.core.content.FileProvider
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.ApplicationRequestData
import com.welsavel.ignite.cl.aidl.internal.models.InstallByFileInfo
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar
import com.google.firebase.auth.FirebaseAuthException
import java.io.File
import java.io.FileOutputStream
import java.lang.reflect.ParameterizedType
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.EnumMap
import java.util.LinkedList
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.typeOf
import org.json.JSONObject
import q7.B_2
import q7.M_2
import q7.X_2
import q7.f0_2
import q7.i0_2

class i_2(@JvmField val b: Int) :
    N2.e_2,
    n_2,
    T2.d_2,
    X3.d_2,
    Z2.e_2,
    a3.a_2,
    androidx.customview.widget.c_2,
    i0.b_2,
    Continuation<Any, Any>,
    SuccessContinuation<Void, Boolean>,
    d4.d_2 {

    constructor(block: E_2) : this(17)

    companion object {
        @JvmField
        val c = i_2(3)

        @JvmStatic
        fun j(
            data: String,
            metadata: Bundle,
            context: Context?,
            requestDataTransferring: Q5.c_2
        ): Application? {
            var client: Application? = null
            var id: Application? = null
            // A value matching this package-name pattern becomes a package-name Application; later
            // matches below replace it.
            if (data.contains("^(\\w+\\.\\w+)+$".toRegex())) {
                id = Application(packageName = data)
            }
            // The pattern has no anchors, so any digit anywhere in the string matches and the
            // whole string is parsed as an integer id.
            if (data.contains(("\\d+").toRegex())) {
                id = Application(id = Integer.parseInt(data))
            }
            if (data.contains("^file:///([\\w\\s]+.*/)*[\\w\\s]+.*\\.apk(s?)$".toRegex())) {
                val uri = Uri.parse(data)
                if (uri.scheme != "file") throw IllegalArgumentException("Uri lacks 'file' scheme: $uri")
                val path = requireNotNull(uri.path) { "Uri path is null: $uri" }
                val file = File(path)
                // Without a Context no content URI can be built, so the call returns null even if
                // a package name or id matched.
                if (context == null) return null
                // The authority must match a FileProvider declared for this package; getUriForFile
                // throws IllegalArgumentException for files outside its configured paths.
                val fileUri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".welsavel.fileprovider",
                    file
                )
                val extension = k6.n_2.j(file)
                var packageName: String? = null
                if (extension == "apk") {
                    val packageInfo = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0)
                    packageName = packageInfo?.packageName
                } else if (extension == "apks") {
                    // Archives unpack into a folder beside the file named after it, e.g.
                    // /sdcard/x/app.apks unpacks into /sdcard/x/app.
                    val extractedRootFolder = try {
                        val folder = File(
                            file.getParentFile()?.getAbsolutePath().orEmpty() + File.separator + file.nameWithoutExtension
                        )
                        if (!folder.exists()) folder.mkdirs()
                        folder
                    } catch (ex: Exception) {
                        Log.i(context.javaClass.simpleName, "failed to create root folder for apks: $ex")
                        null
                    }
                    if (extractedRootFolder != null) {
                        try {
                            ZipFile(file).use { zip ->
                                val outFiles = zip
                                    .entries()
                                    .asSequence()
                                    .map {
                                        // Entry names use '/', so they are converted to the
                                        // platform separator before being resolved under the root
                                        // folder.
                                        Pair(it, File(extractedRootFolder, it.name.replace("/", File.separator)))
                                    }
                                    .filter { (entry, _) -> !entry.isDirectory }
                                    .filter { (_, outFile) ->
                                        outFile.canonicalPath.startsWith(extractedRootFolder.canonicalPath + File.separator)
                                    }
                                // Extract entries until one of them is an apk with a readable package name.
                                run loop@{
                                    outFiles.forEach { (entry, outFile) ->
                                        val input = zip.getInputStream(entry)
                                        input.use { operator ->
                                            val output = FileOutputStream(outFile)
                                            output.use { out ->
                                                B0_2.p(operator, out)
                                            }
                                        }
                                        // Only an extracted ".apk" is parsed; every other entry
                                        // yields a null package name and its file is deleted
                                        // again.
                                        val apk = if (k6.n_2.j(outFile) == "apk") context.getPackageManager().getPackageArchiveInfo(outFile.getPath(), 0) else null
                                        packageName = apk?.packageName
                                        if (packageName == null) {
                                            outFile.delete()
                                        } else return@loop
                                    }
                                }
                            }
                        } catch (ex: Exception) {
                            Log.i(context.javaClass.simpleName, "Failed to unzip apks: $ex")
                        } finally {
                            // Runs whether or not extraction failed or stopped early on the first
                            // named apk.
                            k6.n_2.i(extractedRootFolder)
                        }
                    }
                } else Log.i(context.javaClass.simpleName, "Unsupported extensions ${k6.n_2.j(file)}")
                // The Application always carries the content URI, even when no package name could
                // be read.
                val uri1 = fileUri.toString()
                client = Application(localFileURI = uri1)
                // Ordinal 0 writes two flat Bundle entries; ordinal 1 writes one JSON string keyed
                // by the content URI; any other ordinal adds nothing.
                when (requestDataTransferring.ordinal) {
                    0 -> {
                        metadata.putString("initialFileUri", data)
                        metadata.putString("application_to_install_package_name", packageName)
                    }
                    1 -> {
                        val application = InstallByFileInfo(data, packageName)
                        val key = fileUri.toString()
                        val value = JSONObject().also { jsonObject ->
                            InstallByFileInfo::class.declaredMemberProperties.forEach { member ->
                                val memberValue = member.call(application)
                                // The JSON key comes from an m8.b_2 annotation on the backing
                                // field, falling back to the property name.
                                val jsonKey = member.javaField?.annotations?.filterIsInstance<m8.b_2>()
                                    ?.firstOrNull()?.value ?: member.name
                                when (member.returnType) {
                                    typeOf<Boolean>(),
                                    typeOf<Int>(),
                                    typeOf<String>(),
                                    typeOf<Double>(),
                                    typeOf<Long>(),
                                    typeOf<Boolean?>(),
                                    typeOf<String?>(),
                                    typeOf<Int?>(),
                                    typeOf<Double?>(),
                                    typeOf<Long?>() -> jsonObject.put(jsonKey, memberValue)
                                    else -> {
                                        if (B0_2.g(member)) {
                                            val genericReturnType = member.javaGetter?.genericReturnType
                                            if (genericReturnType is ParameterizedType) {
                                                val itemClass = R0.f_2.a(genericReturnType) as Class<*>
                                                if (itemClass.isAssignableFrom(String::class.java)) {
                                                    jsonObject.put(jsonKey, memberValue)
                                                } else if (itemClass.isAssignableFrom(Int::class.java)) {
                                                    jsonObject.put(jsonKey, memberValue)
                                                } else {
                                                    jsonObject.put(jsonKey, memberValue as List<*>)
                                                }
                                            }
                                        } else if (memberValue == null) {
                                            // Other null values are written as explicit JSON null,
                                            // so their key stays in the object.
                                            jsonObject.put(jsonKey, JSONObject.NULL)
                                        } else {
                                            jsonObject.put(
                                                jsonKey,
                                                e8.b_2.e(memberValue, android.support.v4.media.session.a_2.w(member.returnType))
                                            )
                                        }
                                    }
                                }
                            }
                        }.toString()
                        metadata.putString(key, value)
                    }
                }
                // Read access is granted so the package named by a_2.c can open the content URI.
                context.grantUriPermission(
                    android.support.v4.media.session.a_2.c(context),
                    fileUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
            // A file-based Application wins over one built from a package name or numeric id.
            return client ?: id
        }

        @JvmStatic
        fun k(application: Application): String {
            val requestData = ApplicationRequestData(application)
            val json = JSONObject().also { jsonObject ->
                ApplicationRequestData::class
                    .declaredMemberProperties
                    .forEach { member ->
                        val value = member.call(requestData)
                        // Same key rule as the install info: annotation value first, property name
                        // otherwise.
                        val jsonKey = member.javaField?.annotations?.filterIsInstance<m8.b_2>()
                            ?.firstOrNull()?.value ?: member.name
                        when (member.returnType) {
                            typeOf<Boolean>(),
                            typeOf<Int>(),
                            typeOf<String>(),
                            typeOf<Double>(),
                            typeOf<Long>(),
                            typeOf<Boolean?>(),
                            typeOf<String?>(),
                            typeOf<Int?>(),
                            typeOf<Double?>(),
                            typeOf<Long?>() -> jsonObject.put(jsonKey, value)
                            else -> {
                                if (B0_2.g(member)) {
                                    val genericReturnType = member.javaGetter?.genericReturnType
                                    if (genericReturnType is ParameterizedType) {
                                        val itemClass = R0.f_2.a(genericReturnType) as Class<*>
                                        if (itemClass.isAssignableFrom(String::class.java)) {
                                            jsonObject.put(jsonKey, value)
                                        } else if (itemClass.isAssignableFrom(Int::class.java)) {
                                            jsonObject.put(jsonKey, value)
                                        } else {
                                            jsonObject.put(jsonKey, value as List<*>)
                                        }
                                    }
                                } else if (value == null) {
                                    jsonObject.put(jsonKey, JSONObject.NULL)
                                } else {
                                    jsonObject.put(
                                        jsonKey,
                                        e8.b_2.e(value, android.support.v4.media.session.a_2.w(member.returnType))
                                    )
                                }
                            }
                        }
                    }
            }
            return json.toString()
        }

        @JvmStatic
        fun l(node: c8.f_2, timeoutNanos: Long, hasDeadline: Boolean) {
            val lock = c8.f_2.h
            // The watchdog head node and its daemon thread are created only once, on first use.
            if (c8.f_2.l == null) {
                c8.f_2.l = c8.f_2()
                val thread: Thread = c8.c_2("Okio Watchdog")
                thread.isDaemon = true
                thread.start()
            }
            val now = System.nanoTime()
            // With both a timeout and a deadline, the earlier of the two wins; e.g. timeout 5s and
            // deadline 2s away gives now + 2s.
            if (timeoutNanos != 0L && hasDeadline) {
                node.g = Math.min(timeoutNanos, node.c() - now) + now
            } else if (timeoutNanos != 0L) {
                node.g = timeoutNanos + now
            } else {
                if (!hasDeadline) {
                    // A node must have a timeout or a deadline before it can be queued.
                    throw AssertionError()
                }
                node.g = node.c()
            }
            // Insert the node in sorted order.
            val remainingNanos = node.g - now
            var prev = c8.f_2.l!!
            while (true) {
                val next = prev.f ?: break
                // A node goes before the first node with a later expiry, so equal expiries keep
                // insertion order.
                if (remainingNanos < next.g - now) {
                    break
                }
                prev = prev.f!!
            }
            node.f = prev.f
            prev.f = node
            // Only a new front node changes the watchdog's next wake-up time, so only then is it
            // woken.
            if (prev === c8.f_2.l) {
                c8.f_2.i.signal()
            }
        }

        @JvmStatic
        @Throws(InterruptedException::class)
        fun m(): c8.f_2? {
            // Get the next eligible node.
            val node = c8.f_2.l!!.f
            if (node == null) {
                val startNanos = System.nanoTime()
                c8.f_2.i.await(c8.f_2.j, TimeUnit.MILLISECONDS)
                // The head itself is returned only when the queue stayed empty for the full idle
                // period; null means "check again".
                return if (c8.f_2.l!!.f == null && System.nanoTime() - startNanos >= c8.f_2.k) {
                    c8.f_2.l
                } else {
                    null
                }
            }
            val waitNanos = node.g - System.nanoTime()
            // A node that has not expired yet stays queued; the caller retries after the wait.
            if (waitNanos > 0L) {
                c8.f_2.i.await(waitNanos, TimeUnit.NANOSECONDS)
                return null
            }
            // The expired node is unlinked from the queue front before being returned.
            c8.f_2.l!!.f = node.f
            node.f = null
            node.e = 2
            return node
        }

        @JvmStatic
        fun o(
            parameter: V,
            typeAttr: P6.a_2,
            typeParameterUpperBoundEraser: R0.e_2,
            erasedUpperBound: B_2
        ): X_2 {
            val outVariance = i0_2.OUT_VARIANCE
            if (typeAttr == null) {
                return M_2(erasedUpperBound, outVariance)
            }
            var attributes = typeAttr
            // Attributes that are not flexible are forced to the INFLEXIBLE variant before the
            // ordinal check.
            if (!attributes.c) {
                attributes = attributes.b(P6.b_2.INFLEXIBLE)
            }
            val invariant = i0_2.INVARIANT
            when (attributes.b.ordinal) {
                // Ordinals 0 and 1 fall through to the projection choice below; 2 returns the
                // erased bound as invariant; others throw.
                0, 1 -> Unit
                2 -> return M_2(erasedUpperBound, invariant)
                else -> throw Z5.m(0)
            }
            val projection: X_2 = if (!parameter.u().c) {
                M_2(g7.d_2.e(parameter).m(), invariant)
            } else if (erasedUpperBound.u0().parameters.isNotEmpty()) {
                M_2(erasedUpperBound, outVariance)
            } else {
                f0_2.m(parameter, attributes)
            }
            return projection
        }

        @JvmStatic
        fun p(timeProvider: y3.d_2): Z2.d_2 {
            val sessionSettings = Z2.c_2(8)
            val featureFlags = Z2.b_2(true, false, false)
            // Settings stay valid for one hour.
            val expiresAtMillis = System.currentTimeMillis() + 3600000
            return Z2.d_2(expiresAtMillis, sessionSettings, featureFlags, 10.0, 1.2, 60)
        }

        @JvmStatic
        fun q(path: String): c8.B_2 {
            val byteString = d8.c_2.a
            val buffer = c8.i_2()
            buffer.b0(path)
            return d8.c_2.d(buffer, false)
        }

        @JvmStatic
        fun r(file: File): c8.B_2 {
            val separator = c8.B_2.c
            return q(file.toString())
        }
    }

    override fun X(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        // Traces of up to 1024 frames are returned as the same array, not copied.
        if (elements.size <= 1024) {
            return elements
        }
        // Keep the first and the last 512 frames of an oversized trace.
        val newElements = arrayOfNulls<StackTraceElement>(1024)
        // For example, 2000 frames keep indices 0..511 and 1488..1999.
        System.arraycopy(elements, 0, newElements, 0, 512)
        System.arraycopy(elements, elements.size - 512, newElements, 512, 512)
        return newElements as Array<StackTraceElement>
    }

    override fun a() = Unit

    override fun b(container: x1_2): Any? {
        return AnalyticsConnectorRegistrar.zza(container)
    }

    override fun c(): String? = null

    override fun d(): ByteArray? = null

    override fun e() = Unit

    override fun f(): Any {
        // b picks the collection type: 6 a TreeMap, 7 the value of R3.m(), 8 a LinkedHashSet,
        // anything else an ArrayList.
        return when (b) {
            6 -> TreeMap<Any, Any>()
            7 -> R3.m()
            8 -> LinkedHashSet<Any>()
            else -> ArrayList<Any>()
        }
    }

    override fun g(timeProvider: y3.d_2, jsonObject: JSONObject): Z2.d_2 = p(timeProvider)

    override fun h(encoderContext: d4.e_2) {
        var position = encoderContext.d
        val s = encoderContext.a
        val length = s.length

        var digitCount = 0
        if (position < length) {
            var c = s[position]
            // Counts the run of consecutive characters accepted by J, starting at the current
            // position.
            while (a.a_2.J(c) && position < length) {
                digitCount++
                if (++position < length) c = s[position]
            }
        }
        if (digitCount >= 2) {
            // Two consecutive digits are packed into a single codeword.
            val currentCharacterNext = s[encoderContext.d].code
            val nextCurrentCharacter = s[encoderContext.d + 1].code
            if (!a.a_2.J(currentCharacterNext.toChar()) || !a.a_2.J(nextCurrentCharacter.toChar())) {
                throw IllegalArgumentException("not digits: " + currentCharacterNext.toChar() + nextCurrentCharacter.toChar())
            }
            // '0' has code 48, so "57" gives 7 + 5 * 10 = 57 and is written as char 187.
            val num = (nextCurrentCharacter - 48) + (currentCharacterNext - 48) * 10
            encoderContext.d((num + 130).toChar())
            encoderContext.d += 2
            return
        }

        var newMode: Int = encoderContext.a().toInt()
        val nextMode = a.a_2.O(s, encoderContext.d, 0)
        // A non-zero mode from O writes its switch codeword and hands the rest to that mode
        // without consuming input.
        if (nextMode != 0) {
            when (nextMode) {
                1 -> encoderContext.d('\u00e6')
                2 -> encoderContext.d('\u00ef')
                3 -> encoderContext.d('\u00ee')
                4 -> encoderContext.d('\u00f0')
                5 -> encoderContext.d('\u00e7')
                else -> throw IllegalStateException("Illegal mode: $nextMode")
            }
            encoderContext.e = nextMode
            return
        }
        if (a.a_2.L(newMode.toChar())) {
            encoderContext.d('\u00eb')
            newMode -= 127
            encoderContext.d(newMode.toChar())
            encoderContext.d++
            return
        }
        // Other characters are written as their code plus one; e.g. 'A' (65) becomes 66.
        encoderContext.d((newMode + 1).toChar())
        encoderContext.d++
    }

    override fun i(timestamp: Long, message: String?) = Unit

    override fun n(contents: String, format: Int, hints: EnumMap<*, *>): a4.b_2 {
        // Without a character set hint the text is encoded as ISO-8859-1.
        var charset: Charset = StandardCharsets.ISO_8859_1
        if (hints.containsKey(X3.a_2.CHARACTER_SET)) {
            charset = Charset.forName(hints[X3.a_2.CHARACTER_SET]!!.toString())
        }

        // The error correction hint is a percentage; it defaults to 33.
        val eccPercent = if (hints.containsKey(X3.a_2.ERROR_CORRECTION)) hints[X3.a_2.ERROR_CORRECTION]!!.toString().toInt() else 33

        // Layer hint: 0 picks the size automatically, a negative value asks for that many compact
        // layers, a positive one for full layers.
        val layers = if (hints.containsKey(X3.a_2.AZTEC_LAYERS)) hints[X3.a_2.AZTEC_LAYERS]!!.toString().toInt() else 0

        if (format != 1) throw IllegalArgumentException("Can only encode AZTEC, but got " + W3.b_2.E(format))
        val bytes = contents.toByteArray(charset)

        val dataInBinary = Z3.c_2(bytes)

        var states: Collection<Z3.e_2> = Collections.singletonList(Z3.e_2.e)
        var index = 0

        while (index < dataInBinary.a.size) {
            val pairCode: Byte = if ((index + 1) < dataInBinary.a.size) dataInBinary.a[index + 1] else 0
            val byteCode = dataInBinary.a[index]
            // Some byte pairs get a pair code from 2 to 5; the pairs are byte 13 then 10, 44 then
            // 32, 46 then 32, and 58 then 32.
            val code = when {
                byteCode.toInt() == 13 -> if (pairCode.toInt() == 10) 2 else 0
                byteCode.toInt() == 44 -> if (pairCode.toInt() == 32) 4 else 0
                byteCode.toInt() == 46 -> if (pairCode.toInt() == 32) 3 else 0
                (byteCode.toInt() == 58) && pairCode.toInt() == 32 -> 5
                else -> 0
            }
            if (code > 0) {
                val nutralStates = LinkedList<Z3.e_2>()
                for (state in states) {
                    val nutralState = state.b(index)
                    nutralStates.add(nutralState.d(4, code))
                    if (state.a != 4) {
                        nutralStates.add(nutralState.e(4, code))
                    }
                    if (code == 3 || code == 4) {
                        nutralStates.add(nutralState.d(2, 16 - code).d(2, 1))
                    }
                    if (state.c > 0) {
                        // A state already holding pending bytes may also take both bytes of the
                        // pair as plain bytes.
                        nutralStates.add(state.a(index).a(index + 1))
                    }
                }
                states = Z3.c_2.a(nutralStates)
                // A pair consumes two input bytes, so the index moves an extra step here.
                index++
            } else {
                val newStates = LinkedList<Z3.e_2>()
                for (state in states) {
                    val b = (dataInBinary.a[index].toInt() and 0xFF).toChar()
                    val isDig = Z3.c_2.d[state.a][b.code] > 0
                    var next: Z3.e_2? = null
                    for (mode in 0..4) {
                        val cost = Z3.c_2.d[mode][b.code]
                        if (cost > 0) {
                            if (next == null) {
                                next = state.b(index)
                            }
                            if (!isDig || mode == state.a || mode == 2) {
                                newStates.add(next.d(mode, cost))
                            }
                            if (!isDig && Z3.c_2.e[state.a][mode] >= 0) {
                                newStates.add(next.e(mode, cost))
                            }
                        }
                    }
                    // A state with pending bytes, or a byte this mode has no code for, may carry
                    // the byte as a plain byte.
                    if (state.c > 0 || Z3.c_2.d[state.a][b.code] == 0) {
                        newStates.add(state.a(index))
                    }
                }
                states = Z3.c_2.a(newStates)
            }

            index++
        }

        val binaryResult = LinkedList<Z3.f_2>()
        // The cheapest final state is chosen, and its token chain is walked backwards and reversed
        // by addFirst into output order.
        var bitState: Z3.f_2? = Collections.min(states, G0.a_2(2)).b(dataInBinary.a.size).b
        while (bitState != null) {
            binaryResult.addFirst(bitState)
            bitState = bitState.a
        }
        val output = a4.a_2()
        for (token in binaryResult) {
            token.a(output, dataInBinary.a)
        }

        val totalBits = output.c
        val ecBits = W3.b_2.C(totalBits, eccPercent, 100, 11)
        val totalSizeBits = totalBits + ecBits
        var compact = false
        var usedLayers = 0
        var totalBitsInLayer = 0
        var wc = 0
        val wordSize = Z3.b_2.a

        var stuffedBits: a4.a_2? = null

        if (layers == 0) {
            var found = false
            for (i in 0..32) {
                // i 0..3 try compact symbols with 1..4 layers; i 4..32 try full symbols with 4..32
                // layers.
                compact = i <= 3
                usedLayers = if (compact) i + 1 else i
                // For example, compact 1 layer gives (88 + 16) * 1 = 104 bits, and full 4 layers
                // gives (112 + 64) * 4 = 704 bits.
                totalBitsInLayer = ((if (compact) 88 else 112) + (usedLayers shl 4)) * usedLayers
                if (totalSizeBits <= totalBitsInLayer) {
                    // Bits are restuffed only when the word size changes from the previous
                    // candidate.
                    if (stuffedBits == null || wc != wordSize[usedLayers]) {
                        wc = wordSize[usedLayers]
                        stuffedBits = Z3.b_2.c(output, wc)
                    }
                    // The leftover bits that do not fill a whole word are left out of the usable
                    // capacity.
                    val usableBitsInLayers = totalBitsInLayer - totalBitsInLayer % wc
                    // A compact symbol may hold at most 64 words (wc shl 6 bits), the most its
                    // 6-bit word count can express.
                    if ((!compact || stuffedBits.c <= wc shl 6) && stuffedBits.c + ecBits <= usableBitsInLayers) {
                        found = true
                        break
                    }
                }
            }
            if (!found) throw IllegalArgumentException("Data too large for an Aztec code")
        } else {
            compact = layers < 0
            usedLayers = Math.abs(layers)
            // An explicit hint must stay within 4 compact or 32 full layers.
            if (usedLayers > (if (compact) 4 else 32)) {
                throw IllegalArgumentException(W3.b_2.g(layers, "Illegal value ", " for layers"))
            }
            totalBitsInLayer = ((if (compact) 88 else 112) + (usedLayers shl 4)) * usedLayers
            wc = wordSize[usedLayers]
            val usableBitsInLayers = totalBitsInLayer - totalBitsInLayer % wc
            val layerBits = Z3.b_2.c(output, wc)
            stuffedBits = layerBits
            val messageSizeInWords = layerBits.c
            if (ecBits + messageSizeInWords > usableBitsInLayers) throw IllegalArgumentException("Data to large for user specified layer")
            if (compact && messageSizeInWords > wc shl 6) throw IllegalArgumentException("Data to large for user specified layer")
        }
        val dataBits = stuffedBits!!
        val stuffedData = Z3.b_2.b(dataBits, totalBitsInLayer, wc)
        val messageSizeInWords = dataBits.c / wc
        val messageBits = a4.a_2()

        // The mode message stores layers - 1 and words - 1: 2 + 6 bits for compact, 5 + 11 bits
        // for full symbols.
        val mappingTable = if (compact) {
            messageBits.b(usedLayers - 1, 2)
            messageBits.b(messageSizeInWords - 1, 6)
            Z3.b_2.b(messageBits, 28, 4)
        } else {
            messageBits.b(usedLayers - 1, 5)
            messageBits.b(messageSizeInWords - 1, 11)
            Z3.b_2.b(messageBits, 40, 4)
        }

        // For example, 1 compact layer gives 15 cells per side, and 4 full layers give 30 before
        // the reference-grid lines are added.
        val alignmentMap = IntArray((if (compact) 11 else 14) + (usedLayers shl 2))
        val matrixSize: Int
        if (compact) {
            for (i in alignmentMap.indices) {
                alignmentMap[i] = i
            }
            matrixSize = alignmentMap.size
        } else {
            // One centre line is added, plus two grid lines for every 15 cells out from the
            // centre; e.g. 30 becomes 31 and 142 becomes 151.
            matrixSize = alignmentMap.size + 1 + 2 * ((alignmentMap.size / 2 - 1) / 15)
            val origCenter = matrixSize / 2
            val center = alignmentMap.size / 2
            for (i in 0 until center) {
                val newOffset = i + i / 15
                // Data positions skip the grid lines by shifting one extra cell for every 15 cells
                // from the centre.
                alignmentMap[center - i - 1] = origCenter - newOffset - 1
                alignmentMap[center + i] = origCenter + newOffset + 1
            }
        }
        var distance = 0
        var matrix_ = a4.b_2(matrixSize, matrixSize)
        for (i in 0 until usedLayers) {
            // Each layer is filled as four sides of rowSize columns, two bits wide, rotating
            // clockwise from the top edge.
            val rowSize = if (compact) (usedLayers - i) * 4 + 9 else (usedLayers - i) * 4 + 12
            for (j in 0 until rowSize) {
                val columnOffset = j * 2
                for (k in 0..1) {
                    if (stuffedData.d(distance + columnOffset + k)) {
                        matrix_.b(alignmentMap[i * 2 + k], alignmentMap[i * 2 + j])
                    }
                    if (stuffedData.d(distance + rowSize * 2 + columnOffset + k)) {
                        matrix_.b(
                            alignmentMap[i * 2 + j],
                            alignmentMap[alignmentMap.size - 1 - i * 2 - k]
                        )
                    }
                    if (stuffedData.d(distance + rowSize * 4 + columnOffset + k)) {
                        matrix_.b(
                            alignmentMap[alignmentMap.size - 1 - i * 2 - k],
                            alignmentMap[alignmentMap.size - 1 - i * 2 - j]
                        )
                    }
                    if (stuffedData.d(distance + rowSize * 6 + columnOffset + k)) {
                        matrix_.b(
                            alignmentMap[alignmentMap.size - 1 - i * 2 - j],
                            alignmentMap[i * 2 + k]
                        )
                    }
                }
            }
            // A layer uses 8 bits per column: four sides times two bits each.
            distance += rowSize * 8
        }
        // Draw mode message
        val center = matrixSize / 2
        if (compact) {
            for (i in 0 until 7) {
                val offset = center - 3 + i
                if (mappingTable.d(i)) {
                    matrix_.b(offset, center - 5)
                }
                if (mappingTable.d(i + 7)) {
                    matrix_.b(center + 5, offset)
                }
                if (mappingTable.d(20 - i)) {
                    matrix_.b(offset, center + 5)
                }
                if (mappingTable.d(27 - i)) {
                    matrix_.b(center - 5, offset)
                }
            }
        } else {
            for (i in 0 until 10) {
                // In full symbols, i / 5 skips the centre grid line between the two halves of each
                // side.
                val offset = i / 5 + (center - 5 + i)
                if (mappingTable.d(i)) {
                    matrix_.b(offset, center - 7)
                }
                if (mappingTable.d(i + 10)) {
                    matrix_.b(center + 7, offset)
                }
                if (mappingTable.d(29 - i)) {
                    matrix_.b(offset, center + 7)
                }
                if (mappingTable.d(39 - i)) {
                    matrix_.b(center - 7, offset)
                }
            }
        }
        // Draw alignment marks
        if (compact) {
            Z3.b_2.a(matrix_, matrixSize / 2, 5)
        } else {
            Z3.b_2.a(matrix_, matrixSize / 2, 7)
            var i = 0
            var j = 0
            // Reference grid lines are drawn every 16 cells out from the centre, one for each
            // 15-cell block of the map.
            while (i < alignmentMap.size / 2 - 1) {
                for (k in matrixSize / 2 and 1 until matrixSize step 2) {
                    matrix_.b(matrixSize / 2 - j, k)
                    matrix_.b(matrixSize / 2 + j, k)
                    matrix_.b(k, matrixSize / 2 - j)
                    matrix_.b(k, matrixSize / 2 + j)
                }
                i += 15
                j += 16
            }
        }
        val originalMatrix = matrix_
        val matrixWidth = originalMatrix.b
        // The output is scaled by a whole factor to at least 200 by 200; e.g. width 31 gives
        // factor 6 and 7 cells of padding on each side.
        val minWidth = Math.max(200, matrixWidth)
        val matrixHeight = originalMatrix.c
        val maxHeight = Math.max(200, matrixHeight)
        val multiple = Math.min(minWidth / matrixWidth, maxHeight / matrixHeight)
        val leftPadding = (minWidth - matrixWidth * multiple) / 2
        val topPadding = (maxHeight - matrixHeight * multiple) / 2
        matrix_ = a4.b_2(minWidth, maxHeight)
        var outputY = 0
        var y = topPadding
        var xOutput: Int
        var x: Int
        while (outputY < matrixHeight) {
            xOutput = 0
            x = leftPadding
            while (xOutput < matrixWidth) {
                if (originalMatrix.a(xOutput, outputY)) {
                    matrix_.c(x, y, multiple, multiple)
                }
                ++xOutput
                x += multiple
            }
            ++outputY
            y += multiple
        }
        return matrix_
    }

    fun s(sequence: CharSequence?): Boolean = sequence is K.b_2

    override fun then(task: Task<Any>): Any =
        if (!task.isSuccessful && task.getException() is FirebaseAuthException &&
            (task.getException() as FirebaseAuthException).errorCode == "ERROR_INTERNAL_SUCCESS_SIGN_OUT"
        ) Tasks.forResult(null) else task

    override fun then(result: Void?): Task<Boolean> =
        Tasks.forResult(true)

}
