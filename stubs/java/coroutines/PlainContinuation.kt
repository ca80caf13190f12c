package coroutines

import continuations.Continuation2

/** Stand-in for the coroutine runtime's hidden base of continuations without a context of their own. */
abstract class PlainContinuation(val completion: Continuation2<Any?>?) : Continuation2<Any?>
