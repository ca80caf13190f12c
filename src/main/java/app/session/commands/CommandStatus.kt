package app.session.commands

/**
 * What a step of a request chain tells its queue: run the next step, or stop (done or failed).
 */
enum class CommandStatus {
    PERFORM_NEXT,
    FINISH,
    ERROR,
}
