/*
 * Source of nanosecond readings; systemTicker returns one shared SystemTickerImpl that reads
 * System.nanoTime.
 */
package app.util.functional;

public abstract class Ticker {
   private static final Ticker SYSTEM_TICKER = new SystemTickerImpl();

   public static Ticker systemTicker() {
      return SYSTEM_TICKER;
   }

   public abstract long read();
}
