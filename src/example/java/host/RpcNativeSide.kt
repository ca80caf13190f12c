package host

import com.caldavio.socialsdk.DiscordRpcClient
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The game's native code at the RPC client's JNI edge: the client's native callbacks land here
 * (Robolectric shadows DiscordRpcClient's native methods) and are kept in [events] and printed.
 */
@Implements(DiscordRpcClient::class)
class RpcNativeSide {
    @Implementation
    protected fun nativeOnConnected(context: Long) = event(context, "nativeOnConnected", null)

    @Implementation
    protected fun nativeOnFrame(context: Long, json: String?) = event(context, "nativeOnFrame", json)

    @Implementation
    protected fun nativeOnClose(context: Long, error: Int, reason: String?) = event(context, "nativeOnClose", "$error $reason")

    @Implementation
    fun nativeFinalize(context: Long) {
    }

    companion object {
        @JvmField
        val events = mutableListOf<String>()

        private fun event(context: Long, name: String, value: String?) {
            events.add(if (value == null) name else "$name $value")
            Host.print("rpc", "native $context", if (value == null) name else "$name $value")
        }
    }
}
