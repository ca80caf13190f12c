/*
 * Hosts a transparent checkout step that reads the launch intent, then clears the shared
 * PurchaseController.controller and closes itself. If the intent carries a URI, a "data" query
 * parameter ends the flow. Otherwise the "url_key" extra is passed to openSecureBrowser. Every
 * resume after the first also finishes the activity. onStop and onDestroy release the Custom Tabs
 * service binding, and the relationship callback acts once per validated relation id.
 */
package com.solvivo.core

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.c_2
import androidx.browser.customtabs.e_2
import androidx.browser.customtabs.f_2

class CheckoutActivity : ComponentActivity() {

    private var customTabsClient: c_2? = null
    private var session: f_2? = null
    private var serviceConnection: e_2? = null
    /**
     * Guards unbindCustomTabs, so unbindService runs only while this flag is true; it is reset to
     * false after a successful unbind.
     */
    private var serviceBound = false
    /**
     * Holds relation ids that passed validation, so a repeated positive result for the same id is
     * ignored; failed ids are never added.
     */
    private val validatedRelations: MutableSet<Int> = mutableSetOf()
    private var trustedHelper: com.google.androidbrowserhelper.trusted.a_2? = null
    private var firstResume = false

    /**
     * Built once, on first access.
     */
    private val callbackHolder: CustomTabsCallback by lazy {
        object : CustomTabsCallback() {
            override fun onRelationshipValidationResult(
                relation: Int,
                requestedOrigin: Uri,
                validated: Boolean,
                extras: Bundle?
            ) {
                Logger.log(
                    "CheckoutActivity.customTabsCallback.onRelationshipValidationResult",
                    Log.INFO,
                    "Validating relationship with URL: $requestedOrigin"
                )
                // Example: the first validated RELATION_USE_AS_ORIGIN result records the id and
                // calls session.j; a second validated result for that id skips the block.
                if (validated && !validatedRelations.contains(relation)) {
                    validatedRelations.add(relation)
                    when (relation) {
                        CustomTabsService.RELATION_USE_AS_ORIGIN -> {
                            // If session is null, the callback returns here, but the relation id
                            // stays recorded, so a later success for it is also ignored.
                            session?.j(requestedOrigin) ?: return
                        }
                        CustomTabsService.RELATION_HANDLE_ALL_URLS -> {
                            session?.j(requestedOrigin) ?: return
                        }
                        else -> {
                            Log.d("CheckoutActivity", "Unknown relation: $relation")
                        }
                    }
                } else if (!validated) {
                    Logger.log(
                        "CheckoutActivity.customTabsCallback.onRelationshipValidationResult",
                        Log.INFO,
                        "Validation failed for relation: $relation"
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes the window background and both system bars transparent.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        Logger.log("CheckoutActivity.onCreate",
            Log.INFO,
            "Browser activity created"
        )

        val intent = intent
        handleIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindCustomTabs()
        // k is called only when a helper is held.
        trustedHelper?.k()
        // Runs on every destroy, so the controller is cleared again even when a handleIntent path
        // already cleared it.
        PurchaseController.controller.clear()
    }

    private fun handleIntent(intent: Intent) {
        Logger.log(
            "CheckoutActivity.handleIntent",
            Log.INFO,
            "Intent handler triggered"
        )

        val data = intent.data
        // URI data takes precedence, and the extra is read only when there is none. A URI without
        // a "data" parameter does nothing and leaves the activity open.
        if (data != null) {
            val queryData = data.getQueryParameter("data")
            if (queryData != null) {
                Logger.log(
                    "CheckoutActivity.handleIntent",
                    Log.INFO,
                    "Data from browser received: $queryData"
                )
                PurchaseController.controller.clear()
                finish()
            }
        } else {
            val urlString = intent.getStringExtra("url_key")
            // Removed so a later read of this activity's intent no longer finds the URL.
            intent.removeExtra("url_key")
            if (urlString != null) {
                Logger.log(
                    "CheckoutActivity.handleIntent",
                    Log.INFO,
                    "Attempting to open secured browser: $urlString"
                )
                openSecureBrowser(urlString)
            } else {
                Logger.log(
                    "CheckoutActivity.handleIntent",
                    2,
                    "Unable to open secure browser. URL is empty."
                )
            }
        }
    }

    // The URL itself is not opened here; the controller is notified and the activity closes.
    private fun openSecureBrowser(url: String) {
        val controller = PurchaseController.controller
        controller.clear()
        controller.clear()
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        // A new intent delivered to a running instance only reaches super; it is not passed to
        // handleIntent.
        super.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        Logger.log(
            "CheckoutActivity.onResume",
            Log.INFO,
            "Browser activity resumed"
        )
        // The first resume belongs to the initial launch; any later one means the user came back.
        if (!firstResume) {
            // The flag is never reset, so every resume after this one finishes the activity.
            firstResume = true
        } else {
            Logger.log(
                "CheckoutActivity.onResume",
                Log.INFO,
                "Browser closed or minimized. Canceling purchase."
            )
            finish()
        }
    }

    override fun onStop() {
        super.onStop()
        // Unbinding here and again in onDestroy is harmless, because the second call sees
        // serviceBound already false.
        unbindCustomTabs()
    }

    private fun unbindCustomTabs() {
        if (serviceBound) {
            try {
                // With a null connection, nothing runs: the flag stays true and the references are
                // kept.
                serviceConnection?.let {
                    unbindService(it)
                    serviceBound = false
                    serviceConnection = null
                    session = null
                    customTabsClient = null
                    Logger.log(
                        "CheckoutActivity.unbindService",
                        Log.INFO,
                        "Service unbound successfully and references cleared"
                    )
                }
            } catch (e: IllegalArgumentException) {
                // unbindService threw before the assignments, so the flag and references keep
                // their old values.
                Log.w("CheckoutActivity", "Service already unbound or was not bound", e)
            }
        }
    }

    companion object
}
