/*
 * Bridges two TalsanoRespondentRepository callbacks, log messages and app state changes, to the
 * Kotlin one-argument function type.
 */
package com.talsano.surveys.respondent;

import com.talsano.surveys.utils.AppState;

import kotlin.jvm.functions.Function1;

public final class TalsanoRespondentRepositoryFunction1 implements Function1 {
    public final int classId;
    public final TalsanoRespondentRepository repository;

    public TalsanoRespondentRepositoryFunction1(TalsanoRespondentRepository talsanoRespondentRepository, int i) {
        this.classId = i;
        this.repository = talsanoRespondentRepository;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // 0 casts the argument to String and any other selector casts it to AppState, so a
        // mismatched type fails with ClassCastException, while a null passes either cast.
        switch (this.classId) {
            case 0:
                return TalsanoRespondentRepository.onLogMessage(this.repository, (String) obj);
            default:
                return TalsanoRespondentRepository.onAppStateChanged(this.repository, (AppState) obj);
        }
    }
}
