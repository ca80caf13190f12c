package com.welsavel.ignite.cl.aidl.client.models

import m8.b_2

/**
 * Only id, package name and name are required; the rest default to null, so an unknown install
 * state stays null rather than false.
 */
data class ApplicationSummary(
    @b_2("ID") val id: Int,
    @b_2("APKPackageName") val packageName: String,
    @b_2("ApplicationName") val applicationName: String,
    @b_2("ApplicationShortDescription") val applicationShortDescription:
    String? = null,
    @b_2("IconUrl") val iconUrl:
    String? = null,
    @b_2("IsAppInstalled") val isAppInstalled:
    Boolean? = null,
)
