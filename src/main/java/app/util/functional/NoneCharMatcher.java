/*
 * Singleton matcher whose only behaviour here is its text, CharMatcher.none(); SplitterIterator
 * holds it as its trimming matcher.
 */
package app.util.functional;

public final class NoneCharMatcher extends l.a_2 {
   public static final NoneCharMatcher INSTANCE = new NoneCharMatcher();

   @Override
   public String toString() {
      return "CharMatcher.none()";
   }
}
