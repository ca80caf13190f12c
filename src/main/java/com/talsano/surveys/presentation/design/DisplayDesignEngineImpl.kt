/*
 * Builds the fragment for each survey screen according to the theme last set. The theme lives in
 * one mutable field, so setTheme must be called before any create method. After clearTheme, or
 * with any theme other than MICRO, every factory throws IllegalArgumentException. Question
 * factories forward the survey point and, where needed, texts from SurveyMessages, with null texts
 * replaced by an empty string. The generic container is chosen by answer type, because a matrix
 * question needs a container without nested scrolling.
 */
package com.talsano.surveys.presentation.design

import com.talsano.surveys.entities.survey.SurveyMessages
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.entities.survey.theme.ThemeType
import com.talsano.surveys.presentation.base.SubmitFragment
import com.talsano.surveys.presentation.base.SurveyPointFragment
import com.talsano.surveys.presentation.base.micro.MicroSubmitFragment
import com.talsano.surveys.presentation.base.micro.MicroSurveyPointNestedScrollFragment
import com.talsano.surveys.presentation.base.micro.MicroSurveyPointNoNestedScrollFragment
import com.talsano.surveys.presentation.base.micro.SubmitFragmentConfig
import com.talsano.surveys.presentation.cta.CtaContentFragment
import com.talsano.surveys.presentation.cta.MicroEmptyCtaContentFragment
import com.talsano.surveys.presentation.form.FormFragment
import com.talsano.surveys.presentation.form.micro.MicroFormFragment
import com.talsano.surveys.presentation.nps.NpsContentFragment
import com.talsano.surveys.presentation.nps.micro.MicroNpsContentFragment
import com.talsano.surveys.presentation.question.csat.CsatContentFragment
import com.talsano.surveys.presentation.question.csat.micro.MicroCsatContentFragment
import com.talsano.surveys.presentation.question.date.QuestionDateFragment
import com.talsano.surveys.presentation.question.date.micro.MicroQuestionDateFragment
import com.talsano.surveys.presentation.question.matrix.QuestionMatrixFragment
import com.talsano.surveys.presentation.question.matrix.micro.MicroQuestionMatrixFragment
import com.talsano.surveys.presentation.question.multiple.QuestionMultipleFragment
import com.talsano.surveys.presentation.question.multiple.micro.MicroQuestionMultipleFragment
import com.talsano.surveys.presentation.question.numerical.NumericalContentFragment
import com.talsano.surveys.presentation.question.numerical.micro.MicroNumericalContentFragment
import com.talsano.surveys.presentation.question.shape.ShapeContentFragment
import com.talsano.surveys.presentation.question.shape.micro.MicroShapeContentFragment
import com.talsano.surveys.presentation.question.single.QuestionSingleFragment
import com.talsano.surveys.presentation.question.single.micro.MicroQuestionSingleFragment
import com.talsano.surveys.presentation.question.smileyscale.SmileyScaleContentFragment
import com.talsano.surveys.presentation.question.smileyscale.micro.MicroSmileyScaleContentFragment
import com.talsano.surveys.presentation.question.text.QuestionTextFragment
import com.talsano.surveys.presentation.question.text.micro.MicroQuestionTextFragment

internal class DisplayDesignEngineImpl : DisplayDesignEngine {

    /**
     * The only state of the engine: null until setTheme is called, and null again after
     * clearTheme. No locking guards it.
     */
    private var currentTheme: ThemeType? = null

    /**
     * Replaces any earlier theme; every create call reads the field afresh, so the change applies
     * to the next fragment built.
     */
    override fun setTheme(themeType: ThemeType) {
        currentTheme = themeType
    }

    /**
     * From here on every create method throws until setTheme is called again, since null falls
     * into each else branch.
     */
    override fun clearTheme() {
        currentTheme = null
    }

    /**
     * Exposes the stored theme, possibly null; unlike the other methods it overrides nothing.
     */
    fun getCurrentTheme(): ThemeType? = currentTheme

    /**
     * Chooses the container fragment from the answer type string. Under MICRO, "matrix" gives
     * MicroSurveyPointNoNestedScrollFragment, while "single" or "text" gives
     * MicroSurveyPointNestedScrollFragment. The comparison is exact and case-sensitive, so
     * "Matrix" would get the nested-scroll container.
     */
    override fun createSurveyPointFragment(answerType: String): SurveyPointFragment<out ColorScheme> {
        // Any theme but MICRO, including null, reaches the else branch; after clearTheme the
        // message ends with "current theme: null".
        return when (currentTheme) {
            ThemeType.MICRO -> {
                // A matrix must fill the whole visible area, so it must not sit inside a nested
                // scroll container.
                val questionRequiresWholeVisibleSpace = answerType == "matrix"
                if (questionRequiresWholeVisibleSpace) {
                    MicroSurveyPointNoNestedScrollFragment()
                } else {
                    MicroSurveyPointNestedScrollFragment()
                }
            }
            else -> throw IllegalArgumentException("No support for this question type in current theme: $currentTheme")
        }
    }

    /**
     * The submit screen follows the same MICRO-only rule; the config is handed to
     * MicroSubmitFragment.newInstance unchanged.
     */
    override fun createSubmitFragment(config: SubmitFragmentConfig): SubmitFragment<out ColorScheme> {
        return when (currentTheme) {
            ThemeType.MICRO -> MicroSubmitFragment.newInstance(config)
            else -> throw IllegalArgumentException("No support for this question type in current theme: $currentTheme")
        }
    }

    /**
     * A form needs only its survey point, so no messages are passed.
     */
    override fun createFormFragment(surveyPoint: SurveyFormSurveyPoint): FormFragment<out ColorScheme> {
        return when (currentTheme) {
            ThemeType.MICRO -> MicroFormFragment.newInstance(surveyPoint)
            else -> throw IllegalArgumentException("No support for this question type in current theme: $currentTheme")
        }
    }

    /**
     * NPS content also receives the input placeholder from SurveyMessages.
     */
    override fun createNpsContentFragment(
        surveyPoint: SurveyNpsSurveyPoint,
        messages: SurveyMessages,
    ): NpsContentFragment<out ColorScheme> {
        return when (currentTheme) {
            ThemeType.MICRO ->
                MicroNpsContentFragment.newInstance(surveyPoint, messages.inputTextPlaceholder ?: "")
            else -> throw IllegalArgumentException("No support for this question type in current theme: $currentTheme")
        }
    }

    /**
     * CSAT follows the NPS pattern: the survey point plus the placeholder, with a null placeholder
     * defaulted to empty.
     */
    override fun createCsatContentFragment(
        surveyPoint: SurveyQuestionSurveyPoint,
        messages: SurveyMessages,
    ): CsatContentFragment<out ColorScheme> {
        return when (currentTheme) {
            ThemeType.MICRO ->
                MicroCsatContentFragment.newInstance(surveyPoint, messages.inputTextPlaceholder ?: "")
            else -> throw IllegalArgumentException("No support for this question type in current theme: $currentTheme")
        }
    }

    /**
     * CTA content takes no arguments, since the micro version shows nothing and returns no
     * answers.
     */
    override fun createCtaContentFragment(): CtaContentFragment<out ColorScheme> {
        return when (currentTheme) {
            ThemeType.MICRO -> MicroEmptyCtaContentFragment()
            else -> throw IllegalArgumentException("No support for this question type in current theme: $currentTheme")
        }
    }

    /**
     * The smiley scale gets the same two arguments as CSAT.
     */
    override fun createSmileyScaleContentFragment(
        surveyPoint: SurveyQuestionSurveyPoint,
        messages: SurveyMessages,
    ): SmileyScaleContentFragment<out ColorScheme> {
        return when (currentTheme) {
            ThemeType.MICRO ->
                MicroSmileyScaleContentFragment.newInstance(surveyPoint, messages.inputTextPlaceholder ?: "")
            else -> throw IllegalArgumentException("No support for this question type in current theme: $currentTheme")
        }
    }

    /**
     * The text question receives the placeholder as well, defaulted to an empty string when
     * SurveyMessages has none.
     */
    override fun createTextQuestionFragment(
        surveyPoint: SurveyQuestionSurveyPoint,
        messages: SurveyMessages,
    ): QuestionTextFragment<out ColorScheme> {
        return when (currentTheme) {
            ThemeType.MICRO ->
                MicroQuestionTextFragment.newInstance(surveyPoint, messages.inputTextPlaceholder ?: "")
            else -> throw IllegalArgumentException("No support for this question type in current theme: $currentTheme")
        }
    }

    /**
     * Date questions share the same signature and fallback as the text factory.
     */
    override fun createDateFragment(
        surveyPoint: SurveyQuestionSurveyPoint,
        messages: SurveyMessages,
    ): QuestionDateFragment<out ColorScheme> {
        return when (currentTheme) {
            ThemeType.MICRO ->
                MicroQuestionDateFragment.newInstance(surveyPoint, messages.inputTextPlaceholder ?: "")
            else -> throw IllegalArgumentException("No support for this question type in current theme: $currentTheme")
        }
    }

    /**
     * Single-choice questions pass the survey point and the defaulted placeholder.
     */
    override fun createSingleQuestionFragment(
        surveyPoint: SurveyQuestionSurveyPoint,
        messages: SurveyMessages,
    ): QuestionSingleFragment<out ColorScheme> {
        return when (currentTheme) {
            ThemeType.MICRO -> MicroQuestionSingleFragment.newInstance(
                surveyPoint,
                messages.inputTextPlaceholder ?: ""
            )
            else -> throw IllegalArgumentException("No support for this question type in current theme: $currentTheme")
        }
    }

    /**
     * Multiple-choice questions are built exactly like the single-choice ones, apart from the
     * fragment class.
     */
    override fun createMultipleQuestionFragment(
        surveyPoint: SurveyQuestionSurveyPoint,
        messages: SurveyMessages,
    ): QuestionMultipleFragment<out ColorScheme> {
        return when (currentTheme) {
            ThemeType.MICRO -> MicroQuestionMultipleFragment.newInstance(
                surveyPoint,
                messages.inputTextPlaceholder ?: ""
            )
            else -> throw IllegalArgumentException("No support for this question type in current theme: $currentTheme")
        }
    }

    /**
     * Numerical content takes the same two arguments as the other question factories.
     */
    override fun createNumericalContentFragment(
        surveyPoint: SurveyQuestionSurveyPoint,
        messages: SurveyMessages,
    ): NumericalContentFragment<out ColorScheme> {
        return when (currentTheme) {
            ThemeType.MICRO -> MicroNumericalContentFragment.newInstance(
                surveyPoint,
                messages.inputTextPlaceholder ?: ""
            )
            else -> throw IllegalArgumentException("No support for this question type in current theme: $currentTheme")
        }
    }

    /**
     * Shape content takes the same two arguments; only the fragment class differs.
     */
    override fun createShapeContentFragment(
        surveyPoint: SurveyQuestionSurveyPoint,
        messages: SurveyMessages,
    ): ShapeContentFragment<out ColorScheme> {
        return when (currentTheme) {
            ThemeType.MICRO -> MicroShapeContentFragment.newInstance(
                surveyPoint,
                messages.inputTextPlaceholder ?: ""
            )
            else -> throw IllegalArgumentException("No support for this question type in current theme: $currentTheme")
        }
    }

    /**
     * The only factory with extra strings: the recalled introduction and title are passed through
     * as given, without any null fallback.
     */
    override fun createMatrixQuestionFragment(
        surveyPoint: SurveyQuestionSurveyPoint,
        introductionAfterRecalling: String,
        titleAfterRecalling: String,
        messages: SurveyMessages,
    ): QuestionMatrixFragment<out ColorScheme> {
        return when (currentTheme) {
            ThemeType.MICRO ->
                MicroQuestionMatrixFragment.newInstance(
                    surveyPoint,
                    introductionAfterRecalling,
                    titleAfterRecalling,
                    messages.answerRequiredText ?: "",
                    messages.inputTextPlaceholder ?: "",
                )
            else -> throw IllegalArgumentException("No support for this question type in current theme: $currentTheme")
        }
    }
}
