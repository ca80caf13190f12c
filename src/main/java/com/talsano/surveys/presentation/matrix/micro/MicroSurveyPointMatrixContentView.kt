/*
 * Renders a matrix survey question as a column of collapsible answer rows, each holding one
 * radio-style choice per scale column plus an optional comment field under the chosen column.
 * After inject supplies colours and fonts, bindData builds a mutable item list from the binding
 * data and any saved Bundle, then inflates one row view per item in the same order, so list index
 * and child index always line up. Clicks change the items in place, fire the public callbacks and
 * rebind only the affected row. TalkBack being on turns off auto-advance, scrolling and header
 * focusing, leaving rows to be opened and closed by hand.
 */
package com.talsano.surveys.presentation.matrix.micro

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import com.talsano.surveys.R
import com.talsano.surveys.entities.attributes.MicroTalsanoSelectionType
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.matrix.SurveyPointMatrixSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.multiple.MultipleSurveyBundles
import com.talsano.surveys.presentation.theming.FontType
import com.talsano.surveys.presentation.theming.MicroDrawableFactory
import com.talsano.surveys.presentation.theming.MicroSelectionDrawableFactory
import com.talsano.surveys.presentation.widget.MicroQuestionHeader
import com.talsano.surveys.presentation.widget.MicroTalsanoCommentField
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import com.talsano.surveys.utils.AccessibilityUtils
import com.talsano.surveys.utils.extensions.applyQuestionOptionStyle
import com.talsano.surveys.utils.extensions.clipChildrenToBackground
import com.talsano.surveys.utils.extensions.requestOnScreen

internal class MicroSurveyPointMatrixContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : FrameLayout(context, attrs, defStyleAttrs) {

    /**
     * Fired after the row's selectedColumnId has been updated, before any collapse or expand that
     * follows.
     */
    var onColumnSelected: ((answerId: Long, columnId: Long) -> Unit)? = null
    /**
     * Fired on every text change from a comment field, after the new text is stored on the column
     * item.
     */
    var onCommentChanged: ((answerId: Long, columnId: Long, comment: String) -> Unit)? = null
    /**
     * Fired by expandItem and collapseItem, so auto-advance after a selection reports two changes:
     * the current row closing and the next one opening.
     */
    var onExpandedChanged: ((answerId: Long, isExpanded: Boolean) -> Unit)? = null

    /**
     * Per-answer row state keyed by answer id, written and read as a flat Parcel sequence;
     * answerOrder is carried through the Parcel but is not read by the code in this class.
     */
    data class SavedState(
        val answerItemStates: Map<Long, AnswerItemState>,
        val answerOrder: List<Long>? = null,
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Layout: entry count, then for each entry its id followed by the AnswerItemState fields,
         * then an int flag (0 for null, 1 otherwise) and, when set, the order size and ids. For
         * two entries and no order the Parcel holds 2, id, state, id, state, 0. createFromParcel
         * must read in exactly this order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(answerItemStates.size)
            answerItemStates.forEach { (answerId, state) ->
                dest.writeLong(answerId)
                state.writeToParcel(dest, flags)
            }

            if (answerOrder == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(answerOrder.size)
                answerOrder.forEach(dest::writeLong)
            }
        }

        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                val answerItemStatesSize = parcel.readInt()
                // LinkedHashMap keeps the entries in the order they were written.
                val answerItemStates = LinkedHashMap<Long, AnswerItemState>(answerItemStatesSize)
                repeat(answerItemStatesSize) {
                    answerItemStates[parcel.readLong()] = AnswerItemState.CREATOR.createFromParcel(parcel)
                }

                // Any non-zero flag counts as present, matching the 1 written above.
                val hasAnswerOrder = parcel.readInt() != 0
                val answerOrder = if (hasAnswerOrder) {
                    val size = parcel.readInt()
                    ArrayList<Long>(size).apply {
                        repeat(size) {
                            add(parcel.readLong())
                        }
                    }
                } else {
                    null
                }

                return SavedState(answerItemStates = answerItemStates, answerOrder = answerOrder)
            }

            override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
        }
    }

    data class BindingData(
        val surveyPoint: SurveyQuestionSurveyPoint,
        val orderedAnswers: List<QuestionPointAnswer>,
        val questionHeaderBindingData: QuestionHeaderBindingData,
        val commentHint: String,
    )

    /**
     * Restorable state of one row: the chosen column (null when unanswered), whether it is open,
     * and comment text per column id.
     */
    data class AnswerItemState(
        val selectedColumnId: Long?,
        val isExpanded: Boolean,
        val columnComments: Map<Long, String>,
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Layout: presence flag plus optional column id, expanded as 0 or 1, comment count, then
         * id and string pairs; createFromParcel mirrors this order field for field.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (selectedColumnId == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeLong(selectedColumnId)
            }

            dest.writeInt(if (isExpanded) 1 else 0)
            dest.writeInt(columnComments.size)
            columnComments.forEach { (columnId, comment) ->
                dest.writeLong(columnId)
                dest.writeString(comment)
            }
        }

        companion object CREATOR : Parcelable.Creator<AnswerItemState> {
            override fun createFromParcel(parcel: Parcel): AnswerItemState {
                val selectedColumnId = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readLong()
                }
                val isExpanded = parcel.readInt() != 0

                val commentsSize = parcel.readInt()
                val columnComments = LinkedHashMap<Long, String>(commentsSize)
                repeat(commentsSize) {
                    // A null string read back becomes an empty comment.
                    columnComments[parcel.readLong()] = parcel.readString().orEmpty()
                }

                return AnswerItemState(
                    selectedColumnId = selectedColumnId,
                    isExpanded = isExpanded,
                    columnComments = columnComments,
                )
            }

            override fun newArray(size: Int): Array<AnswerItemState?> = arrayOfNulls(size)
        }
    }

    /**
     * The lateinit fields here must be set before bindData: row and column setup read colorScheme
     * and viewDependencies, and reading them earlier throws.
     */
    private lateinit var viewDependencies: ViewDependencies
    private lateinit var colorScheme: ColorScheme
    private lateinit var bindingData: BindingData
    /**
     * Parallel to answerContainer's children, so indexOf on this list gives the row's child index.
     */
    private var answerItems: List<MicroSurveyPointMatrixAnswerItem> = emptyList()
    /**
     * Row whose comment field last gained focus; used only to clear that focus before a selection
     * or collapse.
     */
    private var itemOfLastFocusedComment: MicroSurveyPointMatrixAnswerItem? = null
    private val questionHeaderView: MicroQuestionHeader
    private val answerContainer: LinearLayout

    private val surveyPoint: SurveyQuestionSurveyPoint
        get() = bindingData.surveyPoint

    /**
     * The cast throws if the survey point carries a different settings type.
     */
    private val surveyPointSettings: SurveyPointMatrixSettings
        get() = surveyPoint.settings as SurveyPointMatrixSettings

    init {
        val rootView = inflate(context, R.layout.view_micro_survey_point_matrix_content, this)
        questionHeaderView = rootView.findViewById(R.id.view_micro_survey_point_matrix_content_header)
        answerContainer = rootView.findViewById(R.id.view_micro_survey_point_matrix_content_container)
    }

    /**
     * Call inject first. The focus reference is reset because setupList discards every old row
     * view.
     */
    fun bindData(bindingData: BindingData, savedState: Bundle?) {
        this.bindingData = bindingData
        itemOfLastFocusedComment = null
        bindHeader()
        setupList(savedState)
    }

    fun inject(viewDependencies: ViewDependencies, colorScheme: ColorScheme) {
        this.viewDependencies = viewDependencies
        this.colorScheme = colorScheme
        questionHeaderView.inject(viewDependencies, colorScheme)
    }

    private fun bindHeader() {
        questionHeaderView.bindData(bindingData.questionHeaderBindingData)
    }

    /**
     * Rebuilds every row from scratch; views are added in list order, which keeps the index parity
     * the lookup methods depend on.
     */
    private fun setupList(savedState: Bundle?) {
        answerItems = buildAnswerItems(savedState)
        answerContainer.removeAllViews()
        answerItems.forEach { answerItem ->
            answerContainer.addView(createAnswerItemView(answerItem))
        }
    }

    /**
     * Merges the answers and scale columns with any restored state. Restored values win; otherwise
     * the first answer starts open and the rest closed, so three answers with no saved state give
     * open, closed, closed.
     */
    private fun buildAnswerItems(savedState: Bundle?): List<MicroSurveyPointMatrixAnswerItem> {
        val restoredState = when {
            savedState == null -> null
            // On API 33 and above the state is read through MultipleSurveyBundles; older versions
            // read the Parcelable stored under SAVED_STATE.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                MultipleSurveyBundles.readMatrixSavedState(savedState) as SavedState?
            }

            else -> savedState.getParcelable<Parcelable>(SAVED_STATE) as? SavedState
        }
        val answerItemStates = restoredState?.answerItemStates.orEmpty()
        val orderedAnswers = bindingData.orderedAnswers
        val commentLabel = surveyPointSettings.commentLabel
        // An empty hint from the binding data falls back to the library's placeholder string.
        val commentHint = bindingData.commentHint.ifEmpty { context.getString(R.string.talsano_input_text_placeholder) }

        return orderedAnswers.mapIndexed { answerIndex, answer ->
            val answerItemState = answerItemStates[answer.id]
            MicroSurveyPointMatrixAnswerItem(
                id = answer.id,
                title = answer.possibleAnswer ?: "",
                columns = surveyPointSettings.scale.map { column ->
                    MicroSurveyPointMatrixColumnItem(
                        id = column.id,
                        name = column.name,
                        comment = answerItemState?.columnComments?.get(column.id).orEmpty(),
                    )
                },
                isCommentAvailable = answer.addingCommentAvailable == true,
                commentLabel = commentLabel.orEmpty(),
                commentHint = commentHint,
                selectedColumnId = answerItemState?.selectedColumnId,
                isExpanded = answerItemState?.isExpanded ?: (answerIndex == 0),
            )
        }
    }

    /**
     * Setup runs once per inflated row for static styling, then bindAnswerItem applies the item's
     * current state; later changes only repeat the bind step.
     */
    private fun createAnswerItemView(answerItem: MicroSurveyPointMatrixAnswerItem): View {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.item_micro_matrix_answer, answerContainer, false)
            .also(::setupAnswerItemView)
        bindAnswerItem(itemView, answerItem)
        return itemView
    }

    private fun setupAnswerItemView(itemView: View) {
        val header = itemView.findViewById<View>(R.id.item_micro_matrix_answer_header)
        val subtitle = itemView.findViewById<TextView>(R.id.item_micro_matrix_answer_header_subtitle)
        val headerToggle = itemView.findViewById<ImageView>(R.id.item_micro_matrix_answer_header_toggle)

        // Header styling here does not depend on row state, so it is not redone on rebind.
        ViewCompat.setAccessibilityDelegate(header, AccessibilityUtils.ExpandableViewAccessibilityDelegate())
        header.clipChildrenToBackground()
        header.background = MicroDrawableFactory.createAnswerItemBackground(
            itemView.context,
            colorScheme,
            false,
        )

        subtitle.setTextColor(colorScheme.button)
        headerToggle.imageTintList = ColorStateList.valueOf(colorScheme.answer)
    }

    /**
     * Shared by first binding and every rebind, so it must fully overwrite any state left by an
     * earlier bind of the same view.
     */
    private fun bindAnswerItem(itemView: View, answerItem: MicroSurveyPointMatrixAnswerItem) {
        bindAnswerHeader(itemView, answerItem)
        bindColumns(itemView, answerItem)
    }

    private fun bindAnswerHeader(itemView: View, answerItem: MicroSurveyPointMatrixAnswerItem) {
        val header = itemView.findViewById<View>(R.id.item_micro_matrix_answer_header)
        val title = itemView.findViewById<TextView>(R.id.item_micro_matrix_answer_header_title)
        val subtitle = itemView.findViewById<TextView>(R.id.item_micro_matrix_answer_header_subtitle)
        val headerToggle = itemView.findViewById<ImageView>(R.id.item_micro_matrix_answer_header_toggle)

        title.typeface = provideFont(
            com.talsano.surveys.presentation.theming.FontType.REGULAR,
        )
        title.text = answerItem.title
        // Open rows show the full title; closed rows cut it to one ellipsized line.
        configureMaxLines(title, answerItem.isExpanded)
        title.setTextColor(colorScheme.answer)

        subtitle.typeface = provideFont(
            com.talsano.surveys.presentation.theming.FontType.REGULAR,
        )
        // The subtitle shows the chosen column's name and is hidden while the row is unanswered.
        subtitle.text = answerItem.selectedColumn?.name.orEmpty()
        configureMaxLines(subtitle, answerItem.isExpanded)
        subtitle.isVisible = answerItem.selectedColumn != null

        // The toggle icon turns between 90 and 270 degrees to show the open or closed state.
        headerToggle.rotation = if (answerItem.isExpanded) 90f else 270f
        AccessibilityUtils.setExpandedState(header, answerItem.isExpanded)
        // The listener captures this item object, which stays the same across rebinds, so
        // replacing it on every bind is harmless.
        header.setOnClickListener { onHeaderClick(answerItem) }
    }

    private fun configureMaxLines(textView: TextView, isExpanded: Boolean) {
        textView.maxLines = if (isExpanded) Integer.MAX_VALUE else 1
        textView.ellipsize = if (isExpanded) null else TextUtils.TruncateAt.END
    }

    /**
     * A closed row only hides its columns and skips binding them, so column views keep their last
     * bound content until the row is opened again.
     */
    private fun bindColumns(itemView: View, answerItem: MicroSurveyPointMatrixAnswerItem) {
        val columnsContainer = itemView.findViewById<LinearLayout>(R.id.item_micro_matrix_answer_columns_container)

        if (!answerItem.isExpanded) {
            columnsContainer.isVisible = false
            return
        }

        columnsContainer.isVisible = true
        // Existing column views are reused by index and new ones are inflated only when there are
        // more columns than children, so column index and child index match.
        answerItem.columns.forEachIndexed { index, column ->
            val columnView = if (index < columnsContainer.childCount) {
                columnsContainer.getChildAt(index)
            } else {
                createColumnView(columnsContainer).also(columnsContainer::addView)
            }

            bindColumnView(columnView, column, answerItem)
        }
    }

    private fun createColumnView(columnsContainer: LinearLayout): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.item_micro_matrix_column, columnsContainer, false)
            .also(::setupColumnView)
    }

    private fun setupColumnView(columnView: View) {
        columnView.findViewById<RadioButton>(R.id.item_micro_matrix_column_radio_button).apply {
            // Every column view uses the same radio button id, so framework state saving is turned
            // off and the checked state comes only from isSelected on each bind.
            isSaveEnabled = false
        }
        columnView.findViewById<MicroTalsanoCommentField>(R.id.item_micro_matrix_comment_field).apply {
            inject(viewDependencies, colorScheme)
        }
    }

    private fun bindColumnView(
        columnView: View,
        columnItem: MicroSurveyPointMatrixColumnItem,
        answerItem: MicroSurveyPointMatrixAnswerItem,
    ) {
        val radioButton = columnView.findViewById<RadioButton>(R.id.item_micro_matrix_column_radio_button)
        val columnName = columnView.findViewById<TextView>(R.id.item_micro_matrix_column_name)

        // Compares the item's selectedColumn with this column item using data class equality.
        val isSelected = answerItem.selectedColumn == columnItem

        columnView.isSelected = isSelected
        columnView.contentDescription = buildColumnContentDescription(
            columnItem = columnItem,
            answerItem = answerItem,
            isSelected = isSelected,
        )
        columnView.clipChildrenToBackground()
        columnView.background = MicroDrawableFactory.createAnswerItemBackground(
            context = context,
            colorScheme = colorScheme,
            isSelected = isSelected,
        )
        // Clicking anywhere on the column row selects it, not only the radio button.
        columnView.setOnClickListener { onColumnClick(columnItem, answerItem) }

        columnName.applyQuestionOptionStyle(
            isSelected = isSelected,
            colorScheme = colorScheme,
            fontProvider = viewDependencies.fontProvider,
        )
        columnName.text = columnItem.name

        radioButton.background = MicroSelectionDrawableFactory.createRipple(colorScheme)
        radioButton.buttonDrawable = getRadioButtonDrawable()
        radioButton.isChecked = isSelected

        bindCommentField(
            columnView = columnView,
            columnItem = columnItem,
            answerItem = answerItem,
            isSelected = isSelected,
        )
    }

    private fun getRadioButtonDrawable(): Drawable? {
        return MicroSelectionDrawableFactory.createDrawable(
            context,
            colorScheme,
            MicroTalsanoSelectionType.Radio,
        )
    }

    private fun bindCommentField(
        columnView: View,
        columnItem: MicroSurveyPointMatrixColumnItem,
        answerItem: MicroSurveyPointMatrixAnswerItem,
        isSelected: Boolean,
    ) {
        val commentField = columnView.findViewById<MicroTalsanoCommentField>(R.id.item_micro_matrix_comment_field)
        // The comment field appears only under the chosen column and only when the answer allows
        // comments; other columns keep their stored text but hide it.
        commentField.isVisible = answerItem.isCommentAvailable && isSelected
        commentField.setLabel(
            answerItem.commentLabel,
            surveyPointSettings.isCommentMandatory,
        )
        commentField.setInputHint(answerItem.commentHint)
        // Typed text is written straight into the mutable column item, so a later rebind or item
        // rebuild shows it again.
        commentField.bindTextInput(columnItem.comment) { comment ->
            columnItem.comment = comment
            onCommentChanged?.invoke(answerItem.id, columnItem.id, comment)
        }
        // Remembering the row lets clearCommentFieldFocus find this field again through the row's
        // selected column.
        commentField.setOnInputFocus {
            itemOfLastFocusedComment = answerItem
        }
    }

    /**
     * Example: column "Good", title "Service", label "Why?", selected with comments allowed gives
     * "Good: Service. Why?". The helper may return a replacement that accounts for a mandatory
     * comment; when it returns null the plain text is used.
     */
    private fun buildColumnContentDescription(
        columnItem: MicroSurveyPointMatrixColumnItem,
        answerItem: MicroSurveyPointMatrixAnswerItem,
        isSelected: Boolean,
    ): String {
        val description = buildString {
            append(columnItem.name)
            append(": ")
            append(answerItem.title)

            if (answerItem.isCommentAvailable && isSelected && answerItem.commentLabel.isNotBlank()) {
                append(". ")
                append(answerItem.commentLabel)
            }
        }

        return AccessibilityUtils.getCommentRequiredDescription(
            context = context,
            baseDescription = description,
            isCommentVisible = answerItem.isCommentAvailable && isSelected,
            isCommentMandatory = surveyPointSettings.isCommentMandatory,
            commentLabel = answerItem.commentLabel,
        ) ?: description
    }

    /**
     * Focus is cleared before the selection changes, because the lookup finds the comment field
     * through the current selected column.
     */
    private fun onColumnClick(
        columnItem: MicroSurveyPointMatrixColumnItem,
        answerItem: MicroSurveyPointMatrixAnswerItem,
    ) {
        clearCommentFieldFocus()
        answerItem.selectedColumnId = columnItem.id
        onColumnSelected?.invoke(answerItem.id, columnItem.id)
        // Rows without a comment field move on to the next unanswered row right away.
        val shouldAutoProgressToNextAnswer = !answerItem.isCommentAvailable && !AccessibilityUtils.isTalkbackEnabled(context)

        // When auto-advancing, collapse and expand do the rebind; otherwise the row is rebound
        // directly so the new selection and its comment field show.
        when {
            shouldAutoProgressToNextAnswer -> {
                val nextAnswerItem = findNextUnansweredItem(answerItem)
                // With no later unanswered row the current one is closed and its header takes
                // focus.
                if (nextAnswerItem == null) {
                    collapseItem(answerItem)
                    focusHeaderOf(answerItem)
                } else {
                    collapseItem(answerItem)
                    expandItem(nextAnswerItem)
                    focusHeaderOf(nextAnswerItem)
                }
            }

            else -> rebindAnswerItem(answerItem)
        }
    }

    /**
     * Opening a row also moves focus to its header; closing only drops comment focus.
     */
    private fun onHeaderClick(answerItem: MicroSurveyPointMatrixAnswerItem) {
        if (answerItem.isExpanded) {
            clearCommentFieldFocus()
            collapseItem(answerItem)
        } else {
            expandItem(answerItem)
            focusHeaderOf(answerItem)
        }
    }

    /**
     * The model is changed first so the rebind and the callback both see the open state, and
     * scrolling follows the rebind so the row is measured with its columns shown.
     */
    private fun expandItem(answerItem: MicroSurveyPointMatrixAnswerItem) {
        answerItem.isExpanded = true
        onExpandedChanged?.invoke(answerItem.id, true)
        rebindAnswerItem(answerItem)
        scrollToAnswerItem(answerItem)
    }

    private fun collapseItem(answerItem: MicroSurveyPointMatrixAnswerItem) {
        answerItem.isExpanded = false
        onExpandedChanged?.invoke(answerItem.id, false)
        rebindAnswerItem(answerItem)
    }

    /**
     * Searches only rows after the current one; earlier unanswered rows are skipped. With rows A,
     * B, C where only B is answered, a choice in A moves to C.
     */
    private fun findNextUnansweredItem(currentItem: MicroSurveyPointMatrixAnswerItem): MicroSurveyPointMatrixAnswerItem? {
        val currentIndex = answerItems.indexOf(currentItem)
        return answerItems.subList(currentIndex + 1, answerItems.size).find { it.selectedColumn == null }
    }

    /**
     * Relies on child index matching list index; a missing child makes this a no-op.
     */
    private fun rebindAnswerItem(answerItem: MicroSurveyPointMatrixAnswerItem) {
        val index = answerItems.indexOf(answerItem)
        val answerItemView = answerContainer.getChildAt(index) ?: return

        bindAnswerItem(answerItemView, answerItem)
    }

    /**
     * The reference is cleared only when the field is found; if the row has no selected column or
     * views, it is kept.
     */
    private fun clearCommentFieldFocus() {
        itemOfLastFocusedComment
            ?.let(::findCommentFieldForSelectedColumn)
            ?.let { commentField ->
                commentField.clearInputFocus()
                itemOfLastFocusedComment = null
            }
    }

    /**
     * Walks from the row view to the column view whose index matches the selected column's
     * position in the item's column list.
     */
    private fun findCommentFieldForSelectedColumn(
        answerItem: MicroSurveyPointMatrixAnswerItem,
    ): MicroTalsanoCommentField? {
        val selectedColumn = answerItem.selectedColumn ?: return null
        val index = answerItems.indexOf(answerItem)
        val itemView = answerContainer.getChildAt(index) ?: return null
        val columnsContainer = itemView.findViewById<LinearLayout>(
            R.id.item_micro_matrix_answer_columns_container,
        )
        val columnView = columnsContainer.getChildAt(answerItem.columns.indexOf(selectedColumn)) ?: return null
        return columnView.findViewById(R.id.item_micro_matrix_comment_field)
    }

    /**
     * Skipped while TalkBack is on, so opening a row then does not scroll it into view.
     */
    private fun scrollToAnswerItem(answerItem: MicroSurveyPointMatrixAnswerItem) {
        if (AccessibilityUtils.isTalkbackEnabled(context)) return

        val index = answerItems.indexOf(answerItem)
        val answerItemView = answerContainer.getChildAt(index) ?: return
        answerItemView.requestOnScreen(false)
    }

    /**
     * Also skipped while TalkBack is on, leaving focus where it was.
     */
    private fun focusHeaderOf(answerItem: MicroSurveyPointMatrixAnswerItem) {
        if (AccessibilityUtils.isTalkbackEnabled(context)) return

        val index = answerItems.indexOf(answerItem)
        val answerItemView = answerContainer.getChildAt(index) ?: return
        val header = answerItemView.findViewById<View>(R.id.item_micro_matrix_answer_header)
        header.requestFocus()
    }

    /**
     * Falls back to the system default typeface when the font provider returns null.
     */
    private fun provideFont(fontType: FontType): Typeface {
        return viewDependencies.fontProvider.provideFont(context, fontType) ?: Typeface.DEFAULT
    }

    companion object {
        /**
         * Bundle key for the saved matrix state on the pre-API 33 read path.
         */
        const val SAVED_STATE = "SAVED_STATE"
    }
}
