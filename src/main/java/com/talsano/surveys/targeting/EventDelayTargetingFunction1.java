/*
 * Builds membership predicates over a set of survey ids, as Kotlin one-argument functions that
 * return a boxed Boolean.
 */
package com.talsano.surveys.targeting;

import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class EventDelayTargetingFunction1 implements Function1 {
    public final int classId;
    public final Set surveyIds;

    public EventDelayTargetingFunction1(Set set, int i) {
        this.classId = i;
        this.surveyIds = set;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // 0 is true for ids missing from the set and other selectors for ids present in it; with
        // an empty set, 0 always yields true and the others yield false.
        switch (this.classId) {
            case 0:
                return !this.surveyIds.contains((String) obj);
            default:
                return this.surveyIds.contains((String) obj);
        }
    }
}
