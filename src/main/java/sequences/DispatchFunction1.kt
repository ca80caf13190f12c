/*
 * Bundles many unrelated one-argument callbacks into one class. The constructor fixes a captured
 * target and a kind, and each call casts the target and the argument to the types that kind
 * expects. Branches run a stored function, fill descriptor builders, render type projections and
 * collection elements, set flags or preferences, or forward to static helpers of UI and targeting
 * classes.
 */
package sequences

import K3.L_2
import K3.M_2
import T7.q0_2
import T7.r0_2
import U2.B0_2
import android.util.Log
import com.ironsource.y8
import com.talsano.surveys.presentation.date.DateQuestionViewModel
import com.talsano.surveys.presentation.page.viewholder.DateViewHolder
import com.talsano.surveys.presentation.page.viewholder.SingleViewHolder
import com.talsano.surveys.presentation.single.SingleChoiceQuestionViewModel
import com.talsano.surveys.presentation.widget.MicroSurveyHeader
import com.talsano.surveys.presentation.widget.MicroTalsanoCommentField
import com.talsano.surveys.presentation.widget.MicroTalsanoTextInput
import com.talsano.surveys.targeting.TalsanoTimeIntervalTargeting
import com.talsano.surveys.utils.AppLifecycleState
import com.talsano.surveys.utils.TalsanoLocalDate
import java.io.IOException
import kotlin.Unit
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance
import p1.o_2

/** Single-argument function whose behaviour is chosen by [kind]; [target] is the captured value. */
class DispatchFunction1(val target: Any?, val kind: Int) : (Any?) -> Any? {
    /**
     * Wraps a no-argument function as kind 0, so a call ignores its argument and returns the
     * function's result; SequenceBuilder.generateSequence uses this.
     */
    constructor(function: () -> Any?) : this(function, 0)

    /**
     * Captures value with kind 20, which falls through to the else branch that writes it into
     * preferences.
     */
    constructor(constants: y3.g_2, value: String) : this(value, 20)

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> return (target as () -> Any?).invoke()
            1 -> {
                val ex = p1 as U.b_2
                // Recovers from a corrupted data store instead of rethrowing: it logs the
                // exception and returns a new L_2 built from target.a.a(null).
                Log.w("FirebaseSessions", "CorruptionException in session data DataStore", ex)
                target as M_2
                return L_2(target.a.a(null), null, null)
            }
            2 -> {
                val builder = p1 as R7.a_2
                target as P7.a_2
                builder.b = emptyList<Any?>()
                return Unit
            }
            3 -> {
                val builder = p1 as R7.a_2
                B0_2.O(kotlin.jvm.internal.N_2.a)
                // Adds elements named type and value. The value descriptor's name embeds
                // target.a.f(), so an f() of X gives "kotlinx.serialization.Polymorphic<X>".
                R7.a_2.a(builder, "type", q0_2.b)
                target as P7.f_2
                R7.a_2.a(builder, "value", o_2.M("kotlinx.serialization.Polymorphic<" + target.a.f() + ">", R7.j_2.e, arrayOf<R7.g_2>()))
                builder.b = target.b
                return Unit
            }
            4 -> {
                val builder = p1 as R7.a_2
                builder.b = (target as P7.a_2).c as List<*>
                return Unit
            }
            5 -> {
                val intValue = p1 as Int
                target as R7.g_2
                // For example, if e(0) is "id" and g(0).h() is "S", index 0 renders as "id: S".
                return target.e(intValue) + ": " + target.g(intValue).h()
            }
            6 -> {
                val builder = p1 as R7.a_2
                target as r0_2
                R7.a_2.a(builder, "first", target.a.descriptor)
                R7.a_2.a(builder, "second", target.b.descriptor)
                R7.a_2.a(builder, "third", target.c.descriptor)
                return Unit
            }
            7 -> {
                val element = p1 as U7.o_2
                target as V7.y_2
                // target.b must be non-empty and end in a String, since last() throws on an empty
                // list.
                target.K(element, target.b.last() as String)
                return Unit
            }
            8 -> {
                val element = p1 as U7.o_2
                target as kotlin.jvm.internal.I_2
                target.b = element
                return Unit
            }
            9 -> {
                p1 as IOException
                target as b1.f_2
                // An IOException only sets target.l and is not rethrown.
                target.l = true
                return Unit
            }
            // Kinds 10 to 17 only cast and forward to a static helper, passing the captured target
            // first.
            10 -> {
                return com.ironsource.sdk.controller.v_2.d(target as com.ironsource.sdk.controller.v_2, p1 as y8)
            }
            11 -> {
                return MicroSurveyHeader.a(target as MicroSurveyHeader, p1 as String)
            }
            12 -> {
                return MicroTalsanoCommentField.a(target as MicroTalsanoCommentField, p1 as String)
            }
            13 -> {
                return MicroTalsanoTextInput.b(target as MicroTalsanoTextInput, p1 as String)
            }
            14 -> {
                return TalsanoTimeIntervalTargeting.b(target as TalsanoTimeIntervalTargeting, p1 as AppLifecycleState)
            }
            15 -> {
                return DateViewHolder.c(target as DateQuestionViewModel, p1 as String)
            }
            16 -> {
                return DateViewHolder.a(target as DateViewHolder, p1 as TalsanoLocalDate)
            }
            17 -> {
                val longValue = p1 as Long
                return SingleViewHolder.a(target as SingleChoiceQuestionViewModel, longValue)
            }
            18 -> {
                // Prints a placeholder for the collection itself, because calling its toString
                // would recurse when a collection contains itself.
                return if (p1 === target) "(this Collection)" else p1.toString()
            }
            19 -> {
                val kTypeProjection = p1 as KTypeProjection
                target as kotlin.jvm.internal.U_2
                // A null variance marks a star projection.
                if (kTypeProjection.variance == null) {
                    return "*"
                }
                val type = kTypeProjection.type
                // Prefers U_2.a(true) for the type text and falls back to toString; an OUT
                // projection of a type rendered as T gives "out T".
                var text = (type as? kotlin.jvm.internal.U_2)?.a(true)
                if (text == null) {
                    text = type.toString()
                }
                return when (kTypeProjection.variance) {
                    KVariance.INVARIANT -> text
                    KVariance.IN -> "in $text"
                    KVariance.OUT -> "out $text"
                    else -> throw Z5.m(0)
                }
            }
            else -> {
                val preferences = p1 as Y.b_2
                val key = y3.g_2.d
                val str = target as String
                // The string is stored under y3.g_2.d before y3.g_2.d(preferences, str) runs, so
                // that call sees the updated preferences.
                preferences.d(key, str)
                y3.g_2.d(preferences, str)
                return null
            }
        }
    }
}
