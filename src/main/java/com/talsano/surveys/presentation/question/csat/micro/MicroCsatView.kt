/*
 * Shows a micro-themed CSAT question as a RecyclerView of answers with an optional comment field
 * below it. applyColorScheme must run before bindData, which builds a new MicroCsatAdapter from
 * the stored scheme. setOnItemClickListener attaches to that adapter, so it only takes effect
 * after bindData. The comment field starts hidden unless a bound selection allows it, and
 * showCommentField reveals it later.
 */
package com.talsano.surveys.presentation.question.csat.micro

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.doOnLayout
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.csat.SurveyPointCsatSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.widgets.MicroTalsanoCommentField
import kotlinx.coroutines.delay

internal class MicroCsatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val recyclerView: RecyclerView
    internal val commentField: MicroTalsanoCommentField
    private var adapter: MicroCsatAdapter? = null
    /**
     * Set only by applyColorScheme; bindData reads it, so binding first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var colorScheme: MicroColorScheme

    init {
        inflate(context, R.layout.view_micro_csat, this)

        recyclerView = findViewById(R.id.view_micro_csat_recycler)
        commentField = findViewById(R.id.view_micro_csat_comment_field)
    }

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        this.colorScheme = colorScheme
        commentField.applyColorScheme(colorScheme)
    }

    fun bindData(bindingData: BindingData, onCommentChanged: ((String) -> Unit)) {
        val answers = bindingData.surveyPoint.answers.orEmpty()
        val settings = bindingData.surveyPoint.settings as? SurveyPointCsatSettings

        // Each bind replaces the adapter, dropping any listener set on the previous one, so the
        // listener must be set again after binding.
        adapter = MicroCsatAdapter(answers, colorScheme)
        if (bindingData.selectedAnswer != null) adapter!!.updateSelectedAnswer(bindingData.selectedAnswer)
        recyclerView.adapter = adapter

        commentField.setLabel(settings?.commentLabel.orEmpty())
        commentField.setInputHint(bindingData.commentHint)
        commentField.bindTextInput(bindingData.comment, onCommentChanged)

        val hasCommentAnswer = bindingData.selectedAnswer?.addingCommentAvailable == true
        // The field is VISIBLE only when an answer is selected and that answer allows a comment.
        commentField.visibility = if (hasCommentAnswer) View.VISIBLE else View.GONE
    }

    /**
     * Null before bindData, since the adapter is created there.
     */
    val selectedAnswer: QuestionPointAnswer?
        get() = adapter?.selectedAnswer

    fun setOnItemClickListener(listener: MicroCsatAdapter.Listener?) {
        adapter?.listener = listener
    }

    /**
     * Shows the field and clears its focus, then suspends 250 ms before scrolling to it once it
     * has been laid out.
     */
    suspend fun showCommentField() {
        commentField.visibility = View.VISIBLE
        commentField.clearInputFocus()
        delay(250)
        commentField.doOnLayout {
            commentField.scrollTo()
        }
    }

    data class BindingData(
        val surveyPoint: SurveyQuestionSurveyPoint,
        val selectedAnswer: QuestionPointAnswer?,
        val commentHint: String,
        val comment: String
    )
}
