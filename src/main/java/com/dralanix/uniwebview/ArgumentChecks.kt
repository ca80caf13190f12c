package com.dralanix.uniwebview

import kotlin.jvm.internal.Intrinsics

object ArgumentChecks {
    // Throws a NullPointerException naming the parameter when either value is null.
    fun checkNotNullPairs(value1: String?, name1: String, value2: String?, name2: String) {
        // Checked in order, so when both are null the exception names name1.
        Intrinsics.checkNotNullParameter(value1, name1)
        Intrinsics.checkNotNullParameter(value2, name2)
    }
}
