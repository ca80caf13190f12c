/*
 * Flow that passes collection to its source and wraps the downstream collector in a
 * ProgressCallbackHolder; the holder gets 0 when mode is 0 and 3 for any other mode, and the
 * source's own return value is dropped.
 */
package app.diagnostics;

import H7.b0_2;

public final class MappedFlow implements H7.i_2 {
   public final int mode;
   public final b0_2 source;

   public MappedFlow(b0_2 source, int type) {
      this.mode = type;
      this.source = source;
   }

   @Override
   public final Object collect(H7.j_2 collector, d6.d_2 continuation) {
      // Always reports suspension to the caller, whatever the source returns.
      switch (this.mode) {
         case 0:
            this.source.collect(new ProgressCallbackHolder(collector, 0), continuation);
            return e6.a_2.COROUTINE_SUSPENDED;
         default:
            this.source.collect(new ProgressCallbackHolder(collector, 3), continuation);
            return e6.a_2.COROUTINE_SUSPENDED;
      }
   }
}
