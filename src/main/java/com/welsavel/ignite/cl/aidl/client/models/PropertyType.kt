package com.welsavel.ignite.cl.aidl.client.models

/**
 * Properties the service answers; [type] is the property name on the wire.
 */
enum class PropertyType(val type: String) {
    DTID("onedtid"),
    UNKNOWN("unknown"),
}
