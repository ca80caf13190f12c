package updater

import android.content.Context
import android.os.Build
import android.support.v4.media.session.IgniteHelpers
import android.util.Log
import json.JsonObjectFactory
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.full.createType
import com.welsavel.ignite.cl.aidl.internal.models.AnalyticsEvent
import ignite.service.ApplicationContext

/**
 * Reports SDK events (110000 connect, 110003 session updated, 110004 auth failed, 110007 job
 * scheduled, 110008 job cancelled, 110009 service connected for the job) to the bound service,
 * and decides whether the auto-update check may run.
 */
object AppUpdaterUtils {
    /** The bound service, set while connected. */
    @Volatile
    var service: ApplicationContext? = null

    /** The non-null type of [type]. */
    fun typeOf(type: KClass<*>): KType = type.createType()

    fun reportEvent(context: Context, code: Int, errorReason: String?) {
        val prefs = context.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", Context.MODE_PRIVATE)
        val event = AnalyticsEvent(
            code = code,
            packageName = context.packageName,
            clientId = prefs.getString("KEY_CLIENT_ID", "") ?: "",
            errorReason = errorReason,
        )
        val json = JsonObjectFactory.toJson(event).toString()
        Log.d("[AppUpdaterJobUtils]", "Event $json")
        try {
            service?.reportEvent(json)
        } catch (e: Exception) {
            Log.d("[AppUpdaterJobUtils]", "Event not sent: ${e.message}")
        }
    }

    fun reportStatus(context: Context, code: Int, errorReason: String?) = reportEvent(context, code, errorReason)

    fun trackEvent(context: Context, code: Int, errorReason: String?) = reportEvent(context, code, errorReason)

    fun logEvent(context: Context, code: Int, errorReason: String?) = reportEvent(context, code, errorReason)

    /**
     * With the install-source check on, only an app installed by the Ignite service itself may
     * be updated by it.
     */
    @Suppress("DEPRECATION")
    fun isInstallSourceBlocked(context: Context): Boolean {
        val prefs = context.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", Context.MODE_PRIVATE)
        if (!prefs.getBoolean("KEY_APP_UPDATE_CHECK_INSTALL_SOURCE", false)) return false
        val installer = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
            } else {
                context.packageManager.getInstallerPackageName(context.packageName)
            }
        } catch (e: Exception) {
            null
        }
        return installer == null || installer != IgniteHelpers.servicePackage(context)
    }

    /** The check is off while the app's install source is blocked. */
    fun isCheckDisabled(context: Context): Boolean = isInstallSourceBlocked(context)
}
