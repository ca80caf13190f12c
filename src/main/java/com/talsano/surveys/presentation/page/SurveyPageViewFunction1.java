/*
 * Adapts three one-argument SurveyPageView handlers to Kotlin's Function1, picking keyboard
 * visibility, link click or progress change by a selector fixed when the instance is built.
 */
package com.talsano.surveys.presentation.page;

import kotlin.jvm.functions.Function1;

public final class SurveyPageViewFunction1 implements Function1 {
    public final int classId;
    public final SurveyPageView view;

    public SurveyPageViewFunction1(SurveyPageView surveyPageView, int i) {
        this.classId = i;
        this.view = surveyPageView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.classId) {
            case 0:
                // Selector 0 unboxes a Boolean, so a null argument throws NullPointerException
                // here.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                return SurveyPageView.onKeyboardVisibilityChanged(this.view, booleanValue);
            case 1:
                return SurveyPageView.onLinkClicked(this.view, (String) obj);
            default:
                // Every selector other than 0 and 1 unboxes an Integer, so a boxed 42 reaches
                // onProgressChanged as the int 42.
                int intValue = ((Integer) obj).intValue();
                return SurveyPageView.onProgressChanged(this.view, intValue);
        }
    }
}
