/*
 * Runs as a foreground service while a checkout is in progress. onStartCommand creates the
 * notification channel where it is needed, posts a notification that names the app, and promotes
 * the service to the foreground with a start call that depends on the API level. Binding hands out
 * one CheckoutBinder, and the connection sets listener. When the system signals the time limit,
 * onTimeout sets a flag and stops the service, and onDestroy includes that flag in its stop log.
 */
package com.solvivo.paymentlinks

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder

import checkout.CheckoutBinder
import app.checkout.events.ForegroundServiceStopLog

import notifications.ForegroundStarter
import notifications.NotificationBuilder
import notifications.NotificationPoster

import app.plugins.PluginHelper

import app.logging.AcLogger

/**
 * This class represents a foreground service for handling payment transactions while running in
 * the background. The service is started before launching a non-webview checkout plugin and stops
 * itself when its timeout limit is reached.
 */
class CheckoutService : Service() {
    /**
     * This is set only in onTimeout and read in onDestroy.
     */
    private var timedOut = false

    /**
     * Each bind returns this same instance for the life of the service.
     */
    private val binder = CheckoutBinder(this)

    /**
     * The builder is created on its first use in onStartCommand, after the service has its
     * context.
     */
    private val notificationBuilder by lazy { NotificationBuilder.create(this) }

    private var serviceHelper: PluginHelper? = null

    /** Set by CheckoutServiceConnection to the host's purchase callback while bound. */
    internal var listener: com.solvivo.paymentlinks.interfaces.ICheckoutPurchase? = null

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        AcLogger.log(
            tag = "CheckoutService",
            message = "Service created."
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The stop event is logged only when serviceHelper is non-null.
        if (serviceHelper != null) {
            AcLogger.log(ForegroundServiceStopLog(hadTimeout = timedOut))
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        AcLogger.log(
            tag = "CheckoutService",
            message = "Low memory detected!"
        )
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // The channel is created again on every start command. From API 26 on, a notification
        // needs a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            applicationContext.getSystemService(NOTIFICATION_SERVICE).also { nm ->
                (nm as NotificationManager).createNotificationChannel(
                    NotificationBuilder.channel()
                )
            }
        }
        // Use the app label, or its last segment if the label looks like a package name
        val appPackage = applicationInfo.loadLabel(packageManager).toString()
        // For example, the label "com.example.shop" matches and gives "shop". The label "My Shop"
        // does not match and is kept as it is.
        val pkg = if (PACKAGE_REGEX.containsMatchIn(appPackage)) appPackage.substringAfterLast('.') else appPackage
        val notification = notificationBuilder.apply {
            setContentText("Payment in $pkg is in process.")
        }.build()
        applicationContext.run {
            NotificationPoster(this).post(NOTIFICATION_ID, notification)
        }
        // Each branch returns START_NOT_STICKY, so the system does not recreate the service after
        // killing it. Below API 29, startForeground is called directly with NOTIFICATION_ID.
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> {
                ForegroundStarter.startForegroundApi34(this, notification)
                START_NOT_STICKY
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                ForegroundStarter.startForegroundApi29(this, notification)
                START_NOT_STICKY
            }

            else -> {
                startForeground(NOTIFICATION_ID, notification)
                START_NOT_STICKY
            }
        }
    }

    /**
     * The system calls this when the foreground service reaches its time limit. The flag makes the
     * stop log report hadTimeout as true.
     */
    override fun onTimeout(startId: Int, fgsType: Int) {
        super.onTimeout(startId, fgsType)
        AcLogger.log(
            tag = "CheckoutService",
            message = "Service timeout limit reached!"
        )
        timedOut = true
        stopSelf()
    }

    companion object {
        /**
         * This id is used both by the post call and by the direct startForeground call.
         */
        private const val NOTIFICATION_ID = 3000
        private val PACKAGE_REGEX = Regex("com\\.\\S+\\.\\S+")
    }
}
