/*
 * Builds view models for each survey page and turns page submissions into stored answers and
 * navigation, handing most survey state and decisions to DisplayEngine. enterPage finds a
 * translation for the preferred language, picks the points for the page and translates them, then
 * builds one question view model per point from its restored UI state. It records the result as
 * the current page. onPageSubmit, when multi-question pages are off, saves the answer, resolves
 * the next point through branch logic and reports it to the engine. Per-point and per-page Bundles
 * are kept in maps keyed by id, and selectedLanguage overrides the app language for both
 * translation and layout direction.
 */
package com.talsano.surveys.presentation.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.talsano.surveys.AnswerDetails
import com.talsano.surveys.components.branchLogic.BranchLogicResolver
import com.talsano.surveys.entities.survey.SurveyMessages
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.theme.Theme
import com.talsano.surveys.entities.survey.theme.ThemeSettings
import com.talsano.surveys.entities.survey.translations.SurveyTranslation
import com.talsano.surveys.infrastructure.storage.survey.SurveyAnswerFactory
import com.talsano.surveys.presentation.base.micro.ButtonTextResolver
import com.talsano.surveys.presentation.page.QuestionViewModel
import com.talsano.surveys.presentation.page.QuestionViewModelFactory
import com.talsano.surveys.presentation.page.ResolvedQuestionTexts
import com.talsano.surveys.presentation.page.SurveyPageAnswer
import com.talsano.surveys.presentation.page.SurveyPageConfiguration
import com.talsano.surveys.presentation.page.SurveyPageContentViewFactory
import com.talsano.surveys.presentation.page.SurveyPageViewModel
import com.talsano.surveys.presentation.widget.SubmitViewConfiguration
import com.talsano.surveys.presentation.widget.SurveyHeaderBindingData
import com.talsano.surveys.utils.FeatureFlags
import com.talsano.surveys.utils.LayoutDirectionProvider
import com.talsano.surveys.utils.LocaleUtils
import com.talsano.surveys.utils.OpenIntentsUtils

internal class SurveyViewModel(
    private val displayEngine: DisplayEngine,
    private val layoutDirectionProvider: LayoutDirectionProvider,
    private val questionViewModelFactory: QuestionViewModelFactory,
) : BaseViewModel() {
    /**
     * Texts come from the already translated point and messages. The saved Bundle is looked up by
     * point id, so a question that is entered again gets back the state saved for it.
     */
    private fun createQuestionViewModel(
        surveyPoint: SurveyPoint,
        messages: SurveyMessages,
        languageCode: String,
        isRebuild: Boolean,
    ): QuestionViewModel = questionViewModelFactory.create(
        surveyPoint = surveyPoint,
        resolvedTexts = resolveQuestionTexts(surveyPoint, messages),
        languageCode = languageCode,
        savedState = restorePointState(surveyPoint.id),
        isRebuild = isRebuild,
    )

    /**
     * Returns null when no survey is loaded or when the preferred language equals the survey
     * default, so default-language pages keep the untranslated points and messages. Otherwise
     * LocaleUtils does the matching and can still return null.
     */
    private fun findSurveyTranslation(): SurveyTranslation? {
        val survey = displayEngine.currentSurvey ?: return null
        val preferredLang = preferredLanguage

        return if (preferredLang != displayEngine.defaultSurveyLanguage) {
            LocaleUtils.findMatchingTranslation(
                survey.id,
                preferredLang,
                displayEngine.availableTranslations,
            )
        } else {
            null
        }
    }

    /**
     * The footer-visible flag is the inverse of shouldHideFooter, and isFirstQuestion is checked
     * only for the point passed in, which enterPage sets to the primary point.
     */
    private fun getPageConfiguration(surveyPoint: SurveyPoint): SurveyPageConfiguration =
        SurveyPageConfiguration(
            displayEngine.isSurveyFullScreen,
            !displayEngine.shouldHideFooter(),
            displayEngine.hasNavigationButtons(),
            displayEngine.isFirstQuestion(surveyPoint),
        )

    /**
     * Translated messages are applied only when the translation has settings that contain
     * messages. In every other case the engine's base messages are returned unchanged.
     */
    private fun getSurveyMessages(surveyTranslation: SurveyTranslation?): SurveyMessages {
        val pm: SurveyMessages = displayEngine.getSurveyMessages()

        return surveyTranslation
            ?.settings
            ?.messages
            ?.let { pm.translatedWith(it) }
            ?: pm
    }

    /**
     * The layout direction is pushed to the engine first, so it matches the current preferred
     * language before any view is built. The returned page is stored as currentPageVm, which the
     * next call uses for isRebuild and which onPageSubmit reads the language from.
     */
    internal fun enterPage(surveyPoint: SurveyPoint): SurveyPageViewModel {
        displayEngine.setLayoutDirection(layoutDirection)

        val surveyTranslation = findSurveyTranslation()
        val pointsForPage = pointsForPage(surveyPoint)
        val translatedPoints = pointsForPage.map { translatePoint(it, surveyTranslation) }
        val surveyMessages = getSurveyMessages(surveyTranslation)
        val languageCode = resolveCurrentLanguageCode(surveyTranslation)
        // True only when the page being replaced showed this same point, for example re-entering
        // point 42 while the page for 42 is current. It is false when no page has been entered
        // yet.
        val isRebuild = currentPageVm?.getPointId() == surveyPoint.id

        val questionVms = translatedPoints.map { point ->
            createQuestionViewModel(point, surveyMessages, languageCode, isRebuild)
        }

        // The first point drives page configuration, disclaimer settings and the restored
        // disclaimer state. first() throws NoSuchElementException if pointsForPage returned an
        // empty list.
        val primaryPoint = translatedPoints.first()

        return SurveyPageViewModel(
            surveyViewModel = this,
            pageConfiguration = getPageConfiguration(primaryPoint),
            viewDependencies = displayEngine.viewDependencies,
            logger = displayEngine.logger,
            questionViewModels = questionVms,
            currentLanguageCode = languageCode,
            surveyMessages = surveyMessages,
            disclaimerSettings = primaryPoint.disclaimerSettings,
            initialDisclaimerAccepted = restoreDisclaimerAccepted(primaryPoint),
        ).also { currentPageVm = it }
    }

    /**
     * With the flag off, the page holds only the given point. With it on, the page holds every
     * survey point whose answer type is supported, whatever surveyPoint is, and surveyPoint is
     * used only when no survey is loaded.
     */
    private fun pointsForPage(surveyPoint: SurveyPoint): List<SurveyPoint> {
        if (!FeatureFlags.isMultipleQuestionsPerPageEnabled) {
            return listOf(surveyPoint)
        }

        val survey = displayEngine.currentSurvey ?: return listOf(surveyPoint)

        return survey.points.filter { point ->
            SurveyPageContentViewFactory.isSupportedType(point.answerType)
        }
    }

    /**
     * Recall tags in the title and introduction are replaced by the engine's text recalling
     * manager. A null result, like any missing message text, becomes an empty string.
     */
    private fun resolveQuestionTexts(
        surveyPoint: SurveyPoint,
        messages: SurveyMessages,
    ): ResolvedQuestionTexts =
        ResolvedQuestionTexts(
            title = displayEngine.getTextRecallingManager()
                .replaceTags(surveyPoint.content) ?: "",
            introduction = displayEngine.getTextRecallingManager()
                .replaceTags(surveyPoint.description) ?: "",
            questionLabel = messages.answerRequiredText.orEmpty(),
            commentHint = messages.inputTextPlaceholder.orEmpty(),
            addFileLabel = messages.fileAddText.orEmpty(),
            uploadingLabel = messages.fileUploadingText.orEmpty(),
            stillUploadingLabel = messages.fileStillUploadingText.orEmpty(),
        )

    /**
     * Falls back to the survey's default language when no translation was found.
     */
    private fun resolveCurrentLanguageCode(surveyTranslation: SurveyTranslation?): String =
        surveyTranslation?.languageCode ?: displayEngine.defaultSurveyLanguage

    /**
     * Reads the page Bundle stored under the point's id. The result is false when no Bundle was
     * saved or the key is absent, since Bundle.getBoolean defaults to false.
     */
    private fun restoreDisclaimerAccepted(surveyPoint: SurveyPoint): Boolean =
        restorePageState(surveyPoint.id)?.getBoolean(KEY_DISCLAIMER_ACCEPTED) ?: false

    /**
     * Saving again for the same id replaces the earlier Bundle.
     */
    fun savePointState(pointId: Long, state: Bundle) {
        surveyPointUiState[pointId] = state
    }

    fun restorePointState(pointId: Long): Bundle? {
        return surveyPointUiState[pointId]
    }

    fun savePageState(pageId: Long, state: Bundle) {
        surveyPagesState[pageId] = state
    }

    /**
     * Handles submission only when multi-question pages are disabled, and uses only the first
     * point answer. It returns silently when no survey is loaded or the answered point id is not
     * in the survey.
     */
    internal fun onPageSubmit(pageAnswer: SurveyPageAnswer) {
        if (!FeatureFlags.isMultipleQuestionsPerPageEnabled) {
            val survey = displayEngine.currentSurvey ?: return
            val pointAnswer = pageAnswer.pointAnswers.first()
            val surveyPoint = survey.points.find { it.id == pointAnswer.pointId } ?: return

            val answers = pointAnswer.answers

            val answerItem = SurveyAnswerFactory.create(surveyPoint, answers)

            // The answer is stored before branch logic runs, and both steps get the same answers
            // list.
            displayEngine.getSurveyStore().saveAnswer(answerItem)

            // The next point id comes from the point, its answers and the survey logic. It is
            // packed with the current point id into the action sent to the engine.
            val nextPointId = BranchLogicResolver.resolve(
                surveyPoint,
                answers,
                displayEngine.surveyLogic,
            )

            val action = SurveyAnswerAction(
                answers,
                nextPointId,
                surveyPoint.id,
            )

            // The language code is taken from the current page view model and is null if no page
            // has been entered.
            val answerDetails = AnswerDetails(
                action = action,
                surveyPoint = surveyPoint,
                survey = survey,
                currentLanguageCode = currentPageVm?.currentLanguageCode,
                disclaimerAccepted = pageAnswer.disclaimerAccepted,
            )

            displayEngine.questionAnswered(answerDetails)
        }
    }

    internal var pendingFilePickerPointId: Long? = null

    /**
     * Recomputed on every read from preferredLanguage, so it follows onLanguageSelected at once.
     */
    val layoutDirection: Int
        get() = layoutDirectionProvider.getLayoutDirection(
            preferredLanguage,
        )

    private var selectedLanguage: String? = null

    /**
     * A language the user picked wins; otherwise the app language from the engine's locale
     * provider is used.
     */
    val preferredLanguage: String
        get() = selectedLanguage ?: displayEngine.localeProvider.getAppLanguage()

    fun getSurveyHeaderBindingData(
        context: Context,
        surveyPoint: SurveyPoint,
        currentLanguage: String?,
    ): SurveyHeaderBindingData {
        // Falls back to empty theme settings when the engine has no theme.
        val surveyTheme = displayEngine.getSurveyTheme(context)?.settings ?: ThemeSettings.empty()
        val imageLoader = displayEngine.viewDependencies.imageLoader
        val shouldShowProgressBar = displayEngine.shouldShowProgressBar()
        val surveyProgressInPercents = displayEngine.getSurveyProgressInPercents(surveyPoint)
        val shouldShowLanguageSelector = displayEngine.shouldShowLanguageSelector()
        val availableLanguages = displayEngine.availableLanguages

        return SurveyHeaderBindingData(
            surveyTheme = surveyTheme,
            imageLoader = imageLoader,
            shouldShowProgressBar = shouldShowProgressBar,
            value = surveyProgressInPercents,
            shouldShowLanguageSelector = shouldShowLanguageSelector,
            availableLanguages = availableLanguages,
            currentLanguage = currentLanguage,
        )
    }

    /**
     * isMultiQuestion picks the generic submit label instead of the point-specific one. Back is
     * hidden on the first question and is also disabled once the point was already submitted,
     * while submit is enabled only when the footer is not hidden.
     */
    internal fun getSubmitViewConfiguration(
        context: Context,
        surveyPoint: SurveyPoint,
        messages: SurveyMessages,
        isMultiQuestion: Boolean,
    ): SubmitViewConfiguration {
        val textResolver = ButtonTextResolver(messages)
        val submitText = if (isMultiQuestion) {
            textResolver.resolveGenericSubmitText(context)
        } else {
            textResolver.resolveSubmitButtonText(context, surveyPoint)
        }
        return SubmitViewConfiguration(
            backText = textResolver.resolveBackButtonText(context),
            submitText = submitText,
            showNavigationButtons = displayEngine.hasNavigationButtons(),
            isBackVisible = !displayEngine.isFirstQuestion(surveyPoint),
            isBackEnabled = !displayEngine.isFirstQuestion(surveyPoint) && !displayEngine.wasQuestionAlreadySubmitted(surveyPoint),
            isSubmitEnabled = !displayEngine.shouldHideFooter()
        )
    }

    /**
     * selectedLanguage must be set before the direction is pushed, because layoutDirection reads
     * it. The page is not rebuilt here, and the next enterPage picks up the new translation.
     */
    fun onLanguageSelected(langCode: String) {
        selectedLanguage = langCode
        displayEngine.setLayoutDirection(layoutDirection)
    }

    fun onPageBack() {
        displayEngine.showPreviousQuestion()
    }

    /**
     * Matches the point translation by id. The original point is returned when there is no
     * translation or no matching entry.
     */
    private fun translatePoint(
        surveyPoint: SurveyPoint,
        surveyTranslation: SurveyTranslation?,
    ): SurveyPoint {
        val pointTranslation =
            surveyTranslation?.points?.find {
                it.id == surveyPoint.id
            }

        return pointTranslation?.let {
            surveyPoint.translatedWith(it)
        } ?: surveyPoint
    }

    fun getSurveyTheme(context: Context): Theme? {
        return displayEngine.getSurveyTheme(context)
    }

    fun onSurveyClosed() {
        displayEngine.surveyClosed()
    }

    fun wasQuestionAlreadySubmitted(point: SurveyPoint): Boolean {
        return displayEngine.wasQuestionAlreadySubmitted(point)
    }

    /**
     * Returns without opening anything when no survey is loaded. The link is built from the survey
     * id.
     */
    fun onPoweredByClick(activity: Activity) {
        val survey = displayEngine.currentSurvey ?: return

        val url = displayEngine.getUrlBuilder().buildPoweredByTalsanoUrl(survey.id)
        url.let {
            OpenIntentsUtils.openLink(activity, it, displayEngine.logger)
        }
    }

    companion object {
        /**
         * Key under which a page Bundle stores disclaimer acceptance. Whoever saves page state
         * must use it for restoreDisclaimerAccepted to read the value.
         */
        const val KEY_DISCLAIMER_ACCEPTED = "PAGE_DISCLAIMER_ACCEPTED"
    }

    /**
     * UI state per point, keyed by point id. Entries are never removed by this class, so they last
     * as long as the view model.
     */
    private val surveyPointUiState = mutableMapOf<Long, Bundle>()

    /**
     * Page state keyed by page id. enterPage reads it with the primary point's id.
     */
    private val surveyPagesState = mutableMapOf<Long, Bundle>()

    /**
     * The last page view model built by enterPage.
     */
    private var currentPageVm: SurveyPageViewModel? = null

    fun restorePageState(pageId: Long): Bundle? =
        surveyPagesState[pageId]
}
