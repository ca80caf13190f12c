/*
 * A key is valid when its trimmed length equals 32.
 */
package com.talsano.surveys.core.utils

object WorkspaceUtils {

    private const val WORKSPACE_KEY_LENGTH = 32

    fun isWorkspaceKeyValid(workspaceKey: String): Boolean = workspaceKey.trim().length == WORKSPACE_KEY_LENGTH
}
