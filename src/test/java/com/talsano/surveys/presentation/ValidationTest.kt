/*
 * Checks through SurveyScreen what blocks a page from being sent: the submit button's enabled
 * state, the inline error views, and that no answer post reaches SurveysBackend while the page is
 * invalid. Each test shows one survey by its event and closes the screen in tearDown. Errors are
 * read from views found by id, so the checks depend on the order of fields in the layout.
 */
package com.talsano.surveys.presentation

import android.widget.TextView
import com.talsano.surveys.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * What keeps a page from being submitted: a required answer missing, a bad e-mail in a form and
 * more choices than the question allows.
 */
@RunWith(RobolectricTestRunner::class)
class ValidationTest {
    private val screen = SurveyScreen()

    @After
    fun tearDown() = screen.close()

    @Test
    fun requiredQuestionLeftEmptyCannotBeSubmitted() {
        screen.show("show_text")
        assertFalse(screen.submitButton.isEnabled)
        // Whitespace alone does not count as an answer, so the button stays disabled.
        screen.type("   ")
        assertFalse(screen.submitButton.isEnabled)

        screen.type("Fine")
        assertTrue(screen.submitButton.isEnabled)
    }

    @Test
    fun badEmailInAFormIsShownAndNothingIsSent() {
        screen.show("show_form")
        screen.type("Ann", 0)
        screen.type("ann.example.com", 1)
        // The form's checkbox is ticked, so it is not what blocks the submit.
        screen.all(R.id.item_micro_form_checkbox_box).single().performClick()
        screen.submit()
        // The pause gives any answer post time to arrive before the test checks that none came.
        screen.settle()

        // Index 1 is the error view of the second field, the same field that type(…, 1) wrote
        // into.
        val error = screen.all(R.id.item_micro_form_field_error)[1] as TextView
        assertTrue(error.isShown)
        assertEquals(screen.activity.getString(R.string.talsano_micro_error_invalid_email), error.text.toString())
        assertFalse(screen.activity.isFinishing)
        assertTrue(screen.backend.received("/answers").isEmpty())

        screen.type("ann@example.com", 1)
        // Editing the field hides its error right away, before the page is submitted again.
        assertFalse(error.isShown)
        screen.submit()
        assertTrue(screen.responsesFor(1101).toString().contains("ann@example.com"))
    }

    @Test
    fun tooManyChoicesAreNamedAndBlockTheSubmit() {
        screen.show("show_multiple")
        screen.clickRow(R.id.item_micro_multiple_answer_text, "Classic")
        screen.clickRow(R.id.item_micro_multiple_answer_text, "Blitz")
        screen.clickRow(R.id.item_micro_multiple_answer_text, "Tournament")

        val error = screen.activity.findViewById<TextView>(R.id.view_micro_question_header_error)
        assertTrue(error.isShown)
        // The message names the question's limit of 2 after a third option is picked.
        assertEquals("Select at most 2 options", error.text.toString())
        assertFalse(screen.submitButton.isEnabled)

        // Clicking a selected option again clears it, which brings the count back to two.
        screen.clickRow(R.id.item_micro_multiple_answer_text, "Blitz")
        assertFalse(error.isShown)
        assertTrue(screen.submitButton.isEnabled)
    }
}
