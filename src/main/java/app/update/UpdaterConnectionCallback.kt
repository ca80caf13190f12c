/*
 * Handles the connection outcome of an updater job. Both outcomes log and track the same event
 * code. On success, a new thread runs a SwitchRunnable with code 7 for the service and job
 * parameters. On failure, the job is ended straight away.
 */
package app.update

import android.app.job.JobParameters
import android.util.Log

import app.dispatch.SwitchRunnable
import updater.AppUpdaterUtils

import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.jobs.AppUpdaterJobService

class UpdaterConnectionCallback(
    @JvmField
    val updaterService: AppUpdaterJobService,
    @JvmField
    val jobParams: JobParameters?
) : IConnectionCallback {
    override fun onConnected() {
        Log.d("[AppUpdaterJobService]", "SL API Connected")
        val appContext = updaterService.applicationContext
        AppUpdaterUtils.trackEvent(appContext, 110009, null)
        // The work runs on its own thread, not in the callback. The job is not finished here.
        Thread(SwitchRunnable(7, updaterService, jobParams)).start()
    }

    override fun onDisconnected(errorMessage: String?) {
        Log.d(
            "[AppUpdaterJobService]",
            "SL API Not Connected. Job will be scheduled next time. [Error: $errorMessage]"
        )
        val appContext = updaterService.applicationContext
        AppUpdaterUtils.trackEvent(appContext, 110009, null)
        // Passing false to jobFinished tells the job scheduler not to reschedule this job.
        updaterService.jobFinished(jobParams, false)
    }
}
