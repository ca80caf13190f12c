package app.util.functional;

/** Platform class that SystemTickerImpl touches before it reads the clock. */
final class TickerPlatform {
   static int marker;

   private TickerPlatform() {
   }
}
