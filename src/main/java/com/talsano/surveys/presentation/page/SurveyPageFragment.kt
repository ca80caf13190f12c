package com.talsano.surveys.presentation.page

private const val DATE_PICKER_TAG = "datePicker"

/**
 * Kept distinct from DATE_REQUEST_CODE so the two pickers' results can be told apart.
 */
private const val FILE_PICKER_REQUEST_CODE = 101

private const val DATE_REQUEST_CODE = 100

private const val INVALID_POINT_ID = -1L
