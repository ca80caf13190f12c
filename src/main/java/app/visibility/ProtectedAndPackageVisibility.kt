/*
 * Defines an exported visibility that combines protected and package access, normalizes to LOCAL
 * and is compared against the private ones.
 */
package app.visibility

import visibilities.InstancePrivateVisibility
import visibilities.InvisibleVisibility
import visibilities.LocalVisibility
import visibilities.PrivateVisibility
import visibilities.Visibility

class ProtectedAndPackageVisibility(name: String, isExported: Boolean) : Visibility(name, isExported) {
    override fun normalize(): Visibility = LocalVisibility.LOCAL

    override fun compareTo(visibility: Visibility): Int? = when {
        this == visibility -> 0
        // Returns null for INVISIBLE, meaning the two have no ordering, whereas PackageVisibility
        // answers -1 for it.
        visibility === InvisibleVisibility.INVISIBLE -> null
        // For example PROTECTED_AND_PACKAGE.compareTo(INSTANCE_PRIVATE) gives 1, and every other
        // visibility gives -1.
        visibility === PrivateVisibility.PRIVATE || visibility === InstancePrivateVisibility.INSTANCE_PRIVATE -> 1
        else -> -1
    }

    override fun internalDisplayName() = "protected/*protected and package*/"

    companion object {
        @JvmField
        val PROTECTED_AND_PACKAGE = ProtectedAndPackageVisibility("protected_and_package", true)
    }
}
