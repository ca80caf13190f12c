/*
 * Opens one survey per test through SurveyScreen by a named trigger, answers it through its views
 * the way a user would, submits, and reads back what the local backend received for that point's
 * id. sent() compares the values of one named field, while responsesFor() and answersFor() are
 * checked by substring. settle() and idle() are called where the screen must catch up, such as
 * after a follow-up request, a date pick or a self-submitting NPS answer, before the next view
 * lookup or submit.
 */
package com.talsano.surveys.presentation

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import com.talsano.surveys.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Each question type on the survey screen: answered as a user would, submitted, and the answer
 * arriving at the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class QuestionTypesTest {
    /**
     * A fresh screen per test, closed in tearDown.
     */
    private val screen = SurveyScreen()

    @After
    fun tearDown() = screen.close()

    @Test
    fun singleChoice() {
        screen.show("show_single")
        screen.clickRow(R.id.item_micro_single_answer_text, "An ad")
        screen.submit()
        // The "An ad" row carries answer id 12.
        assertEquals(listOf("12"), screen.sent(101, "question_answer_id"))
        // The survey ends after this submit, finishing the activity.
        assertTrue(screen.activity.isFinishing)
    }

    @Test
    fun multipleChoice() {
        screen.show("show_multiple")
        screen.clickRow(R.id.item_micro_multiple_answer_text, "Classic")
        screen.clickRow(R.id.item_micro_multiple_answer_text, "Tournament")
        screen.submit()
        // Both chosen rows are sent, 21 before 23.
        assertEquals(listOf("21", "23"), screen.sent(201, "question_answer_id"))
    }

    @Test
    fun nps() {
        screen.show("show_nps")
        screen.clickRow(R.id.item_micro_nps_portrait_horizontal_label, "9")
        screen.submitIfShown()
        // Matched by substring, since the NPS score is not compared field by field.
        assertTrue(screen.responsesFor(301).toString().contains("9"))
    }

    @Test
    fun numericalScale() {
        screen.show("show_numerical")
        screen.clickRow(R.id.item_micro_numerical_horizontal_label, "4")
        screen.submitIfShown()
        assertEquals(listOf("44"), screen.sent(401, "question_answer_id"))
    }

    @Test
    fun csat() {
        screen.show("show_csat")
        screen.clickRow(R.id.item_micro_numerical_horizontal_label, "5")
        screen.submitIfShown()
        assertEquals(listOf("55"), screen.sent(501, "question_answer_id"))
    }

    @Test
    fun shapeRating() {
        screen.show("show_shape")
        // Shape items are images, so the row is chosen by position instead of label.
        screen.clickRow(R.id.item_micro_shape_horizontal_image, 2)
        screen.submitIfShown()
        assertEquals(listOf("63"), screen.sent(601, "question_answer_id"))
    }

    @Test
    fun smileyScale() {
        screen.show("show_smiley")
        // Smiley items are found by content description.
        screen.clickDescribed("Happy")
        screen.submitIfShown()
        assertEquals(listOf("74"), screen.sent(701, "question_answer_id"))
    }

    @Test
    fun textWithTheFollowUpQuestionFromTheBackend() {
        screen.show("show_text")
        screen.type("More levels")
        screen.submit()
        // Lets the follow-up request finish and its text field appear.
        screen.settle()
        // The stand-in asked a follow-up question, shown as a second text field.
        assertEquals(1, screen.backend.received("/follow-up").size)
        // Index 1 is the follow-up text field.
        screen.type("Harder ones", 1)
        screen.submit()
        val sent = screen.responsesFor(801).toString()
        assertTrue(sent, sent.contains("More levels") && sent.contains("Harder ones"))
    }

    @Test
    fun optionalTextAfterAnNpsQuestionIsSent() {
        screen.show("show_nps_text")
        // The NPS answer submits itself and the optional text question follows.
        screen.clickRow(R.id.item_micro_nps_portrait_horizontal_label, "9")
        screen.settle()
        screen.type("Potions and pets")
        screen.submit()
        val sent = screen.answersFor(3102, 2).toString()
        assertTrue(sent, sent.contains("Potions and pets"))
    }

    @Test
    fun date() {
        screen.show("show_date")
        screen.clickRow(R.id.view_micro_survey_point_date_content_selected_day)
        val picker = screen.activity.supportFragmentManager.findFragmentByTag("datePicker") as DialogFragment
        (picker.dialog as DatePickerDialog).apply {
            // DatePicker months are zero-based, so index 2 is sent as month 03.
            updateDate(2024, 2, 5)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Lets the dialog's result reach the question before submitting.
        screen.idle()
        screen.submit()
        assertTrue(screen.responsesFor(901).toString().contains("2024-03-05"))
    }

    @Test
    fun matrix() {
        screen.show("show_matrix")
        // Choosing a column moves on to the next row.
        screen.clickRow(R.id.item_micro_matrix_column_name, "Good")
        screen.clickRow(R.id.item_micro_matrix_column_name, "Poor")
        screen.submitIfShown()
        val sent = screen.responsesFor(1001).toString()
        assertTrue(sent, sent.contains("Good") && sent.contains("Poor"))
    }

    @Test
    fun form() {
        screen.show("show_form")
        screen.type("Ann", 0)
        screen.type("ann@example.com", 1)
        // single() fails unless the form shows exactly one checkbox.
        screen.all(R.id.item_micro_form_checkbox_box).single().performClick()
        screen.submit()
        val sent = screen.responsesFor(1101).toString()
        assertTrue(sent, sent.contains("ann@example.com") && sent.contains("Ann"))
    }

    @Test
    fun callToActionNextAndClose() {
        screen.show("show_cta_next")
        // The submit button shows the CTA's own label.
        assertEquals("Continue", screen.submitButton.text.toString())
        screen.submit()
        assertEquals(listOf("true"), screen.sent(1301, "cta_success"))
        assertTrue(screen.activity.isFinishing)
    }

    @Test
    fun callToActionLinkOpensTheLink() {
        screen.show("show_cta_link")
        screen.submit()
        screen.settle()
        // The link is opened as a started activity whose data is the link.
        val opened = org.robolectric.Shadows.shadowOf(screen.activity).nextStartedActivity
        assertEquals("https://example.com/news", opened?.dataString)
        // Opening the link is also recorded as a successful CTA.
        assertEquals(listOf("true"), screen.sent(1401, "cta_success"))
    }
}
