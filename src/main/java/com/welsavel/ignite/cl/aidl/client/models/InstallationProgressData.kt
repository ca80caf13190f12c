/*
 * Pairs an AIDLInstallationProgress with the Application it describes.
 */
package com.welsavel.ignite.cl.aidl.client.models

data class InstallationProgressData(
    val progress: AIDLInstallationProgress,
    val application: Application,
)
