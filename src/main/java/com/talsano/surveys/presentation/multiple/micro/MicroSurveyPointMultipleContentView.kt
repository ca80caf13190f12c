/*
 * Shows a multiple-choice question as a header above a vertical list of inflated answer rows, each
 * with a checkbox, an answer label and a comment field. `inject` has to run before `bindData`,
 * because building rows reads the lateinit color scheme and dependencies. `bindData` builds one
 * answer item per ordered answer, restoring selection and comment text from a `SavedState` stored
 * in a Bundle, and adds one row per item. A click flips the item's selection, rebinds its row and
 * reports the id through `onAnswerToggled`, while comment edits are written back into the item and
 * reported through `onCommentChanged`. Rows are found by position, so the index of an item in
 * `answerItems` must match the index of its child in `answerContainer`.
 */
package com.talsano.surveys.presentation.multiple.micro

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import com.talsano.surveys.R
import com.talsano.surveys.entities.attributes.MicroTalsanoSelectionType
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.multiple.SurveyPointMultipleSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.multiple.SelectionLimitError
import com.talsano.surveys.presentation.multiple.toUserMessage
import com.talsano.surveys.presentation.theming.MicroDrawableFactory
import com.talsano.surveys.presentation.theming.MicroSelectionDrawableFactory
import com.talsano.surveys.presentation.widget.MicroQuestionHeader
import com.talsano.surveys.presentation.widget.MicroTalsanoCommentField
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import com.talsano.surveys.utils.AccessibilityUtils
import com.talsano.surveys.utils.extensions.applyQuestionOptionStyle
import com.talsano.surveys.utils.extensions.clipChildrenToBackground

internal class MicroSurveyPointMultipleContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : FrameLayout(context, attrs, defStyleAttrs) {
    /**
     * Both are assigned in the init block from the layout inflated into this view.
     */
    private val questionHeaderView: MicroQuestionHeader
    private val answerContainer: LinearLayout

    private lateinit var viewDependencies: ViewDependencies
    private lateinit var colorScheme: ColorScheme
    private lateinit var bindingData: BindingData

    /**
     * Kept in the same order as the rows in `answerContainer`; lookups turn an item's index here
     * into a child index there.
     */
    private var answerItems: List<MicroSurveyPointMultipleAnswerItem> = emptyList()
    /**
     * Set when a comment field gains input focus, so the next click can clear that focus first.
     */
    private var itemOfLastFocusedComment: MicroSurveyPointMultipleAnswerItem? = null

    /**
     * Called with the answer id and the full new text on each edit of a comment field.
     */
    var onCommentChanged: ((Long, String) -> Unit)? = null

    /**
     * Called only after a user click, once the item is flipped and its row rebound;
     * `syncSelection` never calls it.
     */
    var onAnswerToggled: ((Long) -> Unit)? = null

    private val surveyPoint: SurveyQuestionSurveyPoint
        get() = bindingData.surveyPoint

    /**
     * The `as` cast throws at runtime if the bound point carries another settings type.
     */
    private val surveyPointSettings: SurveyPointMultipleSettings
        get() = surveyPoint.settings as SurveyPointMultipleSettings

    /**
     * The background, label style and checkbox all follow `isSelected`, so calling this again
     * after a toggle refreshes the whole row.
     */
    private fun bindAnswer(itemView: View, answerItem: MicroSurveyPointMultipleAnswerItem) {
        val checkbox = itemView.findViewById<CheckBox>(R.id.item_micro_multiple_checkbox)
        val lblAnswer = itemView.findViewById<TextView>(R.id.item_micro_multiple_answer_text)
        val ctx = itemView.context

        itemView.background = MicroDrawableFactory.createAnswerItemBackground(
            ctx,
            colorScheme,
            answerItem.isSelected,
        )
        itemView.setOnClickListener { onAnswerItemClick(answerItem) }
        bindSingleSelectionHint(itemView, answerItem)

        lblAnswer.applyQuestionOptionStyle(answerItem.isSelected, colorScheme, viewDependencies.fontProvider)
        lblAnswer.text = answerItem.title
        // The comment-required part of the description applies only while the answer is selected
        // and allows a comment; a null `isCommentMandatory` counts as false.
        lblAnswer.contentDescription = AccessibilityUtils.getCommentRequiredDescription(
            itemView.context,
            answerItem.title,
            answerItem.isSelected && answerItem.isCommentAvailable,
            surveyPointSettings.isCommentMandatory ?: false,
            answerItem.commentLabel,
        )

        checkbox.isChecked = answerItem.isSelected
    }

    /**
     * Both calls replace listeners and callbacks, so each rebind captures the current item.
     */
    private fun bindAnswerItem(itemView: View, answerItem: MicroSurveyPointMultipleAnswerItem) {
        bindAnswer(itemView, answerItem)
        bindCommentField(itemView, answerItem)
    }

    private fun bindCommentField(itemView: View, answerItem: MicroSurveyPointMultipleAnswerItem) {
        val commentField = itemView.findViewById<MicroTalsanoCommentField>(R.id.item_micro_multiple_comment_field)

        commentField.setLabel(answerItem.commentLabel, surveyPointSettings.isCommentMandatory)
        commentField.inputHint = answerItem.commentHint
        // The new value is stored in the item first, so later rebinds and saved state keep the
        // typed text.
        commentField.bindTextInput(answerItem.comment) { value ->
            answerItem.comment = value
            onCommentChanged?.invoke(answerItem.id, value)
        }
        // Deselecting hides the field but leaves its text in the item, so selecting the answer
        // again brings the comment back.
        commentField.isVisible = answerItem.isSelected && answerItem.isCommentAvailable
        commentField.setOnInputFocus {
            itemOfLastFocusedComment = answerItem
        }
    }

    private fun bindHeader() {
        questionHeaderView.bindData(bindingData.questionHeaderBindingData)
    }

    /**
     * Passing null removes any hint delegate left on a reused row from an earlier bind.
     */
    private fun bindSingleSelectionHint(itemView: View, answerItem: MicroSurveyPointMultipleAnswerItem) {
        val accessibilityDelegate = if (answerItem.isSingleSelection) {
            AccessibilityUtils.HintAccessibilityDelegate(context.getString(R.string.talsano_micro_single_selection_hint))
        } else {
            null
        }
        ViewCompat.setAccessibilityDelegate(itemView, accessibilityDelegate)
    }

    /**
     * Each ordered answer looks up its saved state by id; answers with no saved entry start
     * unselected with an empty comment. For example, saved {7 → selected, "x"} and answers 7 and 9
     * give item 7 selected with comment "x" and item 9 unselected. Row order always follows
     * `orderedAnswers`, and `answerOrder` is not read here.
     */
    private fun buildAnswerItems(savedState: Bundle?): List<MicroSurveyPointMultipleAnswerItem> {
        val restoredSavedState = if (savedState != null) {
            // API 33 and later use the typed getter; on older versions the `as?` cast turns a
            // value of the wrong type into null, which means fresh state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedState.getParcelable(SAVED_STATE, SavedState::class.java)
            } else {
                @Suppress("DEPRECATION")
                savedState.getParcelable<Parcelable>(SAVED_STATE)
            } as? SavedState
        } else {
            null
        }
        val commentLabel = surveyPointSettings.commentLabel ?: ""
        // An empty hint from the binding data falls back to the placeholder string.
        val commentHint = bindingData.commentHint.ifEmpty { resources.getString(R.string.talsano_input_text_placeholder) }
        val answerStates = restoredSavedState?.answerItemStates

        return bindingData.orderedAnswers.map { answer ->
            val savedAnswerState = answerStates?.get(answer.id)
            MicroSurveyPointMultipleAnswerItem(
                id = answer.id,
                title = answer.possibleAnswer ?: "",
                isCommentAvailable = answer.addingCommentAvailable == true,
                commentLabel = commentLabel,
                commentHint = commentHint,
                comment = savedAnswerState?.comment ?: "",
                isSelected = savedAnswerState?.isSelected == true,
                isSingleSelection = answer.singleSelection == true,
            )
        }
    }

    /**
     * If the row of the remembered item can't be found, the method returns early and the reference
     * is kept.
     */
    private fun clearCommentFieldFocus() {
        val itemOfLastFocusedComment = this.itemOfLastFocusedComment ?: return
        val lastFocusedCommentField = findCommentFieldForItem(itemOfLastFocusedComment) ?: return
        lastFocusedCommentField.clearInputFocus()
        this.itemOfLastFocusedComment = null
    }

    private fun createAnswerItemView(answerItem: MicroSurveyPointMultipleAnswerItem): View {
        // Not attached here (`false`) so the caller decides when to add the row, but the container
        // still supplies layout params.
        val itemView = LayoutInflater.from(context).inflate(
            R.layout.item_micro_multiple,
            answerContainer,
            false,
        )

        setupAnswerItemView(itemView)
        bindAnswerItem(itemView, answerItem)

        return itemView
    }

    /**
     * `indexOf` gives -1 for an unknown item, and `getChildAt` returns null for an out-of-range
     * index, so the result is then null.
     */
    private fun findCommentFieldForItem(answerItem: MicroSurveyPointMultipleAnswerItem): MicroTalsanoCommentField? {
        return answerContainer.getChildAt(answerItems.indexOf(answerItem))
            ?.findViewById(R.id.item_micro_multiple_comment_field)
    }

    private fun onAnswerItemClick(answerItem: MicroSurveyPointMultipleAnswerItem) {
        // Focus is cleared before the toggle because the rebind may hide the comment field that
        // holds it.
        clearCommentFieldFocus()
        answerItem.isSelected = !answerItem.isSelected
        rebindAnswerItem(answerItem)
        onAnswerToggled?.invoke(answerItem.id)
    }

    private fun rebindAnswerItem(answerItem: MicroSurveyPointMultipleAnswerItem) {
        val itemIndex = answerItems.indexOf(answerItem)
        val itemView = answerContainer.getChildAt(itemIndex) ?: return
        bindAnswerItem(itemView, answerItem)
    }

    private fun setupAnswerItemView(itemView: View) {
        val surveyMicroCheckbox = itemView.findViewById<CheckBox>(R.id.item_micro_multiple_checkbox)

        // With saving off, the framework won't restore checkbox state across rows that share one
        // id; the checked state comes only from the items.
        surveyMicroCheckbox.isSaveEnabled = false
        surveyMicroCheckbox.background = MicroSelectionDrawableFactory.createRipple(colorScheme)
        surveyMicroCheckbox.buttonDrawable = MicroSelectionDrawableFactory.createDrawable(
            itemView.context,
            colorScheme,
            MicroTalsanoSelectionType.Checkbox,
        )

        val commentField = itemView.findViewById<MicroTalsanoCommentField>(R.id.item_micro_multiple_comment_field)
        commentField.inject(viewDependencies, colorScheme)
        itemView.clipChildrenToBackground()
    }

    /**
     * All old rows are removed before new ones are added, so the child indices start at zero and
     * line up with the new `answerItems`.
     */
    private fun setupList(savedState: Bundle?) {
        answerItems = buildAnswerItems(savedState)
        answerContainer.removeAllViews()

        answerItems.forEach { answerItem ->
            answerContainer.addView(createAnswerItemView(answerItem))
        }
    }

    /**
     * `bindingData` must be set before `setupList`, which reads it; the focused-item reference is
     * dropped because its row is about to be replaced.
     */
    fun bindData(bindingData: BindingData, savedState: Bundle?) {
        this.bindingData = bindingData
        itemOfLastFocusedComment = null
        bindHeader()
        setupList(savedState)
    }

    /**
     * Must run before `bindData`; otherwise reading the lateinit fields while building rows
     * throws.
     */
    fun inject(viewDependencies: ViewDependencies, colorScheme: ColorScheme) {
        this.viewDependencies = viewDependencies
        this.colorScheme = colorScheme
        questionHeaderView.inject(viewDependencies, colorScheme)
    }

    /**
     * A null error passes a null message to the header.
     */
    fun setSelectionLimitError(error: SelectionLimitError?) {
        val message = error?.toUserMessage(context)
        questionHeaderView.setErrorLabel(message)
    }

    /**
     * Updates the items to match the given set of selected answer ids, rebinding only
     * items whose selected state differs. Does not notify `onAnswerToggled`.
     */
    fun syncSelection(selectedAnswerIds: Set<Long>) {
        // Example: items 1, 2 and 3 with only 1 selected, synced to {2}: item 1 is cleared and
        // rebound, item 2 is selected and rebound, and item 3 is left alone.
        answerItems.forEachIndexed { itemIndex, answerItem ->
            val shouldBeSelected = answerItem.id in selectedAnswerIds
            if (answerItem.isSelected == shouldBeSelected) return@forEachIndexed

            answerItem.isSelected = shouldBeSelected
            answerContainer.getChildAt(itemIndex)?.let { itemView ->
                bindAnswerItem(itemView, answerItem)
            }
        }
    }

    /**
     * Saved per-answer state: selection flag plus the comment text.
     */
    data class AnswerItemState(
        val isSelected: Boolean,
        val comment: String,
    ) : Parcelable {
        override fun describeContents() = 0

        /**
         * The layout is an int flag, then the string; `createFromParcel` reads them back in that
         * same order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (isSelected) 1 else 0)
            dest.writeString(comment)
        }

        class Creator : Parcelable.Creator<AnswerItemState> {
            override fun createFromParcel(parcel: Parcel) = AnswerItemState(
                isSelected = parcel.readInt() != 0,
                comment = parcel.readString()!!,
            )

            override fun newArray(size: Int): Array<AnswerItemState?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AnswerItemState> = Creator()
        }
    }

    internal data class SavedState(
        val answerItemStates: Map<Long, AnswerItemState>,
        val answerOrder: List<Long>? = null,
    ) : Parcelable {
        override fun describeContents() = 0

        /**
         * The layout is the entry count, then id and state for each entry, then a 0/1 flag for
         * `answerOrder`, followed by its size and ids when present.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(answerItemStates.size)
            answerItemStates.forEach { (id, state) ->
                dest.writeLong(id)
                state.writeToParcel(dest, flags)
            }
            if (answerOrder == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(answerOrder.size)
                answerOrder.forEach { dest.writeLong(it) }
            }
        }

        class Creator : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                val stateCount = parcel.readInt()
                // Each entry reads its id and then its state, in the order `writeToParcel` wrote
                // them.
                val stateMap = buildMap(stateCount) {
                    repeat(stateCount) {
                        put(parcel.readLong(), AnswerItemState.CREATOR.createFromParcel(parcel))
                    }
                }
                // The flag keeps a null `answerOrder` apart from an empty list.
                val answerOrder = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    List(size) { parcel.readLong() }
                }
                return SavedState(stateMap, answerOrder)
            }

            override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = Creator()
        }
    }

    /**
     * `orderedAnswers` sets the order of rows and items; `commentHint` may be empty, which selects
     * the placeholder.
     */
    internal data class BindingData(
        val surveyPoint: SurveyQuestionSurveyPoint,
        val orderedAnswers: List<QuestionPointAnswer>,
        val questionHeaderBindingData: QuestionHeaderBindingData,
        val commentHint: String,
    )

    internal companion object {
        /**
         * The Bundle key under which `buildAnswerItems` looks for the `SavedState`.
         */
        internal const val SAVED_STATE = "SAVED_STATE"
    }

    init {
        // With this view as the root, the layout is attached here and the returned view is this
        // one, so the lookups search the inflated children.
        val rootView = inflate(context, R.layout.view_micro_survey_point_multiple_content, this)

        questionHeaderView = rootView.findViewById(R.id.view_micro_survey_point_multiple_content_header)
        answerContainer = rootView.findViewById(R.id.view_micro_survey_point_multiple_content_container)
    }
}
