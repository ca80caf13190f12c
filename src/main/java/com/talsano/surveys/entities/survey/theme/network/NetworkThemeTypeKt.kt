/*
 * Maps wire theme type to domain; a new constant breaks compilation until mapped.
 */
@file:JvmName("NetworkThemeTypeKt")

package com.talsano.surveys.entities.survey.theme.network

import com.talsano.surveys.entities.survey.theme.ThemeType

internal fun NetworkThemeType.toDomainModel(): ThemeType = when(this) { NetworkThemeType.MICRO -> ThemeType.MICRO }
