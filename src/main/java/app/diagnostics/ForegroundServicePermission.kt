package app.diagnostics

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * Whether CheckoutService may run in the foreground: the manifest must grant FOREGROUND_SERVICE
 * (and on API 34 its data-sync type) and, on API 33 and later, POST_NOTIFICATIONS.
 */
object ForegroundServicePermission {
    fun check(context: Context): ServiceStartResult = try {
        val needed = buildList {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) add(Manifest.permission.FOREGROUND_SERVICE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) add(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) add(Manifest.permission.POST_NOTIFICATIONS)
        }
        if (needed.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) SuccessResult.INSTANCE
        else FailureResult(1)
    } catch (e: Exception) {
        FailureResult(0)
    }
}
