package com.talsano.surveys.entities.models

import com.talsano.surveys.infrastructure.network.SurveyAnswer

/**
 * Reads a matrix point's answers back as row id to column id. Each answer carries its row in
 * questionAnswerId and its column id as content; answers lacking either are skipped.
 */
object MatrixAnswer {
    @JvmStatic
    fun fromRawAnswers(answers: List<SurveyAnswer>): Map<Long, Long> {
        val rowsToColumns = LinkedHashMap<Long, Long>()
        for (answer in answers) {
            val rowId = answer.questionAnswerId ?: continue
            val columnId = answer.content?.toLongOrNull() ?: continue
            rowsToColumns[rowId] = columnId
        }
        return rowsToColumns
    }
}
