package app.dispatch2

import app.core.CommandCompleteListener
import app.ignite.response.ActionResponseHandler
import app.ignite.response.CancelResponseHandler
import app.session.commands.CommandStatus

/**
 * The handled path of a reply error (an expired session): tells the step's listener to go on, so
 * the chain re-authorises and retries. [receiver] is the listener (kind 8) or the handler holding
 * it (6 perform action, 7 cancel).
 */
class CommandCompleteRunnable(private val receiver: Any, private val kind: Int) : () -> Unit {
    override fun invoke() {
        val listener = when (kind) {
            6 -> (receiver as ActionResponseHandler).commandCompleteListener
            7 -> (receiver as CancelResponseHandler).commandCompleteListener
            else -> receiver as CommandCompleteListener
        }
        listener.onStatus(CommandStatus.PERFORM_NEXT)
    }
}
