/*
 * Bundles many unrelated one-argument callbacks that capture nothing, with the kind fixed at
 * construction choosing the branch. Branches cover sequence and null helpers, safe casts of
 * context elements, serializer lookup, descriptor building, JSON entry formatting and forwarding
 * to static helpers. The pruning of date sets stored in preferences is the one branch with real
 * logic.
 */
package sequences

import E7.d0_2
import T7.b0_2
import U2.B0_2
import V7.L_2
import android.util.Log
import com.talsano.surveys.answers.TalsanoAnswerFactory
import com.talsano.surveys.core.logging.MetadataFormatKt
import com.talsano.surveys.core.queue.TalsanoTaskScheduler
import com.talsano.surveys.core.utils.TalsanoExecutor
import com.talsano.surveys.entities.models.ContactAction
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.infrastructure.serialization.JsonSerializationProvider
import com.talsano.surveys.infrastructure.storage.contacts.ContactEventsThrottleKt
import com.talsano.surveys.infrastructure.storage.contacts.TalsanoContactEventsThrottle
import com.talsano.surveys.presentation.form.micro.MicroSurveyPointFormContentView
import com.talsano.surveys.presentation.text.micro.MicroSurveyPointTextContentView
import com.talsano.surveys.presentation.widget.MicroTalsanoTextInput
import java.util.Collections
import java.util.HashSet
import java.util.Objects
import kotlin.Unit
import kotlin.collections.IndexedValue
import kotlin.coroutines.CoroutineContext
import kotlin.sequences.Sequence
import p1.o_2

/** Single-argument function without captured state whose behaviour is chosen by [kind]. */
class TransformFunction1(val kind: Int) : (Any?) -> Any? {
    /**
     * Selects kind 20, the branch that prunes stored date sets.
     */
    constructor(constants: y3.g_2) : this(20)

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            // Kinds 0 and 1 serve SequenceBuilder.flatten: 0 gives a sequence's iterator, and 1
            // returns its argument unchanged.
            0 -> return (p1 as Sequence<*>).iterator()
            1 -> return p1
            2 -> return p1 == null
            3 -> {
                // Returns null instead of throwing when the element is absent or not an E7.A_2;
                // kind 4 does the same for d0_2.
                val element = p1 as CoroutineContext.Element?
                return element as? E7.A_2
            }
            4 -> {
                val element = p1 as CoroutineContext.Element?
                return element as? d0_2
            }
            5 -> {
                val ex = p1 as U.b_2
                Log.w("FirebaseSessions", "CorruptionException in session configs DataStore", ex)
                // Recovers from a corrupted data store by logging the exception and falling back
                // to N3.k_2.b.
                return N3.k_2.b
            }
            6 -> {
                val clazz = p1 as s6.d_2
                // Falls back to a new P7.f_2 only when o_2.n0 gives null and b0_2.h accepts the
                // class. Otherwise the result is null.
                var serializer: P7.c_2? = o_2.n0(clazz)
                if (serializer == null) {
                    serializer = if (b0_2.h(clazz)) P7.f_2(clazz) else null
                }
                return serializer
            }
            7 -> {
                val clazz = p1 as s6.d_2
                var serializer: P7.c_2? = o_2.n0(clazz)
                if (serializer == null) {
                    serializer = if (b0_2.h(clazz)) P7.f_2(clazz) else null
                }
                // Same lookup as kind 6, except that a found serializer is wrapped by B0_2.v.
                if (serializer != null) {
                    return B0_2.v(serializer)
                }
                return null
            }
            8 -> {
                return Unit
            }
            9 -> {
                val builder = p1 as R7.a_2
                // Registers five named elements, one for each JSON element type, each with its own
                // T4.a_2 argument.
                R7.a_2.a(builder, "JsonPrimitive", U7.r_2(T4.a_2(6)))
                R7.a_2.a(builder, "JsonNull", U7.r_2(T4.a_2(7)))
                R7.a_2.a(builder, "JsonLiteral", U7.r_2(T4.a_2(8)))
                R7.a_2.a(builder, "JsonObject", U7.r_2(T4.a_2(9)))
                R7.a_2.a(builder, "JsonArray", U7.r_2(T4.a_2(10)))
                return Unit
            }
            10 -> {
                val entry = p1 as Map.Entry<*, *>
                val key = entry.key as String
                val element = entry.value as U7.o_2
                val sb = StringBuilder()
                // The key is written through L_2.a instead of being appended directly, and no
                // space follows the colon.
                L_2.a(sb, key)
                sb.append(':')
                sb.append(element)
                return sb.toString()
            }
            // Kinds 11 to 19 only cast the argument and forward it to a static helper.
            11 -> {
                return JsonSerializationProvider.a(p1 as U7.i_2)
            }
            12 -> {
                return TalsanoTaskScheduler.a(p1 as String)
            }
            13 -> {
                return TalsanoExecutor.a(p1 as Exception)
            }
            14 -> {
                return ContactEventsThrottleKt.a(p1 as List<*>)
            }
            15 -> {
                return TalsanoContactEventsThrottle.a(p1 as ContactAction.InvokeEvent)
            }
            16 -> {
                return MicroSurveyPointFormContentView.b(p1 as String)
            }
            17 -> {
                return MicroTalsanoTextInput.c(p1 as String)
            }
            18 -> {
                return MicroSurveyPointTextContentView.a(p1 as IndexedValue<*>)
            }
            19 -> {
                return TalsanoAnswerFactory.c(p1 as SurveyAnswer)
            }
            20 -> {
                // Keeps only today's entry in every stored date set and stores how many sets kept it.
                val preferences = p1 as Y.b_2
                // i counts the sets that still hold today's entry.
                var i = 0L
                for (entry in preferences.a().entries) {
                    // Only Set values are changed. Other entries are left as they are in this
                    // loop.
                    if (entry.value is Set<*>) {
                        val key = entry.key as Y.e_2
                        val value = entry.value as Set<*>
                        // Today is recomputed from the clock for each set, and
                        // Objects.requireNonNull throws if y3.g_2.b returns null.
                        val today = y3.g_2.b(System.currentTimeMillis())
                        if (value.contains(today)) {
                            val element: Any = Objects.requireNonNull(today)
                            val set = HashSet<Any>(1)
                            if (!set.add(element)) {
                                throw IllegalArgumentException("duplicate element: $element")
                            }
                            // For example, {yesterday, today} becomes an unmodifiable {today}.
                            preferences.d(key, Collections.unmodifiableSet(set))
                            i += 1L
                            continue
                        }
                        preferences.c(key)
                    }
                }
                val countKey = y3.g_2.c
                // With no sets kept, the count key is removed instead of storing 0. Three sets of
                // which two hold today store 2.
                if (i == 0L) {
                    preferences.c(countKey)
                } else {
                    preferences.d(countKey, i)
                }
                return null
            }
            else -> {
                // Any kind above 20 formats a map entry through MetadataFormatKt.a.
                return MetadataFormatKt.a(p1 as Map.Entry<*, *>)
            }
        }
    }
}
