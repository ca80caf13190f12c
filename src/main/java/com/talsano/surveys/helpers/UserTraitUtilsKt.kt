/*
 * Extension helpers treat traits keyed user_id or user_key as credentials, find or strip them, and
 * merge trait lists by key.
 */
@file:JvmName("UserTraitUtilsKt")

package com.talsano.surveys.helpers

import com.talsano.surveys.traits.UserTrait

internal fun List<UserTrait>.findUserIdTrait(): UserTrait? =
    firstOrNull { it.key == "user_id" }

internal fun List<UserTrait>.findUserKeyTrait(): UserTrait? =
    firstOrNull { it.key == "user_key" }

internal fun UserTrait.isCredential() =
    key == "user_id" || key == "user_key"

/**
 * Traits in other replace same-key traits here but keep their position, and new keys come last,
 * e.g. [a=1, b=2] with [b=3, c=4] gives [a=1, b=3, c=4].
 */
internal fun List<UserTrait>.updatedWith(other: List<UserTrait>) =
    (this.associateBy { it.key } + other.associateBy { it.key }).values.toList()

internal fun List<UserTrait>.withoutCredentials() =
    filterNot { it.isCredential() }
