package browser

import android.content.Context
import androidx.browser.customtabs.CustomTabsClient

/** The package of a browser that offers Custom Tabs, or null. */
object BrowserResolver {
    fun findPackage(context: Context): String? = CustomTabsClient.getPackageName(context, null)
}
