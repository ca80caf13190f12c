/*
 * Turns the MicroSubmitView submit and close handlers into Android click listeners, so one
 * listener class serves both actions of a submit view.
 */
package com.talsano.surveys.presentation.widget;

import android.view.View;

public final class MicroSubmitViewClickListener implements View.OnClickListener {
    public final int classId;
    public final MicroSubmitView submitView;

    public MicroSubmitViewClickListener(MicroSubmitView microSubmitView, int i) {
        this.classId = i;
        this.submitView = microSubmitView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The clicked View is passed through unchanged; 0 submits and any other value closes.
        switch (this.classId) {
            case 0:
                MicroSubmitView.onSubmitClicked(this.submitView, view);
                return;
            default:
                MicroSubmitView.onCloseClicked(this.submitView, view);
                return;
        }
    }
}
