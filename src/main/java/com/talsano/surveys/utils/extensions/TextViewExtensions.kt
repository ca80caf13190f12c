/*
 * Fills and styles survey text views: plain or HTML text with the view hidden when blank, HTML
 * link colouring, and option styling from a colour scheme and font provider. An EditText touch
 * listener also lets a scrollable field scroll inside a scrolling parent.
 */
package com.talsano.surveys.utils.extensions

import android.annotation.SuppressLint
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorInt

import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.theming.FontProvider
import com.talsano.surveys.presentation.theming.FontType
import com.talsano.surveys.utils.HtmlTextUtil

private fun handleInnerScrollTouch(view: EditText, v: View, event: MotionEvent): Boolean {
    val canScroll = view.canScrollVertically(-1) || view.canScrollVertically(1)
    // Example: on ACTION_MOVE in a field whose text overflows, this is true and the parent cannot
    // steal the drag; ACTION_UP or ACTION_CANCEL gives false and hands interception back.
    val shouldTakeEvent = canScroll && (event.actionMasked != MotionEvent.ACTION_UP && event.actionMasked != MotionEvent.ACTION_CANCEL)
    view.parent?.requestDisallowInterceptTouchEvent(shouldTakeEvent)
    // Returning false leaves the event unconsumed, so the EditText still gets its normal touch
    // handling.
    return false
}

internal fun TextView.setTextOrHide(text: String?) {
    val resolvedVisibility = if (text != null && text.isNotBlank()) View.VISIBLE else View.GONE
    visibility = resolvedVisibility

    setText(text)
}

internal fun TextView.setHtmlTextOrHide(text: String, fontConfig: HtmlTextUtil.FontConfig?) {
    val resolvedVisibility = if (text.isBlank())
        View.GONE
    else View.VISIBLE

    visibility = resolvedVisibility

    this.text = HtmlTextUtil.getStyledText(text, fontConfig)
    isClickable = true
    setLinksClickable(true)
    movementMethod = LinkMovementMethod.getInstance()
}

internal fun TextView.setHtmlTextColor(@ColorInt color: Int) {
    setTextColor(color)
    setLinkTextColor(color)
}

internal fun TextView.applyQuestionOptionStyle(
    isSelected: Boolean,
    colorScheme: ColorScheme,
    fontProvider: FontProvider,
) {
    // The text appearance goes first so that the typeface and answer colour set afterwards
    // override any the style applies.
    if (isSelected) {
        setTextAppearance(R.style.Widget_Talsano_QuestionOption_Text_Micro_Selected)
        typeface = fontProvider.provideFont(context, FontType.BOLD)
    } else {
        setTextAppearance(R.style.Widget_Talsano_QuestionOption_Text_Micro)
        typeface = fontProvider.provideFont(context, FontType.REGULAR)
    }
    setTextColor(colorScheme.answer)
}

@SuppressLint("ClickableViewAccessibility")
internal fun EditText.allowInnerScrolling() {
    setOnTouchListener { v, event -> handleInnerScrollTouch(this, v, event) }
}
