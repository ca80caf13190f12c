package host

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.caldavio.socialsdk.DiscordRpcClient
import com.unity3d.player.UnityPlayer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.rpc.RpcService

/**
 * The game's native code driving the social RPC client: the other app's service (stand-in) is
 * installed, then connect(rpc.appId), sendFrame(rpc.frame) and disconnect; the callbacks the
 * client makes into native code are printed by [RpcNativeSide]. Unset, each takes README's example
 * input.
 */
object RpcStart {
    const val SERVICE_ACTION = "com.caldavio.socialsdk.rpc.IDiscordRpcService"
    val SERVICE = ComponentName("com.caldavio", RpcService::class.java.name)

    /** Installs the other app's service: its intent filter and the binder a bind gets. */
    fun installService(activity: Activity) {
        val packageManager = shadowOf(activity.packageManager)
        packageManager.addServiceIfNotPresent(SERVICE)
        packageManager.addIntentFilterForService(SERVICE, IntentFilter(SERVICE_ACTION))
        val service = Robolectric.buildService(RpcService::class.java).create().get()
        val application = shadowOf(activity.application)
        application.setComponentNameAndServiceForBindService(SERVICE, service.onBind(Intent(SERVICE_ACTION)))
        application.setUnbindServiceCallsOnServiceDisconnected(false) // as on Android: no disconnect call on unbind
    }

    fun run(activity: Activity) {
        UnityPlayer.currentActivity = activity
        installService(activity)
        val client = DiscordRpcClient(1L)
        val looper = shadowOf(Looper.getMainLooper())
        val appId = Host.prop("rpc.appId")?.toLong() ?: 1234L
        client.connect(appId)
        looper.idle()
        Host.print("rpc", "connect($appId)", "done")
        (Host.prop("rpc.frame") ?: "{\"cmd\":\"PING\",\"nonce\":\"1\"}").let { frame ->
            client.sendFrame(frame)
            looper.idle()
            Host.print("rpc", "sendFrame($frame)", "done")
        }
        client.disconnect()
        looper.idle()
        Host.print("rpc", "disconnect()", "done")
    }
}
