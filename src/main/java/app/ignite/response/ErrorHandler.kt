package app.ignite.response

/**
 * The usual actions on a reply error that has no callback to hear it.
 */
object ErrorHandler {
    /** A cancel of an unknown task: the error is only logged. */
    val INVALID_TASK_ID: () -> Unit = {}
}
