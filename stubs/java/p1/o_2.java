package p1;

/** Stand-in for another library's hidden equality helper, which the functional classes call. */
public final class o_2 {
   private o_2() {
   }

   /** True when both are null or first equals second. */
   public static boolean X(Object first, Object second) {
      return first == second || (first != null && first.equals(second));
   }
}
