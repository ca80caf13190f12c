/*
 * Adapts three static TalsanoContactsRepository entry points to a one-argument function bound to
 * one repository. Kind 0 logs a String message, 1 handles an AppState change, and any other kind
 * schedules a ContactAction.InvokeEvent.
 */
package com.talsano.surveys.infrastructure.storage.contacts;

import com.talsano.surveys.entities.models.ContactAction;
import com.talsano.surveys.utils.AppState;

import kotlin.jvm.functions.Function1;

public final class ContactActionHandler implements Function1 {
    public final int kind;
    public final TalsanoContactsRepository repository;

    public ContactActionHandler(TalsanoContactsRepository talsanoContactsRepository, int i) {
        this.kind = i;
        this.repository = talsanoContactsRepository;
    }

    @Override 
    public final Object invoke(Object obj) {
        // The argument is cast to the type its kind expects, so a mismatched argument throws
        // ClassCastException; the static call's result is returned unchanged.
        switch (this.kind) {
            case 0:
                return TalsanoContactsRepository.logMessage(this.repository, (String) obj);
            case 1:
                return TalsanoContactsRepository.onAppStateChanged(this.repository, (AppState) obj);
            default:
                return TalsanoContactsRepository.scheduleInvokeEvent(this.repository, (ContactAction.InvokeEvent) obj);
        }
    }
}
