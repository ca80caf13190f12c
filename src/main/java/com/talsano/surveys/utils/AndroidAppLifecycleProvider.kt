package com.talsano.surveys.utils

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.os.Bundle
import com.talsano.surveys.helpers.Observable

/**
 * Keeps the app's started activities: the app is in the foreground while at least one is
 * started. Until the first start or stop is seen, the process importance tells the state.
 */
internal class AndroidAppLifecycleProvider(application: Application) :
    AppLifecycleProvider, Application.ActivityLifecycleCallbacks {

    private val lifecycleObservable = Observable<AppLifecycleState>()
    private val startedActivities = HashSet<Activity>()

    @Volatile
    override var currentState: AppLifecycleState = initialState()
        private set

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun observeLifecycleChanges(): Observable<AppLifecycleState> = lifecycleObservable

    override fun onActivityStarted(activity: Activity) {
        startedActivities.add(activity)
        updateState(AppLifecycleState.FOREGROUND)
    }

    override fun onActivityStopped(activity: Activity) {
        // An activity started before this provider was created was never counted.
        startedActivities.remove(activity)
        // A configuration change stops and starts the activity again; that is no trip to the
        // background.
        if (startedActivities.isEmpty() && !activity.isChangingConfigurations) {
            updateState(AppLifecycleState.BACKGROUND)
        }
    }

    private fun updateState(state: AppLifecycleState) {
        if (currentState == state) return
        currentState = state
        lifecycleObservable.notifyObservers(state)
    }

    private fun initialState(): AppLifecycleState {
        val processInfo = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(processInfo)
        return if (processInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
            AppLifecycleState.FOREGROUND
        } else {
            AppLifecycleState.BACKGROUND
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
