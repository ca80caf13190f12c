package app.receiver

/**
 * How an install by file hands the file's details to the service: DEFAULT puts its URI and
 * package name into the metadata.
 */
enum class InstallType {
    DEFAULT
}
