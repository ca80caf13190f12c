package com.talsano.surveys.utils

import android.os.Parcel
import android.os.Parcelable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A calendar date without time or zone; month is 1-12.
 */
data class TalsanoLocalDate(
    val year: Int,
    val month: Int,
    val day: Int,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(year)
        parcel.writeInt(month)
        parcel.writeInt(day)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TalsanoLocalDate> {
        override fun createFromParcel(parcel: Parcel): TalsanoLocalDate =
            TalsanoLocalDate(parcel.readInt(), parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int): Array<TalsanoLocalDate?> = arrayOfNulls(size)

        fun today(): TalsanoLocalDate {
            val calendar = Calendar.getInstance()
            return TalsanoLocalDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
            )
        }
    }
}

internal object TalsanoLocalDateFormatter {

    fun formatDay(date: TalsanoLocalDate): String = String.format(Locale.ROOT, "%02d", date.day)

    fun formatMonth(date: TalsanoLocalDate): String = String.format(Locale.ROOT, "%02d", date.month)

    fun formatYear(date: TalsanoLocalDate): String = String.format(Locale.ROOT, "%04d", date.year)

    /** The date spelled out in the device's language, e.g. "March 5, 2026". */
    fun formatAsContentDescription(date: TalsanoLocalDate): String =
        SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(toCalendar(date).time)

    /** The date as the respondent API takes it: yyyy-MM-dd. */
    fun formatAsRespondentDate(date: TalsanoLocalDate): String =
        "${formatYear(date)}-${formatMonth(date)}-${formatDay(date)}"

    private fun toCalendar(date: TalsanoLocalDate): Calendar = Calendar.getInstance().apply {
        clear()
        set(date.year, date.month - 1, date.day)
    }
}
