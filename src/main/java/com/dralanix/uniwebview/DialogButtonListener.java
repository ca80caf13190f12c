package com.dralanix.uniwebview;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogButtonListener(int i) {
        this.kind = i;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int i) {
        // An unknown kind does nothing, so it never throws here.
        switch (this.kind) {
            case 0:
                DialogActions.onButtonClick(dialogInterface, i);
                return;
        }
    }
}
