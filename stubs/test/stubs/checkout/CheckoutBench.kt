package stubs.checkout

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import androidx.browser.customtabs.CustomTabsService
import com.solvivo.paymentlinks.CheckoutService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * Test and example-host setup for the checkout: plays Android and the browser where Robolectric
 * only records (network callbacks, a browser with Custom Tabs, the checkout service's start and
 * binding, the checkout page).
 */
object CheckoutBench {
    const val BROWSER = "com.example.browser"

    /** Tells the network callbacks that the SDK registered that the network is available. */
    fun networkAvailable(app: Application) {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
    }

    /** Installs a browser that opens http(s) links and offers Custom Tabs through [BrowserTabsService]. */
    fun installBrowser(app: Application) {
        val packageManager = shadowOf(app.packageManager)
        packageManager.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = BROWSER; name = "$BROWSER.Browser" } })
        val service = ComponentName(BROWSER, BrowserTabsService::class.java.name)
        packageManager.addServiceIfNotPresent(service)
        packageManager.addIntentFilterForService(service, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
        val binder = Robolectric.setupService(BrowserTabsService::class.java).onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(BROWSER), service, binder)
    }

    /**
     * Grants the checkout service's permissions and makes the service that binding it reaches;
     * [started] runs its start once CheckoutActivity has started it.
     */
    fun prepareCheckoutService(app: Application): ServiceController<CheckoutService> {
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE,
            Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC, Manifest.permission.POST_NOTIFICATIONS)
        val intent = Intent(app, CheckoutService::class.java)
        val service = Robolectric.buildService(CheckoutService::class.java, intent).create()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.get().onBind(intent))
        return service
    }

    /** Runs the start that the app asked for (startForegroundService) on [service]. */
    fun started(app: Application, service: ServiceController<CheckoutService>): Intent? =
        shadowOf(app).nextStartedService?.also { service.withIntent(it).startCommand(0, 1) }

    /** The browser's part: loads the checkout page and returns where it sends the browser (the deep link). */
    fun browse(backend: PaymentsBackend, page: String): String {
        val connection = URL(page).openConnection() as HttpsURLConnection
        connection.sslSocketFactory = backend.browserSockets
        connection.instanceFollowRedirects = false
        return connection.getHeaderField("Location")
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
