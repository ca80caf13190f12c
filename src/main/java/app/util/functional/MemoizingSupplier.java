/*
 * Supplier that calls its delegate once, on the first get, then returns the stored value, even a
 * null one, on every later call. It uses double-checked locking: the volatile initialized flag is
 * written after value, so a thread that sees it true also sees the value.
 */
package app.util.functional;

import java.io.Serializable;
import java.util.Objects;

public final class MemoizingSupplier implements Supplier, Serializable {
   public final Supplier delegate;
   /**
    * Both fields are transient, so after deserialization initialized is false and the next get
    * calls the delegate again.
    */
   public transient volatile boolean initialized;
   public transient Object value;

   public MemoizingSupplier(Supplier delegate) {
      Objects.requireNonNull(delegate);
      this.delegate = delegate;
   }

   public Object get() {
      if(!this.initialized) {
         synchronized(this) {
            if(!this.initialized) {
               Object result = this.value = this.delegate.get();
               this.initialized = true;
               return result;
            }
         }
      }
      return this.value;
   }

   public String toString() {
      Object description;
      if(this.initialized) {
         String valueText = String.valueOf(this.value);
         description = com.google.android.gms.internal.ads.b_2.f(valueText.length() + 25, "<supplier that returned ", valueText, ">");
      } else {
         // Before the first get, the text shows the delegate instead of a value.
         description = this.delegate;
      }

      String text = String.valueOf(description);
      return com.google.android.gms.internal.ads.b_2.f(text.length() + 19, "Suppliers.memoize(", text, ")");
   }
}
