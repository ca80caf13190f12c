/*
 * Wraps a single PropertyDetails value with no other fields added.
 */
package com.welsavel.ignite.cl.aidl.client.models

data class PropertiesDetailData(
    val propertyDetails: PropertyDetails,
)
