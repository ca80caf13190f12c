package com.dralanix.uniwebview

import android.app.Activity
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri

/**
 * Picks the Custom Tabs service to bind to, preferring the one belonging to the package that
 * handles plain http VIEW intents. It queries all services answering the Custom Tabs action, then
 * resolves the default http handler. If there is no default handler, or it offers no Custom Tabs
 * service, the first service found is returned. The result is null only when no service answers
 * the action.
 */
object CustomTabsResolver {
    fun findCustomTabsServiceInfo(activity: Activity): ResolveInfo? {
        LogCall.log(AnalyticsCall.DEBUG, "Checking CustomTabsService resolve info.")
        val serviceIntent = Intent("android.support.customtabs.action.CustomTabsService")
        val resolveInfos: List<ResolveInfo> = activity.packageManager.queryIntentServices(serviceIntent, 0)
        LogCall.log(AnalyticsCall.DEBUG, "Resolved information: $resolveInfos")
        val defaultHandlerInfo = activity.packageManager.resolveActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0)
        val packageName = defaultHandlerInfo?.activityInfo?.packageName

        // Without a default browser, use the first Custom Tabs service found.
        if (packageName == null) {
            return resolveInfos.firstOrNull()
        }

        // Prefer the default browser's service, falling back to the first one.
        val preferredInfo = resolveInfos.find { it.serviceInfo.packageName == packageName }
        return preferredInfo ?: resolveInfos.firstOrNull()
    }
}
