package app.core

import app.session.commands.CommandStatus
import app.session.commands.SessionCommand

/**
 * Runs request steps in order: a step runs the next one only when it reports PERFORM_NEXT (e.g.
 * request, then re-authorise after an expired session, then the request again); FINISH or ERROR
 * ends the chain.
 */
class CommandQueue {
    private val steps = ArrayList<SessionCommand>()

    fun add(step: SessionCommand) {
        steps.add(step)
    }

    fun execute() = runFrom(0)

    private fun runFrom(index: Int) {
        if (index >= steps.size) return
        var reported = false
        steps[index].execute { status ->
            if (!reported) {
                reported = true
                if (status == CommandStatus.PERFORM_NEXT) runFrom(index + 1)
            }
        }
    }
}
