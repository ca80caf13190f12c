/*
 * Decodes the workspace fixture and checks the class each survey point turns into, how audience
 * user filters with the any operator decode for every trait type, and that an unknown answer type
 * fails decoding. The audience and rejection tests edit the raw JSON text through
 * WorkspaceFixture.decode(text) rather than using other fixture files, so they depend on exact
 * substrings in that JSON.
 */
package com.talsano.surveys.entities

import com.talsano.surveys.entities.survey.audience.NetworkAudienceLocaleFilter
import com.talsano.surveys.entities.survey.audience.NetworkAudiencePlatformFilter
import com.talsano.surveys.entities.survey.audience.NetworkAudienceUserFilter
import com.talsano.surveys.entities.survey.questions.cta.ButtonCloseCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.ButtonLinkCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.ButtonNextCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.date.SurveyPointDateSettings
import com.talsano.surveys.entities.survey.questions.question.fileUpload.SurveyPointFileUploadSettings
import com.talsano.surveys.entities.survey.questions.question.matrix.SurveyPointMatrixSettings
import com.talsano.surveys.entities.survey.questions.question.multiple.SurveyPointMultipleSettings
import com.talsano.surveys.entities.survey.questions.question.rating.csat.SurveyPointCsatSettings
import com.talsano.surveys.entities.survey.questions.question.rating.numerical.SurveyPointNumericalSettings
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.questions.question.single.SurveyPointSingleSettings
import com.talsano.surveys.entities.survey.questions.question.smileyScale.SurveyPointSmileyScaleSettings
import com.talsano.surveys.entities.survey.questions.question.text.SurveyPointTextSettings
import kotlinx.serialization.SerializationException
import org.junit.Assert.assertEquals
import org.junit.Test

/** What src/test/resources/surveys/workspace.json (every point type, an audience) decodes to. */
class WorkspaceDecodingTest {

    @Test
    fun everyPointTypeDecodesToItsClass() {
        val points = WorkspaceFixture.decode().surveys.single().points
        // Question points are told apart by their settings class and CTA points by their
        // ctaSettings class, since each of those groups shares one point class; NPS and form
        // points have classes of their own.
        val decodedAs = points.associate { point ->
            point.id to when (point) {
                is SurveyQuestionSurveyPoint -> point.settings::class
                is SurveyCtaSurveyPoint -> point.ctaSettings::class
                else -> point::class
            }
        }
        // Comparing whole maps also fails on a missing, extra or renumbered point, not only on a
        // wrong class.
        assertEquals(
            mapOf(
                1L to SurveyPointSingleSettings::class,
                2L to SurveyPointMultipleSettings::class,
                3L to SurveyNpsSurveyPoint::class,
                4L to SurveyPointNumericalSettings::class,
                5L to SurveyPointCsatSettings::class,
                6L to SurveyPointShapeSettings::class,
                7L to SurveyPointSmileyScaleSettings::class,
                8L to SurveyPointTextSettings::class,
                9L to SurveyPointDateSettings::class,
                10L to SurveyPointMatrixSettings::class,
                11L to SurveyFormSurveyPoint::class,
                12L to SurveyPointFileUploadSettings::class,
                13L to ButtonNextCtaSettings::class,
                14L to ButtonLinkCtaSettings::class,
                15L to ButtonCloseCtaSettings::class,
            ),
            decodedAs,
        )
    }

    @Test
    fun audienceFiltersDecodeWithTheAnyOperatorOnEveryTraitType() {
        // Four user rules, one per attribute type, joined with the default ", " separator so they
        // fit inside a JSON array.
        val rules = listOf("string", "number", "boolean", "date_time").joinToString {
            """{"attribute_type": "$it", "name": "trait_$it", "operator": "any"}"""
        }
        // Prepends the rules to the values array that follows the "or" relation; if the fixture
        // text differs even in spacing, replace changes nothing and the count below fails.
        val json = WorkspaceFixture.json.replace(""""relation": "or", "values": [""", """"relation": "or", "values": [$rules, """)
        val filters = WorkspaceFixture.decode(json).audiences.single().filters

        // Order matters: the third filter must be the user filter for the cast below.
        assertEquals(
            listOf(NetworkAudienceLocaleFilter::class, NetworkAudiencePlatformFilter::class, NetworkAudienceUserFilter::class),
            filters.map { it::class },
        )
        // The four inserted rules count toward these six values.
        assertEquals(6, (filters[2] as NetworkAudienceUserFilter).values.size)
    }

    @Test(expected = SerializationException::class)
    fun unknownPointTypeIsRejected() {
        // Swapping the date point's answer_type for an unlisted one must throw instead of decoding
        // to some other type.
        WorkspaceFixture.decode(WorkspaceFixture.json.replace("\"answer_type\": \"date\"", "\"answer_type\": \"slider\""))
    }
}
