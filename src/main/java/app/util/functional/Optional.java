/*
 * Abstract optional value; PresentOptional is the form that holds a reference, and every subclass
 * must define equality and hashing.
 */
package app.util.functional;

import java.io.Serializable;

public abstract class Optional implements Serializable {
   public abstract Object getOrNull();

   public abstract boolean isPresent();

   public abstract Object or(Supplier fallback);

   public abstract Object orNull();

   public abstract boolean equals(Object other);

   public abstract int hashCode();
}
