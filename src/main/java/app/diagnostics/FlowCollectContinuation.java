/*
 * Continuation for the static AnalyticHandler.collect: its fields keep the collector, the shared
 * flow and the collected value across suspensions, and resuming stores the result, sets the
 * stateBits top bit and re-enters collect with a null first argument.
 */
package app.diagnostics;

import app.analytics.serialization.AnalyticEventRequestDTO;

public final class FlowCollectContinuation extends f6.c_2 {
   public AnalyticEventRequestDTO collector;
   public N7.d_2 sharedFlow;
   public Object collectedValue;
   public Object lastInput;
   public int stateBits;

   @Override
   public final Object invokeSuspend(Object result) {
      this.lastInput = result;
      this.stateBits |= Integer.MIN_VALUE;
      return AnalyticHandler.collect(null, this);
   }

   public FlowCollectContinuation(d6.d_2 completion) {
      super(completion);
   }
}
