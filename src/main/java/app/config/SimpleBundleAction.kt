/*
 * Defers a keyed call without extras to an Api's service: variant 0 calls fetch and any other
 * value calls load. Before either call, a non-null bundle is changed in place to carry the host
 * package name under hostContextPackageName.
 */
package app.config

import android.os.Bundle
import kotlin.jvm.internal.Lambda
import remote.RemoteCallback

class SimpleBundleAction(
    @JvmField val bundle: Bundle?,
    @JvmField val host: Api,
    @JvmField val key: String,
    @JvmField val listener: RemoteCallback,
    @JvmField val variant: Int
) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any {
        when (variant) {
            0 -> {
                bundle?.putString("hostContextPackageName", ServiceConnectionClient.packageName)
                host.service.fetch(key, bundle, listener)
                return Unit
            }
            else -> {
                bundle?.putString("hostContextPackageName", ServiceConnectionClient.packageName)
                host.service.load(key, bundle, listener)
                return Unit
            }
        }
    }
}
