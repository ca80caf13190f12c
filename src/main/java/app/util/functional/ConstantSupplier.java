/*
 * Supplier that returns the instance it was built with on every get, with no laziness. Equality
 * compares the held instances, and the hash is Arrays.hashCode of a one-element array, which is 31
 * plus the instance's hash, or 31 for null.
 */
package app.util.functional;

import java.io.Serializable;
import java.util.Arrays;

public final class ConstantSupplier implements Supplier, Serializable {
   public final Object instance;

   public ConstantSupplier(Object instance) {
      this.instance = instance;
   }

   public boolean equals(Object other) {
      if(other instanceof ConstantSupplier) {
         ConstantSupplier supplier = (ConstantSupplier)other;
         return p1.o_2.X(this.instance, supplier.instance);
      } else {
         return false;
      }
   }

   public Object get() {
      return this.instance;
   }

   public int hashCode() {
      Object[] values = new Object[]{this.instance};
      return Arrays.hashCode(values);
   }

   public String toString() {
      // String.valueOf turns a null instance into the text null, so toString does not throw.
      String text = String.valueOf(this.instance);
      return com.google.android.gms.internal.ads.b_2.f(text.length() + 22, "Suppliers.ofInstance(", text, ")");
   }
}
