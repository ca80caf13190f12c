package com.welsavel.ignite.cl.aidl.jobs

import android.app.job.JobParameters
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

/**
 * The auto-update check (the job's case of a mixed dispatch runnable): asks the update endpoint
 * whether this app's version is the latest and, when it is not, installs the update through the
 * Ignite service. The job is finished either way.
 */
class AppUpdateCheck(private val service: AppUpdaterJobService, private val jobParams: JobParameters?) : Runnable {

    @Suppress("DEPRECATION")
    override fun run() {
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
        val packageInfo = service.packageManager.getPackageInfo(service.packageName, PackageManager.GET_META_DATA)
        // On API 28+ the long version code is used. Older releases widen the int versionCode.
        val versionCode: Long = if (sdkInt >= 28) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
        latestVersionRequestBody.put("versionCode", versionCode)
        latestVersionRequestBody.put("autoUpdate", true)
        latestVersionRequestBody.put("deviceFeatures", deviceInfoObj)
        latestVersionRequestBody.put("metadata", service.buildMetadata())

        Log.d("[AppUpdaterJobService]", "Latest Version Request Body: $latestVersionRequestBody")

        // R.string.serviceApiApkFetchUrl (2131755261), unless the setting names another endpoint.
        val baseUrl = System.getProperty(URL_SETTING) ?: service.resources.getString(2131755261)
        val apiUrl = URL("$baseUrl/v2/apk/latest_version")
        // stays true (no update) when the check fails or the connection is not HTTPS
        var isLatestVersion = true
        var urlConnection: HttpsURLConnection? = null
        try {
            // The safe cast yields null for a non-HTTPS connection, so no request is sent.
            urlConnection = apiUrl.openConnection() as? HttpsURLConnection
            if (urlConnection != null) {
                urlConnection.doInput = true
                urlConnection.doOutput = true
                urlConnection.requestMethod = "POST"
                urlConnection.setRequestProperty("Accept", "application/json")
                urlConnection.setRequestProperty("Content-Type", "application/json")

                // The body must be written before responseCode is read.
                BufferedWriter(OutputStreamWriter(urlConnection.outputStream, Charsets.UTF_8), 8192).use { writer ->
                    writer.write(latestVersionRequestBody.toString())
                    writer.flush()
                }

                // Only 200 counts as success.
                if (urlConnection.responseCode != 200) {
                    Log.d("[AppUpdaterJobService]", "Host App Check Latest version Response Error: [" + urlConnection.responseCode + " " + urlConnection.responseMessage + "]")
                    isLatestVersion = true
                } else {
                    val latest = BufferedReader(InputStreamReader(urlConnection.inputStream, Charsets.UTF_8), 8192).use { reader ->
                        val response = reader.readText()
                        Log.d("[AppUpdaterJobService]", "Host App Check Latest Version Response Data: $response")
                        // getBoolean throws JSONException if the key is missing or not a boolean.
                        JSONObject(response).getBoolean("latest_version")
                    }
                    isLatestVersion = latest
                }
            }
        } catch (e: Exception) {
            Log.d("[AppUpdaterJobService]", "Host App Check Latest Version Exception: " + e.localizedMessage)
        } finally {
            urlConnection?.disconnect()
        }

        if (!isLatestVersion) {
            // The metadata is read again here and marked isAutoUpdateInstall.
            val metadata = service.buildMetadata()
            metadata.put("isAutoUpdateInstall", true)
            val paymentPartner: String = metadata.optString("paymentPartner", "")
            Log.d("[AppUpdaterJobService]", "Host App Update Installation Start Using SL API.")
            val props = Bundle()
            props.putString("partnerMetadata", metadata.toString())
            val partnerPackagesToPaymentNames = HashMap<String, String>()
            partnerPackagesToPaymentNames[service.applicationContext.packageName] = paymentPartner
            props.putSerializable("application_payment_partner_name", partnerPackagesToPaymentNames)
            IgniteServiceSdk.instance().install(packageName, service.initTask, props)
        } else {
            Log.d("[AppUpdaterJobService]", "Host App latest version already installed or Exception while checking latest version.")
        }
        // Called on both paths; false asks the system not to reschedule this run.
        service.jobFinished(jobParams, false)
    }

    companion object {
        /** The system property that points the check at another endpoint (tests, example host). */
        const val URL_SETTING = "ignite.serviceApiApkFetchUrl"
    }
}
