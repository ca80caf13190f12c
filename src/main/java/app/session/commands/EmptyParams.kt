package app.session.commands

import app.proxy.reflection.CommandParams

/**
 * The parameters of a step that carries none (a queue of steps).
 */
class EmptyParams : CommandParams()
