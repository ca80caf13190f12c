/*
 * Renders a shape-rating question as a list of answer shapes, with optional end labels and a
 * comment field. Inflating the layout in init wires up the child views. applyColorScheme must run
 * before bindData, because bindData passes the lateinit colorScheme into the adapters. bindData
 * picks a vertical or horizontal list, and the chosen adapter keeps the selection that
 * selectedAnswer reads back. setOnShapeItemClickListener only reaches an adapter built by an
 * earlier bindData call.
 */
package com.talsano.surveys.presentation.question.shape.micro

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.question.shape.micro.adapters.HorizontalRatingItemDecoration
import com.talsano.surveys.presentation.question.shape.micro.adapters.MicroShapeAdapter
import com.talsano.surveys.presentation.question.shape.micro.adapters.MicroShapeHorizontalAdapter
import com.talsano.surveys.presentation.question.shape.micro.adapters.MicroShapeVerticalAdapter
import com.talsano.surveys.utils.RecyclerViewMetricsCalculator
import com.talsano.surveys.utils.extensions.removeItemDecorations
import com.talsano.surveys.widgets.MicroTalsanoCommentField
import kotlinx.coroutines.delay

internal class MicroShapeView @JvmOverloads constructor(
    context: Context,
    attrsSet: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) : FrameLayout(context, attrsSet, defStyleAttrs) {

    /**
     * Lateinit: reading it before applyColorScheme throws UninitializedPropertyAccessException, so
     * bindData depends on that call order.
     */
    private lateinit var colorScheme: MicroColorScheme
    /**
     * Stays null until bindData and is replaced on every bind, so a listener attached to the
     * previous adapter does not carry over.
     */
    private var adapter: MicroShapeAdapter? = null

    private val recyclerView: RecyclerView
    private val leftDescriptionTextView: TextView
    private val rightDescriptionTextView: TextView
    internal val commentField: MicroTalsanoCommentField

    init {
        with(View.inflate(context, R.layout.view_micro_shape, this)) {
            recyclerView = findViewById(R.id.view_micro_shape_recycler)
            leftDescriptionTextView = findViewById(R.id.view_micro_shape_label_left)
            rightDescriptionTextView = findViewById(R.id.view_micro_shape_label_right)
            commentField = findViewById(R.id.view_micro_shape_comment_field)
        }
    }

    /**
     * Null before any bind or while no answer is selected, because it delegates to whichever
     * adapter bindData last created.
     */
    val selectedAnswer: QuestionPointAnswer?
        get() = adapter?.selectedAnswer

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        this.colorScheme = colorScheme
        leftDescriptionTextView.setTextColor(colorScheme.answer)
        rightDescriptionTextView.setTextColor(colorScheme.answer)
        commentField.applyColorScheme(colorScheme)
    }

    fun bindData(bindingData: BindingData, onCommentChanged: (value: String) -> Unit) {
        val answers = bindingData.surveyPoint.answers.orEmpty()
        val numOfAnswers = answers.size
        // Vertical only for more than five answers in portrait: seven answers in portrait go
        // vertical, seven in landscape stay horizontal, and exactly five stay horizontal.
        val isVertical = numOfAnswers > 5 && bindingData.isLandscape.not()

        // The third argument is reverseLayout, so the vertical list is laid out in reverse while
        // the horizontal one is not.
        recyclerView.layoutManager = LinearLayoutManager(
            context,
            if (isVertical) {
                RecyclerView.VERTICAL
            } else {
                RecyclerView.HORIZONTAL
            },
            isVertical
        )

        // A safe cast, so settings of another type yield a null shape and empty label texts rather
        // than an exception.
        val shapeSettings = bindingData.surveyPoint.settings as? SurveyPointShapeSettings

        recyclerView.removeItemDecorations()

        adapter = if (isVertical) {
            MicroShapeVerticalAdapter(answers, colorScheme, shapeSettings?.shape, shapeSettings)
        } else {
            // Sizes each horizontal item from the screen width, page padding, spacing and image
            // dimensions, so all answers share one row.
            val layoutParams = RecyclerViewMetricsCalculator.computeLayoutMetrics(
                bindingData.screenWidth,
                bindingData.pagePadding,
                context.resources.getDimension(R.dimen.talsano_micro_question_shape_horizontal_item_spacing).toInt(),
                context.resources.getDimension(R.dimen.talsano_micro_question_shape_horizontal_image_size).toInt(),
                numOfAnswers,
            )
            recyclerView.addItemDecoration(HorizontalRatingItemDecoration(numOfAnswers, layoutParams))

            MicroShapeHorizontalAdapter(answers, colorScheme, shapeSettings?.shape, layoutParams.itemWidth)
        }.apply { selectedAnswer = bindingData.selectedAnswer }
            .also { recyclerView.adapter = it }

        // The side labels appear only with the horizontal strip, where they flank its ends.
        leftDescriptionTextView.isVisible = isVertical.not()
        leftDescriptionTextView.text = shapeSettings?.leftText.orEmpty()
        rightDescriptionTextView.isVisible = isVertical.not()
        rightDescriptionTextView.text = shapeSettings?.rightText.orEmpty()

        commentField.label = shapeSettings?.commentLabel.orEmpty()
        commentField.inputHint = bindingData.commentHint
        commentField.bindTextInput(bindingData.comment, onCommentChanged)
        // Hidden until an answer is selected, and only shown when at least one answer allows a
        // comment.
        commentField.isVisible =
            answers.any { it.addingCommentAvailable } && bindingData.selectedAnswer != null
    }

    /**
     * Has no effect before bindData, because the adapter is still null; call it after each bind.
     */
    fun setOnShapeItemClickListener(listener: MicroShapeAdapter.Listener?) {
        adapter?.listener = listener
    }

    /**
     * Must run in a coroutine. The 250 ms pause comes before scrolling, and doOnLayout waits for a
     * pending layout or runs at once if the view is already laid out.
     */
    suspend fun showCommentField() {
        commentField.isVisible = true
        commentField.clearInputFocus()
        delay(250)

        commentField.doOnLayout { commentField.scrollTo() }
    }

    /**
     * Everything bindData needs in one value, including the screen width and padding used to size
     * horizontal items.
     */
    data class BindingData(
        val isLandscape: Boolean,
        val surveyPoint: SurveyQuestionSurveyPoint,
        val selectedAnswer: QuestionPointAnswer?,
        val screenWidth: Int,
        val pagePadding: Int,
        val commentHint: String,
        val comment: String,
    )
}
