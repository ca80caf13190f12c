/*
 * Wraps a single non-nullable ApplicationDetails, and data class equality compares that value.
 */
package com.welsavel.ignite.cl.aidl.client.models

data class ApplicationDetailsData(
    val applicationDetails: ApplicationDetails
)
