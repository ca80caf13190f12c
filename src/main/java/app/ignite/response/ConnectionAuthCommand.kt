/*
 * Holds one ConnectionAuthCallback in a TypeArgumentResolver subclass with no behaviour.
 */
package app.ignite.response

import app.core.TypeArgumentResolver
import ignite.session.ConnectionAuthCallback

class ConnectionAuthCommand(val connectionAuthCallback: ConnectionAuthCallback) : TypeArgumentResolver()
