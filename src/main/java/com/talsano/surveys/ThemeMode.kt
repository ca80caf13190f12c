package com.talsano.surveys

/**
 * Determines which color theme the SDK uses for survey UI.
 *
 * @property LIGHT Uses the light theme.
 * @property DARK Uses the dark theme.
 * @property AUTO Follows the system setting.
 */
enum class ThemeMode {
    LIGHT,
    DARK,
    AUTO,
}
