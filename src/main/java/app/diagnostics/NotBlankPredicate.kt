/*
 * A reusable predicate that is true for strings with at least one non-whitespace character.
 */
package app.diagnostics

internal object NotBlankPredicate : (String) -> Boolean {
    override fun invoke(s: String): Boolean = s.isNotBlank()
}
