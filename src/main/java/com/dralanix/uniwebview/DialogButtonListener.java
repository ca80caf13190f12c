package com.dralanix.uniwebview;

import android.content.DialogInterface;

import yads.e90;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogButtonListener(int i) {
        this.kind = i;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Kinds 0 and 1 have explicit targets. Every other kind goes to the default branch, so an
        // unknown kind never throws here.
        switch (this.kind) {
            case 0:
                DialogActions.onButtonClick(dialogInterface, i);
                return;
            case 1:
                e90.a(dialogInterface, i);
                return;
            default:
                e90.b(dialogInterface, i);
                return;
        }
    }
}
