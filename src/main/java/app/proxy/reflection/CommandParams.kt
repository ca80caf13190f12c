package app.proxy.reflection

/**
 * Base of the parameter holders of the request steps.
 */
open class CommandParams
