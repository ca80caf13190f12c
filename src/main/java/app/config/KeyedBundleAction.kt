/*
 * Defers a keyed call to an Api's service: variant 0 calls request, 1 calls submit, and any other
 * value calls execute, each with the key, bundle, extras and listener. Every path first adds the
 * host package name to a non-null bundle, changing the caller's Bundle in place. A null bundle is
 * passed on as null.
 */
package app.config

import android.os.Bundle
import kotlin.jvm.internal.Lambda
import remote.RemoteCallback

class KeyedBundleAction(
    @JvmField val bundle: Bundle?,
    @JvmField val host: Api,
    @JvmField val key: String,
    @JvmField val extras: Bundle?,
    @JvmField val listener: RemoteCallback,
    @JvmField val variant: Int
) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any {
        when (variant) {
            0 -> {
                bundle?.putString("hostContextPackageName", ServiceConnectionClient.packageName)
                host.service.request(key, bundle, extras, listener)
                return Unit
            }
            1 -> {
                bundle?.putString("hostContextPackageName", ServiceConnectionClient.packageName)
                host.service.submit(key, bundle, extras, listener)
                return Unit
            }
            else -> {
                bundle?.putString("hostContextPackageName", ServiceConnectionClient.packageName)
                host.service.execute(key, bundle, extras, listener)
                return Unit
            }
        }
    }
}
