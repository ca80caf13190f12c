/*
 * Same as LambdaWithContext but built on PlainContinuation: it carries an arity and renders as a
 * lambda when it has no completion.
 */
package coroutines

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class LambdaWithoutContext(
    override val arity: Int,
    completion: Continuation<Any?>?
) : PlainContinuation(completion), FunctionBase<Any> {

    override fun toString(): String =
        if (completion == null)
            Reflection.renderLambdaToString(this)
        else
            super.toString()
}
