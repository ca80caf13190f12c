package app.config

/**
 * Kind 1 tells every connection callback that the service is connected; kind 2 asks the bound
 * service for its version JSON (null when not bound).
 */
class ConnectionTask(private val client: ServiceConnectionClient, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        1 -> {
            client.callbacks.toList().forEach { it.onConnected() }
            Unit
        }
        else -> client.session.applicationContext?.version()
    }
}
