/*
 * Holds one application's record, with each constructor property tagged with the JSON key named in
 * its JsonField annotation, so a property's Kotlin name and its JSON key can be changed
 * independently.
 */
package com.welsavel.ignite.cl.aidl.client.models

import app.json.JsonField

/**
 * As a data class, equals, hashCode, toString and copy cover every constructor property; all but
 * four (id, applicationName, rating, apkFileName) are var, so changing an instance already stored
 * in a hash-based set or map changes its hash and can make it unfindable. Some Kotlin names differ
 * from their keys, such as packageName for "APKPackageName" and hideSyntheticAction for
 * "HideSyntheticIcon", so search by the key string. Only the seven String? and List? properties
 * accept null; every other property is non-null.
 */
data class ApplicationDetails(
    @JsonField("ID") val id: Int,
    @JsonField("CarrierAppId") var carrierAppId: Int,
    @JsonField("ApplicationName") val applicationName: String,
    @JsonField("Rating") val rating: String,
    @JsonField("APKFileName") val apkFileName: String,
    @JsonField("APKPackageName") var packageName: String,
    @JsonField("HeaderKey") var headerKey: String,
    @JsonField("NetworkType") var networkType: String,
    @JsonField("VersionCode") var versionCode: String,
    @JsonField("ApplicationShortDescription") var applicationShortDescription: String,
    @JsonField("ApplicationLongDescription") var applicationLongDescription: String,
    @JsonField("IconStream") var iconStream: String?,
    @JsonField("IconUrl") var iconUrl: String,
    @JsonField("DownloadUrl") var downloadUrl: String,
    @JsonField("TrackingUrl") var trackingUrl: String,
    @JsonField("Hash") var hash: String,
    @JsonField("Category") var category: String,
    @JsonField("Developer") var developer: String,
    @JsonField("HasIap") var hasIap: Boolean,
    @JsonField("ImpressionTrackingURL") var impressionTrackingURL: String,
    @JsonField("IsUseInstallerBroadcast") var useInstallerBroadcast: Boolean,
    @JsonField("Priority") var priority: Int,
    @JsonField("TransactionId") var transactionId: Int,
    @JsonField("InstallAction") var installAction: Int,
    @JsonField("APKFileSize") var apkFileSize: Double,
    @JsonField("CreateShortcut") var createShortcut: Boolean,
    @JsonField("HasReminder") var hasReminder: Boolean,
    @JsonField("UseMmpAttributionProcess") var useMmpAttributionProcess: Boolean,
    @JsonField("DeviceState") var deviceState: String?,
    @JsonField("HideSyntheticIcon") var hideSyntheticAction: Boolean,
    @JsonField("ProcessId") var processId: String,
    @JsonField("SiteId") var siteId: String?,
    @JsonField("CampaignId") var campaignId: String?,
    @JsonField("MaxRetries") var maxRetries: Int,
    @JsonField("DeadlineSeconds") var deadlineSeconds: Int,
    @JsonField("RepeatIntervalType") var repeatIntervalType: String?,
    @JsonField("RepeatIntervalSeconds") var repeatIntervalSeconds: Int,
    @JsonField("SessionId") var sessionId: String?,
    @JsonField("Section") var section: String,
    @JsonField("SectionId") var sectionId: String,
    @JsonField("SectionType") var sectionType: Int,
    @JsonField("TargetApks") var targetApks: List<String>?,
    @JsonField("ScreenshotUrls") var screenshotUrls: List<String>
)
