/*
 * Adapts two SurveyPageFragment handlers, keyboard visibility and link clicks, to Kotlin
 * one-argument functions, choosing between them by a selector set in the constructor.
 */
package com.talsano.surveys.presentation.page;

import kotlin.jvm.functions.Function1;

public final class SurveyPageFragmentFunction1 implements Function1 {
    public final int classId;
    public final SurveyPageFragment fragment;

    public SurveyPageFragmentFunction1(SurveyPageFragment surveyPageFragment, int i) {
        this.classId = i;
        this.fragment = surveyPageFragment;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.classId) {
            case 0:
                // Selector 0 expects a Boolean: a null argument throws NullPointerException on
                // unboxing, and another type throws ClassCastException.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                return SurveyPageFragment.onKeyboardVisibilityChanged(this.fragment, booleanValue);
            default:
                // Any selector other than 0 treats the argument as the clicked link's String.
                return SurveyPageFragment.onLinkClicked(this.fragment, (String) obj);
        }
    }
}
