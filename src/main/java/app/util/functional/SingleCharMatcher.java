/*
 * Matcher for one fixed character, which SplitterIterator compares against each character as the
 * separator; its text shows the character as a six-character escape inside CharMatcher.is('...').
 */
package app.util.functional;

import androidx.recyclerview.widget.J_2;

public final class SingleCharMatcher extends l.a_2 {
   public final char character;

   public SingleCharMatcher(char character) {
      this.character = character;
   }

   @Override
   public String toString() {
      char[] chars = new char[6];
      chars[0] = 92;
      chars[1] = 117;
      chars[2] = 0;
      chars[3] = 0;
      chars[4] = 0;
      chars[5] = 0;
      int c = this.character;

      // Writes the character as four hex digits after the "\\u" prefix.
      for(int i = 0; i < 4; c >>= 4) {
         // Fills from the right, lowest nibble first: for 'A' (0x41) the loop writes 1, 4, 0 and 0
         // into slots 5, 4, 3 and 2.
         chars[5 - i] = "0123456789ABCDEF".charAt(c & 15);
         ++i;
      }

      String escaped = String.copyValueOf(chars);
      return com.google.android.gms.internal.ads.b_2.f(J_2.e(18, escaped), "CharMatcher.is('", escaped, "')");
   }
}
