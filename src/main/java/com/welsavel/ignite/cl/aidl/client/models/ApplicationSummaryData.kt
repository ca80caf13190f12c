/*
 * Wraps a single ApplicationSummary as one value with no other fields.
 */
package com.welsavel.ignite.cl.aidl.client.models

data class ApplicationSummaryData(
    val applicationSummary: ApplicationSummary,
)
