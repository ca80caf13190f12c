/*
 * Wraps a non-null list of inventory package data, compared by content in equals.
 */
package com.welsavel.ignite.cl.aidl.client.models

data class ApplicationPackageListData(
    val packages: List<InventoryPackageData>
)
