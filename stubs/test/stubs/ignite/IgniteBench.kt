package stubs.ignite

import android.app.Application
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.Signature
import android.os.Looper
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import android.support.v4.media.session.IgniteHelpers
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.cert.Certificate
import java.time.Duration
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Test and example-host setup for the Ignite client (stand-in setup, test scope): installs the
 * stand-in service as an app of its own where the client looks for it, plays the system's part
 * in running the auto-update job, and serves the update check over local HTTPS with a test key
 * that only this setup trusts.
 */
object IgniteBench {
    const val SECRET = "stand-in-secret"

    /** The stand-in service's own app, apart from the host app. */
    const val SERVICE_PACKAGE = "com.welsavel.ignite.service"

    /** The key the host app is signed with, and the service app unless [signService] says otherwise. */
    const val SIGNING_KEY = "c0ffee"

    /** Installs the stand-in as the system service app [SERVICE_PACKAGE] for the service action and lets bindService reach it. */
    fun installService(app: Application) {
        IgniteStandInService.reset()
        val component = ComponentName(SERVICE_PACKAGE, IgniteStandInService::class.java.name)
        val packageManager = shadowOf(app.packageManager)
        packageManager.addServiceIfNotPresent(component)
        packageManager.addIntentFilterForService(component, IntentFilter(IgniteHelpers.ACTION_BIND))
        packageManager.getInternalMutablePackageInfo(SERVICE_PACKAGE).applicationInfo.apply { flags = flags or ApplicationInfo.FLAG_SYSTEM }
        packageManager.getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature(SIGNING_KEY))
        signService(app, SIGNING_KEY)
        val service = Robolectric.setupService(IgniteStandInService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(Intent()))
    }

    /** Signs the service app with [key] (hex); another key than [SIGNING_KEY] makes the apps' signatures differ. */
    fun signService(app: Application, key: String) {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(SERVICE_PACKAGE).signatures = arrayOf(Signature(key))
    }

    /** The parameters the system hands to the job service when it runs the pending [job]. */
    fun jobParameters(job: JobInfo) = JobParameters(null, null, job.id, job.extras, job.transientExtras, job.clipData,
        job.clipGrantFlags, false, false, false, null, null, null)

    /** Runs the main looper for [millis] (replies and install steps are posted there). */
    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Runs what other threads post to the main looper until [done], for at most [millis] of real time. */
    fun idleUntil(millis: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            idle()
            Thread.sleep(10)
        }
        return true
    }

    /**
     * Starts the update-check endpoint on 127.0.0.1: each POST to /v2/apk/latest_version gets
     * [answer]'s status and body for the request body. HTTPS clients of this JVM trust its key.
     */
    fun startUpdateServer(answer: (String) -> Pair<Int, String>): HttpsServer {
        val password = "stand-in".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        javaClass.getResourceAsStream("/ignite/update-server.p12").use { keyStore.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        val trusted = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
            load(null, null)
            setCertificateEntry("update-server", keyStore.getCertificate("ignite") as Certificate)
        }
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trusted) }
        val ssl = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, trust.trustManagers, null) }
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/v2/apk/latest_version") { exchange ->
            val (status, body) = answer(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return server
    }

    fun url(server: HttpsServer) = "https://127.0.0.1:${server.address.port}"
}
