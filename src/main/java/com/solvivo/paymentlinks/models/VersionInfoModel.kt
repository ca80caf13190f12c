package com.solvivo.paymentlinks.models

/** The host app's version name and package name. */
data class VersionInfoModel(
    val versionName: String,
    val appPackage: String,
) {
    val packageName: String get() = appPackage
}
