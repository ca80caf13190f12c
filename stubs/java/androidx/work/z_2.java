package androidx.work;

/** Stand-in for a work library's hidden work-state type, which IdAndState holds. */
public class z_2 {
}
