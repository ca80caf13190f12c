/*
 * Defers one of two calls to an Api's service, chosen by variant: 0 calls update and any other
 * value calls query, both with the bundle, extras and listener. Before either call, a non-null
 * bundle gets the host package name under hostContextPackageName. The Bundle is changed in place,
 * so the caller's object carries that entry afterwards.
 */
package app.config

import android.os.Bundle
import kotlin.jvm.internal.Lambda
import remote.RemoteCallback

class ExtrasBundleAction(
    @JvmField val bundle: Bundle?,
    @JvmField val host: Api,
    @JvmField val extras: Bundle?,
    @JvmField val listener: RemoteCallback,
    @JvmField val variant: Int
) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any {
        when (variant) {
            0 -> {
                bundle?.putString("hostContextPackageName", ServiceConnectionClient.packageName)
                host.service.update(bundle, extras, listener)
                return Unit
            }
            else -> {
                bundle?.putString("hostContextPackageName", ServiceConnectionClient.packageName)
                host.service.query(bundle, extras, listener)
                return Unit
            }
        }
    }
}
