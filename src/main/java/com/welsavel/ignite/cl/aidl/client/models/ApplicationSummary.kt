/*
 * Summarises one application, and each property maps to the JSON key named in its JsonField
 * annotation.
 */
package com.welsavel.ignite.cl.aidl.client.models

import app.json.JsonField

/**
 * The description, icon URL and installed flag may be absent and default to null.
 */
data class ApplicationSummary(
    @JsonField("ID") val id: Int,
    @JsonField("APKPackageName") val packageName: String,
    @JsonField("ApplicationName") val applicationName: String,
    @JsonField("ApplicationShortDescription") val applicationShortDescription:
    String? = null,
    @JsonField("IconUrl") val iconUrl:
    String? = null,
    @JsonField("IsAppInstalled") val isAppInstalled:
    Boolean? = null,
)
