/*
 * Adapts several kinds of target to the platform back callback: the integer kind fixed at
 * construction decides how target is cast and called when a back event arrives.
 */
package androidx.appcompat.widget

import android.window.OnBackInvokedCallback
import app.restore.ActivityHost
import com.ironsource.sdk.controller.ControllerActivity
import kotlin.jvm.functions.Function0
import yads.b92

class BackInvokedListener(val target: Any, val kind: Int) : OnBackInvokedCallback {

    override fun onBackInvoked() {
        // kind selects which type of target the back event is forwarded to
        when (kind) {
            // Kinds 0 to 3 each expect a matching target type, and any other kind falls through to
            // the last branch; a target of the wrong type throws ClassCastException here.
            0 -> (target as Runnable).run()
            1 -> ControllerActivity.b(target as ControllerActivity)
            2 -> (target as Function0<*>).invoke()
            3 -> (target as ActivityHost).onBack()
            else -> b92.a(target as b92)
        }
    }
}
