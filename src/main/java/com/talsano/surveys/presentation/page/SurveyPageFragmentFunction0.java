/*
 * Exposes five SurveyPageFragment operations as Kotlin no-argument functions: a view-model factory
 * provider and four event handlers. The constructor fixes the fragment and a selector, and invoke
 * calls the static fragment method that selector names and returns its result unchanged.
 */
package com.talsano.surveys.presentation.page;

import kotlin.jvm.functions.Function0;

public final class SurveyPageFragmentFunction0 implements Function0 {
    public final int classId;
    public final SurveyPageFragment fragment;

    public SurveyPageFragmentFunction0(SurveyPageFragment surveyPageFragment, int i) {
        this.classId = i;
        this.fragment = surveyPageFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // 0 yields the factory, and 1 to 3 reach the submit, close and back handlers; every other
        // value, for example 4 or 99, runs the scroll handler.
        switch (this.classId) {
            case 0:
                return SurveyPageFragment.provideViewModelFactory(this.fragment);
            case 1:
                return SurveyPageFragment.onSubmitClicked(this.fragment);
            case 2:
                return SurveyPageFragment.onCloseClicked(this.fragment);
            case 3:
                return SurveyPageFragment.onBackClicked(this.fragment);
            default:
                return SurveyPageFragment.onContentScrolled(this.fragment);
        }
    }
}
