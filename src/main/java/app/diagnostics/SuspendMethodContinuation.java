/*
 * Continuation for AnalyticHandler.flushEvents: resuming stores the result, sets the top bit of
 * stateBits and re-enters flushEvents on the owning handler with itself, keeping resultFlow across
 * suspensions.
 */
package app.diagnostics;

public final class SuspendMethodContinuation extends f6.c_2 {
   public N7.d_2 resultFlow;
   public Object lastInput;
   public int stateBits;
   public final AnalyticHandler handler;

   public SuspendMethodContinuation(AnalyticHandler handler, f6.c_2 completion) {
      super(completion);
      this.handler = handler;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.lastInput = result;
      this.stateBits |= Integer.MIN_VALUE;
      return handler.flushEvents(this);
   }
}
