/*
 * Tests IgniteServiceSdk end to end on Robolectric. Before each test, IgniteBench installs
 * IgniteStandInService, the SDK is initialised for client-1 with IgniteBench.SECRET, and the test
 * waits until connect() reports success, so each test starts with a bound, authorised service.
 * Requests answer through Recorder, which appends every callback to a list. IgniteBench.idle,
 * sometimes given a time span, lets the service's timed steps run before those lists are checked.
 * Tests change the service's shared state (expireSession, acceptedSecret, properties, signService)
 * to bring on renewals, errors and cache changes.
 */
package com.welsavel.ignite.cl.aidl

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.session.IgniteHelpers
import androidx.test.core.app.ApplicationProvider
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.PropertiesResponse
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.Version
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.exceptions.IgniteServiceSdkException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import stubs.ignite.IgniteBench
import stubs.ignite.IgniteStandInService

/** Every client job through IgniteServiceSdk against the stand-in service. */
@RunWith(RobolectricTestRunner::class)
class IgniteServiceSdkTest {
    /**
     * A callback that keeps every call in order, so a test can check counts, values and order
     * after idling.
     */
    class Recorder<R, E, P> : IResponseCallback<R, E, P> {
        val successes = ArrayList<R>()
        val errors = ArrayList<E>()
        val progress = ArrayList<P>()
        /**
         * Task events are kept as text with the task id, so their order and ids can be compared in
         * one list.
         */
        val tasks = ArrayList<String>()
        override fun onSuccess(response: R) { successes.add(response) }
        override fun onTaskScheduled(taskInfo: TaskInfo) { tasks.add("scheduled ${taskInfo.taskId}") }
        override fun onTaskStarted(taskInfo: TaskInfo) { tasks.add("started ${taskInfo.taskId}") }
        override fun onError(error: E) { errors.add(error) }
        override fun onProgress(progress: P) { this.progress.add(progress) }
    }

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var service: IIgniteService

    @Before
    fun connect() {
        IgniteBench.installService(app)
        // A test can call connect() again, which re-initialises the SDK and binds again.
        service = IgniteServiceSdk.init(app, "client-1", IgniteBench.SECRET, invalidate = true)
        var connected = false
        service.connect(object : IConnectionCallback {
            override fun onConnected() { connected = true }
            override fun onDisconnected(errorMessage: String?) {}
        })
        // The connection callback only runs once the looper is idled, so connected is checked
        // after it.
        IgniteBench.idle()
        assertTrue(connected)
        assertTrue(service.isConnected())
    }

    @Test
    fun wrongSecretIsRefused() {
        // A second init with a secret the service does not accept.
        val refused = IgniteServiceSdk.init(app, "client-1", "wrong", invalidate = true)
        var message: String? = null
        refused.connect(object : IConnectionCallback {
            override fun onConnected() {}
            override fun onDisconnected(errorMessage: String?) { message = errorMessage }
        })
        IgniteBench.idle()
        // The service's refusal reaches the client as the disconnect message.
        assertEquals("Client is not authorised", message)
        assertTrue(!refused.isConnected())
    }

    @Test
    fun connectBindsTheSystemServiceWhenAnotherAppAnswersTheActionFirst() {
        val other = ComponentName("com.example.other", "com.example.other.BindService")
        // Another app's service is registered for the same bind action before connecting again.
        shadowOf(app.packageManager).addServiceIfNotPresent(other)
        shadowOf(app.packageManager).addIntentFilterForService(other, IntentFilter(IgniteHelpers.ACTION_BIND))
        // Runs the setup again with the other service present, and it still has to connect.
        connect()
        // The other app's component is never among the services the app started.
        assertTrue(shadowOf(app).allStartedServices.none { it.component == other })
    }

    @Test
    fun installReportsProgressThenSuccess() {
        val reply = Recorder<InstallationResponse, InstallationError, InstallationProgress>()
        service.install("com.example.puzzle", reply)
        // idle(1000) lets every timed install step run.
        IgniteBench.idle(1000)
        // The install reports four steps of 25 up to 100.
        assertEquals(listOf(25.0, 50.0, 75.0, 100.0), reply.progress.map { it.value })
        assertEquals("com.example.puzzle", reply.successes.single().application.packageName)
        val taskId = reply.successes.single().taskId
        // Progress, success and task events all carry the same task id.
        assertEquals(reply.progress.first().taskId, taskId)
        assertEquals(listOf("scheduled $taskId", "started $taskId"), reply.tasks)
    }

    @Test
    fun installReportsABadItemAndInstallsTheRest() {
        val reply = Recorder<InstallationResponse, InstallationError, InstallationProgress>()
        // The array form reports each item on its own. "102" resolves through the catalogue to
        // com.example.racer, while "not a package" gives error 24 carrying the item as given.
        service.install(reply, arrayOf("com.example.puzzle", "not a package", "102"))
        IgniteBench.idle(1000)
        val error = reply.errors.single()
        assertEquals(24, error.code)
        assertEquals("not a package", error.errorData!!.invalidInputData)
        assertEquals(setOf("com.example.puzzle", "com.example.racer"), reply.successes.map { it.application.packageName }.toSet())
    }

    @Test
    fun installFromAnApkFileInstallsTheFilesPackage() {
        // A real APK on disk, so the service has to read the package name from the file.
        val apk = dungeonApk(File(app.cacheDir, "apk"), "dungeon.apk")

        val reply = Recorder<InstallationResponse, InstallationError, InstallationProgress>()
        service.install(Uri.fromFile(apk).toString(), reply)
        IgniteBench.idle(1000)
        assertEquals("com.example.dungeon", reply.successes.single().application.packageName)

        val details = Recorder<AppDetailsResponse, Error, Progress>()
        // Details can be asked for by the same file URI, not only by a catalogue id.
        service.getApplicationDetails(Uri.fromFile(apk).toString(), details)
        IgniteBench.idle()
        assertEquals("com.example.dungeon", details.successes.single().appSummary!!.packageName)
    }

    @Test
    fun installFromAnApksBundleReadsTheApkInItsSubfolderAndKeepsTheUsersFolder() {
        val dir = File(app.cacheDir, "apks")
        val apk = dungeonApk(dir, "base.apk")
        val bundle = File(dir, "dungeon.apks")
        // The APK sits under a subfolder of the bundle, so the reader has to look inside it, not
        // only at the top level.
        ZipOutputStream(bundle.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("splits/base-master.apk"))
            apk.inputStream().use { it.copyTo(zip) }
        }
        // A folder of the user's that is named like the bundle.
        val own = File(dir, "dungeon/notes.txt").apply { parentFile!!.mkdirs(); writeText("mine") }

        val reply = Recorder<InstallationResponse, InstallationError, InstallationProgress>()
        service.install(Uri.fromFile(bundle).toString(), reply)
        IgniteBench.idle(1000)
        assertEquals("com.example.dungeon", reply.successes.single().application.packageName)
        // The user's folder of the same name is neither removed nor overwritten by unpacking the
        // bundle.
        assertEquals("mine", own.readText())
    }

    @Test
    fun anInstallWhoseReAuthorisationFailsGetsAnInstallationError() {
        IgniteStandInService.expireSession()
        // With the session expired and the accepted secret changed, the renewal made with the old
        // secret fails.
        IgniteStandInService.acceptedSecret = "changed"
        val reply = Recorder<InstallationResponse, InstallationError, InstallationProgress>()
        service.install("com.example.puzzle", reply)
        IgniteBench.idle(1000)
        val error: InstallationError = reply.errors.single()
        // The error names the application whose install failed.
        assertEquals("com.example.puzzle", error.application!!.packageName)
        assertTrue(reply.successes.isEmpty())
    }

    @Test
    fun cancelStopsARunningInstallAndTaskInfoTellsItsState() {
        val install = Recorder<InstallationResponse, InstallationError, InstallationProgress>()
        service.install("com.example.puzzle", install)
        // One step's time lets exactly the first progress report (25) arrive.
        IgniteBench.idle(IgniteStandInService.STEP_MS)
        val taskId = install.progress.single().taskId

        val info = Recorder<TaskInfoResponse, Error, Progress>()
        service.getTaskInfo(taskId, info)
        IgniteBench.idle()
        assertEquals(IgniteStandInService.STATUS_RUNNING, info.successes.single().taskInfo.status)
        // A delta of 0.0 requires the exact value.
        assertEquals(25.0, info.successes.single().taskInfo.progressValue!!, 0.0)

        service.cancelTask(taskId)
        IgniteBench.idle(1000)
        // Cancelling ends the install with error code 9 and no success.
        assertEquals(9, install.errors.single().code)
        assertTrue(install.successes.isEmpty())
        // No progress is reported after the cancel.
        assertEquals(1, install.progress.size)
    }

    @Test
    fun versionIsReadAndTheServicesErrorThrown() {
        // version() is a blocking call that returns its result directly, with no callback or idle.
        assertEquals(Version("4.1.7", "stand-in 1.0"), service.version())
        IgniteStandInService.expireSession()
        // Here the expired session is not renewed: the error is thrown, with a message of the form
        // "code - text".
        val error = assertThrows(IgniteServiceSdkException::class.java) { service.version() }
        assertEquals("14 - Session expired", error.message)
    }

    @Test
    fun inventoryListsInstalledPackages() {
        val reply = Recorder<AppsPackagesResponse, Error, Progress>()
        service.getInventory(reply)
        IgniteBench.idle()
        // Only com.example.racer is installed, so it is the single package reported.
        assertEquals(listOf("com.example.racer"), reply.successes.single().packages)
    }

    @Test
    fun applicationsAndDetailsComeFromTheCatalogue() {
        val list = Recorder<AppListResponse, Error, Progress>()
        service.getApplications(list)
        val details = Recorder<AppDetailsResponse, Error, Progress>()
        service.getApplicationDetails("101", details)
        // Both requests are queued before one idle and are answered independently.
        IgniteBench.idle()
        assertEquals(listOf("Puzzle", "Racer"), list.successes.single().appList.map { it.applicationName })
        assertEquals("com.example.puzzle", details.successes.single().appSummary!!.packageName)
    }

    @Test
    fun appMetadataDetailsNeedANewerService() {
        val details = Recorder<AppDetailsResponse, Error, Progress>()
        // The APP_METADATA details type gets error -1 from this service and no details.
        service.getApplicationDetails("101", details, Bundle().apply { putString("APP_DETAILS_TYPE", "APP_METADATA") })
        IgniteBench.idle()
        assertEquals(-1, details.errors.single().code)
        assertTrue(details.successes.isEmpty())
    }

    @Test
    fun tooMuchMetadataIsRefusedBeforeSending() {
        val reply = Recorder<AppsPackagesResponse, Error, Progress>()
        // Six metadata entries make the SDK refuse the call with error 23.
        val metadata = Bundle().apply { (1..6).forEach { putString("k$it", "v") } }
        service.getInventory(reply, metadata)
        IgniteBench.idle()
        assertEquals(23, reply.errors.single().code)
    }

    @Test
    fun dtidIsFetchedOnceThenServedFromTheCacheUntilItChanges() {
        val first = Recorder<PropertiesResponse, Error, Progress>()
        // The DTID is fetched through the static SDK call, which uses the service the setup
        // connected.
        IgniteServiceSdk.getOneDTID(first)
        IgniteBench.idle()
        assertEquals("dtid-0001", first.successes.single().propertyDetails.propertyValue)

        // Changed on the service's side only: the next call still returns the cached value.
        IgniteStandInService.properties["onedtid"] = "dtid-0002"
        val second = Recorder<PropertiesResponse, Error, Progress>()
        IgniteServiceSdk.getOneDTID(second)
        IgniteBench.idle()
        assertEquals("dtid-0001", second.successes.single().propertyDetails.propertyValue)

        // The service tells the app that the DTID changed: the cached one is dropped.
        app.sendBroadcast(Intent("com.welsavel.ignite.ACTION_PROPERTIES_CHANGED")
            .putStringArrayListExtra("PROPERTIES_CHANGED", arrayListOf("DTID")))
        // The broadcast is delivered on the looper, so it must run before the next fetch.
        IgniteBench.idle()
        val third = Recorder<PropertiesResponse, Error, Progress>()
        IgniteServiceSdk.getOneDTID(third)
        IgniteBench.idle()
        assertEquals("dtid-0002", third.successes.single().propertyDetails.propertyValue)
    }

    @Test
    fun performActionLaunchesAnInstalledApp() {
        // An expired session is renewed and the action retried, as for the other calls.
        IgniteStandInService.expireSession()
        val reply = Recorder<PerformActionResponse, Error, Progress>()
        // A launch is a performAction with the package and the action name.
        service.performAction("com.example.racer", "launch", callback = reply)
        service.performAction("com.example.puzzle", "launch", callback = reply)
        IgniteBench.idle()
        assertEquals("com.example.racer", reply.successes.single().application.packageName)
        // Launching an app that is not installed gives error 24.
        assertEquals(24, reply.errors.single().code)
    }

    @Test
    fun logsReachTheServiceOnlyWithAMatchingSignature() {
        service.log("signed alike")
        // After this the service's signature no longer matches the app's.
        IgniteBench.signService(app, "0badc0de")
        service.log("signed apart")
        // service.log did not throw for the mismatched signature, but sendLogsToIgnite reports it
        // as an exception.
        val refused = assertThrows(IgniteServiceSdkException::class.java) { IgniteServiceSdk.sendLogsToIgnite("signed apart") }
        assertEquals(IgniteServiceSdk.SIGNATURE_MISMATCH_MESSAGE, refused.message)
        // Only the log sent while the signatures matched reached the service.
        assertEquals(listOf("signed alike"), IgniteStandInService.logs)
    }

    @Test
    fun anExpiredSessionIsRenewedAndTheRequestRetried() {
        val oldToken = IgniteStandInService.token
        IgniteStandInService.expireSession()
        val reply = Recorder<AppsPackagesResponse, Error, Progress>()
        service.getInventory(reply)
        IgniteBench.idle()
        assertTrue(reply.errors.isEmpty())
        assertEquals(listOf("com.example.racer"), reply.successes.single().packages)
        // A new token shows the session was renewed before the request was retried and answered.
        assertNotEquals(oldToken, IgniteStandInService.token)
    }

    /** An APK for com.example.dungeon in [dir], made by aapt (which the build runs too). */
    private fun dungeonApk(dir: File, name: String): File {
        dir.mkdirs()
        // A bare manifest is enough for aapt to make an APK whose only content is the package
        // name.
        val manifest = File(dir, "AndroidManifest.xml").apply { writeText("<manifest package=\"com.example.dungeon\"/>") }
        val apk = File(dir, name)
        // aapt must be on the PATH, and an exit code of 0 means the APK was written.
        assertEquals(0, ProcessBuilder("aapt", "package", "-M", manifest.path, "-F", apk.path).inheritIO().start().waitFor())
        return apk
    }
}
