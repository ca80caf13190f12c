package com.talsano.surveys.core.targeting

/**
 * LOCAL: the SDK decides alone. BACKEND: the contacts backend's results for audiences and
 * frequency decide too.
 */
enum class TargetingMode {
    LOCAL,
    BACKEND,
}
