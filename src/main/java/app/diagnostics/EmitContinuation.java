/*
 * Continuation for ProgressCallbackHolder.emit: on resumption it saves the incoming result, sets
 * the top bit of stateBits and calls emit again with itself, so emit continues where it suspended.
 */
package app.diagnostics;

public final class EmitContinuation extends f6.c_2 {
   public Object lastInput;
   public int stateBits;
   public final ProgressCallbackHolder holder;

   public EmitContinuation(ProgressCallbackHolder holder, d6.d_2 completion) {
      super(completion);
      this.holder = holder;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.lastInput = result;
      this.stateBits |= Integer.MIN_VALUE;
      return holder.emit(null, this);
   }
}
