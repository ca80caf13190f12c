package continuations

/** The name the coroutine lambdas use for a continuation. */
typealias Continuation2<T> = kotlin.coroutines.Continuation<T>
