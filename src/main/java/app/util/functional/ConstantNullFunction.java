/*
 * Function that ignores its input and returns null; every instance is equal to every other, hashes
 * to 0 and prints as Functions.constant(null).
 */
package app.util.functional;

import java.io.Serializable;

public final class ConstantNullFunction implements Function, Serializable {
   public Object apply(Object input) {
      return null;
   }

   public boolean equals(Object other) {
      if(other instanceof ConstantNullFunction) {
         return p1.o_2.X(null, null);
      } else {
         return false;
      }
   }

   public int hashCode() {
      return 0;
   }

   public String toString() {
      // Only the capacity depends on this sum; the appended text is fixed.
      StringBuilder builder = new StringBuilder("null".length() + 20);
      builder.append("Functions.constant(null)");
      return builder.toString();
   }
}
