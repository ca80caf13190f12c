/*
 * Bundles many unrelated two-argument callbacks into one class, with the kind fixed at
 * construction choosing the branch each call runs. Most branches read the first argument as an
 * accumulated value and the second as a coroutine context element, which fits a CoroutineContext
 * fold. Other branches build pairs, compare values, join text or resolve serializers. No state
 * changes between calls, and an argument of the wrong type fails in a cast.
 */
package sequences

import E7.L0_2
import U2.B0_2
import kotlin.coroutines.CoroutineContext
import p1.o_2

/** Two-argument function whose behaviour is chosen by [kind]. */
class CombineFunction2(val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> return p1 to p2
            1 -> {
                val b = p1 as Boolean
                // This cast only checks that the second argument is an element; the Boolean
                // accumulator is returned unchanged.
                p2 as CoroutineContext.Element
                return b
            }
            2 -> return (p1 as CoroutineContext).plus(p2 as CoroutineContext.Element)
            3 -> {
                return (p1 as CoroutineContext).plus(p2 as CoroutineContext.Element)
            }
            4 -> {
                return p1 == p2
            }
            5 -> {
                // Counts elements: folding a context of three elements from 0 returns 3.
                val intValue = p1 as Int
                p2 as CoroutineContext.Element
                return intValue + 1
            }
            6 -> {
                val element = p2 as CoroutineContext.Element
                if (element !is L0_2) {
                    return p1
                }
                // A non-Int accumulator counts as 1. Folding three L0_2 elements from 0 therefore
                // returns the first element, then 2, then 3.
                val num = p1 as? Int
                val count = if (num == null) 1 else num
                return if (count == 0) {
                    element
                } else count + 1
            }
            7 -> {
                // Keeps the first L0_2 found, so later elements never replace it.
                val found = p1 as L0_2?
                val element = p2 as CoroutineContext.Element
                return if (found == null) element as? L0_2 else found
            }
            8 -> {
                val value = p1 as J7.y_2?
                p2 as CoroutineContext.Element
                return value
            }
            9 -> {
                val clazz = p1 as s6.d_2
                val list = p2 as List<*>
                // The !! throws a NullPointerException when o_2.o0 gives null for the list.
                val serializers = o_2.o0(W7.g_2.a, list, true)!!
                return o_2.f0(clazz, serializers, P7.l_2(list, 0))
            }
            10 -> {
                val clazz = p1 as s6.d_2
                val list = p2 as List<*>
                val serializers = o_2.o0(W7.g_2.a, list, true)!!
                val serializer = o_2.f0(clazz, serializers, P7.l_2(list, 1))
                if (serializer != null) {
                    return B0_2.v(serializer)
                }
                return null
            }
            11 -> {
                val str = p1 as String
                val element = p2 as CoroutineContext.Element
                // Joins the element strings with a comma and a space: starting from an empty
                // string, elements A and then B give "A, B".
                return if (str.length == 0) element.toString() else "$str, $element"
            }
            else -> {
                // Adds the element, keeping the continuation interceptor last.
                val context = p1 as CoroutineContext
                val element = p2 as CoroutineContext.Element
                // Removing the element's key first means the element replaces an entry with the
                // same key instead of appearing twice.
                val remaining = context.minusKey(element.key)
                if (remaining === kotlin.coroutines.g_2.b) {
                    return element
                }
                // When an interceptor remains, it is taken out and combined apart from the rest.
                // If nothing else remains, only the interceptor and the element are combined.
                val interceptorKey = kotlin.coroutines.d_2.c9
                val interceptor = remaining.get(interceptorKey) as kotlin.coroutines.d_2?
                return if (interceptor == null) {
                    kotlin.coroutines.c_2(element, remaining)
                } else {
                    val rest = remaining.minusKey(interceptorKey)
                    if (rest === kotlin.coroutines.g_2.b) {
                        kotlin.coroutines.c_2(interceptor, element)
                    } else {
                        kotlin.coroutines.c_2(interceptor, kotlin.coroutines.c_2(element, rest))
                    }
                }
            }
        }
    }
}
