/*
 * getCurrent always returns null, so callers receive no registry instance.
 */
package com.solvivo.core

internal abstract class Registry {
    companion object {
        @JvmStatic
        fun getCurrent(): Registry? { return null }
    }
}
