/*
 * Wraps a non-null list of application summaries, compared by content in equals.
 */
package com.welsavel.ignite.cl.aidl.client.models

data class ApplicationListData(
    val applications: List<ApplicationSummary>
)
