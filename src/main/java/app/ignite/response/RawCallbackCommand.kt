/*
 * Pairs a required completion listener with an optional raw-response callback in a
 * TypeArgumentResolver subclass that adds no behaviour.
 */
package app.ignite.response

import app.core.CommandCompleteListener
import app.core.TypeArgumentResolver
import app.receiver.RawResponseCallback

class RawCallbackCommand(
    val commandCompleteListener: CommandCompleteListener,
    val rawCallback: RawResponseCallback?
) : TypeArgumentResolver()
