/*
 * Top-level helpers compiled into the FileUploadRepositoryKt class, including the rule that an
 * upload needs both network access and the app in the foreground.
 */
@file:JvmName("FileUploadRepositoryKt")

package com.talsano.surveys.infrastructure.network.fileupload

import com.talsano.surveys.utils.AppState

private const val MAX_RETRY_ATTEMPTS = 2

internal fun AppState.allowsUpload() = isNetworkAvailable && isInForeground
