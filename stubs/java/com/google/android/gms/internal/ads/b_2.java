package com.google.android.gms.internal.ads;

/** Stand-in for an ads SDK's hidden string-concatenation helper, which the functional classes call. */
public final class b_2 {
   private b_2() {
   }

   /** prefix + text + suffix, built in a buffer of the given capacity. */
   public static String f(int capacity, String prefix, String text, String suffix) {
      StringBuilder builder = new StringBuilder(capacity);
      builder.append(prefix);
      builder.append(text);
      builder.append(suffix);
      return builder.toString();
   }
}
