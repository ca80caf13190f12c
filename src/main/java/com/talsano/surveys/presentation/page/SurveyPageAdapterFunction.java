/*
 * Wraps one of three SurveyPageAdapter callbacks as a Kotlin no-argument function. The adapter and
 * a selector are fixed at construction, and invoke forwards to the matching static callback and
 * returns its result.
 */
package com.talsano.surveys.presentation.page;

import kotlin.jvm.functions.Function0;

public final class SurveyPageAdapterFunction implements Function0 {
    public final int classId;
    public final SurveyPageAdapter adapter;

    public SurveyPageAdapterFunction(SurveyPageAdapter surveyPageAdapter, int i) {
        this.classId = i;
        this.adapter = surveyPageAdapter;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Selector 0 picks submit and 1 picks close; any other value, such as 2 or -1, reaches the
        // back callback.
        switch (this.classId) {
            case 0:
                return SurveyPageAdapter.invokeSubmitCallback(this.adapter);
            case 1:
                return SurveyPageAdapter.invokeCloseCallback(this.adapter);
            default:
                return SurveyPageAdapter.invokeBackCallback(this.adapter);
        }
    }
}
