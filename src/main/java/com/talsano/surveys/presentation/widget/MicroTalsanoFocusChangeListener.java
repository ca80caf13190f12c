/*
 * Forwards Android focus changes to either the comment field or the text input widget. Both are
 * held as a FrameLayout and told apart by a selector.
 */
package com.talsano.surveys.presentation.widget;

import android.view.View;
import android.widget.FrameLayout;

public final class MicroTalsanoFocusChangeListener implements View.OnFocusChangeListener {
    public final int classId;
    public final FrameLayout layout;

    public MicroTalsanoFocusChangeListener(FrameLayout frameLayout, int i) {
        this.classId = i;
        this.layout = frameLayout;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        // The stored layout must match the selector: 0 needs a MicroTalsanoCommentField and any
        // other value a MicroTalsanoTextInput, or the cast throws. The boolean is the new focus
        // state reported by Android.
        switch (this.classId) {
            case 0:
                MicroTalsanoCommentField.onInputFocusChanged((MicroTalsanoCommentField) this.layout, view, z);
                return;
            default:
                MicroTalsanoTextInput.onInputFocusChanged((MicroTalsanoTextInput) this.layout, view, z);
                return;
        }
    }
}
