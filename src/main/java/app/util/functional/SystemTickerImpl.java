package app.util.functional;

public final class SystemTickerImpl extends Ticker {
   public long read() {
      // Touches the platform class before reading the clock.
      int marker = TickerPlatform.marker;
      // NanoTime values only mean something as differences between reads, not as wall-clock time.
      return System.nanoTime();
   }
}
