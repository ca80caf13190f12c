/*
 * Shows a date question in the micro survey layout: a header, a tappable box holding year, month
 * and day text views, and an optional comment field. inject must run before bindData, since the
 * styling it applies reads viewDependencies and colorScheme. bindData then picks the date from
 * saved state or the binding's initial date and fills the header, the date box and the comment
 * field. A tap on the date box only fires onSelectDateClick; the host passes the chosen date back
 * through updateSelectedDate. Comment edits are mirrored in commentFieldText and forwarded through
 * onCommentChanged, and readSavedState looks for a SavedState under SAVED_STATE.
 */
package com.talsano.surveys.presentation.date.micro

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.date.SurveyPointDateSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.theming.ColorHelper
import com.talsano.surveys.presentation.theming.FontType
import com.talsano.surveys.presentation.theming.MicroDrawableFactory
import com.talsano.surveys.presentation.widget.MicroQuestionHeader
import com.talsano.surveys.presentation.widget.MicroTalsanoCommentField
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import com.talsano.surveys.utils.TalsanoLocalDate
import com.talsano.surveys.utils.TalsanoLocalDateFormatter

internal class MicroSurveyPointDateContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defAttrs: Int = 0
) : FrameLayout(context, attrs, defAttrs) {

    /**
     * Called with the new text on each edit, after commentFieldText has been updated.
     */
    var onCommentChanged: ((String) -> Unit)? = null
    /**
     * A tap does nothing else, so the host must pick a date and call updateSelectedDate to change
     * what is shown.
     */
    var onSelectDateClick: (() -> Unit)? = null

    private val questionHeaderView: MicroQuestionHeader
    private val selectedDateContainer: View
    private val yearTextView: TextView
    private val yearMonthDivider: TextView
    private val monthTextView: TextView
    private val monthDayDivider: TextView
    private val dayTextView: TextView
    private val commentField: MicroTalsanoCommentField

    /**
     * Set by bindData; helpers that read it before the first bindData throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var bindingData: BindingData
    /**
     * Set by inject, together with colorScheme; setupAsDateComponent reads both.
     */
    private lateinit var viewDependencies: ViewDependencies
    private lateinit var colorScheme: ColorScheme

    /**
     * Starts from the saved comment in bindCommentField and then follows every edit.
     */
    private var commentFieldText: String = ""
    /**
     * Null means no date is chosen, which makes showSelectedDate show the placeholders.
     */
    private var selectedDate: TalsanoLocalDate? = null

    init {
        val contentView = inflate(context, R.layout.view_micro_survey_point_date_content, this)
        questionHeaderView =
            contentView.findViewById(R.id.view_micro_survey_point_date_content_header)
        selectedDateContainer =
            contentView.findViewById(R.id.view_micro_survey_point_date_content_selected_date_container)
        yearTextView = contentView.findViewById(R.id.view_micro_survey_point_date_content_selected_year)
        yearMonthDivider = contentView.findViewById(R.id.view_micro_survey_point_date_content_year_month_divider)
        monthTextView = contentView.findViewById(R.id.view_micro_survey_point_date_content_selected_month)
        monthDayDivider = contentView.findViewById(R.id.view_micro_survey_point_date_content_month_day_divider)
        dayTextView = contentView.findViewById(R.id.view_micro_survey_point_date_content_selected_day)
        commentField = contentView.findViewById(R.id.view_micro_survey_point_date_content_comment)

        // The listener reads onSelectDateClick at click time, so the callback can be assigned
        // after construction.
        setupListeners()
    }

    private fun setupListeners() {
        selectedDateContainer.setOnClickListener {
            onSelectDateClick?.invoke()
        }
    }

    private fun bindHeader() = questionHeaderView.run {
        bindData(bindingData.questionHeaderBindingData)
    }

    private fun bindCommentField(savedInstanceState: Bundle?) = commentField.run {
        // Restored before bindTextInput so the field opens with the saved text, or empty when
        // there is none.
        commentFieldText = restoreComment(savedInstanceState)

        val surveyPointSettings = surveyPointSettings

        // comment label
        setLabel(surveyPointSettings.commentLabel, surveyPointSettings.isCommentMandatory)

        // An empty hint from the binding falls back to the placeholder string resource; any other
        // hint is used as given.
        val commentHint = bindingData.commentHint.ifEmpty {
            context.getString(R.string.talsano_input_text_placeholder)
        }
        setInputHint(commentHint)

        // visibility
        visibility = if (isCommentAvailable) VISIBLE else GONE

        // Every change goes through onCommentChanged, which updates the local copy before
        // notifying the host.
        bindTextInput(commentFieldText) { onCommentChanged(it) }
    }

    private fun onCommentChanged(text: String) {
        commentFieldText = text
        onCommentChanged?.invoke(text)
    }

    /**
     * Sets the three visible parts and one combined content description, so a screen reader reads
     * the box as a single phrase.
     */
    private fun showDate(date: TalsanoLocalDate) {
        showDateComponent(yearTextView, TalsanoLocalDateFormatter.formatYear(date))
        showDateComponent(monthTextView, TalsanoLocalDateFormatter.formatMonth(date))
        showDateComponent(dayTextView, TalsanoLocalDateFormatter.formatDay(date))
        selectedDateContainer.contentDescription = TalsanoLocalDateFormatter.formatAsContentDescription(date)
    }

    private fun showEmptyDate() {
        showDatePlaceholder(yearTextView, YEAR_PLACEHOLDER)
        showDatePlaceholder(monthTextView, MONTH_PLACEHOLDER)
        showDatePlaceholder(dayTextView, DAY_PLACEHOLDER)
        selectedDateContainer.contentDescription = context.getString(
            R.string.talsano_micro_date_not_selected_content_description
        )
    }

    /**
     * The hint is cleared so only the value shows.
     */
    private fun showDateComponent(textView: TextView, value: String) {
        textView.hint = null
        textView.text = value
    }

    /**
     * A TextView shows its hint only while its text is empty, so the text is cleared first.
     */
    private fun showDatePlaceholder(textView: TextView, placeholder: String) {
        textView.text = ""
        textView.hint = placeholder
    }

    private fun showSelectedDate() {
        selectedDate?.let {
            showDate(it)
        } ?: run {
            showEmptyDate()
        }
    }

    private fun restoreSelectedDate(savedInstanceState: Bundle?): TalsanoLocalDate? {
        val savedState = readSavedState(savedInstanceState)
        return savedState?.selectedDate
    }

    private fun restoreComment(savedInstanceState: Bundle?): String {
        val commentFieldText = readSavedState(savedInstanceState)?.commentFieldText
        return commentFieldText ?: ""
    }

    /**
     * Returns null when there is no bundle, no entry under SAVED_STATE, or an entry of another
     * type. On API 33 and newer the typed getParcelable is used, on older levels the deprecated
     * untyped one.
     */
    private fun readSavedState(savedInstanceState: Bundle?): SavedState? {
        if (savedInstanceState == null) return null

        val state: Parcelable? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            savedInstanceState.getParcelable(SAVED_STATE, SavedState::class.java)
        } else {
            @Suppress("DEPRECATION")
            savedInstanceState.getParcelable<Parcelable>(SAVED_STATE)
        }
        return state as? SavedState
    }

    private val surveyPoint: SurveyQuestionSurveyPoint
        get() = bindingData.surveyPoint

    /**
     * The survey point's settings must be SurveyPointDateSettings; any other type makes this cast
     * throw ClassCastException.
     */
    private val surveyPointSettings: SurveyPointDateSettings
        get() = surveyPoint.settings as SurveyPointDateSettings

    private val isCommentAvailable: Boolean
        get() {
            val surveyPointSettings = surveyPointSettings
            return surveyPointSettings.addComment
        }

    fun bindData(bindingData: BindingData, savedInstanceState: Bundle?) {
        this.bindingData = bindingData
        // A saved date wins over initialDate, but a saved state whose date is null falls through
        // to initialDate, so a restored empty box can show the initial date again.
        selectedDate = restoreSelectedDate(savedInstanceState) ?: bindingData.initialDate

        // The header, date box and comment field are bound in turn; the date box shows
        // placeholders when selectedDate ended up null.
        bindHeader()
        showSelectedDate()
        bindCommentField(savedInstanceState)
    }

    fun inject(
        viewDependencies: ViewDependencies,
        colorScheme: ColorScheme
    ) {
        this.viewDependencies = viewDependencies
        this.colorScheme = colorScheme

        questionHeaderView.inject(viewDependencies, colorScheme)

        selectedDateContainer.background = MicroDrawableFactory.createAnswerItemBackground(
            context,
            colorScheme,
            false
        )

        // The dividers get the same font and colors as the date parts.
        setupAsDateComponent(yearTextView)
        setupAsDateComponent(yearMonthDivider)
        setupAsDateComponent(monthTextView)
        setupAsDateComponent(monthDayDivider)
        setupAsDateComponent(dayTextView)

        commentField.inject(viewDependencies, colorScheme)
    }

    private fun setupAsDateComponent(textView: TextView) {
        textView.apply {
            typeface = viewDependencies.fontProvider.provideFont(context, FontType.REGULAR)
            setTextColor(colorScheme.answer)
            // The hint color is the answer color at the InputHint opacity, so YYYY, MM and DD look
            // dimmer than a chosen date.
            setHintTextColor(
                ColorHelper.getArgbValue(
                    colorScheme.answer, MicroColorControlOpacity.InputHint.opacityValue
                )
            )
        }
    }

    /**
     * Only redraws the box; no callback is fired, since the host already knows the date it passed
     * in.
     */
    fun updateSelectedDate(date: TalsanoLocalDate) {
        selectedDate = date
        showSelectedDate()
    }

    /**
     * Input for bindData: the survey point, whose settings must be date settings, the header data,
     * the comment hint, where an empty string means the default, and an optional starting date.
     */
    data class BindingData(
        val surveyPoint: SurveyQuestionSurveyPoint,
        val questionHeaderBindingData: QuestionHeaderBindingData,
        val commentHint: String,
        val initialDate: TalsanoLocalDate?
    )

    /**
     * Parcel form of the view's user input, read back by readSavedState.
     */
    data class SavedState(
        val selectedDate: TalsanoLocalDate?,
        val commentFieldText: String,
    ) : Parcelable {
        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                // Reads in the order writeToParcel writes: a flag int, the date only when the flag
                // is not 0, then the comment. A flag of 0 gives a null date and the next read is
                // the string.
                override fun createFromParcel(parcel: Parcel): SavedState {
                    return SavedState(
                        selectedDate = if (parcel.readInt() == 0) null else
                            TalsanoLocalDate.CREATOR.createFromParcel(parcel),
                        commentFieldText = parcel.readString()!!
                    )
                }

                // Required by Parcelable.Creator; the array starts with all nulls.
                override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A null date is written as the int 0 alone; otherwise 1 is followed by the date's own
            // parcel data.
            if (selectedDate == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                selectedDate.writeToParcel(parcel, flags)
            }

            // Always written from the non-null property, which is why createFromParcel can assert
            // non-null on readString.
            parcel.writeString(commentFieldText)
        }
    }

    companion object {
        /**
         * Public so the host can store a SavedState under the same key that readSavedState uses.
         */
        const val SAVED_STATE = "SAVED_STATE"
        /**
         * Shown as hints in the date box while no date is chosen.
         */
        private const val YEAR_PLACEHOLDER = "YYYY"
        private const val MONTH_PLACEHOLDER = "MM"
        private const val DAY_PLACEHOLDER = "DD"
    }
}
