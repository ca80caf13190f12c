/*
 * Runs a configurable list of Ignite client calls on the main thread and drains the looper after
 * each, so replies, progress and install steps print before the next call. State carries across
 * calls: lastTask is set from install progress and read by taskinfo and cancel, and update
 * replaces the service reference with the SDK's current instance. The service app is installed,
 * and optionally re-signed, and the receiver registered before init, so SDK broadcasts sent during
 * later calls are heard. The update call relies on an earlier autoupdate call in the list having
 * scheduled the pending job.
 */
package host

import android.app.Activity
import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.sun.net.httpserver.HttpsServer
import json.JsonObjectFactory
import com.welsavel.ignite.cl.aidl.IIgniteService
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import app.dispatch.SwitchRunnable
import com.welsavel.ignite.cl.aidl.jobs.AppUpdaterJobService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.ignite.IgniteBench
import stubs.ignite.IgniteStandInService

/**
 * The host app's calls to the Ignite client against the stand-in service: init, then each call in
 * -Dignite.calls (default connect,version,inventory,applications,details,property,install,taskinfo,
 * cancel,action,log,expire,autoupdate,update). Inputs: ignite.package (install/details, default
 * com.example.puzzle), ignite.actionPackage (action, default com.example.racer), ignite.secret,
 * ignite.serviceKey (the service app's signing key), ignite.mmpUrl, ignite.latest (the update
 * endpoint's answer, default false).
 */
object IgniteStart {
    /**
     * A generic callback labelled with the call name. Successes are printed as JSON through
     * JsonObjectFactory, while errors and progress are printed as they are.
     */
    private fun <R, E, P> reply(call: String) = object : IResponseCallback<R, E, P> {
        override fun onSuccess(response: R) = Host.print("ignite", "$call onSuccess", JsonObjectFactory.toJson(response as Any))
        override fun onError(error: E) = Host.print("ignite", "$call onError", error)
        override fun onProgress(progress: P) = Host.print("ignite", "$call onProgress", progress)
    }

    /** What the SDK's own code logs for the auto-update job and its receivers. */
    private val jobTags = setOf("[AppUpdaterJobService]", "[AppUpdaterJobUtils]", "AppUpdaterJobReceiver", "[AIDL]")

    /** Prints the job and receiver log lines written since [from] (a count of ShadowLog's lines). */
    private fun printJobLogs(from: Int) = ShadowLog.getLogs().drop(from).filter { it.tag in jobTags }
        .forEach { Host.print("ignite", it.tag, it.msg) }

    /**
     * The suppression covers the install callback, which is built with Any? type arguments and
     * cast to the typed IResponseCallback that install takes.
     */
    @Suppress("UNCHECKED_CAST")
    fun run(activity: Activity) {
        // The service app is installed before init; it is re-signed with a different key only when
        // ignite.serviceKey is set.
        IgniteBench.installService(activity.application)
        Host.prop("ignite.serviceKey")?.let { IgniteBench.signService(activity.application, it) }
        // The SDK's broadcasts to the host app (job scheduled or cancelled, update done or failed).
        val heard = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = Host.print("ignite", "host app heard", intent.action)
        }
        activity.registerReceiver(heard, IntentFilter().apply {
            listOf(IgniteServiceSdk.ACTION_APP_UPDATE_JOB_SCHEDULED, IgniteServiceSdk.ACTION_APP_UPDATE_JOB_CANCELLED,
                IgniteServiceSdk.ACTION_APP_UPDATE_SUCCESS, IgniteServiceSdk.ACTION_APP_UPDATE_FAILED).forEach(::addAction)
        }, Context.RECEIVER_NOT_EXPORTED)
        val calls = (Host.prop("ignite.calls")
            ?: "connect,version,inventory,applications,details,property,install,taskinfo,cancel,action,log,expire,autoupdate,update")
            .split(',').map { it.trim() }
        val target = Host.prop("ignite.package") ?: "com.example.puzzle"
        // Declared var because the update call replaces it; the secret falls back to
        // IgniteBench.SECRET when ignite.secret is unset.
        var service: IIgniteService = IgniteServiceSdk.init(activity, "example-host", Host.prop("ignite.secret") ?: IgniteBench.SECRET)
        Host.print("ignite", "init", service.javaClass.simpleName)
        // Stays null until install reports an InstallationProgress. Until then taskinfo and cancel
        // only print "no task yet", so they matter only when listed after install.
        var lastTask: String? = null
        for (call in calls) {
            when (call) {
                "connect" -> service.connect(object : IConnectionCallback {
                    // isConnected() is read inside the callback, so it shows the client's state at
                    // the moment the connection is reported.
                    override fun onConnected() = Host.print("ignite", "connect onConnected", service.isConnected())
                    override fun onDisconnected(errorMessage: String?) = Host.print("ignite", "connect onDisconnected", errorMessage)
                })
                "version" -> Host.print("ignite", "version", runCatching { service.version() }.getOrElse { it })
                "inventory" -> service.getInventory(reply(call))
                "applications" -> service.getApplications(reply(call))
                "details" -> service.getApplicationDetails(target, reply(call))
                "property" -> IgniteServiceSdk.getOneDTID(reply(call))
                // Prints whatever the install callback gets, the task's scheduled/started notices too.
                "install" -> service.install(target, object : IResponseCallback<Any?, Any?, Any?> {
                    override fun onSuccess(response: Any?) = Host.print("ignite", "install onSuccess", response)
                    override fun onError(error: Any?) = Host.print("ignite", "install onError", error)
                    // Only an InstallationProgress updates lastTask, so each such step overwrites
                    // it with the newest task id; other progress values are only printed.
                    override fun onProgress(progress: Any?) {
                        (progress as? InstallationProgress)?.let { lastTask = it.taskId }
                        Host.print("ignite", "install onProgress", progress)
                    }
                    override fun onTaskScheduled(taskInfo: TaskInfo) = Host.print("ignite", "install onTaskScheduled", taskInfo)
                    override fun onTaskStarted(taskInfo: TaskInfo) = Host.print("ignite", "install onTaskStarted", taskInfo)
                } as IResponseCallback<com.welsavel.ignite.cl.aidl.client.models.InstallationResponse,
                        com.welsavel.ignite.cl.aidl.client.models.error.InstallationError, InstallationProgress>)
                "taskinfo" -> lastTask?.let { service.getTaskInfo(it, reply(call)) } ?: Host.print("ignite", call, "no task yet")
                "cancel" -> lastTask?.let { service.cancelTask(it); Host.print("ignite", "cancelTask", it) } ?: Host.print("ignite", call, "no task yet")
                "action" -> service.performAction(Host.prop("ignite.actionPackage") ?: "com.example.racer", "launch", Bundle(), reply(call))
                "log" -> Host.print("ignite", "sendLogsToIgnite", runCatching { IgniteServiceSdk.sendLogsToIgnite("log from the example host") }
                    .fold({ "service log now ${IgniteStandInService.logs}" }, { it }))
                "expire" -> {
                    // After the session expires, the follow-up inventory call gets its own label
                    // so its reply can be told apart from the first inventory reply.
                    IgniteStandInService.expireSession()
                    Host.print("ignite", "expireSession", "next call re-authorises")
                    service.getInventory(reply("inventory after expiry"))
                }
                "autoupdate" -> {
                    // After enabling, the pending job is read under id 987656789, the same id
                    // update() looks up, so the printout shows whether scheduling took place.
                    IgniteServiceSdk.setAutoUpdateEnabled(true, checkInstallSource = false, mmpUrl = Host.prop("ignite.mmpUrl"))
                    val jobs = activity.getSystemService(android.app.job.JobScheduler::class.java)
                    Host.print("ignite", "setAutoUpdateEnabled(true)", "opt-in ${IgniteServiceSdk.getIsAutoUpdateEnabled()}, pending job ${jobs.getPendingJob(987656789)?.service?.className}")
                }
                "update" -> service = update(activity, service)
                else -> Host.print("ignite", call, "unknown call")
            }
            // Replies and install steps arrive on the main looper: one install step per call.
            IgniteBench.idle(IgniteStandInService.STEP_MS)
        }
        // A final one-second drain lets late replies and broadcasts print before the next part
        // starts.
        IgniteBench.idle(1000)
    }

    /**
     * Auto-update as Android runs it, the host playing the system: the app has let go of the
     * service, the system runs the pending job (AppUpdaterJobService.onStartJob, which connects
     * through its callback, then checks a local HTTPS endpoint answering ignite.latest and installs
     * the update), then the package-replaced broadcast, then the service's properties-changed
     * broadcast (the DTID changed). Each step prints what the SDK's code logged. Returns the
     * client the job initialised.
     */
    private fun update(activity: Activity, service: IIgniteService): IIgniteService {
        // With no pending job the system has nothing to run, so the current client is returned
        // unchanged and no other update step runs.
        val job = activity.getSystemService(JobScheduler::class.java).getPendingJob(987656789)
        if (job == null) {
            Host.print("ignite", "update", "no job scheduled (autoupdate schedules it)")
            return service
        }
        // onConnected is left empty because only the disconnect outcome is printed.
        service.disconnect(object : IConnectionCallback {
            override fun onConnected() {}
            override fun onDisconnected(errorMessage: String?) = Host.print("ignite", "disconnect onDisconnected", errorMessage)
        })
        // Adds the host app to the catalogue with the next id (the largest existing id plus 1,
        // e.g. 7 after ids 1 to 6), so last() below reads its installed flag. maxOf throws if the
        // catalogue is empty.
        IgniteStandInService.catalogue.add(IgniteStandInService.App(IgniteStandInService.catalogue.maxOf { it.id } + 1, activity.packageName, "Example host"))
        val latest = Host.prop("ignite.latest") ?: "false"
        // The endpoint prints each request body and answers 200 with ignite.latest placed unquoted
        // into the JSON. The value must therefore be a JSON literal such as true or false.
        val server: HttpsServer = IgniteBench.startUpdateServer { body ->
            Host.print("ignite", "update endpoint got", body)
            200 to """{"latest_version": $latest}"""
        }
        // The local server's URL is set under SwitchRunnable.URL_SETTING before onStartJob,
        // because the job runs right after.
        System.setProperty(SwitchRunnable.URL_SETTING, IgniteBench.url(server))
        // Each step first records the log count, so printJobLogs prints only the job and receiver
        // lines that step added.
        var logs = ShadowLog.getLogs().size
        val jobService = Robolectric.setupService(AppUpdaterJobService::class.java)
        // onStartJob's return value (whether work continues in the background) is printed, then
        // the looper is driven until the job reports finished.
        Host.print("ignite", "system runs job ${job.id}: onStartJob", jobService.onStartJob(IgniteBench.jobParameters(job)))
        IgniteBench.idleUntil { shadowOf(jobService).isJobFinished }
        IgniteBench.idle(1000)
        server.stop(0)
        printJobLogs(logs)
        Host.print("ignite", "job finished", "${shadowOf(jobService).isJobFinished}, reschedule ${shadowOf(jobService).isRescheduleNeeded}")
        Host.print("ignite", "update installed", IgniteStandInService.catalogue.last().installed)

        logs = ShadowLog.getLogs().size
        Host.print("ignite", "system sends", Intent.ACTION_MY_PACKAGE_REPLACED)
        // setPackage restricts the broadcast to this app, as the system does for
        // MY_PACKAGE_REPLACED.
        activity.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(activity.packageName))
        IgniteBench.idle()
        printJobLogs(logs)

        logs = ShadowLog.getLogs().size
        // The DTID is changed before the broadcast, so the getOneDTID call after it can print the
        // new value.
        IgniteStandInService.properties["onedtid"] = "dtid-0002"
        Host.print("ignite", "service sends", "com.welsavel.ignite.ACTION_PROPERTIES_CHANGED [DTID] (now dtid-0002)")
        activity.sendBroadcast(Intent("com.welsavel.ignite.ACTION_PROPERTIES_CHANGED")
            .putStringArrayListExtra("PROPERTIES_CHANGED", arrayListOf("DTID")))
        IgniteBench.idle()
        printJobLogs(logs)
        IgniteServiceSdk.getOneDTID(reply("property after the change"))
        // The caller stores this instance in service and uses it for the remaining calls in the
        // list.
        return IgniteServiceSdk.instance()
    }
}
