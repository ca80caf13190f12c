/*
 * Tracks the active language tag, preferring one saved through saveLanguage over the device
 * default, and publishes changes through a BehaviourObservable. Construction seeds the observable
 * with the current tag and registers a receiver for system locale-change broadcasts. That receiver
 * republishes the device tag only while no language is saved. reset clears the saved language and
 * republishes the device tag.
 */
package com.talsano.surveys.platform.locale

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.talsano.surveys.core.providers.LocaleStore
import com.talsano.surveys.helpers.BehaviourObservable
import com.talsano.surveys.helpers.Observable
import java.util.Locale

class AndroidLocaleStore(
    context: Context
) : LocaleStore, LocaleChangeNotifier {
    /**
     * Null means no language was saved. Both getCurrentLocale and the broadcast receiver read this
     * field.
     */
    private var sdkLocale: String? = null
    private val localeObservable: BehaviourObservable<String> = BehaviourObservable()

    init {
        // This runs after the fields above are initialised, so sdkLocale is still null here and
        // the device tag is published.
        localeObservable.notifyObservers(getCurrentLocale())
        val filter = IntentFilter("android.intent.action.LOCALE_CHANGED")
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A locale set through the SDK takes precedence over device changes
                if (sdkLocale == null) {
                    localeObservable.notifyObservers(getDeviceLocale())
                }
            }
        }, filter)
    }

    /**
     * For example, after saveLanguage("fr") this returns "fr" even when the device is set to
     * en-US.
     */
    private fun getCurrentLocale(): String = sdkLocale ?: getDeviceLocale()

    private fun getDeviceLocale(): String = Locale.getDefault().toLanguageTag()

    override fun getAppLanguage(): String = getCurrentLocale()

    override fun getDeviceLanguage(): String = getDeviceLocale()

    override fun observeLocale(): Observable<String> = localeObservable

    override fun reset() {
        sdkLocale = null
        localeObservable.notifyObservers(getCurrentLocale())
    }

    override fun saveLanguage(language: String) {
        sdkLocale = language
        // The tag is published without comparing it to the previous value.
        localeObservable.notifyObservers(language)
    }
}
