/*
 * Bundles a completion listener and a notifyOnComplete flag in a TypeArgumentResolver subclass.
 */
package app.ignite.response

import app.core.CommandCompleteListener
import app.core.TypeArgumentResolver

class CompleteFlagCommand(
    val commandCompleteListener: CommandCompleteListener,
    val notifyOnComplete: Boolean
): TypeArgumentResolver()
