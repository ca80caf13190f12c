/*
 * Ties a checkout plugin's flags and service bindings to its owner's lifecycle. Kind 0 handles a
 * ChromeTabPlugin and any other value an ExternalBrowserPlugin. onCreate clears the flags, the
 * first onResume sets one, and a later onResume finishes the owning CheckoutActivity as the return
 * from the browser. onDestroy releases the Chrome tab service binding and client, then detaches
 * the plugin through helper(). The plugin must be of the type that kind selects, or the casts
 * throw ClassCastException.
 */
package app.plugin

import app.plugins.ISolviVoPlugin
import app.checkout.plugin.ExternalBrowserPlugin
import com.solvivo.paymentlinks.CheckoutActivity
import plugin.chrometab.ChromeTabPlugin

import android.content.Context

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class PluginLifecycleObserver(val plugin: ISolviVoPlugin, val kind: Int) : DefaultLifecycleObserver {

    /**
     * Unbinds only while connected, and clears connection and session so a second call finds
     * connected false and does nothing; if connection is null, connected stays true and nothing is
     * unbound.
     */
    private fun ChromeTabPlugin.unbindCtsService(context: Context) {
        if (this.connected) {
            try {
                connection?.let { connection ->
                    context.unbindService(connection)
                    this.connected = false
                    this.connection = null
                    this.session = null
                    logDebug(tag = "ChromeTabPlugin.unbindCtsService", message = "Service unbound successfully and references cleared")
                }
            } catch (e: IllegalArgumentException) {
                // unbindService throws IllegalArgumentException for a connection that is not
                // registered, so that case is logged instead of failing the destroy callback.
                logDebug(tag = "ChromeTabPlugin.unbindCtsService", message = "Service already unbound or not set: ${e.message}")
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        when (kind) {
            0 -> with(plugin as ChromeTabPlugin) {
                super.onCreate(owner)
                logDebug(tag = "ChromeTabPlugin.onCreate", message = "Starting..")
                bound = false
                connected = false
                warmedUp = false
            }

            else -> with(plugin as ExternalBrowserPlugin) {
                super.onCreate(owner)
                logDebug(tag = "ExternalBrowserPlugin.onCreate", message = "Starting..")
                enabled = false
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        when (kind) {
            0 -> with(plugin as ChromeTabPlugin) {
                super.onDestroy(owner)
                logDebug(tag = "ChromeTabPlugin.onDestroy", message = "Destroying..")
                (owner as? CheckoutActivity)?.apply {
                    unbindCtsService(this)
                    // Release the custom tabs service binding once
                    customTabsClient?.let { client ->
                        if (!client.unbound) {
                            client.connection?.let { connection -> client.context?.unbindService(connection) }
                            // Clearing context drops the client's reference to it, and setting
                            // unbound makes a later destroy skip this block.
                            client.context = null
                            client.unbound = true
                        }
                    }
                    helper().detach(this@with, config)
                }
            }

            else -> with(plugin as ExternalBrowserPlugin) {
                super.onDestroy(owner)
                logDebug(tag = "ExternalBrowserPlugin.onDestroy", message = "Destroying..")
                // Unlike the Chrome tab branch, detach here runs for any owner type.
                helper().detach(this@with, config)
            }
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        when (kind) {
            0 -> with(plugin as ChromeTabPlugin) {
                super.onResume(owner)
                // Trace: onCreate sets bound to false, the first resume sets it to true, and the
                // resume after the user leaves the browser finds it true and finishes the
                // activity.
                logDebug(tag = "ChromeTabPlugin.onResume", message = "Resuming..")
                // Any resume after the first one means the user came back from the browser
                if (!bound) bound = true
                else {
                    logDebug(tag = "ChromeTabPlugin.onResume", message = "Browser closed or minimized.")
                    (owner as? CheckoutActivity)?.finish()
                }
            }

            else -> with(plugin as ExternalBrowserPlugin) {
                super.onResume(owner)
                logDebug(tag = "ExternalBrowserPlugin.onResume", message = "Resuming..")
                // enabled works like bound above: false after onCreate, set on the first resume,
                // and the next resume finishes the activity.
                if (!enabled) enabled = true
                else {
                    logDebug(tag = "ExternalBrowserPlugin.onResume", message = "Browser closed or minimized.")
                    (owner as? CheckoutActivity)?.finish()
                }
            }
        }
    }

}
