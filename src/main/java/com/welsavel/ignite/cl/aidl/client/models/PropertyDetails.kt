/*
 * Holds a property's name, string value and expiration. The expiration's JsonField key is
 * refreshTime, not its property name.
 */
package com.welsavel.ignite.cl.aidl.client.models

import app.json.JsonField

data class PropertyDetails(
    @field:JsonField("propertyName")
    val propertyName: String,

    @field:JsonField("propertyValue")
    val propertyValue: String,

    @field:JsonField("refreshTime")
    val expiration: Long
)
