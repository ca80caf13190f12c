package app.util.functional;

/** A function from one value to another. */
public interface Function {
   Object apply(Object input);
}
