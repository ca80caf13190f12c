/*
 * HTML-escapes a string using the platform TextUtils encoder.
 */
@file:JvmName("TextRecallingManagerKt")

package com.talsano.surveys

import android.text.TextUtils

internal fun String.escapedForHtml(): String = TextUtils.htmlEncode(this)
