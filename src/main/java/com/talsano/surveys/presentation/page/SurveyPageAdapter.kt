/*
 * Renders one survey page in a RecyclerView as a flat list of PageItem rows: question rows, then
 * fixed rows for the disclaimer, submit and footer. Question rows use the answer type's enum
 * ordinal as their view type, and the fixed rows use negative constants, so the two ranges never
 * overlap. When a view is created, the shared ViewDependencies and ColorScheme are injected into
 * it. Events from the disclaimer, submit and footer views are forwarded to this adapter's nullable
 * callback properties. The row list changes in only two ways: submitList replaces it wholesale,
 * and updateSubmitValidationState swaps in a changed submit entry.
 */
package com.talsano.surveys.presentation.page

import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.SurveyAnswerType.BUTTON_CLOSE
import com.talsano.surveys.entities.survey.SurveyAnswerType.BUTTON_LINK
import com.talsano.surveys.entities.survey.SurveyAnswerType.BUTTON_NEXT
import com.talsano.surveys.entities.survey.SurveyAnswerType.CSAT
import com.talsano.surveys.entities.survey.SurveyAnswerType.DATE
import com.talsano.surveys.entities.survey.SurveyAnswerType.FILE_UPLOAD
import com.talsano.surveys.entities.survey.SurveyAnswerType.FORM
import com.talsano.surveys.entities.survey.SurveyAnswerType.MATRIX
import com.talsano.surveys.entities.survey.SurveyAnswerType.MULTIPLE
import com.talsano.surveys.entities.survey.SurveyAnswerType.NPS
import com.talsano.surveys.entities.survey.SurveyAnswerType.NUMERICAL
import com.talsano.surveys.entities.survey.SurveyAnswerType.SHAPE
import com.talsano.surveys.entities.survey.SurveyAnswerType.SINGLE
import com.talsano.surveys.entities.survey.SurveyAnswerType.SMILEY_SCALE
import com.talsano.surveys.entities.survey.SurveyAnswerType.TEXT
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.cta.micro.MicroSurveyPointCtaContentView
import com.talsano.surveys.presentation.date.micro.MicroSurveyPointDateContentView
import com.talsano.surveys.presentation.fileupload.micro.MicroSurveyPointFileUploadContentView
import com.talsano.surveys.presentation.form.micro.MicroSurveyPointFormContentView
import com.talsano.surveys.presentation.matrix.micro.MicroSurveyPointMatrixContentView
import com.talsano.surveys.presentation.multiple.micro.MicroSurveyPointMultipleContentView
import com.talsano.surveys.presentation.nps.micro.MicroSurveyPointNpsContentView
import com.talsano.surveys.presentation.page.viewholder.CsatViewHolder
import com.talsano.surveys.presentation.page.viewholder.CtaViewHolder
import com.talsano.surveys.presentation.page.viewholder.DateViewHolder
import com.talsano.surveys.presentation.page.viewholder.DisclaimerViewHolder
import com.talsano.surveys.presentation.page.viewholder.FileUploadViewHolder
import com.talsano.surveys.presentation.page.viewholder.FooterViewHolder
import com.talsano.surveys.presentation.page.viewholder.FormViewHolder
import com.talsano.surveys.presentation.page.viewholder.MatrixViewHolder
import com.talsano.surveys.presentation.page.viewholder.MultipleViewHolder
import com.talsano.surveys.presentation.page.viewholder.NpsViewHolder
import com.talsano.surveys.presentation.page.viewholder.NumericalViewHolder
import com.talsano.surveys.presentation.page.viewholder.QuestionViewHolder
import com.talsano.surveys.presentation.page.viewholder.ShapeViewHolder
import com.talsano.surveys.presentation.page.viewholder.SingleViewHolder
import com.talsano.surveys.presentation.page.viewholder.SmileyScaleViewHolder
import com.talsano.surveys.presentation.page.viewholder.SubmitViewHolder
import com.talsano.surveys.presentation.page.viewholder.TextViewHolder
import com.talsano.surveys.presentation.rating.micro.MicroSurveyPointCsatContentView
import com.talsano.surveys.presentation.rating.micro.MicroSurveyPointNumericalContentView
import com.talsano.surveys.presentation.rating.micro.MicroSurveyPointShapeContentView
import com.talsano.surveys.presentation.single.micro.MicroSurveyPointSingleContentView
import com.talsano.surveys.presentation.smileyscale.micro.MicroSurveyPointSmileyScaleContentView
import com.talsano.surveys.presentation.text.micro.MicroSurveyPointTextContentView
import com.talsano.surveys.presentation.widget.MicroDisclaimerView
import com.talsano.surveys.presentation.widget.MicroSubmitView
import com.talsano.surveys.presentation.widget.MicroSurveyFooter
import android.view.ViewGroup

/**
 * Every view this adapter creates receives the same viewDependencies and colorScheme instances
 * from the constructor.
 */
internal class SurveyPageAdapter(
    private val viewDependencies: ViewDependencies,
    private val colorScheme: ColorScheme,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list is never changed in place. Both update paths assign a new list reference.
     */
    private var items: List<PageItem> = emptyList()
    /**
     * The view callbacks read these properties when an event fires, not when the view is built, so
     * they can be set or replaced after holders exist. A null property silently drops the event.
     * This one receives the disclaimer checkbox's isChecked value as it stands after the toggle.
     */
    var onDisclaimerToggle: ((Boolean) -> Unit)? = null
    var onSubmitClick: (() -> Unit)? = null
    var onBackClick: (() -> Unit)? = null
    var onPoweredByClick: (() -> Unit)? = null

    /**
     * No diffing happens here, so every visible row is rebound, including question rows whose data
     * did not change.
     */
    fun submitList(pageItems: List<PageItem>) {
        items = pageItems
        notifyDataSetChanged()
    }

    /**
     * Only the first Submit entry is updated, and the call does nothing when the list has none.
     * For example, with rows [Question, Question, Disclaimer, Submit, Footer], idx is 3 and only
     * row 3 is rebound, which leaves the question views' state untouched.
     */
    fun updateSubmitValidationState(state: QuestionValidationState) {
        val idx = items.indexOfFirst { it is PageItem.Submit }
        if (idx < 0) return
        val submit = items[idx] as PageItem.Submit
        items = items.toMutableList().also {
            it[idx] = submit.copy(validationState = state)
        }
        notifyItemChanged(idx)
    }

    override fun getItemCount(): Int = items.size

    /**
     * The when expression has no else branch, so it must cover every PageItem subtype. Adding a
     * subtype means adding a view type here and a branch in onCreateViewHolder and
     * onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = items[position]) {
            is PageItem.Question -> questionViewType(item)
            is PageItem.Disclaimer -> DISCLAIMER_VIEW_TYPE
            is PageItem.Submit -> SUBMIT_VIEW_TYPE
            is PageItem.Footer -> FOOTER_VIEW_TYPE
        }
    }

    /**
     * getOrNull returns false for positions outside the list, such as -1 or items.size, instead of
     * throwing.
     */
    fun isQuestionPosition(position: Int): Boolean {
        return items.getOrNull(position) is PageItem.Question
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The negative constants are matched first. Any other value is treated as a
        // SurveyAnswerType ordinal.
        return when (viewType) {
            SUBMIT_VIEW_TYPE -> createSubmitViewHolder(parent)
            DISCLAIMER_VIEW_TYPE -> createDisclaimerViewHolder(parent)
            FOOTER_VIEW_TYPE -> createFooterViewHolder(parent)
            else -> createQuestionViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The casts rely on RecyclerView pairing each position with a holder created from that
        // position's own view type. The footer has nothing to bind because its callback is wired
        // when it is created.
        when (holder) {
            is QuestionViewHolder -> holder.bind((items[position] as PageItem.Question).viewModel)
            is DisclaimerViewHolder -> holder.bind(items[position] as PageItem.Disclaimer)
            is SubmitViewHolder -> holder.bind(items[position] as PageItem.Submit)
            is FooterViewHolder -> { }
        }
    }

    /**
     * Only question holders get unbind. Disclaimer, submit and footer holders need no cleanup
     * here.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        (holder as? QuestionViewHolder)?.unbind()
    }

    private fun createQuestionViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): QuestionViewHolder {
        // This reverses questionViewType: an ordinal n maps back to entries[n]. For example, the
        // first declared entry has ordinal 0, so viewType 0 yields that entry.
        val holder = when (SurveyAnswerType.entries[viewType]) {
            SINGLE -> createSingleViewHolder(parent)
            MULTIPLE -> createMultipleViewHolder(parent)
            NPS -> createNpsViewHolder(parent)
            SMILEY_SCALE -> createSmileyScaleViewHolder(parent)
            CSAT -> createCsatViewHolder(parent)
            NUMERICAL -> createNumericalViewHolder(parent)
            SHAPE -> createShapeViewHolder(parent)
            DATE -> createDateViewHolder(parent)
            TEXT -> createTextViewHolder(parent)
            MATRIX -> createMatrixViewHolder(parent)
            FORM -> createFormViewHolder(parent)
            FILE_UPLOAD -> createFileUploadViewHolder(parent)
            // The three button types share one holder class but keep distinct view types, so each
            // type gets its own recycled pool.
            BUTTON_NEXT, BUTTON_LINK, BUTTON_CLOSE -> createCtaViewHolder(parent)
        }
        // Margins are set once at creation, because a holder is only ever reused for the same view
        // type.
        applyPageMargins(holder)
        return holder
    }

    /**
     * Replaces the view's layout params with full-width, wrap-content margin params. Holders that
     * report providesOwnHorizontalPadding get a margin of 0. All others get the
     * talsano_micro_page_padding dimension on both sides. Start and end margins follow the layout
     * direction, so right-to-left layouts mirror correctly.
     */
    private fun applyPageMargins(holder: QuestionViewHolder) {
        val view = holder.itemView
        val horizontalMargin = if (holder.providesOwnHorizontalPadding) {
            0
        } else {
            view.context.resources.getDimensionPixelSize(R.dimen.talsano_micro_page_padding)
        }
        val params = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        ).apply {
            marginStart = horizontalMargin
            marginEnd = horizontalMargin
        }
        view.layoutParams = params
    }

    /**
     * Every question factory follows this pattern: build the content view with the parent's
     * context, inject dependencies and color scheme, then wrap it in its holder. These views get
     * their layout params later, in applyPageMargins.
     */
    private fun createSingleViewHolder(parent: ViewGroup): SingleViewHolder {
        val view =
            MicroSurveyPointSingleContentView(parent.context).apply {
                inject(viewDependencies, colorScheme)
            }
        return SingleViewHolder(view)
    }

    private fun createMultipleViewHolder(parent: ViewGroup): MultipleViewHolder {
        val view =
            MicroSurveyPointMultipleContentView(parent.context).apply {
                inject(viewDependencies, colorScheme)
            }
        return MultipleViewHolder(view)
    }

    private fun createNpsViewHolder(parent: ViewGroup): NpsViewHolder {
        val view =
            MicroSurveyPointNpsContentView(parent.context).apply {
                inject(viewDependencies, colorScheme)
            }
        return NpsViewHolder(view)
    }

    private fun createSmileyScaleViewHolder(parent: ViewGroup): SmileyScaleViewHolder {
        val view =
            MicroSurveyPointSmileyScaleContentView(parent.context).apply {
                inject(viewDependencies, colorScheme)
            }
        return SmileyScaleViewHolder(view)
    }

    private fun createCsatViewHolder(parent: ViewGroup): CsatViewHolder {
        val view =
            MicroSurveyPointCsatContentView(parent.context).apply {
                inject(viewDependencies, colorScheme)
            }
        return CsatViewHolder(view)
    }

    private fun createNumericalViewHolder(parent: ViewGroup): NumericalViewHolder {
        val view =
            MicroSurveyPointNumericalContentView(parent.context).apply {
                inject(viewDependencies, colorScheme)
            }
        return NumericalViewHolder(view)
    }

    private fun createShapeViewHolder(parent: ViewGroup): ShapeViewHolder {
        val view =
            MicroSurveyPointShapeContentView(parent.context).apply {
                inject(viewDependencies, colorScheme)
            }
        return ShapeViewHolder(view)
    }

    private fun createDateViewHolder(parent: ViewGroup): DateViewHolder {
        val view =
            MicroSurveyPointDateContentView(parent.context).apply {
                inject(viewDependencies, colorScheme)
            }
        return DateViewHolder(view)
    }

    private fun createTextViewHolder(parent: ViewGroup): TextViewHolder {
        val view =
            MicroSurveyPointTextContentView(parent.context).apply {
                inject(viewDependencies, colorScheme)
            }
        return TextViewHolder(view)
    }

    private fun createMatrixViewHolder(parent: ViewGroup): MatrixViewHolder {
        val view =
            MicroSurveyPointMatrixContentView(parent.context).apply {
                inject(viewDependencies, colorScheme)
            }
        return MatrixViewHolder(view)
    }

    private fun createFormViewHolder(parent: ViewGroup): FormViewHolder {
        val view =
            MicroSurveyPointFormContentView(parent.context).apply {
                inject(viewDependencies, colorScheme)
            }
        return FormViewHolder(view)
    }

    private fun createFileUploadViewHolder(parent: ViewGroup): FileUploadViewHolder {
        val view =
            MicroSurveyPointFileUploadContentView(parent.context).apply {
                inject(viewDependencies, colorScheme)
            }
        return FileUploadViewHolder(view)
    }

    /**
     * One content view type serves BUTTON_NEXT, BUTTON_LINK and BUTTON_CLOSE.
     */
    private fun createCtaViewHolder(parent: ViewGroup): CtaViewHolder {
        val view =
            MicroSurveyPointCtaContentView(parent.context).apply {
                inject(viewDependencies, colorScheme)
            }
        return CtaViewHolder(view)
    }

    /**
     * The disclaimer does not pass through applyPageMargins, so its full-width layout params with
     * no margin are set here.
     */
    private fun createDisclaimerViewHolder(parent: ViewGroup): DisclaimerViewHolder {
        val view = MicroDisclaimerView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            inject(viewDependencies, colorScheme)
            // isChecked is read inside the lambda, so the callback sees the checkbox state at the
            // moment of the toggle.
            onCheckboxToggle = { onDisclaimerToggle?.invoke(isChecked) }
        }
        return DisclaimerViewHolder(view)
    }

    private fun createSubmitViewHolder(parent: ViewGroup): SubmitViewHolder {
        val view = MicroSubmitView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            inject(viewDependencies, colorScheme)
            // The this@SurveyPageAdapter qualifier is needed. Inside apply, a bare onSubmitClick
            // would resolve to the view's own property, and the lambda would then invoke itself.
            onSubmitClick = { this@SurveyPageAdapter.onSubmitClick?.invoke() }
            // The same qualifier rule applies here, forwarding to the adapter's onBackClick.
            onBackClick = { this@SurveyPageAdapter.onBackClick?.invoke() }
        }
        return SubmitViewHolder(view)
    }

    private fun createFooterViewHolder(parent: ViewGroup): FooterViewHolder {
        val view = MicroSurveyFooter(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            // The footer is injected with the color scheme only, not the view dependencies.
            inject(colorScheme)
            // The qualifier points this at the adapter's onPoweredByClick rather than the footer
            // view's property of the same name.
            onPoweredByClick = { this@SurveyPageAdapter.onPoweredByClick?.invoke() }
        }
        return FooterViewHolder(view)
    }

    /**
     * Ordinals are always zero or greater, so question view types can never equal the negative
     * constants below.
     */
    private fun questionViewType(item: PageItem.Question) = item.viewModel.answerType.ordinal

    /**
     * The values are negative to stay clear of the ordinal range and distinct from each other so
     * each fixed row has its own holder pool.
     */
    private companion object {
        const val DISCLAIMER_VIEW_TYPE = -1
        const val SUBMIT_VIEW_TYPE = -2
        const val FOOTER_VIEW_TYPE = -3
    }
}
