/*
 * Wraps the survey footer view as a list row; it has no bind step.
 */
package com.talsano.surveys.presentation.page.viewholder

import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.presentation.widget.MicroSurveyFooter

internal class FooterViewHolder(
    footerView: MicroSurveyFooter,
) : RecyclerView.ViewHolder(footerView)
