/*
 * Wraps the SurveyPageViewModel submit and close requests as Kotlin no-argument functions bound to
 * one view model.
 */
package com.talsano.surveys.presentation.page;

import kotlin.jvm.functions.Function0;

public final class SurveyPageViewModelFunction0 implements Function0 {
    public final int classId;
    public final SurveyPageViewModel model;

    public SurveyPageViewModelFunction0(SurveyPageViewModel surveyPageViewModel, int i) {
        this.classId = i;
        this.model = surveyPageViewModel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.classId;
        SurveyPageViewModel surveyPageViewModel = this.model;
        // Only 0 requests submit; every other selector value requests close, so a caller passing
        // 1, 2 or -1 gets the close path.
        switch (i) {
            case 0:
                return SurveyPageViewModel.onSubmitRequested(surveyPageViewModel);
            default:
                return SurveyPageViewModel.onCloseRequested(surveyPageViewModel);
        }
    }
}
