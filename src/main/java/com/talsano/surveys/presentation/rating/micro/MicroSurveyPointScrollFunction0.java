/*
 * Fetches binding data for the comment-field scroll of three micro-survey point content views
 * through one Kotlin no-argument function. The layout is stored as a plain FrameLayout and is cast
 * on each call to the view type the selector names.
 */
package com.talsano.surveys.presentation.rating.micro;

import android.widget.FrameLayout;

import kotlin.jvm.functions.Function0;

public final class MicroSurveyPointScrollFunction0 implements Function0 {
    public final int classId;
    public final FrameLayout layout;

    public MicroSurveyPointScrollFunction0(FrameLayout frameLayout, int i) {
        this.classId = i;
        this.layout = frameLayout;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The selector and the layout's real class must agree: 0 needs a CSAT view, 1 a numerical
        // one and anything else a shape one, or the cast throws ClassCastException.
        switch (this.classId) {
            case 0:
                return MicroSurveyPointCsatContentView$scrollToCommentField$1.getBindingData((MicroSurveyPointCsatContentView) this.layout);
            case 1:
                return MicroSurveyPointNumericalContentView$scrollToCommentField$1.getBindingData((MicroSurveyPointNumericalContentView) this.layout);
            default:
                return MicroSurveyPointShapeContentView$scrollToCommentField$1.getBindingData((MicroSurveyPointShapeContentView) this.layout);
        }
    }
}
