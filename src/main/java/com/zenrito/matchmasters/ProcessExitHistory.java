package com.zenrito.matchmasters;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;

import java.util.List;

/** This app's own exit records, newest first (API 30+). */
final class ProcessExitHistory {
    private ProcessExitHistory() {
    }

    static List<ApplicationExitInfo> exitInfos(ActivityManager activityManager) {
        return activityManager.getHistoricalProcessExitReasons(null, 0, 0);
    }
}
