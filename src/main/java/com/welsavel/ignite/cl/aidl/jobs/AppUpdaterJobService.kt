/*
 * Runs a scheduled job that drives update work through the service layer SDK. onStartJob goes
 * ahead only if the user explicitly opted in to auto updates, checks are not disabled, and the job
 * extras carry a non-empty client id. It then initializes the SDK. If the SDK is already
 * connected, the work starts on a new thread at once; otherwise the SDK is asked to connect and
 * the job is handed to a connection callback. buildMetadata assembles the JSON that describes the
 * host app.
 */
package com.welsavel.ignite.cl.aidl.jobs

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.util.Log
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk
import com.google.firebase.crashlytics.internal.common.IgniteLogger
import app.dispatch.SwitchRunnable
import org.json.JSONException
import org.json.JSONObject
import app.update.UpdaterConnectionCallback
import updater.AppUpdaterUtils

class AppUpdaterJobService : JobService() {
    val initTask = AppUpdateInstallCallback(this)

    /**
     * Stored data never goes out unparsed: a missing or malformed metadata string gives an empty
     * object, and callingPackageName is added in every case. For example, a stored {"v":1} becomes
     * {"v":1,"callingPackageName":<this package>}. Parse errors are caught, so the declared
     * exception can come only from the final put.
     */
    @Throws(JSONException::class)
    fun buildMetadata(): JSONObject {
        val prefs = applicationContext.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", Context.MODE_PRIVATE)
        val metaString = prefs.getString("KEY_APP_UPDATE_METADATA", null)
        Log.d("[AppUpdaterJobService]", "Metadata String From Host App: $metaString")
        var json: JSONObject
        try {
            json = metaString?.let { JSONObject(it) } ?: JSONObject()
        } catch (e: JSONException) {
            json = JSONObject()
        }
        json.put("callingPackageName", applicationContext.packageName)
        return json
    }

    override fun onStartJob(jobParameters: JobParameters?): Boolean {
        Log.d("[AppUpdaterJobService]", "Job Started")
        val prefs = applicationContext.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", Context.MODE_PRIVATE)
        // There are three states: null when the key was never written, otherwise the stored
        // boolean. Only an explicit true lets the job run, so an unset preference counts as not
        // opted in.
        val autoUpdateOptIn = if (prefs.contains("KEY_AUTO_UPDATE_OPT_IN")) {
            prefs.getBoolean("KEY_AUTO_UPDATE_OPT_IN", false)
        } else {
            null
        }
        if (autoUpdateOptIn == true && !AppUpdaterUtils.isCheckDisabled(applicationContext)) {
            // Missing extras or missing keys become empty strings. An empty client id ends the job
            // with false, while an empty secret is still passed on.
            val clientId = jobParameters?.extras?.getString("KEY_APP_CLIENT_ID") ?: ""
            val clientSecret = jobParameters?.extras?.getString("KEY_APP_CLIENT_SECRET") ?: ""
            if (clientId.length != 0) {
                IgniteServiceSdk.init(applicationContext, clientId, clientSecret)
                // When already connected, the work starts on a fresh thread right away. Otherwise
                // it waits for the connection callback, which receives this service and the same
                // job parameters.
                if (IgniteServiceSdk.instance().isConnected()) {
                    Log.d("[AppUpdaterJobService]", "SL API Connected")
                    AppUpdaterUtils.logEvent(applicationContext, 110009, null)
                    Thread(SwitchRunnable(7, this, jobParameters)).start()
                } else {
                    Log.d("[AppUpdaterJobService]", "SL API Not Connected, Trying to Connect.")
                    IgniteServiceSdk.instance()
                        .connect(UpdaterConnectionCallback(this, jobParameters))
                }
                // True tells the system the job is still running, so the thread or the callback is
                // expected to finish it.
                return true
            }
        }
        // False reports that nothing is left to do, and the system treats the job as done
        // immediately.
        return false
    }

    override fun onStopJob(jobParameters: JobParameters?): Boolean {
        Log.d("[AppUpdaterJobService]", "Job Stopped")
        // Returning false asks the system not to reschedule the job when it is stopped early.
        return false
    }

    companion object {
        /**
         * This is the scheduler id; another job scheduled with the same id would replace this one.
         */
        const val JOB_ID = 0
    }
}
