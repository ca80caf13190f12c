/*
 * Singleton success outcome of a service start; every SuccessResult equals every other, with a
 * fixed hash code and the text Success.
 */
package app.diagnostics;


public final class SuccessResult extends ServiceStartResult {
   public static final SuccessResult INSTANCE = new SuccessResult();

   @Override
   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else {
         return !(other instanceof SuccessResult) ? false : true;
      }
   }

   @Override
   public int hashCode() {
      return -1954462550;
   }

   @Override
   public String toString() {
      return "Success";
   }
}
