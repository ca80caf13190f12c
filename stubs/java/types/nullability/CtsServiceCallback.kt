package types.nullability

/** Stand-in for a compiler's hidden nullability qualifier, which NullabilityQualifierWithMigrationStatus holds. */
class CtsServiceCallback
