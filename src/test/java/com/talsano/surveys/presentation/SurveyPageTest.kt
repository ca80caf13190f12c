/*
 * Exercises the survey page through SurveyScreen: each test shows one survey by its event, acts on
 * the views and checks both what is displayed and what SurveysBackend received. Each test gets a
 * fresh SurveyScreen, and closing it in tearDown stops the activity, resets the SDK and stops the
 * backend, so no survey or answer carries over between tests. Steps that only change the page use
 * idle(). Moves to another page, or to the end of the survey, use settle(), which also waits for
 * work posted from background threads.
 */
package com.talsano.surveys.presentation

import android.graphics.Color
import android.widget.TextView
import com.talsano.surveys.R
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowListPopupWindow

/**
 * The page around the questions: moving between pages by branch and display logic, the
 * disclaimer's consent checkbox and the header's language selector and close button.
 */
@RunWith(RobolectricTestRunner::class)
class SurveyPageTest {
    /**
     * Created with each test instance. Its constructor already starts the backend and points the
     * SDK's base URL at it, so both are ready before show() is called.
     */
    private val screen = SurveyScreen()

    @After
    fun tearDown() = screen.close()

    /**
     * More than one view can carry the header title id, so the first one that is actually shown is
     * taken as the current page's title.
     */
    private val shownTitle: String
        get() = (screen.all(R.id.view_micro_question_header_title).first { it.isShown } as TextView).text.toString()

    @Test
    fun branchLogicSkipsAPageAndDisplayLogicHidesOne() {
        screen.show("show_branch")
        assertEquals("Do you play every day?", shownTitle)

        // "No" jumps over the next question.
        screen.clickRow(R.id.item_micro_single_answer_text, "No")
        screen.submit()
        // settle() rather than idle(): the move to the next page waits on work done off the main
        // thread.
        screen.settle()
        assertEquals("Thanks for playing", shownTitle)

        // The last question is shown only to those who play every day, so the survey ends here.
        screen.submit()
        screen.settle()
        // Finishing here proves the survey ended after the second page instead of showing the last
        // question.
        assertTrue(screen.activity.isFinishing)
        // Both answer posts arrive from background threads, so they are awaited before being read.
        screen.backend.awaitReceived("/answers", 2)
        // Only the two pages that were answered send a post, and they arrive in the order they
        // were answered.
        assertEquals(listOf("11", "13"), screen.backend.received("/answers").map { it.json["survey_point_id"]!!.jsonPrimitive.content })
    }

    @Test
    fun requiredDisclaimerCheckboxGatesTheSubmitAndIsSent() {
        screen.show("show_cta_close")
        // The button shows the survey's own label. It starts disabled because the required
        // disclaimer is still unchecked.
        assertEquals("Done", screen.submitButton.text.toString())
        assertFalse(screen.submitButton.isEnabled)

        screen.activity.findViewById<android.widget.CheckBox>(R.id.view_micro_disclaimer_checkbox).performClick()
        // Running the looper lets the checkbox change reach the submit button's enabled state.
        screen.idle()
        assertTrue(screen.submitButton.isEnabled)
        screen.submit()

        assertTrue(screen.activity.isFinishing)
        // The flag is read as the content of a JSON primitive, so the boolean compares as the text
        // "true".
        assertEquals("true", screen.answersFor(1501).single()["disclaimer_accepted"]!!.jsonPrimitive.content)
    }

    @Test
    fun submitTextContrastsWithTheButtonColour() {
        // The survey's button is #00DC00, just dark enough (brightness 129) for white text.
        screen.show("show_cta_next")
        assertEquals(Color.WHITE, screen.submitButton.currentTextColor)
    }

    @Test
    fun languageSelectorShowsTheTranslationAndTheAnswerCarriesIt() {
        screen.show("show_lang")
        val language = screen.activity.findViewById<TextView>(R.id.view_micro_survey_header_language)
        assertTrue(language.isShown)
        assertEquals("EN", language.text.toString())

        language.performClick()
        // Index 1 picks the second entry of the popup list, which the assertions below expect to
        // be German.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1)
        screen.idle()

        assertEquals("Wie hast du von uns gehört?", shownTitle)
        assertEquals("Senden", screen.submitButton.text.toString())
        screen.clickRow(R.id.item_micro_single_answer_text, "Ein Freund")
        screen.submit()
        // The visit object of the answer records the language chosen in the selector.
        assertEquals("de", screen.answersFor(2101).single()["visit"]!!.jsonObject["language"]!!.jsonPrimitive.content)
    }

    @Test
    @Config(qualifiers = "land")
    fun inLandscapeTheButtonsAreListRowsAndStillSubmit() {
        // The land qualifier makes Robolectric load landscape resources. There the page wrapper is
        // missing and the submit button is a row of the list.
        screen.show("show_single")
        assertTrue(screen.all(R.id.view_micro_survey_page_wrapper).isEmpty())
        screen.clickRow(R.id.item_micro_single_answer_text, "A friend")
        // RecyclerView only lays out rows near the visible range, so the list is scrolled to its
        // last row to bind the submit button before it is clicked.
        screen.list.scrollToPosition(screen.list.adapter!!.itemCount - 1)
        screen.idle()
        screen.submit()
        assertEquals(listOf("11"), screen.sent(101, "question_answer_id"))
    }

    @Test
    fun headerCloseButtonClosesTheSurvey() {
        screen.show("show_single")
        screen.activity.findViewById<TextView>(R.id.view_micro_survey_header_close).performClick()
        screen.idle()

        assertTrue(screen.activity.isFinishing)
        // Closing clears the display engine's current survey as well as finishing the activity.
        assertNull(screen.talsano.displayEngine.currentSurvey)
    }
}
