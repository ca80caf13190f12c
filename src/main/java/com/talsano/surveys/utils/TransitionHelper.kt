/*
 * Sets activity open and close animations through overrideActivityTransition; callers must check
 * for API 34 first, as neither method guards the version.
 */
package com.talsano.surveys.utils

import android.app.Activity
import android.os.Build
import androidx.annotation.AnimRes
import androidx.annotation.RequiresApi

/**
 * Activity open/close transitions through the API 34 call that replaced overridePendingTransition.
 */
internal object TransitionHelper {
    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    fun overrideStart(activity: Activity) {
        // Zero means no exit animation; only the opening activity fades in.
        activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, android.R.anim.fade_in, 0)
    }

    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    fun overrideFinish(activity: Activity, @AnimRes exitAnim: Int) {
        activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, exitAnim)
    }
}
