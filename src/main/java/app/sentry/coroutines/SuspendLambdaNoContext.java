/*
 * Continuation whose invokeSuspend passes the resumed result to io.sentry.config.a_2.M and then
 * returns that same result.
 */
package app.sentry.coroutines;

import kotlin.coroutines.Continuation;
import coroutines.PlainContinuation;

public final class SuspendLambdaNoContext extends PlainContinuation {
    public SuspendLambdaNoContext(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        io.sentry.config.a_2.M($result);
        return $result;
    }
}
