/*
 * Checks, on the decoded fixture's points keyed by id, which point branch logic picks after each
 * answer type, when display logic lets a point show given the answers saved so far, and how recall
 * tags are filled from user traits and saved answers. next() resolves branching straight from the
 * answers it is given and touches no storage, while answer() builds a stored answer and saves it
 * into this test's SurveyStore. isDisplayed() and the TextRecallingManager read that same store,
 * so their results depend on the saves made earlier in the same test.
 */
package com.talsano.surveys.components

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.talsano.surveys.TalsanoPersistenceManager
import com.talsano.surveys.TextRecallingManager
import com.talsano.surveys.components.branchLogic.BranchLogicResolver
import com.talsano.surveys.components.displayLogic.toQuestionSuggestion
import com.talsano.surveys.components.surveyLogic.SurveyLogicImpl
import com.talsano.surveys.core.logic.display.models.isSatisfiedBy
import com.talsano.surveys.entities.WorkspaceFixture
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.infrastructure.network.fileupload.FileUploadDeclaredFile
import com.talsano.surveys.infrastructure.storage.survey.SurveyAnswerFactory
import com.talsano.surveys.infrastructure.storage.survey.SurveyStore
import com.talsano.surveys.traits.UserTrait
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Branch logic, display logic and answer recall, on the points of the workspace fixture, through
 * the classes the survey screen uses: BranchLogicResolver with SurveyLogicImpl for the next point,
 * SurveyAnswerFactory and SurveyStore for the stored answers, toQuestionSuggestion for display
 * logic and TextRecallingManager for recall tags.
 */
@RunWith(RobolectricTestRunner::class)
class SurveyLogicTest {
    /**
     * Keyed by point id; single() fails if the fixture holds no survey or more than one, and
     * getValue in the helpers throws for an id the fixture lacks.
     */
    private val points: Map<Long, SurveyPoint> =
        WorkspaceFixture.decode().surveys.single().points.associateBy { it.id }
    /**
     * JUnit builds a new instance per test, so each test starts with an empty store, which
     * answer(), isDisplayed() and the recall manager all share.
     */
    private val store = SurveyStore()

    /**
     * Null means no rule matched, which the tests read as falling through to the survey order.
     */
    private fun next(pointId: Long, vararg answers: SurveyAnswer): Long? =
        BranchLogicResolver.resolve(points.getValue(pointId), answers.toList(), SurveyLogicImpl())

    private fun answer(pointId: Long, vararg answers: SurveyAnswer) {
        store.saveAnswer(SurveyAnswerFactory.create(points.getValue(pointId), answers.toList()))
    }

    /**
     * Evaluates the point's display logic against the values of all stored answers, skipping those
     * whose answer is null.
     */
    private fun isDisplayed(pointId: Long): Boolean =
        points.getValue(pointId).toQuestionSuggestion().isSatisfiedBy(store.getAnswers().mapNotNull { it.answer })

    @Test
    fun singleChoiceBranchGoesToTheFirstMatchingRuleByOrder() {
        // Rule 1 (order 1): answer 12 goes to point 5; rule 2 (order 2): any answer goes to 4.
        assertEquals(5L, next(1, SurveyAnswer(questionAnswerId = 12, answer = "An ad")))
        assertEquals(4L, next(1, SurveyAnswer(questionAnswerId = 11, answer = "A friend")))
    }

    @Test
    fun choiceAndScaleBranches() {
        assertEquals(6L, next(2, SurveyAnswer(questionAnswerId = 21), SurveyAnswer(questionAnswerId = 22)))
        // Only 21 without 22 does not meet the rule that sent both to point 6.
        assertNull(next(2, SurveyAnswer(questionAnswerId = 21)))
        // NPS 0..6 goes to point 9, 7 and above follow the survey order.
        assertEquals(9L, next(3, SurveyAnswer(answerId = 6)))
        // 6 is the top of the 0..6 range, so 7 is the first score that matches no rule.
        assertNull(next(3, SurveyAnswer(answerId = 7)))
    }

    @Test
    fun textDateAndFileUploadBranches() {
        assertEquals(12L, next(8, SurveyAnswer(content = "The game CRASHED twice")))
        assertNull(next(8, SurveyAnswer(content = "All good")))
        // A date answer with no content matches the rule to point 15, while a filled-in date
        // matches none.
        assertEquals(15L, next(9, SurveyAnswer(content = null)))
        assertNull(next(9, SurveyAnswer(content = "2024-05-01")))
        val file = FileUploadDeclaredFile("uuid-1", "shot.png", 10, "image/png")
        assertEquals(15L, next(12, SurveyAnswer(files = listOf(file))))
        // An empty file list counts as no upload and matches no rule.
        assertNull(next(12, SurveyAnswer(files = emptyList())))
    }

    @Test
    fun matrixAndFormBranches() {
        // Row 101 answered with column 1 goes to point 14.
        assertEquals(14L, next(10, SurveyAnswer(questionAnswerId = 101, content = "1"), SurveyAnswer(questionAnswerId = 102, content = "3")))
        assertNull(next(10, SurveyAnswer(questionAnswerId = 101, content = "2")))
        // Form field 111 filled in goes to point 13.
        assertEquals(13L, next(11, SurveyAnswer(answerId = 111, content = "a@b.co"), SurveyAnswer(answerId = 112, content = "")))
        // Whitespace-only content in field 111 counts as not filled in, and text in field 112 does
        // not help.
        assertNull(next(11, SurveyAnswer(answerId = 111, content = " "), SurveyAnswer(answerId = 112, content = "Ann")))
    }

    @Test
    fun displayLogicHidesAQuestionUntilItsConditionIsAnswered() {
        // Point 4 shows only when point 1 was answered with 11; point 7 when point 2 includes 21 and 22.
        assertFalse(isDisplayed(4))
        answer(1, SurveyAnswer(questionAnswerId = 12, answer = "An ad"))
        assertFalse(isDisplayed(4))
        answer(1, SurveyAnswer(questionAnswerId = 11, answer = "A friend"))
        assertTrue(isDisplayed(4))

        answer(2, SurveyAnswer(questionAnswerId = 21, answer = "Classic"))
        // 21 alone is not enough; the condition for point 7 needs both choices in the stored
        // answers.
        assertFalse(isDisplayed(7))
        answer(2, SurveyAnswer(questionAnswerId = 21, answer = "Classic"), SurveyAnswer(questionAnswerId = 22, answer = "Blitz"))
        assertTrue(isDisplayed(7))

        answer(8, SurveyAnswer(content = "pick a DATE please"))
        // Point 9 shows once point 8 has a text answer that meets its condition.
        assertTrue(isDisplayed(9))
        // A point without display logic always shows.
        assertTrue(isDisplayed(5))
    }

    @Test
    fun recallTagsTakeTraitsAndAnswersOrTheirFallback() {
        // Robolectric's application context provides real SharedPreferences for the persistence
        // manager.
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("recall", Context.MODE_PRIVATE)
        val persistence = TalsanoPersistenceManager(prefs)
        val recalling = TextRecallingManager(persistence, store)
        val content = points.getValue(8).content
        val description = points.getValue(8).description

        // With no traits and no stored answers, each tag falls back to its default text.
        assertEquals("What should we improve, friend?", recalling.replaceTags(content))
        assertEquals("You chose nothing.", recalling.replaceTags(description))

        // The ampersand in the trait makes the HTML escaping visible in the assertion below.
        persistence.saveTraits(listOf(UserTrait("first_name", "Ann & Bo")))
        answer(1, SurveyAnswer(questionAnswerId = 13, answer = "Other"))
        // Recalled values are HTML-escaped.
        assertEquals("What should we improve, Ann &amp; Bo?", recalling.replaceTags(content))
        assertEquals("You chose Other.", recalling.replaceTags(description))
    }
}
