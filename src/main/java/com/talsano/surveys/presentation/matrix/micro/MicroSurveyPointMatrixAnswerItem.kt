package com.talsano.surveys.presentation.matrix.micro

/**
 * One matrix row: its columns, the chosen column (if any) and whether the row is expanded.
 */
internal class MicroSurveyPointMatrixAnswerItem(
    val id: Long,
    val title: String,
    val columns: List<MicroSurveyPointMatrixColumnItem>,
    val isCommentAvailable: Boolean,
    val commentLabel: String,
    val commentHint: String,
    var selectedColumnId: Long?,
    var isExpanded: Boolean,
) {
    val selectedColumn: MicroSurveyPointMatrixColumnItem?
        get() = columns.firstOrNull { it.id == selectedColumnId }
}

/**
 * One column of a matrix row, with the comment typed for it in that row.
 */
internal class MicroSurveyPointMatrixColumnItem(
    val id: Long,
    val name: String,
    var comment: String,
)
