package com.welsavel.ignite.cl.aidl.jobs

import android.app.Application
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.dispatch.SwitchRunnable
import com.sun.net.httpserver.HttpsServer
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ignite.IgniteBench
import stubs.ignite.IgniteStandInService

/** The auto-update job, run through the job service: its check against a local HTTPS endpoint, then the install through the service. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateCheckTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Captured before any test runs, so stop() can put the process-wide default back whatever a
     * check leaves installed.
     */
    private val defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
    private var server: HttpsServer? = null
    /**
     * One decoded JSON body per request the endpoint receives; the tests use its size to count
     * fetches.
     */
    private val requests = ArrayList<JSONObject>()
    private lateinit var self: IgniteStandInService.App

    @Before
    fun connect() {
        IgniteBench.installService(app)
        // The catalogue entry for this very app; the tests read its installed flag to see whether
        // the service was asked to install it.
        self = IgniteStandInService.App(103, app.packageName, "This app")
        IgniteStandInService.catalogue.add(self)
        IgniteServiceSdk.init(app, "client-1", IgniteBench.SECRET, invalidate = true).connect(object : IConnectionCallback {
            override fun onConnected() {}
            override fun onDisconnected(errorMessage: String?) {}
        })
        // Lets the connection finish before a test starts, so the disconnect in the first test has
        // something to undo.
        IgniteBench.idle()
    }

    @After
    fun stop() {
        server?.stop(0)
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory)
        // Without this, the next test would start pointing at a server that has already been
        // stopped.
        System.clearProperty(SwitchRunnable.URL_SETTING)
    }

    /** Opts in, then runs the scheduled job as the system does, against an endpoint answering [status] and [body]. */
    private fun check(status: Int, body: String) {
        val started = IgniteBench.startUpdateServer { request -> requests.add(JSONObject(request)); status to body }
        server = started
        System.setProperty(SwitchRunnable.URL_SETTING, IgniteBench.url(started))
        // Enabling auto-update is what schedules the job, so the lookup below must come after it;
        // the !! fails the test if nothing was scheduled under that id.
        IgniteServiceSdk.setAutoUpdateEnabled(true)
        val job = app.getSystemService(JobScheduler::class.java).getPendingJob(987656789)!!
        val jobService = Robolectric.setupService(AppUpdaterJobService::class.java)
        // True from onStartJob means the work goes on asynchronously, which is why the next line
        // waits for jobFinished.
        assertTrue(jobService.onStartJob(IgniteBench.jobParameters(job)))
        assertTrue(IgniteBench.idleUntil { shadowOf(jobService).isJobFinished })
        IgniteBench.idle(1000)
    }

    /**
     * Reads false when the key was never written, so a check that never starts an update and a
     * cleared flag look the same.
     */
    private fun updateStarted() = app.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", Context.MODE_PRIVATE)
        .getBoolean("KEY_APP_UPDATE_START", false)

    @Test
    fun aNewerVersionIsInstalledAndReportedOnceThePackageIsReplaced() {
        // The job starts without a connection, so it connects through its callback first.
        IgniteServiceSdk.instance().disconnect(null)
        // latest_version false means a newer version exists, which should lead to an install.
        check(200, """{"latest_version": false}""")
        assertTrue(IgniteServiceSdk.instance().isConnected())
        // single() also fails if the job fetched more or fewer than once.
        assertEquals(app.packageName, requests.single().getString("packageName"))
        assertTrue(requests.single().getBoolean("autoUpdate"))
        assertTrue(self.installed)
        assertTrue(updateStarted())

        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName))
        IgniteBench.idle()
        // Only after the package-replaced broadcast is success reported and the in-progress flag
        // cleared.
        assertEquals(IgniteServiceSdk.ACTION_APP_UPDATE_SUCCESS, shadowOf(app).broadcastIntents.last().action)
        assertFalse(updateStarted())
    }

    @Test
    fun theLatestVersionIsLeftAlone() {
        check(200, """{"latest_version": true}""")
        // A current version still costs exactly one fetch, with no retry.
        assertEquals(1, requests.size)
        assertFalse(self.installed)
        assertFalse(updateStarted())
    }

    @Test
    fun aFailedFetchInstallsNothing() {
        check(500, "")
        assertEquals(1, requests.size)
        assertFalse(self.installed)
        assertFalse(updateStarted())
    }
}
