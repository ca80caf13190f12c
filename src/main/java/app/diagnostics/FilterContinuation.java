/*
 * Continuation for AnalyticHandler.filter: resuming stores the incoming result, sets the top bit
 * of stateBits and re-enters filter on the owning handler with itself, so the call continues from
 * its saved point.
 */
package app.diagnostics;

public final class FilterContinuation extends f6.c_2 {
   public AnalyticHandler filterState;
   public Object lastInput;
   public int stateBits;
   public final AnalyticHandler handler;

   public FilterContinuation(AnalyticHandler handler, f6.c_2 completion) {
      super(completion);
      this.handler = handler;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.lastInput = result;
      this.stateBits |= Integer.MIN_VALUE;
      return handler.filter(this);
   }
}
