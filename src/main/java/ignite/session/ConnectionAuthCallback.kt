package ignite.session

import com.welsavel.ignite.cl.aidl.client.models.error.Error

/**
 * Told the outcome of an authorisation (see [ConnectionCallbacks]).
 */
class ConnectionAuthCallback(
    connection: IgniteConnection,
    performOnSuccess: () -> Unit,
    performOnError: (Error) -> Unit,
) : ConnectionCallbacks(connection, performOnSuccess, performOnError)
