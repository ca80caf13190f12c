package com.talsano.surveys.utils

import android.content.Context
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.talsano.surveys.R

internal object AccessibilityUtils {

    fun isTalkbackEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        return manager?.isEnabled == true && manager.isTouchExplorationEnabled
    }

    /**
     * The answer's text, followed by "comment required" when its visible comment is mandatory;
     * the comment's label, when given, names the field.
     */
    fun getCommentRequiredDescription(
        context: Context,
        baseDescription: String,
        isCommentVisible: Boolean,
        isCommentMandatory: Boolean?,
        commentLabel: String? = null,
    ): String = if (isCommentVisible && isCommentMandatory == true) {
        listOfNotNull(baseDescription, commentLabel?.takeIf { it.isNotBlank() }, context.getString(R.string.talsano_micro_comment_required))
            .joinToString(", ")
    } else {
        baseDescription
    }

    fun setExpandedState(view: View, isExpanded: Boolean) {
        view.stateDescription = view.context.getString(
            if (isExpanded) R.string.talsano_micro_expanded else R.string.talsano_micro_collapsed
        )
    }

    /**
     * Marks the view as the place the screen reader's focus returns to after the list changes.
     */
    fun setScreenReaderFocusAnchor(view: View, isAnchor: Boolean) {
        view.isFocusable = isAnchor || view.isFocusable
        view.isScreenReaderFocusable = isAnchor
    }

    /** Announces a view as a button. */
    class ButtonRoleAccessibilityDelegate : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.className = Button::class.java.name
        }
    }

    /** Reads the hint (e.g. "select one option") after the view's own text. */
    class HintAccessibilityDelegate(private val hint: String) : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.hintText = hint
        }
    }

    /** Offers expand/collapse actions on a view whose state is set with setExpandedState. */
    class ExpandableViewAccessibilityDelegate : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.className = Button::class.java.name
            info.isClickable = true
        }
    }
}

