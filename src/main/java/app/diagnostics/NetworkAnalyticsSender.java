/*
 * Suspend lambda that runs when the network becomes available. If AnalyticHandler reports pending
 * events, it launches a CtsServiceCallback in AnalyticHandler.scope, and then it logs that
 * analytics are being sent. create and invoke each build a fresh instance with arity 2 and ignore
 * their first argument, so nothing carries over between runs.
 */
package app.diagnostics;

import E7.H_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import logging.AcLogger;

public final class NetworkAnalyticsSender extends f6.i_2 implements Function2 {
   public NetworkAnalyticsSender(int arity, d6.d_2 continuation) {
      super(arity, continuation);
   }

   @Override
   public final d6.d_2 create(Object obj, d6.d_2 continuation) {
      return new NetworkAnalyticsSender(2, continuation);
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      d6.d_2 continuation = (d6.d_2) p2;
      return new NetworkAnalyticsSender(2, continuation).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      io.sentry.config.a_2.M(result);
      if (AnalyticHandler.hasPendingEvents()) {
         H_2.x(AnalyticHandler.scope, null, null, new CtsServiceCallback(2, 1, null), 3);
      }

      // The log line is written whether or not a send was launched above.
      AcLogger.log(AcLogger.INSTANCE, null, "AnalyticHandler.observeNetwork", "Network available, sending analytics..", null, null, 25);
      return Unit.INSTANCE;
   }
}
