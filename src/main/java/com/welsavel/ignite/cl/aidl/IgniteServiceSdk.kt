/*
 * Holds a single process-wide entry point that connects the host app to the Ignite service, keeps
 * the auto-update settings in preferences, and schedules or cancels a background update job to
 * match them. init must run first: it fills the lateinit context, credentials and preferences, and
 * builds the service client that the other public methods check before doing work. Both init and
 * setAutoUpdateEnabled pass the stored opt-in flag to checkAndScheduleAppUpdateJob, which keeps at
 * most one pending job under a fixed ID and broadcasts the scheduled or cancelled event to the
 * host package. getOneDTID answers from a cached, unexpired DTID in preferences or asks the
 * service for a fresh one, and sendLogsToIgnite forwards logs only after a signature check whose
 * result is cached.
 */
package com.welsavel.ignite.cl.aidl

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.support.v4.media.session.IgniteHelpers
import android.util.Log
import ignite.service.IgniteServiceClient
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.PropertiesResponse
import com.welsavel.ignite.cl.aidl.client.models.PropertyDetails
import com.welsavel.ignite.cl.aidl.client.models.PropertyType
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.exceptions.IgniteServiceSdkException
import com.welsavel.ignite.cl.aidl.jobs.AppUpdaterJobService
import app.config.ServiceConnectionClient
import json.fromJSONString
import prefs.SdkPreferences
import updater.AppUpdaterUtils
import java.time.Instant
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * This class is part of a public API & used by Applications to getting access
 * of Ignite Core service.
 *
 */
object IgniteServiceSdk {
    const val TAG = "[IgniteServiceSdk]"

    /**
     * The scheduled and cancelled actions are broadcast by checkAndScheduleAppUpdateJob, and
     * setPackage limits each broadcast to the host app.
     */
    const val ACTION_APP_UPDATE_JOB_SCHEDULED =
        "com.welsavel.ignite.ACTION_APP_UPDATE_JOB_SCHEDULED"
    const val ACTION_APP_UPDATE_JOB_CANCELLED =
        "com.welsavel.ignite.ACTION_APP_UPDATE_JOB_CANCELLED"
    const val ACTION_APP_UPDATE_SUCCESS =
        "com.welsavel.ignite.ACTION_APP_UPDATE_SUCCESS"
    const val ACTION_APP_UPDATE_FAILED =
        "com.welsavel.ignite.ACTION_APP_UPDATE_FAILED"
    const val SIGNATURE_MISMATCH_MESSAGE =
        "UnAuthorized to use sendLogsToIgnite() method"

    /**
     * init sets these fields, and reading one before init throws
     * UninitializedPropertyAccessException. The public methods avoid this by checking service
     * first, because init sets it at the same time.
     */
    private lateinit var appContext: Context
    private lateinit var clientId: String
    private lateinit var clientSecret: String
    private lateinit var sdkPreference: SdkPreferences

    /**
     * This is non-null only after init and is the flag the public methods test to decide whether
     * the SDK is initialised.
     */
    private var service: IIgniteService? = null
    /**
     * Null means the signatures have not been compared yet. Once a comparison completes, its true
     * or false result is reused for the rest of the process.
     */
    private var signatureVerified: Boolean? = null

    private fun getServiceConnection(context: Context, clientId: String, clientSecret: String) = ServiceConnectionClient(context, clientId, clientSecret)

    /**
     * Check whether package name and signature associated with
     * Ignite package is matching or not
     */
    private fun hasMatchingSignature(): Boolean {
        // The early returns for a missing package or missing signatures do not fill the cache, so
        // those cases are checked again on the next call.
        signatureVerified?.let { return it }
        val pkg: String = IgniteHelpers.servicePackage(appContext) ?: return false
        return try {
            val packageName = appContext.packageName
            val r1s: Array<Signature> = IgniteHelpers.signatures(appContext, packageName) ?: return false
            val r2s: Array<Signature> = IgniteHelpers.signatures(appContext, pkg) ?: return false
            // Verified when any signature of this app matches any signature of the Ignite package
            val verified = r1s.any { sig1 -> r2s.any { sig1 == it } }
            verified.also { signatureVerified = it }
        } catch (e: PackageManager.NameNotFoundException) {
            // A failed package lookup counts as a mismatch and is not cached.
            false
        }
    }

    /**
     * This method is used by the application to initialise
     * Ignite Core
     *
     * @param context Application context
     * @param clientId Make sure to get this property right
     * @param clientSecret Make sure to get this property right
     */
    fun init(context: Context, clientId: String, clientSecret: String, invalidate: Boolean = false): IIgniteService {
        // The existing client is reused only when invalidate is false and the client reports that
        // it is connected. Otherwise everything below runs again and a new client replaces the old
        // one.
        if (service != null && (!invalidate && instance().isConnected())) {
            return service!!
        }

        // appContext and the credentials must be set before checkAndScheduleAppUpdateJob below
        // runs, because that method reads them.
        appContext = context.applicationContext
        this.clientId = clientId
        this.clientSecret = clientSecret
        sdkPreference = SdkPreferences(appContext)

        // The job is synced only when the user has already made a choice. If no opt-in key is
        // stored, init neither schedules nor cancels anything.
        var isOptInLocal: Boolean? = null
        sdkPreference.run {
            if (preferences.contains("KEY_AUTO_UPDATE_OPT_IN")) {
                isOptInLocal = preferences.getBoolean("KEY_AUTO_UPDATE_OPT_IN", false)
            }
        }

        isOptInLocal?.let { isOpt ->
            checkAndScheduleAppUpdateJob(isOpt)
        }

        // commit writes synchronously, so the client ID is on disk before init returns.
        sdkPreference.preferences.edit().putString("KEY_CLIENT_ID", clientId).commit()

        val connectionClient = getServiceConnection(context, clientId, clientSecret)
        service = IgniteServiceClient(connectionClient)

        return service!!
    }

    /**
     * This method is used to call from host app to get
     * the same instance of initialized SDK
     */
    fun instance() =
        service ?: throw IgniteServiceSdkException(
            "Service SDK is not initialized." + " Please, call init() first"
        )

    /**
     * This method is used by the application to
     * initialise Ignite Core
     *
     * Passing invalidate = true resets the existing service connection
     *
     * @param context Application context
     * @param clientSecret Make sure to get this property right
     */
    fun init(context: Context, clientSecret: String, invalidate: Boolean = false) =
        init(context, "", clientSecret, invalidate)

    /**
     * This method is used by the application to set user opt in or opt out status
     */
    @Throws(IgniteServiceSdkException::class)
    fun setAutoUpdateEnabled(
        autoUpdateEnabled: Boolean,
        checkInstallSource: Boolean? = false,
        mmpUrl: String? = null,
        metadata: Bundle? = null
    ) {
        // This guard also protects sdkPreference, which init sets together with service.
        service ?: throw IgniteServiceSdkException(
            "Service SDK is not initialized. Please, call init() first"
        )
        sdkPreference.preferences.edit()
            .putBoolean("KEY_AUTO_UPDATE_OPT_IN", autoUpdateEnabled)
            .apply()
        Log.d(TAG,"User Opted In For Auto Updated = $autoUpdateEnabled")

        // A null checkInstallSource leaves the stored value as it is, while the default false
        // overwrites it.
        checkInstallSource?.let {
            sdkPreference.preferences.edit()
                .putBoolean("KEY_APP_UPDATE_CHECK_INSTALL_SOURCE", it).commit()
        }
        Log.d(TAG,"User Opted In For Check Install Source = $checkInstallSource")

        // A null mmpUrl clears the key, because SharedPreferences treats putString with null as a
        // removal.
        sdkPreference.preferences.edit()
            .putString("KEY_MMP_URL", mmpUrl)
            .apply()
        Log.d(TAG,"MMP URL Saved $mmpUrl")

        // Each Bundle entry is copied into JSON through JSONObject.wrap. An entry whose put throws
        // is logged and skipped, so the other entries are still saved.
        val metaDataObject = metadata?.let {metaData->
            val metadataJson = JSONObject()
            for (key in metaData.keySet()) {
                val value=metaData[key]
                try {
                    metadataJson.put(key, JSONObject.wrap(value))
                } catch (e: JSONException) {
                    println("JSONException: ${e.localizedMessage}")
                }
            }
            metadataJson
        }

        sdkPreference.preferences.edit()
            .putString("KEY_APP_UPDATE_METADATA", metaDataObject.toString())
            .apply()
        Log.d(TAG,"Metadata Saved ${metaDataObject.toString()}")

        // This runs after the preferences are written, so a later init reads the same opt-in and
        // reaches the same scheduling decision.
        checkAndScheduleAppUpdateJob(autoUpdateEnabled)
    }

    /**
     * Makes the pending job match isEnabled. When enabled, it schedules a job only if none is
     * pending under the fixed ID. When disabled, it cancels a pending job. Each real change is
     * reported with an event and a broadcast, while cases with nothing to do only log.
     */
    private fun checkAndScheduleAppUpdateJob(isEnabled: Boolean) {
        if (isEnabled) {
            Log.d("[AppUpdaterJobUtils]", "Scheduling App Updater Job")
            // If the install source is reported as blocked, no job is scheduled and an existing
            // one is not cancelled either.
            if (AppUpdaterUtils.isInstallSourceBlocked(appContext)) {
                Log.d("[AppUpdaterJobUtils]", "App Updater Job Schedule Blocked by Check Install Source")
            } else {
                val jobScheduler =
                    appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                // Checking for a pending job first avoids replacing it and sending the scheduled
                // broadcast again on every init.
                val existingJob = jobScheduler.getPendingJob(987656789)
                if (existingJob == null) {
                    // All three constraints must hold at once, so the job runs only on an
                    // unmetered network while the device is charging and idle.
                    val builder = JobInfo.Builder(
                        987656789, ComponentName(
                            appContext,
                            AppUpdaterJobService::class.java
                        )
                    )
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                        .setRequiresCharging(true)
                        .setRequiresDeviceIdle(true)

                    // The credentials are stored in the job's extras under these keys.
                    val pbnd = PersistableBundle().apply {
                        putString("KEY_APP_CLIENT_ID", clientId)
                        putString("KEY_APP_CLIENT_SECRET", clientSecret)
                    }
                    builder.setExtras(pbnd)

                    val result =
                        (appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler)
                            .schedule(builder.build())
                    // On failure nothing records the attempt, so the next init or
                    // setAutoUpdateEnabled call with opt-in true tries to schedule again.
                    if (result == JobScheduler.RESULT_SUCCESS) {
                        Log.d("[AppUpdaterJobUtils]", "App Updater Job Schedule Success with ID 987656789. Sending Job Scheduled broadcast.")
                        AppUpdaterUtils.reportEvent(appContext, 110007, null)
                        val intent = Intent()
                        intent.action = ACTION_APP_UPDATE_JOB_SCHEDULED
                        intent.setPackage(appContext.packageName)
                        appContext.sendBroadcast(intent)
                    } else {
                        Log.d("[AppUpdaterJobUtils]", "App Updater Job Schedule Failed. Job will be scheduled next time.")
                    }

                } else {
                    Log.d("[AppUpdaterJobUtils]", "App Updater Job Already Scheduled. Not sending Job Scheduled broadcast.")
                }
            }
        } else {
            Log.d("[AppUpdaterJobUtils]", "Cancelling App Updater Job")
            val jobScheduler =
                appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val exisitingJob = jobScheduler.getPendingJob(987656789)
            if (exisitingJob != null) {
                (appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler)
                    .apply {
                        getPendingJob(987656789)!!.let {
                            cancel(it.id)
                            Log.d("[AppUpdaterJobUtils]", "App Updater Job Cancel Success. Sending Job cancelled broadcast.")
                        }
                    }
                // The event and the cancelled broadcast are sent only when a pending job existed,
                // so cancelling twice broadcasts once.
                AppUpdaterUtils.reportEvent(appContext, 110008, null)
                val intent = Intent()
                intent.action = ACTION_APP_UPDATE_JOB_CANCELLED
                intent.setPackage(appContext.packageName)
                appContext.sendBroadcast(intent)
            } else {
                Log.d("[AppUpdaterJobUtils]", "App Updater Job Already cancelled. Not sending Job Cancelled broadcast.")
            }
        }
    }

    /**
     * This method is used by the application to fetch
     * the user opt in or opt out status from the public API
     *
     * @return isAutoUpdateEnabled Boolean value to indicate opt in/opt out status
     * otherwise will throw IgniteServiceSdkException
     */
    @Throws(IgniteServiceSdkException::class)
    fun getIsAutoUpdateEnabled(): Boolean? {
        service ?: throw IgniteServiceSdkException(
            "Service SDK is not initialized. Please, call init() first"
        )
        // Null means the user has never chosen, which callers can tell apart from an explicit
        // false.
        return if (sdkPreference.preferences.contains("KEY_AUTO_UPDATE_OPT_IN")) {
           sdkPreference.preferences.getBoolean("KEY_AUTO_UPDATE_OPT_IN", false)
        } else {
            null
        }
    }

    @Throws(IgniteServiceSdkException::class)
    fun getIsCheckInstallSourceEnabled(): Boolean? {
        service ?: throw IgniteServiceSdkException(
            "Service SDK is not initialized. Please, call init() first"
        )
        // Null means no value has been stored yet. Calling setAutoUpdateEnabled with
        // checkInstallSource null keeps it that way.
        return if (sdkPreference.preferences.contains("KEY_APP_UPDATE_CHECK_INSTALL_SOURCE")) {
            sdkPreference.preferences.getBoolean("KEY_APP_UPDATE_CHECK_INSTALL_SOURCE", false)
        } else {
            null
        }
    }

    @Throws(IgniteServiceSdkException::class, JSONException::class)
    fun getOneDTID(propertyCallback: IResponseCallback<PropertiesResponse, Error, Progress>) {
        service ?: throw IgniteServiceSdkException(
            "Service SDK is not initialized. Please, call init() first"
        )

        // Both branches give whole seconds since the epoch, and the cached expiration is compared
        // against this value.
        val currentTimestamp: Long = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Instant.now().epochSecond
        } else {
            TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        }

        var propertyDetails: PropertyDetails? = null

        // The cached DTID is kept as a JSON string and parsed back into PropertyDetails only when
        // the key exists.
        if (sdkPreference.preferences.contains("KEY_ONE_DT_ID")) {
            sdkPreference.preferences.getString("KEY_ONE_DT_ID", "")?.apply {
                propertyDetails = fromJSONString(this, PropertyDetails::class)
            }
        }

        if (propertyDetails != null) {
            // The expiration must be strictly later than now. With an expiration of 1000, a
            // current time of 999 serves the cache, while 1000 falls through to a fetch from the
            // service with the same callback.
            if (propertyDetails!!.expiration > currentTimestamp) {
                // DTID is valid!
                propertyCallback.onSuccess(
                    PropertiesResponse(
                        propertyDetails!!,
                        PropertyType.DTID
                    )
                )
                return
            }
        }

        // Fetch DTID via Client Caller
        service?.getProperty(
            "onedtid",
            callback = propertyCallback
        )
    }

    /**
     * This is the cache layer for storing the property
     * into preferences
     *
     * @param property Property to store
     */
    internal fun savePropertyToPreference(property: PropertiesResponse) {
        // Only DTID responses are written to preferences, which is where getOneDTID looks for
        // them. Other property types are ignored.
        when (property.type) {
            PropertyType.DTID -> {
                sdkPreference.savePropertyDetails(property.propertyDetails)
            }
            else -> {
            }
        }
    }

    /**
     * Sends a log message to the Ignite service, allowed only when the calling app's
     * signature matches the Ignite package's signature.
     *
     * @param message Message to log
     */
    @Throws(IgniteServiceSdkException::class)
    fun sendLogsToIgnite(message: String) {
        service ?: throw IgniteServiceSdkException("Service SDK is not initialized. Please, call init() first")
        // The first completed comparison is cached, so later calls skip the package and signature
        // lookups. A mismatch throws instead of dropping the message silently.
        if (hasMatchingSignature()) {
            service?.log(message)
        } else {
            throw IgniteServiceSdkException(SIGNATURE_MISMATCH_MESSAGE)
        }
    }

}
