/*
 * Holds metadata as one nullable string; equality and hashing use that string.
 */
package com.welsavel.ignite.cl.aidl.client.models

data class ApplicationMetaData(val applicationMetadata: String?)
