package functions.arity

/** Stand-in for a compiler's hidden function-type kind, which KindWithArity pairs with an arity. */
class ProgressCallbackHolder
