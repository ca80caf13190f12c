package ignite.service

/**
 * The local end of [IResultCallback] that the reply handlers extend. Replies nobody handles are
 * dropped.
 */
abstract class ResultCallback : IResultCallback.Stub() {
    override fun onError(data: String?) {}

    override fun onWarning(data: String?) {}

    override fun onInfo(data: String?) {}

    override fun onDebug(data: String?) {}

    override fun onVerbose(data: String?) {}
}
