package app.core

import app.session.commands.CommandStatus

/**
 * Told by a reply handler how its step ended.
 */
fun interface CommandCompleteListener {
    fun onStatus(status: CommandStatus)

    fun updateStatus(status: CommandStatus) = onStatus(status)

    /** The step is done and the chain goes on (a handled expiry before re-authorising). */
    fun onCommandComplete() = onStatus(CommandStatus.PERFORM_NEXT)
}
