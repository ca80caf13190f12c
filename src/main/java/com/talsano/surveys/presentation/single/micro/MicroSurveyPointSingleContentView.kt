/*
 * Shows a single-choice question as a header above a vertical list of answer rows, each with a
 * radio button and a comment field that appears when the row is selected. Call inject before
 * bindData: the row setup reads the lateinit dependencies and color scheme it stores. bindData
 * merges the ordered answers with any saved per-answer state, matched by answer id, into item
 * models, then inflates one row per item. Each item's index in answerItems equals its row's child
 * index in the container, which rebinding and comment-focus lookup depend on. Clicking a row moves
 * the selection and reports the answer id; comment edits are written into the item and reported
 * through onCommentChanged.
 */
package com.talsano.surveys.presentation.single.micro

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.talsano.surveys.R
import com.talsano.surveys.entities.attributes.MicroTalsanoSelectionType
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.single.SurveyPointSingleSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.multiple.MultipleSurveyBundles
import com.talsano.surveys.presentation.theming.MicroDrawableFactory
import com.talsano.surveys.presentation.theming.MicroSelectionDrawableFactory
import com.talsano.surveys.presentation.widget.MicroQuestionHeader
import com.talsano.surveys.presentation.widget.MicroTalsanoCommentField
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import com.talsano.surveys.utils.AccessibilityUtils
import com.talsano.surveys.utils.extensions.applyQuestionOptionStyle
import com.talsano.surveys.utils.extensions.clipChildrenToBackground

internal class MicroSurveyPointSingleContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : FrameLayout(context, attrs, defStyleAttrs) {

    /**
     * The order of orderedAnswers sets the row order. An empty commentHint is replaced by a string
     * resource when the items are built.
     */
    data class BindingData(
        val surveyPoint: SurveyQuestionSurveyPoint,
        val orderedAnswers: List<QuestionPointAnswer>,
        val questionHeaderBindingData: QuestionHeaderBindingData,
        val commentHint: String
    )

    /**
     * Holds per-answer selection and comment keyed by answer id. answerOrder is nullable and is
     * written behind a presence flag, so a null order and an empty order come back distinct.
     */
    data class SavedState(
        val answerItemStates: Map<Long, AnswerItemState>,
        val wasAnswerWithCommentSelectedFirst: Boolean,
        val answerOrder: List<Long>? = null
    ) : Parcelable {
        override fun describeContents(): Int = 0
        /**
         * Layout: a count, then an id and state for each entry, then the flag as an int, then 0 or
         * 1 for the order followed by its size and ids. For example, one state and no order writes
         * int 1, long id, int, string, int, int 0. createFromParcel must read the fields in
         * exactly this sequence.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(answerItemStates.size)
            for ((id, state) in answerItemStates) {
                dest.writeLong(id)
                state.writeToParcel(dest, flags)
            }
            dest.writeInt(if (wasAnswerWithCommentSelectedFirst) 1 else 0)
            val order = answerOrder
            if (order == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(order.size)
                for (id in order) dest.writeLong(id)
            }
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel): SavedState {
                    val size = parcel.readInt()
                    // A LinkedHashMap keeps the entries in the order they were written.
                    val answerItemStates = LinkedHashMap<Long, AnswerItemState>(size)
                    for (i in 0 until size) {
                        val id = parcel.readLong()
                        val state = AnswerItemState.CREATOR.createFromParcel(parcel)
                        answerItemStates[id] = state
                    }
                    val wasSelected = parcel.readInt() != 0
                    // A 0 marker restores a null order. Any other value reads a size and then that
                    // many ids.
                    val hasOrder = parcel.readInt() != 0
                    val answerOrder = if (hasOrder) {
                        val orderSize = parcel.readInt()
                        ArrayList<Long>(orderSize).apply {
                            repeat(orderSize) { add(parcel.readLong()) }
                        }
                    } else {
                        null
                    }
                    return SavedState(answerItemStates, wasSelected, answerOrder)
                }

                override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Selection and comment for one answer row. The comment is not nullable, so the reader asserts
     * the string is non-null.
     */
    data class AnswerItemState(val isSelected: Boolean, val comment: String) : Parcelable {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (isSelected) 1 else 0)
            dest.writeString(comment)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AnswerItemState> {
                override fun createFromParcel(parcel: Parcel): AnswerItemState =
                    AnswerItemState(parcel.readInt() != 0, parcel.readString()!!)

                override fun newArray(size: Int): Array<AnswerItemState?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Both callbacks are optional. They fire after the item model has already been updated.
     */
    var onAnswerSelected: ((answerId: Long) -> Unit)? = null
    var onCommentChanged: ((answerId: Long, comment: String) -> Unit)? = null

    /**
     * This getter reads the lateinit bindingData, so it fails if used before bindData.
     */
    private val surveyPoint: SurveyQuestionSurveyPoint
        get() = bindingData.surveyPoint

    /**
     * This cast throws if the survey point carries settings of another type.
     */
    private val surveyPointSettings: SurveyPointSingleSettings
        get() = surveyPoint.settings as SurveyPointSingleSettings

    private lateinit var bindingData: BindingData
    private lateinit var viewDependencies: ViewDependencies
    private lateinit var colorScheme: ColorScheme
    /**
     * The list's positions mirror the children of answerContainer one to one.
     */
    private var answerItems: List<MicroSurveyPointSingleAnswerItem> = emptyList()
    /**
     * Set when a row's comment input gains focus. Cleared on rebinding or when that focus is
     * removed during a selection change.
     */
    private var itemOfLastFocusedComment: MicroSurveyPointSingleAnswerItem? = null

    private val questionHeaderView: MicroQuestionHeader
    private val answerContainer: LinearLayout

    init {
        val root = View.inflate(context, R.layout.view_micro_survey_point_single_content, this)
        questionHeaderView = root.findViewById(R.id.view_micro_survey_point_single_content_header)
        answerContainer = root.findViewById(R.id.view_micro_survey_point_single_content_container)
    }

    fun inject(viewDependencies: ViewDependencies, colorScheme: ColorScheme) {
        this.viewDependencies = viewDependencies
        this.colorScheme = colorScheme
        questionHeaderView.inject(viewDependencies, colorScheme)
    }

    /**
     * The previous focus reference is dropped because setupList replaces every item and row.
     */
    fun bindData(bindingData: BindingData, savedInstanceState: Bundle?) {
        this.bindingData = bindingData
        this.itemOfLastFocusedComment = null

        bindHeader()
        setupList(savedInstanceState)
    }

    private fun bindHeader() {
        questionHeaderView.bindData(
            bindingData.questionHeaderBindingData
        )
    }

    /**
     * The old rows are removed first so that binding again does not append duplicates after them.
     */
    private fun setupList(savedInstanceState: Bundle?) {
        answerItems = buildAnswerItems(savedInstanceState)
        answerContainer.removeAllViews()
        answerItems.forEach { answerItem ->
            answerContainer.addView(createAnswerItemView(answerItem))
        }
    }

    private fun buildAnswerItems(savedInstanceState: Bundle?): List<MicroSurveyPointSingleAnswerItem> {
        // On API 33 and above the state is read through MultipleSurveyBundles. Older versions use
        // the deprecated getParcelable with a safe cast, so a value of another type yields null.
        val savedState = savedInstanceState?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                MultipleSurveyBundles.readSingleSavedState(it) as SavedState?
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<Parcelable>(SAVED_STATE) as? SavedState
            }
        }
        val commentLabel = surveyPointSettings.commentLabel.orEmpty()
        val commentHint = bindingData.commentHint.ifEmpty {
            resources.getString(R.string.talsano_input_text_placeholder)
        }

        // Answers with no saved entry start unselected with an empty comment. For example, saved
        // {7: selected, "hi"} with answers 7 and 8 gives item 7 selected with "hi" and item 8
        // unselected with "".
        val states = savedState?.answerItemStates.orEmpty()
        return bindingData.orderedAnswers.map { answer ->
            val state = states[answer.id]
            MicroSurveyPointSingleAnswerItem(
                id = answer.id,
                title = answer.possibleAnswer.orEmpty(),
                isCommentAvailable = answer.addingCommentAvailable == true,
                isCommentMandatory = surveyPointSettings.isCommentMandatory == true,
                commentLabel = commentLabel,
                commentHint = commentHint,
                comment = state?.comment.orEmpty(),
                isSelected = state?.isSelected == true
            )
        }
    }

    /**
     * The row is inflated with attachToRoot false and with the container as parent for layout
     * params; setupList adds it.
     */
    private fun createAnswerItemView(answerItem: MicroSurveyPointSingleAnswerItem): View {
        val context = context
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_micro_single, answerContainer, false)
        setupAnswerItemView(view)
        bindAnswerItem(view, answerItem)
        return view
    }

    /**
     * Runs once per row, when the row is created. bindAnswerItem runs again on every rebind.
     */
    private fun setupAnswerItemView(itemView: View) {
        val radioButton = itemView.findViewById<RadioButton>(R.id.item_micro_single_radio_button)
        // The framework does not save or restore this button's checked state. Every row uses the
        // same view id, and the checked state is set from the item model in bindAnswer.
        radioButton.isSaveEnabled = false
        radioButton.background = MicroSelectionDrawableFactory.createRipple(colorScheme)
        radioButton.buttonDrawable = MicroSelectionDrawableFactory.createDrawable(
            itemView.context,
            colorScheme,
            MicroTalsanoSelectionType.Radio
        )
        itemView.findViewById<MicroTalsanoCommentField>(R.id.item_micro_single_comment_field)
            .inject(viewDependencies, colorScheme)
        itemView.clipChildrenToBackground()
    }

    /**
     * Both steps read the current item model, so rebinding after changing isSelected refreshes the
     * background, text style, radio button and comment visibility together.
     */
    private fun bindAnswerItem(itemView: View, answerItem: MicroSurveyPointSingleAnswerItem) {
        bindAnswer(itemView, answerItem)
        bindCommentField(itemView, answerItem)
    }

    private fun bindAnswer(itemView: View, answerItem: MicroSurveyPointSingleAnswerItem) {
        val context = itemView.context
        val radioButton = itemView.findViewById<RadioButton>(R.id.item_micro_single_radio_button)
        val answerTextView = itemView.findViewById<TextView>(R.id.item_micro_single_answer_text)
        itemView.background = MicroDrawableFactory.createAnswerItemBackground(
            context,
            colorScheme,
            answerItem.isSelected
        )
        // The listener is replaced on each bind and captures this item instance, which
        // onAnswerItemClick later looks up with indexOf.
        itemView.setOnClickListener {
            onAnswerItemClick(answerItem)
        }
        answerTextView.applyQuestionOptionStyle(
            answerItem.isSelected,
            colorScheme,
            viewDependencies.fontProvider
        )
        answerTextView.text = answerItem.title
        // The comment-related part of the description reflects whether the comment field is
        // currently shown.
        answerTextView.contentDescription = AccessibilityUtils.getCommentRequiredDescription(
            itemView.context,
            answerItem.title,
            answerItem.isSelected && answerItem.isCommentAvailable,
            answerItem.isCommentMandatory,
            answerItem.commentLabel
        )
        radioButton.isChecked = answerItem.isSelected
    }

    /**
     * The text callback writes into the item model, so a later rebind passes the edited text back
     * to bindTextInput instead of the saved value.
     */
    private fun bindCommentField(itemView: View, answerItem: MicroSurveyPointSingleAnswerItem) {
        val commentField = itemView.findViewById<MicroTalsanoCommentField>(
            R.id.item_micro_single_comment_field
        )
        commentField.setLabel(answerItem.commentLabel, answerItem.isCommentMandatory)
        commentField.setInputHint(answerItem.commentHint)
        commentField.bindTextInput(answerItem.comment) { text ->
            answerItem.comment = text
            onCommentChanged?.invoke(answerItem.id, text)
        }
        // The field shows only for a selected answer that allows comments. It is hidden (GONE)
        // rather than removed, so its text stays.
        commentField.visibility = if (answerItem.isSelected && answerItem.isCommentAvailable) {
            VISIBLE
        } else {
            GONE
        }
        commentField.setOnInputFocus {
            itemOfLastFocusedComment = answerItem
        }
    }

    /**
     * Example: A is selected and B is clicked. A's comment focus is cleared, A is deselected and
     * rebound, which hides its comment field. Then B is selected, rebound and reported. Clicking
     * the already selected row deselects and reselects it, and onAnswerSelected fires again.
     */
    private fun onAnswerItemClick(answerItem: MicroSurveyPointSingleAnswerItem) {
        val previousSelectedAnswerItem = answerItems.firstOrNull {
            it.isSelected
        }
        if (previousSelectedAnswerItem != null) {
            clearCommentFieldFocus()
            previousSelectedAnswerItem.isSelected = false
            rebindAnswerItem(previousSelectedAnswerItem)
        }

        answerItem.isSelected = true
        rebindAnswerItem(answerItem)
        onAnswerSelected?.invoke(answerItem.id)
    }

    /**
     * The reference is cleared only when its comment field is found. Otherwise it is kept.
     */
    private fun clearCommentFieldFocus() {
        itemOfLastFocusedComment
            ?.let(::findCommentFieldForItem)
            ?.also { view ->
                view.clearInputFocus()
                itemOfLastFocusedComment = null
            }
    }

    private fun findCommentFieldForItem(
        answerItem: MicroSurveyPointSingleAnswerItem
    ): MicroTalsanoCommentField? {
        // indexOf returns -1 for an unknown item, and getChildAt returns null for an out-of-range
        // index, so the result is null.
        return answerItems.indexOf(answerItem)
            .let(answerContainer::getChildAt)
            ?.findViewById(R.id.item_micro_single_comment_field)
    }

    private fun rebindAnswerItem(answerItem: MicroSurveyPointSingleAnswerItem) {
        val itemIndex = answerItems.indexOf(answerItem)
        // If the row is missing, nothing is rebound.
        val container = answerContainer.getChildAt(itemIndex) ?: return
        bindAnswerItem(container, answerItem)
    }

    companion object {
        /**
         * Bundle key for the SavedState parcelable, read on older API levels in buildAnswerItems.
         */
        const val SAVED_STATE = "SAVED_STATE"
    }
}
