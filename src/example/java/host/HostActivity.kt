package host

import android.app.Activity
import android.os.Bundle

/**
 * The example host's launcher activity: it plays the game's (or the app's) part and starts each
 * part named in -Dhost.parts (all by default) with the input given on the command line.
 */
class HostActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val parts = (Host.prop("host.parts") ?: "game,surveys,ignite,checkout,ads-rpc,webview").split(',').map { it.trim() }
        for (part in parts) {
            when (part) {
                "game" -> GameHelpersStart.run(this)
                "ads-rpc" -> { AdsStart.run(this); RpcStart.run(this) }
                "webview" -> WebViewStart.run(this)
                "ignite" -> IgniteStart.run(this)
                "checkout" -> CheckoutStart.run(this)
                "surveys" -> SurveysStart.run(this)
                else -> println("[host] unknown part: $part")
            }
        }
    }
}
