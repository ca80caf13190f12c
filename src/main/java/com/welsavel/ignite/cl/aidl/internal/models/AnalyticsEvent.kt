/*
 * Analytics event record; versionName falls back to a fixed default when omitted.
 */
package com.welsavel.ignite.cl.aidl.internal.models

data class AnalyticsEvent(
  val code: Int,
  val packageName: String,
  val clientId: String,
  val versionName: String = "4.1.7",
  val errorReason: String?,
)
