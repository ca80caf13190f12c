package coroutines

import kotlin.coroutines.Continuation

/** Stand-in for the coroutine runtime's hidden base of continuations without a context of their own. */
abstract class PlainContinuation(val completion: Continuation<Any?>?) : Continuation<Any?>
