package app.util.functional;

/** Supplies a value on each call. */
public interface Supplier {
   Object get();
}
