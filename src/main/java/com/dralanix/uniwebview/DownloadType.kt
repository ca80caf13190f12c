package com.dralanix.uniwebview

/** Where a download's bytes come from: a URL to fetch, or a data: URL that holds them. */
sealed class DownloadType

class UrlType(val source: String) : DownloadType()

class DataType(val source: String) : DownloadType()
