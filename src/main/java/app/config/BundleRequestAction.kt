/*
 * Holds up to five captured values and a variant code, so that one zero-argument function object
 * can run one of three calls later. Variants 0 and 1 pass a key, a value, an optional Bundle and a
 * RemoteCallback to an Api's service. Any other variant rebuilds a State from an entry source and
 * flags and hands it to a holder's handler. Each constructor decides which object goes into which
 * field, and invoke casts every field back to the type that constructor stored.
 */
package app.config

import android.os.Bundle
import flags.Flags
import host.Holder
import items.Destination
import items.EntrySource
import kotlin.jvm.internal.Lambda
import remote.RemoteCallback
import state.State
import util.StateHandler

// One class for several captured calls; variant selects which one runs.
class BundleRequestAction : Lambda<Any?>, () -> Any? {

    @JvmField val variant: Int
    @JvmField val payload: Any?
    @JvmField val owner: Any?
    @JvmField val argument: Any?
    @JvmField val extra: Any?
    @JvmField val listener: Any?

    constructor(holder: Holder, destination: Destination, state: State, source: EntrySource, flags: Flags) : super(0) {
        // This constructor always sets variant 2, so invoke takes the else branch with these field
        // types.
        variant = 2
        payload = holder
        owner = destination
        argument = state
        extra = source
        listener = flags
    }

    override fun invoke(): Any? {
        when (variant) {
            0 -> {
                val bundle = payload as Bundle?
                bundle?.putString("hostContextPackageName", ServiceConnectionClient.packageName)
                val service = (owner as Api).service
                val value = extra as String
                service.send(argument as String, value, bundle, listener as RemoteCallback)
                return Unit
            }
            // Unlike variant 0, this path sends the Bundle without first adding the host package
            // name.
            1 -> {
                val service = (owner as Api).service
                val bundle = payload as Bundle?
                service.post(argument as String, extra as String, bundle, listener as RemoteCallback)
                return Unit
            }
            else -> {
                val handler = (payload as Holder).handler as StateHandler
                val item = (extra as EntrySource).currentItem()
                // A source with no current item gives a null entry, and that null is copied into
                // the State.
                val entry = item?.entry()
                // The State is copied twice: the first copy replaces entry and the second sets
                // enabled from the flags.
                val updated = (argument as State).copy(entry = entry)
                    .copy(enabled = (listener as Flags).isEnabled())
                return handler.handle(owner as Destination, updated)
            }
        }
    }

    /**
     * invoke reads these fields as Api, key, value, Bundle and callback only in its 0 and 1
     * branches, so callers pass one of those two variants.
     */
    constructor(bundle: Bundle?, callback: RemoteCallback, api: Api, key: String, value: String, variant: Int) : super(0) {
        this.variant = variant
        payload = bundle
        owner = api
        argument = key
        extra = value
        listener = callback
    }
}
