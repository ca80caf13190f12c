package host

import android.app.Activity
import android.os.Bundle
import com.sun.net.httpserver.HttpsServer
import json.JsonObjectFactory
import com.welsavel.ignite.cl.aidl.IIgniteService
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import app.dispatch.SwitchRunnable
import com.welsavel.ignite.cl.aidl.jobs.AppUpdaterJobService
import org.robolectric.Robolectric
import stubs.ignite.IgniteBench
import stubs.ignite.IgniteStandInService

/**
 * The host app's calls to the Ignite client against the stand-in service: init, then each call in
 * -Dignite.calls (default connect,version,inventory,applications,details,property,install,taskinfo,
 * cancel,action,log,expire,autoupdate,update). Inputs: ignite.package (install/details/action, default
 * com.example.puzzle), ignite.secret, ignite.latest (the update endpoint's answer, default false).
 */
object IgniteStart {
    private fun <R, E, P> reply(call: String) = object : IResponseCallback<R, E, P> {
        override fun onSuccess(response: R) = Host.print("ignite", "$call onSuccess", JsonObjectFactory.toJson(response as Any))
        override fun onError(error: E) = Host.print("ignite", "$call onError", error)
        override fun onProgress(progress: P) = Host.print("ignite", "$call onProgress", progress)
    }

    fun run(activity: Activity) {
        IgniteBench.installService(activity.application)
        val calls = (Host.prop("ignite.calls")
            ?: "connect,version,inventory,applications,details,property,install,taskinfo,cancel,action,log,expire,autoupdate,update")
            .split(',').map { it.trim() }
        val target = Host.prop("ignite.package") ?: "com.example.puzzle"
        val service: IIgniteService = IgniteServiceSdk.init(activity, "example-host", Host.prop("ignite.secret") ?: IgniteBench.SECRET)
        Host.print("ignite", "init", service.javaClass.simpleName)
        var lastTask: String? = null
        for (call in calls) {
            when (call) {
                "connect" -> service.connect(object : IConnectionCallback {
                    override fun onConnected() = Host.print("ignite", "connect onConnected", service.isConnected())
                    override fun onDisconnected(errorMessage: String?) = Host.print("ignite", "connect onDisconnected", errorMessage)
                })
                "version" -> Host.print("ignite", "version", runCatching { service.version() }.getOrElse { it })
                "inventory" -> service.getInventory(reply(call))
                "applications" -> service.getApplications(reply(call))
                "details" -> service.getApplicationDetails(target, reply(call))
                "property" -> IgniteServiceSdk.getOneDTID(reply(call))
                "install" -> service.install(target, object : IResponseCallback<com.welsavel.ignite.cl.aidl.client.models.InstallationResponse,
                        com.welsavel.ignite.cl.aidl.client.models.error.InstallationError, com.welsavel.ignite.cl.aidl.client.models.InstallationProgress> {
                    override fun onSuccess(response: com.welsavel.ignite.cl.aidl.client.models.InstallationResponse) = Host.print("ignite", "install onSuccess", response)
                    override fun onError(error: com.welsavel.ignite.cl.aidl.client.models.error.InstallationError) = Host.print("ignite", "install onError", error)
                    override fun onProgress(progress: com.welsavel.ignite.cl.aidl.client.models.InstallationProgress) {
                        lastTask = progress.taskId
                        Host.print("ignite", "install onProgress", progress)
                    }
                })
                "taskinfo" -> lastTask?.let { service.getTaskInfo(it, reply(call)) } ?: Host.print("ignite", call, "no task yet")
                "cancel" -> lastTask?.let { service.cancelTask(it); Host.print("ignite", "cancelTask", it) } ?: Host.print("ignite", call, "no task yet")
                "action" -> service.performAction(Host.prop("ignite.actionPackage") ?: "com.example.racer", "launch", Bundle(), reply(call))
                "log" -> Host.print("ignite", "sendLogsToIgnite", runCatching { IgniteServiceSdk.sendLogsToIgnite("log from the example host") }
                    .fold({ "service log now ${IgniteStandInService.logs}" }, { it }))
                "expire" -> {
                    IgniteStandInService.expireSession()
                    Host.print("ignite", "expireSession", "next call re-authorises")
                    service.getInventory(reply("inventory after expiry"))
                }
                "autoupdate" -> {
                    IgniteServiceSdk.setAutoUpdateEnabled(true, checkInstallSource = false, mmpUrl = Host.prop("ignite.mmpUrl"))
                    val jobs = activity.getSystemService(android.app.job.JobScheduler::class.java)
                    Host.print("ignite", "setAutoUpdateEnabled(true)", "opt-in ${IgniteServiceSdk.getIsAutoUpdateEnabled()}, pending job ${jobs.getPendingJob(987656789)?.service?.className}")
                }
                "update" -> update(activity)
                else -> Host.print("ignite", call, "unknown call")
            }
            // Replies and install steps arrive on the main looper: one install step per call.
            IgniteBench.idle(IgniteStandInService.STEP_MS)
        }
        IgniteBench.idle(1000)
    }

    /** The auto-update job's check against a local HTTPS endpoint answering ignite.latest. */
    private fun update(activity: Activity) {
        IgniteStandInService.catalogue.add(IgniteStandInService.App(103, activity.packageName, "Example host"))
        val latest = Host.prop("ignite.latest") ?: "false"
        val server: HttpsServer = IgniteBench.startUpdateServer { body ->
            Host.print("ignite", "update endpoint got", body)
            200 to """{"latest_version": $latest}"""
        }
        System.setProperty(SwitchRunnable.URL_SETTING, IgniteBench.url(server))
        SwitchRunnable(7, Robolectric.setupService(AppUpdaterJobService::class.java), null).run()
        IgniteBench.idle(1000)
        Host.print("ignite", "update installed", IgniteStandInService.catalogue.last().installed)
        server.stop(0)
    }
}
