/*
 * Each constant holds two colour resource ids, not colour values, so callers must resolve them
 * through resources before use.
 */
package com.talsano.surveys.entities.attributes

import androidx.annotation.ColorRes
import com.talsano.surveys.R

/** The colours of an in-survey alert. */
enum class MicroSurveyAlertType(@ColorRes val backgroundColor: Int, @ColorRes val textColor: Int) {
    Info(R.color.talsano_micro_alert_info_background, R.color.talsano_micro_alert_info_text),
    Error(R.color.talsano_micro_alert_error_background, R.color.talsano_micro_alert_error_text),
}
