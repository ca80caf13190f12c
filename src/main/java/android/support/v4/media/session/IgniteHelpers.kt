package android.support.v4.media.session

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import kotlin.reflect.KClass
import kotlin.reflect.KType

/**
 * Finds the Ignite service app and reads package signatures.
 */
object IgniteHelpers {
    /** The action the Ignite service answers to. */
    const val ACTION_BIND = "com.welsavel.ignite.service.BIND"

    /** The package of the system-installed Ignite service, or null when none is installed. */
    @JvmStatic
    fun servicePackage(context: Context): String? =
        context.packageManager.queryIntentServices(Intent(ACTION_BIND), PackageManager.MATCH_SYSTEM_ONLY)
            .firstOrNull()?.serviceInfo?.packageName

    /** The class of the Ignite service in [servicePackage]. */
    fun serviceClass(context: Context): String? =
        context.packageManager.queryIntentServices(Intent(ACTION_BIND), PackageManager.MATCH_SYSTEM_ONLY)
            .firstOrNull()?.serviceInfo?.name

    /** The signatures of [packageName]. */
    @Suppress("DEPRECATION")
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun signatures(context: Context, packageName: String): Array<Signature>? =
        context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures

    /** The class of a model type. */
    @JvmStatic
    fun classOf(type: KType): KClass<*> = type.classifier as KClass<*>
}
