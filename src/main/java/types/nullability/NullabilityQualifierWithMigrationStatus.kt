/*
 * Pairs a nullability qualifier with whether it only produces warnings.
 */
package types.nullability

data class NullabilityQualifierWithMigrationStatus(
    val qualifier: CtsServiceCallback,
    val isForWarningOnly: Boolean
)
