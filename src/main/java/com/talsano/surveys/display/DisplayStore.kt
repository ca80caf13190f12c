/*
 * Combines font and theme-mode storage with a reset of both.
 */
package com.talsano.surveys.display

interface DisplayStore :
    FontSystemStore,
    ThemeModeStore {
    fun reset()
}
