/*
 * Stand-in for the Ignite install service, a separate app that isn't here: a bound Service that
 * implements the same AIDL interface (ignite.service.ApplicationContext). It keeps a session
 * token (expireSession() ends the session, so the next request gets error 14), runs install tasks
 * with progress steps on the main looper, and answers inventory, applications, details,
 * property, action, version and log calls from the catalogue it holds. An install or details
 * request for a file is read through the content URI the client grants: its package comes from
 * the APK (or, for a file Android can't read as one, from the package the client sends in the
 * metadata); once installed, the package joins the catalogue. IgniteBench (stubs/test) installs
 * it as an app of its own, com.welsavel.ignite.service.
 */
package stubs.ignite

import android.app.Service
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import ignite.service.ApplicationContext
import ignite.service.IResultCallback
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.UUID

class IgniteStandInService : Service() {

    /** One application of the catalogue. */
    class App(val id: Int, val packageName: String, val name: String, var installed: Boolean = false)

    private class Task(val id: String, val app: App, val callback: IResultCallback, val partnerMetadata: String?) {
        var status = 0
        var progress = 0.0
        var cancelled = false
    }

    private val handler = Handler(Looper.getMainLooper())
    private val tasks = LinkedHashMap<String, Task>()

    override fun onBind(intent: Intent?): IBinder = binder

    private val binder = object : ApplicationContext.Stub() {
        override fun connect(apiKey: String?, clientSecret: String?, extras: Bundle?, callback: IResultCallback) {
            if (clientSecret.isNullOrEmpty() || clientSecret != acceptedSecret) {
                callback.onError(envelope(error(2, "Client is not authorised"), null, null))
                return
            }
            token = UUID.randomUUID().toString()
            callback.onDebug(envelope(JSONObject().put("token", token), null, null))
        }

        // The version call carries no token: it needs a session only.
        override fun version(): String = if (token == null) envelope(error(14, "Session expired"), null, null)
            else envelope(JSONObject().put("sdkVersion", "4.1.7").put("igniteVersion", "stand-in 1.0"), null, null)

        override fun log(message: String?) {
            logs.add(message.orEmpty())
        }

        override fun reportEvent(eventJson: String?) {
            events.add(eventJson.orEmpty())
        }

        override fun sendTask(taskId: String?, metadata: Bundle, callback: IResultCallback) {
            if (!authorised(metadata, callback)) return
            val task = tasks[taskId]
            if (task == null || task.status == STATUS_DONE) {
                callback.onError(envelope(error(24, "No running task $taskId"), taskId, null))
                return
            }
            task.cancelled = true
            task.status = STATUS_CANCELLED
            callback.onDebug(envelope(JSONObject().put("taskId", taskId), taskId, null))
            task.callback.onError(envelope(error(9, "Task $taskId was cancelled"), taskId, task.partnerMetadata))
        }

        override fun sendTaskCallback(taskId: String?, metadata: Bundle, callback: IResultCallback) {
            if (!authorised(metadata, callback)) return
            val task = tasks[taskId]
            if (task == null) {
                callback.onError(envelope(error(24, "Unknown task $taskId"), taskId, null))
                return
            }
            callback.onDebug(envelope(taskInfo(task), taskId, task.partnerMetadata))
        }

        override fun sendCallbackOptions(metadata: Bundle, action: Bundle?, callback: IResultCallback) {
            if (!authorised(metadata, callback)) return
            val packages = JSONArray()
            catalogue.filter { it.installed }.forEach {
                packages.put(JSONObject().put("packageName", it.packageName).put("versionCode", 1))
            }
            callback.onDebug(envelope(JSONObject().put("packages", packages), null, metadata.getString("partnerMetadata")))
        }

        override fun sendCallbackAction(metadata: Bundle, action: Bundle?, callback: IResultCallback) {
            if (!authorised(metadata, callback)) return
            val applications = JSONArray()
            catalogue.forEach { applications.put(summary(it)) }
            callback.onDebug(envelope(JSONObject().put("applications", applications), null, metadata.getString("partnerMetadata")))
        }

        override fun sendData(data: String, metadata: Bundle, action: Bundle?, callback: IResultCallback) {
            if (!authorised(metadata, callback)) return
            val request = JSONObject(data).getJSONObject("data")
            val app = find(request, metadata)
            if (app == null) {
                callback.onError(envelope(unknown(request), null, null))
                return
            }
            callback.onDebug(envelope(JSONObject().put("applicationSummary", summary(app)), null, metadata.getString("partnerMetadata")))
        }

        override fun sendDataOptions(name: String?, metadata: Bundle, action: Bundle?, callback: IResultCallback) {
            if (!authorised(metadata, callback)) return
            val value = properties[name]
            if (value == null) {
                callback.onError(envelope(error(24, "Unknown property $name"), null, null))
                return
            }
            val refreshTime = System.currentTimeMillis() / 1000 + 3600
            callback.onDebug(envelope(
                JSONObject().put("propertyName", name).put("propertyValue", value).put("refreshTime", refreshTime),
                null, metadata.getString("partnerMetadata")))
        }

        override fun sendDataRetry(data: String, metadata: Bundle, action: Bundle?, callback: IResultCallback) {
            if (!authorised(metadata, callback)) return
            // One install item (an object) or several (an array).
            val items = if (data.trimStart().startsWith("[")) JSONArray(data) else JSONArray().put(JSONObject(data))
            for (i in 0 until items.length()) {
                val request = items.getJSONObject(i).getJSONObject("data")
                val app = find(request, metadata)
                if (app == null) {
                    callback.onError(envelope(unknown(request), null, metadata.getString("partnerMetadata")))
                    continue
                }
                val task = Task(UUID.randomUUID().toString(), app, callback, metadata.getString("partnerMetadata"))
                tasks[task.id] = task
                callback.onVerbose(taskInfo(task).toString())
                step(task)
            }
        }

        override fun sendPackageAction(packageName: String?, actionType: String?, metadata: Bundle, callback: IResultCallback) {
            if (!authorised(metadata, callback)) return
            val app = catalogue.firstOrNull { it.packageName == packageName }
            if (app == null || !app.installed || actionType != "launch") {
                callback.onError(envelope(error(24, "Can't $actionType $packageName"), null, null))
                return
            }
            callback.onDebug(envelope(application(app), UUID.randomUUID().toString(), null))
        }
    }

    /** Runs one progress step of [task] after [STEP_MS]; four steps, then the install is done. */
    private fun step(task: Task) {
        handler.postDelayed({
            if (task.cancelled) return@postDelayed
            if (task.status == 0) {
                task.status = STATUS_RUNNING
                task.callback.onInfo(taskInfo(task).toString())
            }
            task.progress += 25.0
            val progress = JSONObject().put("value", task.progress).put("action", 1).put("status", task.status)
                .put("message", "Downloading")
            task.callback.onWarning(envelope(JSONObject().put("progress", progress).put("application", application(task.app)), task.id, task.partnerMetadata))
            if (task.progress >= 100.0) {
                task.status = STATUS_DONE
                task.app.installed = true
                if (task.app !in catalogue) catalogue.add(task.app)
                task.callback.onDebug(envelope(application(task.app).put("attributionDataStorageSuccess", true), task.id, task.partnerMetadata))
            } else {
                step(task)
            }
        }, STEP_MS)
    }

    /** Every call needs a live session; a call that carries a token (all but the action call) needs its token. */
    private fun authorised(metadata: Bundle, callback: IResultCallback): Boolean {
        if (token != null && (!metadata.containsKey("clientToken") || metadata.getString("clientToken") == token)) return true
        callback.onError(envelope(error(14, "Session expired"), null, metadata.getString("partnerMetadata")))
        return false
    }

    private fun find(data: JSONObject, metadata: Bundle): App? {
        if (!data.isNull("uri")) return fromFile(Uri.parse(data.getString("uri")), metadata)
        val id = if (data.isNull("applicationId")) null else data.getInt("applicationId")
        val packageName = data.optString("packageName", "")
        return catalogue.firstOrNull { it.id == id || it.packageName == packageName }
    }

    /**
     * The app in the file behind [uri], read through the content URI (another app's file:// path is out of
     * the service's reach); null when it can't be read or isn't an APK. A package being installed keeps its app.
     */
    private fun fromFile(uri: Uri, metadata: Bundle): App? {
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) return null
        val copy = File.createTempFile("install", ".apk", cacheDir)
        try {
            contentResolver.openInputStream(uri)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
            val info = packageManager.getPackageArchiveInfo(copy.path, 0)
            val packageName = info?.packageName ?: metadata.getString("application_to_install_package_name") ?: return null
            val known = catalogue + tasks.values.map { it.app }
            return known.firstOrNull { it.packageName == packageName } ?: App(known.maxOf { it.id } + 1, packageName,
                info?.applicationInfo?.nonLocalizedLabel?.toString() ?: packageName)
        } catch (e: IOException) {
            return null
        } finally {
            copy.delete()
        }
    }

    private fun unknown(data: JSONObject) =
        error(24, if (data.isNull("uri")) "Unknown application" else "Not an APK: ${data.getString("uri")}")

    private fun taskInfo(task: Task) = JSONObject().put("taskId", task.id).put("status", task.status)
        .put("application", application(task.app)).put("progressValue", task.progress)

    private fun application(app: App) = JSONObject().put("applicationId", app.id).put("packageName", app.packageName)

    private fun summary(app: App) = JSONObject().put("ID", app.id).put("APKPackageName", app.packageName)
        .put("ApplicationName", app.name).put("IsAppInstalled", app.installed)

    private fun error(code: Int, message: String) = JSONObject().put("code", code).put("message", message)

    private fun envelope(data: JSONObject, taskId: String?, partnerMetadata: String?): String =
        JSONObject().put("data", data).put("taskId", taskId ?: JSONObject.NULL)
            .put("partnerMetadata", partnerMetadata ?: JSONObject.NULL).toString()

    companion object {
        const val STATUS_RUNNING = 1
        const val STATUS_DONE = 2
        const val STATUS_CANCELLED = 3
        const val STEP_MS = 100L

        /** The one client secret the stand-in accepts. */
        var acceptedSecret = "stand-in-secret"

        /** The current session token; null while no session is live (before a client connects, after expireSession()). */
        @Volatile
        var token: String? = null

        val catalogue = mutableListOf(
            App(101, "com.example.puzzle", "Puzzle"),
            App(102, "com.example.racer", "Racer", installed = true),
        )
        val properties = mutableMapOf("onedtid" to "dtid-0001")
        val logs = mutableListOf<String>()
        val events = mutableListOf<String>()

        /** Back to the first state: no session, the catalogue as shipped, nothing logged. */
        fun reset() {
            token = null
            acceptedSecret = "stand-in-secret"
            catalogue.clear()
            catalogue.add(App(101, "com.example.puzzle", "Puzzle"))
            catalogue.add(App(102, "com.example.racer", "Racer", installed = true))
            properties.clear()
            properties["onedtid"] = "dtid-0001"
            logs.clear()
            events.clear()
        }

        /** Expires the session: the next request gets error 14 until the client connects again. */
        fun expireSession() {
            token = null
        }
    }
}
