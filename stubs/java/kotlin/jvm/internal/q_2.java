package kotlin.jvm.internal;

import java.util.Iterator;

/** Stand-in for the Kotlin runtime's array iterator helper under its hidden name. */
public final class q_2 {
   private q_2() {
   }

   public static Iterator a(Object[] array) {
      return ArrayIteratorKt.iterator(array);
   }
}
