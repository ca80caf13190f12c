/*
 * Continuation built from a completion and a CoroutineContext; invokeSuspend passes the resumed
 * result to io.sentry.config.a_2.M and returns it unchanged.
 */
package app.sentry.coroutines;

import kotlin.coroutines.Continuation;
import coroutines.InterceptedContinuation;
import kotlin.coroutines.CoroutineContext;

public final class SuspendLambdaWithContext extends InterceptedContinuation {
    public SuspendLambdaWithContext(Continuation completion, CoroutineContext context) {
        super(completion, context);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        io.sentry.config.a_2.M($result);
        return $result;
    }
}
