/*
 * Routes seven SurveyPageView events through one Kotlin no-argument function type. Each instance
 * binds a view and a selector at construction. invoke passes the view to the static handler for
 * that selector and returns whatever it returns, so several instances can share one view.
 */
package com.talsano.surveys.presentation.page;

import kotlin.jvm.functions.Function0;

public final class SurveyPageViewFunction0 implements Function0 {
    public final int classId;
    public final SurveyPageView view;

    public SurveyPageViewFunction0(SurveyPageView surveyPageView, int i) {
        this.classId = i;
        this.view = surveyPageView;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Selectors 0 to 5 map to submit, close, back, next, answer change and content loaded; any
        // other value, such as 6, means scrolled to bottom.
        switch (this.classId) {
            case 0:
                return SurveyPageView.onSubmitClicked(this.view);
            case 1:
                return SurveyPageView.onCloseClicked(this.view);
            case 2:
                return SurveyPageView.onBackClicked(this.view);
            case 3:
                return SurveyPageView.onNextClicked(this.view);
            case 4:
                return SurveyPageView.onAnswerChanged(this.view);
            case 5:
                return SurveyPageView.onContentLoaded(this.view);
            default:
                return SurveyPageView.onScrolledToBottom(this.view);
        }
    }
}
