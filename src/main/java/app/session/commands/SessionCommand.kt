/*
 * Base class for commands run once through execute with a completion listener. It holds the params
 * and the nullable service, logger and session that subclasses use.
 */
package app.session.commands

abstract class SessionCommand(
    val params: app.proxy.reflection.CommandParams,
    var service: ignite.service.ApplicationContext? = null,
    var logger: com.google.firebase.crashlytics.internal.common.IgniteLogger? = null,
    var session: ignite.session.IgniteConnection? = null
)  {
    abstract fun execute(listener: app.core.CommandCompleteListener)

    fun addClientToken(metadata: android.os.Bundle) {
        // Overwrites any existing clientToken entry, and stores null under the key when the
        // session or its inner session is absent.
        metadata.putString("clientToken", session?.session?.token)
    }
}
