package com.dralanix.uniwebview

import android.content.DialogInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.widget.EditText

/** The buttons of the JavaScript dialogs and of the permission dialog. */
object I_2 {
    /** The alert's OK. */
    @JvmStatic
    fun a(result: JsResult, dialog: DialogInterface, which: Int) = result.confirm()

    /** The confirm's OK. */
    @JvmStatic
    fun b(result: JsResult, dialog: DialogInterface, which: Int) = result.confirm()

    /** Cancel in the confirm and the prompt. */
    @JvmStatic
    fun c(result: JsResult, dialog: DialogInterface, which: Int) = result.cancel()

    /** The prompt's OK: the page gets the text typed. */
    @JvmStatic
    fun a(input: EditText, result: JsPromptResult, dialog: DialogInterface, which: Int) =
        result.confirm(input.text.toString())

    /** Allow in the permission dialog. */
    @JvmStatic
    fun a(request: PermissionRequest, resources: Array<String>, dialog: DialogInterface, which: Int) =
        request.grant(resources)
}
