/*
 * Reports the app language as a saved language tag, falling back to the device default locale, and
 * pushes changes to observers. Construction emits the current value, then registers a receiver for
 * system locale changes. saveLocale and reset set or clear the override and notify observers.
 */
package com.talsano.surveys.helpers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.talsano.surveys.core.providers.LocaleProvider
import com.talsano.surveys.infrastructure.storage.interfaces.LocaleStore

import java.util.Locale

class AndroidLocaleProvider(
    context: Context
) : LocaleStore, LocaleProvider {
    /**
     * A saved tag overrides the device locale until reset clears it.
     */
    private var sdkLocale: String? = null
    private val localeObservable = BehaviourObservable<String>()

    init {
        localeObservable.notifyObservers(getCurrentLocale())
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // While a saved tag is set, system locale changes are ignored so the override
                // stays in effect.
                if (sdkLocale == null) {
                    localeObservable.notifyObservers(getDeviceLocale())
                }
            }
        }, IntentFilter(Intent.ACTION_LOCALE_CHANGED))
    }

    private fun getCurrentLocale(): String {
        return sdkLocale ?: getDeviceLocale()
    }

    override fun getAppLanguage(): String {
        return getCurrentLocale()
    }

    private fun getDeviceLocale(): String {
        return Locale.getDefault().toLanguageTag()
    }

    override fun getDeviceLanguage(): String {
        return getDeviceLocale()
    }

    fun observeLocale(): Observable<String> {
        return localeObservable
    }

    override fun reset() {
        sdkLocale = null
        localeObservable.notifyObservers(getCurrentLocale())
    }

    override fun saveLocale(languageTag: String) {
        sdkLocale = languageTag
        localeObservable.notifyObservers(languageTag)
    }
}
