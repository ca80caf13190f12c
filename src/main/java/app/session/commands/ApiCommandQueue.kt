package app.session.commands

import app.core.CommandCompleteListener

/**
 * Built with EmptyParams and no session.
 */
class ApiCommandQueue(
    service: ignite.service.ApplicationContext?,
    logger: com.google.firebase.crashlytics.internal.common.k_2?,
) : SessionCommand(
    EmptyParams(),
    service,
    logger
) {
    private val queue = app.core.CommandCompleteListener(5)

    override fun execute(listener: CommandCompleteListener) {
        // Without a service no delegate is set and nothing is dispatched, so the listener is never
        // called.
        if (service != null) {
            // Each run replaces the delegate, so only the latest listener is attached.
            queue.delegate = webview.ProxyTarget(listener, 22)
            queue.dispatch()
        }
    }
}
