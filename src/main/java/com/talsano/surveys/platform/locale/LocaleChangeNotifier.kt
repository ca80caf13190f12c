/*
 * Declares one accessor for an observable of locale strings that callers subscribe to.
 */
package com.talsano.surveys.platform.locale

import com.talsano.surveys.helpers.Observable

interface LocaleChangeNotifier {
    fun observeLocale(): Observable<String>
}
