/*
 * Holds the package name, action type, options and callback for the package call made by
 * ApiCommand kind 7. It has no metadata and no expiration field.
 */
package app.session.commands

import android.os.Bundle
import app.proxy.reflection.CommandParams

class PackageParams(
    val packageName: String,
    val actionType: String,
    val options: Bundle,
    val callback: com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback<*, *, *>?) : CommandParams() {

    /**
     * Compares field by field and stops at the first difference, with options checked last.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PackageParams) return false
        if (packageName != other.packageName) return false
        if (actionType != other.actionType) return false
        if (callback != other.callback) return false
        if (options != other.options) return false
        return true
    }

    // expiration handling is always enabled for this command, hence the constant 1
    override fun hashCode(): Int {
        // For example, packageName hash 1, actionType hash 2, null callback and options hash 3
        // give 1, 33, 1023, 31716, then 983197 after the trailing constant.
        var result = packageName.hashCode()
        result = result * 31 + actionType.hashCode()
        result = result * 31 + (callback?.hashCode() ?: 0)
        result = result * 31 + options.hashCode()
        return result * 31 + 1
    }

    /**
     * Prints shouldHandleExpiration=true as fixed text, since the class has no such property.
     */
    override fun toString(): String =
        "Params(packageName=" + packageName + ", actionType=" + actionType + ", callback=" + callback +
            ", options=" + options + ", shouldHandleExpiration=true)"
}
