package stubs.ignite

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.Signature
import android.os.Looper
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import android.support.v4.media.session.a_2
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
 * Test and example-host setup for the Ignite client: installs the stand-in service where the
 * client looks for it, and serves the update check over local HTTPS with a test key that only
 * this setup trusts.
 */
object IgniteBench {
    const val SECRET = "stand-in-secret"

    /** Registers the stand-in for the service action (same signing key as this app) and lets bindService reach it. */
    fun installService(app: Application) {
        IgniteStandInService.reset()
        val component = ComponentName(app, IgniteStandInService::class.java)
        val packageManager = shadowOf(app.packageManager)
        packageManager.addServiceIfNotPresent(component)
        packageManager.addIntentFilterForService(component, IntentFilter(a_2.ACTION_BIND))
        packageManager.getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("c0ffee"))
        val service = Robolectric.setupService(IgniteStandInService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(Intent()))
    }

    /** Runs the main looper for [millis] (replies and install steps are posted there). */
    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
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
