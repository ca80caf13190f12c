/*
 * Optional that always holds a reference: every accessor returns it, and or returns it without
 * calling the fallback supplier. Equality and hash follow the reference, with a fixed offset added
 * to the hash, and the text wraps String.valueOf of the reference.
 */
package app.util.functional;

public final class PresentOptional extends Optional {
   public final Object reference;

   public PresentOptional(Object reference) {
      this.reference = reference;
   }

   public Object getOrNull() {
      return this.reference;
   }

   @Override
   public boolean isPresent() {
      return true;
   }

   public Object or(Supplier fallback) {
      return this.reference;
   }

   public Object orNull() {
      return this.reference;
   }

   @Override
   public boolean equals(Object other) {
      if(other instanceof PresentOptional) {
         PresentOptional present = (PresentOptional)other;
         return this.reference.equals(present.reference);
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      return this.reference.hashCode() + 1502476572;
   }

   @Override
   public String toString() {
      String text = String.valueOf(this.reference);
      return com.google.android.gms.internal.ads.b_2.f(text.length() + 13, "Optional.of(", text, ")");
   }
}
