package app.dispatch

import android.app.job.JobParameters
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.Log
import app.compat.VersionCompat
import app.packages.PackageFlags
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk
import com.welsavel.ignite.cl.aidl.jobs.AppUpdaterJobService
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

/**
 * Runs one action chosen by index, and only index 7 is defined: it asks a remote service whether
 * the running app is the latest version and, if not, starts an install through IgniteServiceSdk.
 * For index 7, outer must be the AppUpdaterJobService and inner its JobParameters (or null). Any
 * other index throws IllegalArgumentException when run() is called, not at construction.
 */
class SwitchRunnable(
    val index: Int,
    val outer: Any?,
    val inner: Any?,
) : Runnable {

    /**
     * Needed because PackageInfo.versionCode, GET_META_DATA and Bundle.putSerializable are
     * deprecated on newer API levels.
     */
    @Suppress("DEPRECATION")
    override fun run() {
        when (index) {
            // A ClassCastException here is not caught, so the job is never marked finished.
            7 -> { val service = outer as AppUpdaterJobService
                    // Device facts sent to the server as the nested deviceFeatures object.
                    val deviceInfoObj = JSONObject()
                    val sdkInt = Build.VERSION.SDK_INT
                    deviceInfoObj.put("DeviceAPI", sdkInt)
                    deviceInfoObj.put("Density", Resources.getSystem().displayMetrics.density)
                    deviceInfoObj.put("DeviceFirmware", Build.VERSION.INCREMENTAL)
                    deviceInfoObj.put("DeviceManufacturer", Build.MANUFACTURER)
                    deviceInfoObj.put("DeviceModel", Build.MODEL)
                    deviceInfoObj.put("DeviceOS", Build.VERSION.RELEASE)

                    val latestVersionRequestBody = JSONObject()
                    val packageName = service.packageName
                    latestVersionRequestBody.put("packageName", packageName)
                    val versionCode: Long
                    // Only the package flags differ between the branches. The version code comes
                    // from the long form on API 28 and up; below that it is the int field widened
                    // to Long.
                    if (sdkInt >= 33) {
                        // Use the new API (Android 13+)
                        val packageInfo = service.packageManager.getPackageInfo(service.packageName, PackageFlags.metaDataFlags())
                        versionCode = if (sdkInt >= 28) VersionCompat.getLongVersionCode(packageInfo) else packageInfo.versionCode.toLong()
                    } else {
                        // Use the old API (Android 12 and lower)
                        val packageInfo = service.packageManager.getPackageInfo(service.packageName, PackageManager.GET_META_DATA)
                        versionCode = if (sdkInt >= 28) VersionCompat.getLongVersionCode(packageInfo) else packageInfo.versionCode.toLong()
                    }
                    latestVersionRequestBody.put("versionCode", versionCode)
                    latestVersionRequestBody.put("autoUpdate", true)
                    latestVersionRequestBody.put("deviceFeatures", deviceInfoObj)
                    // The metadata object is built once for the request; a separate one is built
                    // for the install step.
                    latestVersionRequestBody.put("metadata", service.buildMetadata())

                    Log.d("[AppUpdaterJobService]", "Latest Version Request Body: $latestVersionRequestBody")

                    // 2131755261 is R.string.serviceApiApkFetchUrl, unless the setting names another
                    // endpoint.
                    val apiUrl = URL(
                        (System.getProperty(URL_SETTING) ?: service.resources.getString(2131755261)) +
                                "/v2/apk/latest_version"
                    )
                    // stays true (no update) when the check fails or the connection is not HTTPS
                    var isLatestVersion = true
                    // Declared outside the try so the finally block can disconnect it even when a
                    // later step throws.
                    var urlConnection: HttpsURLConnection? = null
                    try {
                        // The safe cast gives null for a non-HTTPS URL, so no request is made and
                        // isLatestVersion stays true.
                        urlConnection = apiUrl.openConnection() as? HttpsURLConnection;
                        if (urlConnection != null) {
                            urlConnection.setDoInput(true);
                            urlConnection.setDoOutput(true);
                            urlConnection.setRequestMethod("POST");
                            urlConnection.setRequestProperty("Accept", "application/json");
                            urlConnection.setRequestProperty("Content-Type", "application/json");

                            // Closing the writer through use sends the whole body before
                            // responseCode is read.
                            BufferedWriter(OutputStreamWriter(urlConnection.getOutputStream(), Charsets.UTF_8), DEFAULT_BUFFER_SIZE).use { writer ->
                                writer.write(latestVersionRequestBody.toString())
                                writer.flush()
                            }

                            // Any status other than 200, including redirects and other 2xx codes,
                            // is treated as no update.
                            if (urlConnection.responseCode != 200) {
                                Log.d("[AppUpdaterJobService]", "Host App Check Latest version Response Error: [" + urlConnection.responseCode + " " + urlConnection.responseMessage + "]")
                                isLatestVersion = true
                            } else {
                                val latest = BufferedReader(InputStreamReader(urlConnection.inputStream, Charsets.UTF_8), DEFAULT_BUFFER_SIZE).use { reader ->
                                    val response = reader.readText()
                                    Log.d("[AppUpdaterJobService]", "Host App Check Latest Version Response Data: $response")
                                    val jsonResponse = JSONObject(response)
                                    // getBoolean throws JSONException if latest_version is missing
                                    // or is not a boolean. The catch below then leaves
                                    // isLatestVersion true.
                                    jsonResponse.getBoolean("latest_version")
                                }
                                isLatestVersion = latest
                            }
                        }
                    } catch (e: Exception) {
                        // Catches I/O, JSON and parsing failures alike. Each one counts as already
                        // up to date.
                        Log.d("[AppUpdaterJobService]", "Host App Check Latest Version Exception: " + e.localizedMessage)
                    } finally {
                        urlConnection?.disconnect()
                    }

                    // An install starts only when a 200 response explicitly returned
                    // latest_version false.
                    if (!isLatestVersion) {
                        // A fresh metadata object is built so the isAutoUpdateInstall flag added
                        // next does not change the request body logged above.
                        val metadata = service.buildMetadata()
                        metadata.put("isAutoUpdateInstall", true)

                        // Falls back to an empty string when the metadata has no paymentPartner.
                        val paymentPartner: String = metadata.optString("paymentPartner", "")
                        Log.d("[AppUpdaterJobService]", "Host App Update Installation Start Using SL API.")
                        val props = Bundle()
                        props.putString("partnerMetadata", metadata.toString())

                        // Maps the app's own package name to its payment partner. For example,
                        // with a partner value "p1", the bundle carries a one-entry map
                        // {packageName=p1}.
                        val partnerPackagesToPaymentNames = HashMap<String, String>()
                        partnerPackagesToPaymentNames[service.applicationContext.packageName] = paymentPartner

                        props.putSerializable(
                            "application_payment_partner_name",
                            partnerPackagesToPaymentNames
                        )
                        // The package name is the one read from the service at the start, which is
                        // the same app that sent the version check.
                        IgniteServiceSdk.instance().install(packageName, service.initTask, props)
                    } else {
                        Log.d("[AppUpdaterJobService]", "Host App latest version already installed or Exception while checking latest version.")
                    }
                // Runs after both outcomes. wantsReschedule is false, so the platform does not
                // retry this job even when the check failed.
                service.jobFinished(inner as JobParameters?, false) }
            else -> throw IllegalArgumentException("No action $index")
        }
    }

    /**
     * Holds the property name read by System.getProperty before the resource URL is used.
     */
    companion object {
        /** The system property that points the update check at another endpoint (tests, example host). */
        const val URL_SETTING = "ignite.serviceApiApkFetchUrl"
    }
}
