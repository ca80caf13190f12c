/*
 * Supplier that calls its delegate once, on the first get, caches the result and then clears the
 * delegate field. Like MemoizingSupplier, it uses double-checked locking on a volatile flag;
 * toString tells a computed value from a pending one by whether delegate is null.
 */
package app.util.functional;

import java.util.Objects;

public final class SynchronizedSupplier implements Supplier {
   public volatile Supplier delegate;
   public volatile boolean initialized;
   public Object value;

   public Object get() {
      if(!this.initialized) {
         synchronized(this) {
            if(!this.initialized) {
               Supplier source = this.delegate;
               // If delegate is still null at the first get, this throws NullPointerException.
               Objects.requireNonNull(source);
               Object result = this.value = source.get();
               this.initialized = true;
               // After this, nothing references the delegate, and toString shows the stored value
               // instead.
               this.delegate = null;
               return result;
            }
         }
      }
      return this.value;
   }

   public String toString() {
      Object description = this.delegate;
      if(description == null) {
         String valueText = String.valueOf(this.value);
         description = com.google.android.gms.internal.ads.b_2.f(valueText.length() + 25, "<supplier that returned ", valueText, ">");
      }

      String text = String.valueOf(description);
      return com.google.android.gms.internal.ads.b_2.f(text.length() + 19, "Suppliers.memoize(", text, ")");
   }
}
