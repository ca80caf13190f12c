/*
 * Carries the optional callback that ApiCommand's re-authentication branch hands to
 * RawCallbackCommand.
 */
package app.session.commands

data class ReAuthErrorCommand(val targetCallback: app.receiver.RawResponseCallback? = null) : app.proxy.reflection.CommandParams() {
    override fun toString(): String = "Params(targetCallback=$targetCallback)"
}
