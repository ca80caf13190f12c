/*
 * Shows a text question and any follow-up questions as a vertical stack of header-plus-input
 * items, with dividers between them, inside one inflated container. Call inject before bindData,
 * because building item views and dividers reads viewDependencies and colorScheme. bindData
 * rebuilds the items from saved state or from scratch, then rebuilds every child view. Edits flow
 * from each input into its item and then to onAnswerChanged; with follow-ups enabled, editing an
 * earlier answer drops every later item. showProgressAnimation appends a dots indicator and blocks
 * touches until bindData runs again.
 */
package com.talsano.surveys.presentation.text.micro

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.children
import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.text.SurveyPointTextSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.multiple.MultipleSurveyBundles
import com.talsano.surveys.presentation.text.TextFollowUpRules
import com.talsano.surveys.presentation.theming.ColorHelper
import com.talsano.surveys.presentation.widget.MicroDotsProgressBar
import com.talsano.surveys.presentation.widget.MicroQuestionHeader
import com.talsano.surveys.presentation.widget.MicroSurveyAlert
import com.talsano.surveys.presentation.widget.MicroTalsanoTextInput
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import com.talsano.surveys.utils.AccessibilityUtils
import com.talsano.surveys.utils.extensions.requestOnScreen

internal class MicroSurveyPointTextContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : FrameLayout(context, attrs, defStyleAttrs) {

    /**
     * Inflating with this view as root attaches the layout. Answer items, dividers, progress and
     * notification views are all children of this container, and removeTrailingAnswerViews relies
     * on their order.
     */
    private val answerContainer: LinearLayout = inflate(
        context,
        R.layout.view_micro_survey_point_text_content,
        this
    ).findViewById(R.id.view_micro_survey_point_text_content_container)

    /**
     * Reading these before inject and bindData have run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bindingData: BindingData
    private lateinit var viewDependencies: ViewDependencies
    private lateinit var colorScheme: ColorScheme

    /**
     * Entry 0 carries the question's own header and later entries carry follow-up questions. The
     * order matches the tagged answer views in answerContainer.
     */
    private var answerItems: List<MicroSurveyPointTextItem> = emptyList()
    /**
     * Comes from saved state, or else from followUpLimit, so it may stay null;
     * hasFollowUpEditsRemaining treats null as zero.
     */
    private var followUpEditsRemaining: Int? = null
    /**
     * These four references let the notification and progress views be removed on their own; each
     * is null while its view is absent.
     */
    private var notificationSpacerView: View? = null
    private var notificationView: View? = null
    private var progressDividerView: View? = null
    private var progressView: View? = null
    /**
     * Set to false by showProgressAnimation and back to true only in bindData.
     */
    private var isTouchInputEnabled = true

    /**
     * Gets the item index and its new text after any truncation of later items.
     */
    var onAnswerChanged: ((idx: Int, answer: String) -> Unit)? = null

    private val surveyPoint: SurveyQuestionSurveyPoint
        get() = bindingData.surveyPoint

    /**
     * The question's settings must be SurveyPointTextSettings, or this cast throws.
     */
    private val surveyPointSettings: SurveyPointTextSettings
        get() = surveyPoint.settings as SurveyPointTextSettings

    private val inputHint: String
        get() {
            val text = bindingData.textPlaceholder

            // An empty placeholder falls back to the default string resource.
            return if (text.isEmpty()) {
                context.getString(R.string.talsano_input_text_placeholder)
            } else {
                text
            }
        }

    /**
     * Rebuilds all items and views, so a progress view shown earlier is dropped and touches are
     * enabled again.
     */
    fun bindData(bindingData: BindingData, savedState: Bundle?) {
        this.bindingData = bindingData
        setupList(savedState)
        enableTouchInput()
    }

    fun inject(viewDependencies: ViewDependencies, colorScheme: ColorScheme) {
        this.viewDependencies = viewDependencies
        this.colorScheme = colorScheme
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!isTouchInputEnabled) {
            // Intercepting every event keeps the child text inputs from receiving touches while
            // the progress animation runs.
            return true
        }

        return super.onInterceptTouchEvent(ev)
    }

    fun scrollToEnd() {
        // Skipped under TalkBack. An empty container gives index -1, for which getChildAt returns
        // null, so nothing scrolls.
        if (AccessibilityUtils.isTalkbackEnabled(context)) return

        val lastChildIndex = answerContainer.childCount - 1
        val lastChild = answerContainer.getChildAt(lastChildIndex)
        lastChild?.requestOnScreen(false)
    }

    fun showProgressAnimation() {
        // The progressView check stops a second indicator from being added while one is already
        // showing.
        if (!isAiFollowUpAvailable() || progressView != null) {
            return
        }

        progressDividerView = createDividerView()
        answerContainer.addView(progressDividerView)

        val inflater = LayoutInflater.from(context)
        progressView = inflater.inflate(R.layout.item_micro_dots_progress_bar, answerContainer, false)
        val microDotsProgressBar = progressView!!.findViewById<MicroDotsProgressBar>(R.id.item_micro_dots_progress_bar)
        microDotsProgressBar.inject(colorScheme)
        microDotsProgressBar.startAnimation()
        answerContainer.addView(progressView)
        // Focus is cleared so no input keeps it while touches are blocked.
        answerContainer.clearFocus()

        disableTouchInput()
        scrollToEnd()
    }

    @Suppress("DEPRECATION")
    private fun setupList(savedState: Bundle?) {
        // Restored state is read through MultipleSurveyBundles on API 33 and higher, and from the
        // SAVED_STATE key on older versions.
        val savedTextState = savedState?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                MultipleSurveyBundles.readTextSavedState(it) as SavedState?
            } else {
                it.getParcelable<Parcelable>(SAVED_STATE) as? SavedState
            }
        }
        // A saved count wins over followUpLimit. For example, saved 1 with limit 3 gives 1, and no
        // saved state gives 3.
        followUpEditsRemaining = savedTextState?.followUpEditsRemaining ?: bindingData.followUpLimit
        answerItems = if (savedTextState != null) {
            rebuildAnswerItems(savedTextState.answerItemStates)
        } else {
            buildAnswerItems()
        }
        rebuildAnswerViews()
    }

    /**
     * A fresh start always has one empty item. Its limit is 1,000 characters when follow-ups are
     * enabled and 0 otherwise, without checking followUpQuestionCount.
     */
    private fun buildAnswerItems(): List<MicroSurveyPointTextItem> {
        val headerBindingData = bindingData.questionHeaderBindingData
        return listOf(
            MicroSurveyPointTextItem(
                header = headerBindingData,
                answer = MicroSurveyPointTextAnswer("", inputHint),
                maxAnswerCharacterCount = if (isFollowUpEnabled()) MAX_FOLLOW_UP_ANSWER_CHARACTER_COUNT else 0
            )
        )
    }

    private fun rebuildAnswerItems(savedItemStates: List<AnswerItemState>): List<MicroSurveyPointTextItem> {
        return savedItemStates.mapIndexed { idx, state ->
            val headerBindingData = if (idx == 0) {
                bindingData.questionHeaderBindingData
            } else {
                bindingData.questionHeaderBindingData.copy(
                    title = state.followUpQuestion ?: "",
                    introduction = "",
                )
            }

            MicroSurveyPointTextItem(
                header = headerBindingData,
                answer = MicroSurveyPointTextAnswer(state.input, inputHint),
                maxAnswerCharacterCount = getMaxCharacterCountForAnswer(idx)
            )
        }
    }

    private fun rebuildAnswerViews() {
        // All children and references are cleared first, so repeated calls never duplicate views.
        // For example, three items with the limit reached give item, divider, item, divider, item,
        // spacer, notification: seven children.
        answerContainer.removeAllViews()
        progressDividerView = null
        progressView = null
        notificationSpacerView = null
        notificationView = null

        answerItems.forEachIndexed { idx, item ->
            if (idx > 0) {
                answerContainer.addView(createDividerView())
            }

            answerContainer.addView(createAnswerItemView(item))
        }

        addNotificationViewIfShould()
    }

    private fun addNotificationViewIfShould() {
        // The notification shows only when follow-ups are enabled and no edits remain; null
        // remaining counts as none.
        if (!isFollowUpEnabled() || hasFollowUpEditsRemaining()) {
            return
        }

        // Any existing notification is removed first, so repeated calls leave only one.
        removeNotificationView()

        notificationSpacerView = createDividerView(showBackground = false)
        answerContainer.addView(notificationSpacerView)

        val inflater = LayoutInflater.from(context)
        notificationView = inflater.inflate(R.layout.item_micro_notification, answerContainer, false)
        val surveyAlert = notificationView!!.findViewById<MicroSurveyAlert>(R.id.item_micro_notification_alert)
        // Uses the bound notification text, or the default string when it is null.
        val text = bindingData.followUpLimitReachedNotification
            ?: context.getString(R.string.talsano_micro_follow_up_limit_reached)

        surveyAlert.inject(viewDependencies)
        surveyAlert.bindData(MicroSurveyAlert.BindingData(message = text))
        answerContainer.addView(notificationView)
    }

    private fun onItemTextChanged(item: MicroSurveyPointTextItem) {
        // An item no longer in answerItems (already truncated) is ignored.
        val idx = answerItems.indexOf(item)
        if (idx < 0) {
            return
        }

        // Editing a non-last answer invalidates later follow-ups. With three items, editing index
        // 0 keeps only item 0 and removes its trailing views before the callback fires.
        if (isFollowUpEnabled() && idx < answerItems.lastIndex) {
            answerItems = answerItems.subList(0, idx + 1)
            removeTrailingAnswerViews(answerItems.size)
        }

        onAnswerChanged?.invoke(idx, item.answer.input)
    }

    private fun createAnswerItemView(item: MicroSurveyPointTextItem): View {
        val inflater = LayoutInflater.from(context)
        val answerView = inflater.inflate(R.layout.item_micro_text, answerContainer, false)
        // The tag lets removeTrailingAnswerViews tell answer views apart from dividers, spacers
        // and progress views.
        answerView.tag = ANSWER_ITEM_TAG
        setupAnswerItemView(answerView)
        bindAnswerItem(answerView, item)

        return answerView
    }

    private fun setupAnswerItemView(itemView: View) {
        val microQuestionHeader = itemView.findViewById<MicroQuestionHeader>(R.id.item_micro_text_header)
        val microTalsanoTextInput = itemView.findViewById<MicroTalsanoTextInput>(R.id.item_micro_text_input)
        microQuestionHeader.inject(viewDependencies, colorScheme)
        microTalsanoTextInput.inject(viewDependencies, colorScheme)
        // The text is multi-line, and the keyboard shows a Done action.
        microTalsanoTextInput.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
        microTalsanoTextInput.setImeActionDone()
        microTalsanoTextInput.setAutoSaveEnabled(false)
    }

    private fun bindAnswerItem(itemView: View, item: MicroSurveyPointTextItem) {
        val microQuestionHeader = itemView.findViewById<MicroQuestionHeader>(R.id.item_micro_text_header)
        val microTalsanoTextInput = itemView.findViewById<MicroTalsanoTextInput>(R.id.item_micro_text_input)

        microQuestionHeader.bindData(item.header)
        // The callback writes into the item's mutable answer, so answerItems always holds the
        // latest text, which isAiFollowUpAvailable checks for blank input.
        microTalsanoTextInput.bindTextInput(item.answer.input, item.maxAnswerCharacterCount) {
            item.answer.input = it
            onItemTextChanged(item)
        }
        microTalsanoTextInput.setInputHint(item.answer.inputHint)
    }

    // Removes every child after the answer item at position keepItemCount - 1.
    private fun removeTrailingAnswerViews(keepItemCount: Int) {
        // The notification and progress views are removed by reference first, so only answer views
        // and dividers remain to count.
        removeNotificationView()
        removeProgressView()

        // Finds the child index just past the keepItemCount-th answer view. With children [A0,
        // divider, A1, divider, A2] and keepItemCount 2, the answer indices are 0, 2 and 4, so A1
        // at 2 gives 3, and the two children from index 3 are removed. The method returns early
        // when keepItemCount is 0 or exceeds the number of answer views.
        val keepUntilChildIndex = answerContainer.children
            .withIndex()
            .filter { it.value.tag == ANSWER_ITEM_TAG }
            .elementAtOrNull(keepItemCount - 1)
            ?.index
            ?.plus(1)
            ?: return

        if (keepUntilChildIndex < answerContainer.childCount) {
            answerContainer.removeViews(keepUntilChildIndex, answerContainer.childCount - keepUntilChildIndex)
        }
    }

    private fun removeNotificationView() {
        if (notificationSpacerView != null) {
            answerContainer.removeView(notificationSpacerView)
            notificationSpacerView = null
        }

        if (notificationView != null) {
            answerContainer.removeView(notificationView)
            notificationView = null
        }
    }

    private fun removeProgressView() {
        if (progressDividerView != null) {
            answerContainer.removeView(progressDividerView)
            progressDividerView = null
        }

        if (progressView != null) {
            answerContainer.removeView(progressView)
            progressView = null
        }
    }

    /**
     * Height and margins come from dimension resources. The fill is the question color at
     * answer-background opacity, and showBackground false leaves a transparent spacer, which is
     * used above the notification.
     */
    private fun createDividerView(showBackground: Boolean = true): View {
        return View(context).also { view ->
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.talsano_micro_divider_height)
            )
            params.topMargin = resources
                .getDimensionPixelSize(R.dimen.talsano_micro_question_text_divider_top_spacing)
            params.bottomMargin = resources
                .getDimensionPixelSize(R.dimen.talsano_micro_question_text_divider_bottom_spacing)
            view.layoutParams = params

            if (showBackground) {
                view.setBackgroundColor(
                    ColorHelper.getArgbValue(
                        colorScheme.question,
                        MicroColorControlOpacity.AnswerBackground.opacityValue
                    )
                )
            }
        }
    }

    private fun getMaxCharacterCountForAnswer(idx: Int): Int {
        val followUpQuestionCount = surveyPointSettings.followUpQuestionCount

        // For example, followUpQuestionCount 2 gives 1,000 to indices 0 and 1 and 0 to index 2; a
        // null count gives 0 everywhere.
        return if (isFollowUpEnabled() && followUpQuestionCount != null && idx < followUpQuestionCount) {
            MAX_FOLLOW_UP_ANSWER_CHARACTER_COUNT
        } else {
            0
        }
    }

    private fun hasFollowUpEditsRemaining(): Boolean {
        return (followUpEditsRemaining ?: 0) > 0
    }

    private fun isAiFollowUpAvailable(): Boolean {
        return TextFollowUpRules.isFollowUpAvailable(
            followUpLimit = bindingData.followUpLimit,
            followUpQuestionCount = surveyPointSettings.followUpQuestionCount,
            answerItemCount = answerItems.size,
            areCurrentAnswersProvided = answerItems.none { it.answer.input.isBlank() },
            followUpEditsRemaining = followUpEditsRemaining
        )
    }

    private fun isFollowUpEnabled(): Boolean {
        return TextFollowUpRules.isFollowUpEnabled(
            followUpLimit = bindingData.followUpLimit,
            followUpQuestionCount = surveyPointSettings.followUpQuestionCount
        )
    }

    private fun disableTouchInput() {
        isTouchInputEnabled = false
    }

    private fun enableTouchInput() {
        isTouchInputEnabled = true
    }

    companion object {
        /**
         * Bundle key read on the pre-API 33 restore path.
         */
        const val SAVED_STATE = "SAVED_STATE"

        private const val ANSWER_ITEM_TAG = "answer_item"
        private const val MAX_FOLLOW_UP_ANSWER_CHARACTER_COUNT = 1_000
    }

    data class BindingData(
        val surveyPoint: SurveyQuestionSurveyPoint,
        val questionHeaderBindingData: QuestionHeaderBindingData,
        val textPlaceholder: String,
        val followUpLimit: Int? = null,
        val followUpLimitReachedNotification: String? = null
    )

    /**
     * Parcel layout: item count, each item's two strings, then a 0/1 flag and, if 1, the remaining
     * count. For two items with 3 remaining: 2, four strings, 1, 3. createFromParcel must read in
     * the same order.
     */
    data class SavedState(
        val answerItemStates: List<AnswerItemState>,
        val followUpEditsRemaining: Int?
    ) : Parcelable {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(answerItemStates.size)
            for (itemState in answerItemStates) {
                itemState.writeToParcel(dest, flags)
            }

            if (followUpEditsRemaining == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(followUpEditsRemaining)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                val size = parcel.readInt()
                val itemStates = ArrayList<AnswerItemState>(size)
                for (i in 0 until size) {
                    itemStates.add(AnswerItemState.CREATOR.createFromParcel(parcel))
                }
                // Flag 0 means no count was written, so no second int is read.
                val followUpEditsRemaining = if (parcel.readInt() == 0) null else parcel.readInt()

                return SavedState(itemStates, followUpEditsRemaining)
            }

            override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
        }
    }

    data class AnswerItemState(
        val input: String,
        val followUpQuestion: String?
    ) : Parcelable {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(input)
            dest.writeString(followUpQuestion)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<AnswerItemState> {
            /**
             * The writer always writes input as a non-null string, which keeps the non-null
             * assertion on reading valid; followUpQuestion may come back null.
             */
            override fun createFromParcel(parcel: Parcel): AnswerItemState {
                return AnswerItemState(
                    input = parcel.readString()!!,
                    followUpQuestion = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<AnswerItemState?> = arrayOfNulls(size)
        }
    }
}
