/*
 * Opens a platform date picker for a date question and sends the pick to the fragment set as
 * target. newInstance puts the start date and point id into the arguments; onCreateDialog reads
 * both back, and the picker's callback returns them in an Intent through the target's
 * onActivityResult with RESULT_OK.
 */
package com.talsano.surveys.presentation.date.micro

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.talsano.surveys.utils.TalsanoLocalDate

/**
 * The date question's calendar dialog. It opens on the given date (today when there is none) and
 * hands the chosen date back to its target fragment's onActivityResult as the extras
 * "selected_date" and "point_id".
 */
internal class MicroDatePickerFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val initialDate = readDate(args) ?: TalsanoLocalDate.today()
        // A missing point id reads as 0.
        val pointId = args.getLong(KEY_POINT_ID)
        // The picker counts months from 0 and TalsanoLocalDate from 1, so the month is shifted
        // each way: a pick with index 2 is sent as month 3.
        return DatePickerDialog(
            requireContext(),
            { _, year, monthIndex, day ->
                val data = Intent()
                    .putExtra(KEY_SELECTED_DATE, TalsanoLocalDate(year, monthIndex + 1, day))
                    .putExtra(KEY_POINT_ID, pointId)
                // Without a target fragment the pick is dropped.
                @Suppress("DEPRECATION")
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, data)
            },
            initialDate.year,
            initialDate.month - 1,
            initialDate.day,
        )
    }

    private fun readDate(args: Bundle): TalsanoLocalDate? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33 added the typed read; older versions fall back to the untyped one.
            args.getParcelable(KEY_SELECTED_DATE, TalsanoLocalDate::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getParcelable(KEY_SELECTED_DATE)
        }

    companion object {
        private const val KEY_SELECTED_DATE = "selected_date"
        private const val KEY_POINT_ID = "point_id"

        fun newInstance(selectedDate: TalsanoLocalDate?, pointId: Long): MicroDatePickerFragment =
            MicroDatePickerFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_SELECTED_DATE, selectedDate)
                    putLong(KEY_POINT_ID, pointId)
                }
            }
    }
}
