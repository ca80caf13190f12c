package com.talsano.surveys.entities

import com.talsano.surveys.entities.survey.audience.NetworkAudienceLocaleFilter
import com.talsano.surveys.entities.survey.audience.NetworkAudiencePlatformFilter
import com.talsano.surveys.entities.survey.audience.NetworkAudienceUserFilter
import com.talsano.surveys.entities.survey.questions.cta.ButtonCloseCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.ButtonLinkCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.ButtonNextCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.AnswerLayout
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.date.SurveyPointDateSettings
import com.talsano.surveys.entities.survey.questions.question.fileUpload.FileUploadCategory
import com.talsano.surveys.entities.survey.questions.question.fileUpload.SurveyPointFileUploadSettings
import com.talsano.surveys.entities.survey.questions.question.matrix.SurveyPointMatrixSettings
import com.talsano.surveys.entities.survey.questions.question.multiple.SurveyPointMultipleSettings
import com.talsano.surveys.entities.survey.questions.question.rating.csat.SurveyPointCsatSettings
import com.talsano.surveys.entities.survey.questions.question.rating.numerical.SurveyPointNumericalSettings
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.questions.question.single.SurveyPointSingleSettings
import com.talsano.surveys.entities.survey.questions.question.smileyScale.SmileyScaleStyleType
import com.talsano.surveys.entities.survey.questions.question.smileyScale.SurveyPointSmileyScaleSettings
import com.talsano.surveys.entities.survey.questions.question.text.SurveyPointTextSettings
import com.talsano.surveys.entities.survey.surveyLogic.display.SingleChoiceDisplayLogic
import com.talsano.surveys.entities.survey.surveyLogic.display.TextDisplayLogic
import com.talsano.surveys.entities.survey.theme.network.toThemeConfiguration
import kotlinx.serialization.SerializationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class WorkspaceDecodingTest {

    @Test
    fun everyPointTypeDecodesToItsClassAndSettings() {
        val workspace = WorkspaceFixture.decode()
        val survey = workspace.surveys.single()
        val points = survey.points.associateBy { it.id }

        val settingsByType = points.values.filterIsInstance<SurveyQuestionSurveyPoint>()
            .associate { it.answerType to it.settings::class }
        assertEquals(
            mapOf(
                "single" to SurveyPointSingleSettings::class,
                "multiple" to SurveyPointMultipleSettings::class,
                "numerical_scale" to SurveyPointNumericalSettings::class,
                "csat" to SurveyPointCsatSettings::class,
                "rating" to SurveyPointShapeSettings::class,
                "smiley_scale" to SurveyPointSmileyScaleSettings::class,
                "text" to SurveyPointTextSettings::class,
                "date" to SurveyPointDateSettings::class,
                "matrix" to SurveyPointMatrixSettings::class,
                "file_upload" to SurveyPointFileUploadSettings::class,
            ),
            settingsByType,
        )
        val nps = points.getValue(3) as SurveyNpsSurveyPoint
        assertEquals(AnswerLayout.Vertical, nps.settings.answersLayout)
        assertEquals(listOf(0, 1), nps.settings.commentScores?.map { it.value })
        assertEquals(listOf(111L, 112L), (points.getValue(11) as SurveyFormSurveyPoint).fields.map { it.id })
        val ctaSettings = (13L..15L).map { (points.getValue(it) as SurveyCtaSurveyPoint).ctaSettings }
        assertTrue(ctaSettings[0] is ButtonNextCtaSettings)
        assertEquals("https://example.com/news", (ctaSettings[1] as ButtonLinkCtaSettings).link)
        assertTrue(ctaSettings[2] is ButtonCloseCtaSettings)

        val multiple = (points.getValue(2) as SurveyQuestionSurveyPoint)
        assertEquals(2, (multiple.settings as SurveyPointMultipleSettings).selectionLimitOrDefault.max)
        assertEquals(true, multiple.answers.last().singleSelection)
        val matrix = (points.getValue(10) as SurveyQuestionSurveyPoint).settings as SurveyPointMatrixSettings
        assertEquals(listOf("Poor", "Fine", "Good"), matrix.scale.map { it.name })
        val smiley = (points.getValue(7) as SurveyQuestionSurveyPoint).settings as SurveyPointSmileyScaleSettings
        assertEquals(SmileyScaleStyleType.OUTLINED, smiley.scaleStyle.type)
        val fileUpload = (points.getValue(12) as SurveyQuestionSurveyPoint).settings as SurveyPointFileUploadSettings
        assertEquals(listOf(FileUploadCategory.Image, FileUploadCategory.Other("spreadsheet")), fileUpload.acceptedCategories)
        assertTrue((points.getValue(4) as SurveyQuestionSurveyPoint).settings.displayLogic.single() is SingleChoiceDisplayLogic)
        assertTrue((points.getValue(9) as SurveyQuestionSurveyPoint).settings.displayLogic.single() is TextDisplayLogic)
    }

    @Test
    fun workspaceSettingsTargetingThemeAndTranslationsDecode() {
        val workspace = WorkspaceFixture.decode()
        val survey = workspace.surveys.single()

        assertEquals(listOf("level"), workspace.eventSuggestions.single().properties)
        assertEquals(listOf("image/png", "image/jpeg"), workspace.fileUploadLimits?.categoryMimeMap?.get("image"))
        val filters = workspace.audiences.single().filters
        assertTrue(filters[0] is NetworkAudienceLocaleFilter)
        assertTrue(filters[1] is NetworkAudiencePlatformFilter)
        assertEquals(2, (filters[2] as NetworkAudienceUserFilter).values.size)
        val trigger = survey.events.single()
        assertEquals(1000L, trigger.settings.delay)
        assertEquals(listOf(2L), trigger.settings.occurrences?.value)
        assertEquals(100.0, survey.settings.percentage)
        assertEquals("Send", survey.settings.messages?.submitText)
        // "#803556D8" keeps its alpha; "#FFFFFF" becomes opaque.
        val colors = checkNotNull(survey.theme).toThemeConfiguration().light.colorScheme
        assertEquals(0x803556D8.toInt(), colors.progressBar)
        assertEquals(0xFFFFFFFF.toInt(), colors.background)
        val translation = survey.translations.single()
        assertEquals("de", translation.languageCode)
        val translated = survey.points.first().translatedWith(translation.points.single()) as SurveyQuestionSurveyPoint
        assertEquals("Wie hast du von uns gehört?", translated.content)
        assertEquals(listOf("Ein Freund", "An ad", "Other"), translated.answers.map { it.possibleAnswer })
    }

    @Test(expected = SerializationException::class)
    fun unknownPointTypeIsRejected() {
        WorkspaceFixture.decode(WorkspaceFixture.json.replace("\"answer_type\": \"date\"", "\"answer_type\": \"slider\""))
    }
}
