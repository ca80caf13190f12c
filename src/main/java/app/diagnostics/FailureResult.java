/*
 * Value-type failure outcome of a service start that carries an integer failure type; two
 * instances are equal exactly when their failure types match, and the hash and the text both come
 * from that one field.
 */
package app.diagnostics;


public final class FailureResult extends ServiceStartResult {
   public final int failureType;

   public FailureResult(int failureType) {
      this.failureType = failureType;
   }

   @Override
   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof FailureResult)) {
         return false;
      } else {
         FailureResult result = (FailureResult)other;
         return this.failureType == result.failureType;
      }
   }

   @Override
   public int hashCode() {
      return Integer.hashCode(this.failureType);
   }

   @Override
   public String toString() {
      // For failureType 2 this gives Failure(failureType=2).
      StringBuilder builder = new StringBuilder("Failure(failureType=");
      return builder.append(this.failureType).append(')').toString();
   }
}
