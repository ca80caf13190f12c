/*
 * Shows a modal dropdown of language codes anchored to a view and reports the picked code through
 * a callback. show maps the codes to display and TalkBack names, builds the adapter, sizes the
 * popup to its widest measured row, then opens it, and styles the list view only after show, when
 * it is available. Clicking a row dismisses the popup before passing the code on. A stop of the
 * anchor's view-tree lifecycle also dismisses it, and any dismissal removes that observer and
 * invokes onDismiss.
 */
package com.talsano.surveys.presentation.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ListAdapter
import android.widget.ListPopupWindow
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.theming.FontType
import com.talsano.surveys.presentation.theming.MicroDrawableFactory
import com.talsano.surveys.utils.LocaleUtils

internal class LanguageSelectorPopup(
    private val context: Context,
    private val colorScheme: ColorScheme,
    private val viewDependencies: ViewDependencies
) {

    data class LanguageItem(
        val languageCode: String,
        val displayName: String,
        val contentDescription: String
    )

    /**
     * Invoked from the popup's dismiss listener, so it fires after a selection, a lifecycle stop
     * or any other dismissal; may be left null.
     */
    var onDismiss: (() -> Unit)? = null

    fun show(
        anchor: View,
        languageCodes: List<String>,
        selectedLanguageCode: String? = null,
        onSelected: (String) -> Unit
    ) {
        // Built once and shared by the adapter and the click listener, so a click position indexes
        // the same list the rows were drawn from.
        val languageItems = getLanguageItemsFrom(languageCodes)

        val adapter = LanguageAdapter(languageItems, selectedLanguageCode)
        val popupWindow = buildPopupWindow(anchor, adapter)

        // dismiss runs the dismiss listener below first, so onDismiss fires before onSelected
        // receives the code.
        popupWindow.setOnItemClickListener { _, _, position, _ ->
            popupWindow.dismiss()
            onSelected(languageItems[position].languageCode)
        }

        // Dismiss the popup when the hosting lifecycle stops
        val owner = anchor.findViewTreeLifecycleOwner()
        // With no view-tree lifecycle owner, no observer is added and the popup closes only by
        // selection or other dismissal.
        val dismissOnStopObserver = DismissOnStopObserver(popupWindow)
        owner?.lifecycle?.addObserver(dismissOnStopObserver)
        // Removing the observer here, whatever caused the dismissal, keeps the lifecycle from
        // holding the closed popup.
        popupWindow.setOnDismissListener {
            owner?.lifecycle?.removeObserver(dismissOnStopObserver)
            onDismiss?.invoke()
        }
        popupWindow.show()
        // Read after show, since the list view is created when the popup opens; null is skipped.
        val listView = popupWindow.listView
        listView?.let { configureListView(it) }
    }

    private fun getLanguageItemsFrom(languageCodes: List<String>): List<LanguageItem> =
        languageCodes.map { code ->
            LanguageItem(
                languageCode = code,
                displayName = LocaleUtils.getDisplayName(code),
                contentDescription = LocaleUtils.getTalkbackName(code)
            )
        }

    private fun buildPopupWindow(anchor: View, adapter: LanguageAdapter): ListPopupWindow =
        ListPopupWindow(context).apply {
            setAnchorView(anchor)
            // Width is fixed up front from the measured rows; with no codes it is 0.
            width = measureContentWidth(adapter)
            isModal = true
            // Rows are only tapped, so the popup needs no keyboard interaction.
            inputMethodMode = ListPopupWindow.INPUT_METHOD_NOT_NEEDED
            setBackgroundDrawable(createPopupBackground())
            setAdapter(adapter)
        }

    private fun configureListView(listView: ListView) {
        (listView.parent as? View)?.clipToOutline = true
        // A transparent selector leaves the per-row background as the only highlight.
        listView.selector = ColorDrawable(Color.TRANSPARENT)
    }

    private fun createPopupBackground(): Drawable =
        MicroDrawableFactory.createLanguageSelectorBackground(context, colorScheme)

    private fun createLanguageItemBackground(forceHighlight: Boolean): Drawable =
        MicroDrawableFactory.createLanguageItemBackground(context, colorScheme, forceHighlight)

    // Width of the widest item view produced by the adapter
    private fun measureContentWidth(adapter: ListAdapter): Int {
        // Rows are measured unconstrained in a throwaway parent, reusing one view as convertView;
        // rows 120, 180 and 150 px wide give 180.
        val placeholder = FrameLayout(context)
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        var maxWidth = 0
        var convertView: View? = null
        for (i in 0 until adapter.count) {
            convertView = adapter.getView(i, convertView, placeholder)
            convertView.measure(widthSpec, heightSpec)
            maxWidth = maxOf(maxWidth, convertView.measuredWidth)
        }
        return maxWidth
    }

    /**
     * Inner so rows use the popup's context, colorScheme and font provider.
     */
    inner class LanguageAdapter(
        private val items: List<LanguageItem>,
        private val selectedLanguageCode: String?
    ) : BaseAdapter() {

        override fun getCount(): Int = items.size

        override fun getItem(position: Int): Any = items[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Recycled views are safe to reuse because setupItemView resets background, font,
            // text, color and description each time.
            val itemView = convertView ?: LayoutInflater.from(context)
                .inflate(R.layout.item_micro_language_selector, parent, false)

            itemView.setupItemView(items[position])
            return itemView
        }

        private fun View.setupItemView(item: LanguageItem) {
            // Exact string match; a null selectedLanguageCode highlights no row, and duplicate
            // codes all highlight.
            val isSelected = item.languageCode == selectedLanguageCode
            background = createLanguageItemBackground(isSelected)

            findViewById<TextView>(R.id.item_micro_language_selector_lang_name).apply {
                // The selected row gets the bold font and the question color, others regular and
                // the answer color.
                val fontType = if (isSelected) FontType.BOLD else FontType.REGULAR
                typeface = viewDependencies.fontProvider.provideFont(this@LanguageSelectorPopup.context, fontType)
                text = item.displayName
                setTextColor(
                    if (isSelected) colorScheme.question
                    else colorScheme.answer
                )
                contentDescription = item.contentDescription
            }
        }
    }
}
