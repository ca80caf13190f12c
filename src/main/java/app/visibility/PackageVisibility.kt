/*
 * Defines a package-level visibility that normalizes to LOCAL and ranks above only the two private
 * visibilities.
 */
package app.visibility

import visibilities.InstancePrivateVisibility
import visibilities.LocalVisibility
import visibilities.PrivateVisibility
import visibilities.Visibility

class PackageVisibility(name: String, isExported: Boolean) : Visibility(name, isExported) {
    override fun normalize(): Visibility = LocalVisibility.LOCAL

    // Only the private visibilities are more restrictive than this one
    override fun compareTo(visibility: Visibility): Int? = when {
        // Identity is checked by reference; for example PACKAGE.compareTo(PRIVATE) gives 1, while
        // any other visibility, InvisibleVisibility included, gives -1.
        this === visibility -> 0
        visibility === PrivateVisibility.PRIVATE || visibility === InstancePrivateVisibility.INSTANCE_PRIVATE -> 1
        else -> -1
    }

    override fun internalDisplayName() = "public/*package*/"

    companion object {
        @JvmField
        val PACKAGE = PackageVisibility("package", false)
    }
}
