package app.packages

import android.content.pm.PackageManager

/** Package-info flags for the Android 13+ getPackageInfo overload. */
object PackageFlags {
    fun metaDataFlags(): PackageManager.PackageInfoFlags = PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA.toLong())
}
