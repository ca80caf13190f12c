/*
 * Turns the three install replies into local side effects: a stored preference flag, an in-package
 * broadcast, or a log line; nothing is returned to the caller.
 */
package com.welsavel.ignite.cl.aidl.jobs

import android.content.Context
import android.content.Intent
import android.util.Log
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError

/**
 * The reply of the job's self-update install: success marks the update as started by the SDK
 * (the package-replaced receiver then reports it), failure sends ACTION_APP_UPDATE_FAILED.
 */
class AppUpdateInstallCallback(private val context: Context) :
    IResponseCallback<InstallationResponse, InstallationError, InstallationProgress> {

    override fun onSuccess(response: InstallationResponse) {
        Log.d("[AppUpdaterJobService]", "Host App Update installed: $response")
        // apply() writes asynchronously, so a reader in the same process sees the flag at once but
        // it may not be on disk yet.
        context.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", Context.MODE_PRIVATE)
            .edit().putBoolean("KEY_APP_UPDATE_START", true).apply()
    }

    override fun onError(error: InstallationError) {
        Log.d("[AppUpdaterJobService]", "Host App Update failed: $error")
        val intent = Intent(IgniteServiceSdk.ACTION_APP_UPDATE_FAILED)
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    }

    override fun onProgress(progress: InstallationProgress) {
        // Progress replies change no state; only the value is logged.
        Log.d("[AppUpdaterJobService]", "Host App Update progress: ${progress.value}")
    }
}
