package androidx.recyclerview.widget;

/** Stand-in for a hidden string-length helper, which SingleCharMatcher calls. */
public final class J_2 {
   private J_2() {
   }

   /** The text's length plus extra. */
   public static int e(int extra, String text) {
      return String.valueOf(text).length() + extra;
   }
}
