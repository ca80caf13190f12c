package app.compat

import android.content.pm.PackageInfo

/** The long version code of Android 9+. */
object VersionCompat {
    fun getLongVersionCode(packageInfo: PackageInfo): Long = packageInfo.longVersionCode
}
