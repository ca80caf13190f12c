/*
 * Shows a numerical rating question as a row or column of answer items in a RecyclerView, with
 * optional end labels and a comment field. applyColorScheme has to run before bindData, because
 * bindData hands the lateinit colorScheme to the adapter it builds. bindData picks the
 * orientation, configures the RecyclerView, creates a new adapter and sets up the comment field.
 * setOnItemClickListener and selectedAnswer both go through the adapter from the last bindData, so
 * a listener set earlier is lost. showCommentField reveals the comment field later and scrolls to
 * it once layout has settled.
 */
package com.talsano.surveys.presentation.question.numerical.micro

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.numerical.SurveyPointNumericalSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.widgets.MicroTalsanoCommentField
import kotlinx.coroutines.delay

class MicroNumericalView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set only by applyColorScheme; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var colorScheme: MicroColorScheme
    private val recyclerView: RecyclerView
    private val leftDescriptionTextView: TextView
    private val rightDescriptionTextView: TextView
    internal val commentField: MicroTalsanoCommentField
    /**
     * Null until bindData runs, so selectedAnswer is null and setOnItemClickListener does nothing
     * before then.
     */
    private var adapter: MicroNumericalBaseAdapter<*>? = null

    init {
        val view = inflate(context, R.layout.view_micro_numerical, this)
        recyclerView = view.findViewById(R.id.view_micro_numerical_recycler)
        leftDescriptionTextView = view.findViewById(R.id.view_micro_numerical_label_left)
        rightDescriptionTextView = view.findViewById(R.id.view_micro_numerical_label_right)
        commentField = view.findViewById(R.id.view_micro_numerical_comment_field)
    }

    /**
     * The end labels only appear in the horizontal layout; in the vertical one the settings go to
     * the vertical adapter instead. Missing settings or texts leave the labels empty.
     */
    private fun bindDescriptions(settings: SurveyPointNumericalSettings?, isHorizontal: Boolean) {
        leftDescriptionTextView?.apply {
            visibility = if (isHorizontal) View.VISIBLE else View.GONE
            text = settings?.leftText ?: ""
        }
        rightDescriptionTextView?.apply {
            visibility = if (isHorizontal) View.VISIBLE else View.GONE
            text = settings?.rightText ?: ""
        }
    }

    /**
     * Horizontal uses a wrap-content width that the constraints still cap. Vertical uses width 0,
     * which matches the constraints, and caps the height. reverseLayout is true only for vertical,
     * so the vertical list is laid out from the bottom up.
     */
    private fun setupRecyclerView(isLayoutHorizontal: Boolean) {
        val layoutParams = recyclerView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = if (isLayoutHorizontal) ViewGroup.LayoutParams.WRAP_CONTENT else 0
        layoutParams.constrainedWidth = isLayoutHorizontal
        layoutParams.constrainedHeight = !isLayoutHorizontal
        recyclerView.layoutParams = layoutParams
        val orientation = if (isLayoutHorizontal) LinearLayoutManager.HORIZONTAL
        else LinearLayoutManager.VERTICAL
        val layoutManager = LinearLayoutManager(context, orientation, !isLayoutHorizontal)
        recyclerView.layoutManager = layoutManager
    }

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        this.colorScheme = colorScheme
        leftDescriptionTextView?.setTextColor(colorScheme.answer)
        rightDescriptionTextView?.setTextColor(colorScheme.answer)
        commentField?.applyColorScheme(colorScheme)
    }

    fun bindData(
        bindingData: BindingData,
        onCommentChanged: (String) -> Unit,
    ) {
        val answers = bindingData.surveyPoint.answers.orEmpty()
        // For example, 5 answers in portrait give a horizontal row, 6 give a vertical column, and
        // landscape is always horizontal.
        val isLayoutHorizontal =
            bindingData.isLandscape || answers.size <= MAX_ITEMS_BEFORE_VERTICAL_LAYOUT
        setupRecyclerView(isLayoutHorizontal)

        val settings = bindingData.surveyPoint.settings as? SurveyPointNumericalSettings
        adapter = if (isLayoutHorizontal) {
            MicroNumericalHorizontalAdapter(answers, colorScheme)
        } else {
            MicroNumericalVerticalAdapter(answers, colorScheme, settings)
        }
        // The prior selection is applied before the adapter is attached, so the first drawn items
        // already show it.
        bindingData.selectedAnswer?.let { adapter?.updateSelectedAnswer(it) }
        recyclerView.adapter = adapter

        bindDescriptions(settings, isLayoutHorizontal)

        commentField.setLabel(settings?.commentLabel ?: "")
        commentField.setInputHint(bindingData.commentHint)
        commentField.bindTextInput(
            bindingData.comment,
            onCommentChanged
        )
        // The comment field is shown only when an answer is already selected and at least one
        // answer allows a comment.
        commentField.visibility =
            if (answers.any { it.addingCommentAvailable } && bindingData.selectedAnswer != null)
                View.VISIBLE else View.GONE
    }

    val selectedAnswer: QuestionPointAnswer?
        get() = adapter?.selectedAnswer

    fun setOnItemClickListener(listener: MicroNumericalBaseAdapter.Listener?) {
        adapter?.listener = listener
    }

    /**
     * Reveals the field and clears its input focus, then suspends for 250 ms before scrolling to
     * it.
     */
    suspend fun showCommentField() {
        commentField.visibility = View.VISIBLE
        commentField.clearInputFocus()
        delay(250)
        // Scroll right away if already laid out, otherwise once the next layout pass is done.
        if (ViewCompat.isLaidOut(commentField) && !commentField.isLayoutRequested) {
            commentField.scrollTo()
        } else {
            commentField.addOnLayoutChangeListener(
                object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // The listener removes itself first, so each call scrolls only once, on
                        // the first layout change.
                        view.removeOnLayoutChangeListener(this)
                        commentField.scrollTo()
                    }
                }
            )
        }
    }

    /**
     * Everything one bindData call needs: the orientation hint, the question, the current
     * selection and the comment state.
     */
    data class BindingData(
        val isLandscape: Boolean,
        val surveyPoint: SurveyQuestionSurveyPoint,
        val selectedAnswer: QuestionPointAnswer?,
        val commentHint: String,
        val comment: String,
    )

    companion object {
        /**
         * Above this many answers, portrait mode switches to the vertical layout.
         */
        private val MAX_ITEMS_BEFORE_VERTICAL_LAYOUT = 5
    }
}
