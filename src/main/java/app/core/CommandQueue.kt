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

    /** Hears how the chain ended: its last step's status, or the status that stopped it. */
    var delegate: CommandCompleteListener? = null

    fun add(step: SessionCommand) {
        steps.add(step)
    }

    fun addApiCommand(step: SessionCommand) = add(step)

    fun execute() = runFrom(0)

    fun dispatch() = execute()

    private fun runFrom(index: Int) {
        if (index >= steps.size) return
        var reported = false
        steps[index].execute { status ->
            if (!reported) {
                reported = true
                if (status == CommandStatus.PERFORM_NEXT && index + 1 < steps.size) runFrom(index + 1)
                else delegate?.onStatus(status)
            }
        }
    }
}
