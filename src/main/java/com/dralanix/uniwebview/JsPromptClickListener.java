/*
 * Routes a dialog button click to a JsDialogButtons handler chosen by kind, passing on the dialog
 * and the which value of the pressed button. The target and argument objects are stored untyped
 * and cast only when a click arrives.
 */
package com.dralanix.uniwebview;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.widget.EditText;

// kind 0 处理 JS 输入框的点击，其他 kind 处理权限请求对话框的点击。
public final class JsPromptClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 selects the prompt handler; any other value, not just 1, selects the permission handler.
     */
    public final int kind;
    /**
     * An EditText for kind 0 and a PermissionRequest otherwise; the wrong type throws
     * ClassCastException only when the button is clicked.
     */
    public final Object target;
    /**
     * A JsPromptResult for kind 0 and a String[] otherwise; a null passes either cast.
     */
    public final Object argument;

    public JsPromptClickListener(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                JsDialogButtons.promptOk((EditText) target, (JsPromptResult) argument, dialog, which);
                break;
            default:
                JsDialogButtons.allowPermission((PermissionRequest) target, (String[]) argument, dialog, which);
                break;
        }
    }
}
