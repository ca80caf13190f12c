package com.talsano.surveys.entities.survey.questions.question

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One answer option of a question (a choice, a scale step, a matrix row). [singleSelection] marks
 * a multiple-choice option that clears the others; [randomizable] false pins it in place when the
 * options are shuffled.
 */
@Parcelize
@Serializable
data class QuestionPointAnswer(
    val id: Long,
    @SerialName("possible_answer")
    val possibleAnswer: String? = null,
    @SerialName("adding_comment_available")
    val addingCommentAvailable: Boolean = false,
    @SerialName("single_selection")
    val singleSelection: Boolean? = null,
    val randomizable: Boolean? = null,
) : Parcelable
