/*
 * Holds the inputs of one request (a string, two Bundles and an optional response callback) with
 * value equality, hashing and a readable dump over all four fields.
 */
package app.ignite.request

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback

class RequestParams (
    val data:String,
    val metadata: Bundle,
    val action: Bundle,
    val callback: IResponseCallback<*, *, *>?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RequestParams) return false
        if (data != other.data) return false
        if (callback != other.callback) return false
        // Bundle keeps Object identity equality, so two params compare equal only when they share
        // the same metadata and action instances.
        if (metadata != other.metadata) return false
        if (action != other.action) return false
        return true
    }

    override fun hashCode(): Int {
        var result = data.hashCode()
        // A null callback hashes as 0, so two params with null callbacks, which equals treats as
        // equal, also hash alike.
        result = result * 31 + (callback?.hashCode() ?: 0)
        result = result * 31 + metadata.hashCode()
        result = result * 31 + action.hashCode()
        return result
    }

    override fun toString(): String =
        "Params(data=$data, callback=$callback, metadata=$metadata, action=$action)"
}
