/*
 * Tells display rules to require all of their groups or just one.
 */
package com.talsano.surveys.core.logic.core

enum class AndOrOperator {
    AND,
    OR
}
