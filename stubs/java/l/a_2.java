package l;

/** Stand-in for another library's hidden character-matcher base, which the char matchers extend. */
public abstract class a_2 {
}
