/*
 * Pairs a kind with an arity as one value with data-class equality.
 */
package functions.arity

data class KindWithArity(val kind: ProgressCallbackHolder, val arity: Int)
