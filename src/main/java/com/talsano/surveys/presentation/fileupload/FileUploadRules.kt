package com.talsano.surveys.presentation.fileupload

import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.entities.survey.FileUploadLimits
import com.talsano.surveys.entities.survey.questions.question.fileUpload.FileUploadCategory

/**
 * Encapsulates the file upload limits resolved from the workspace config:
 * the maximum file size and the supported file types.
 *
 * Supported file types arrive from the config as a mapping from category
 * key to its MIME types and extensions mixed in one list. A file is accepted
 * only when both its extension and its content type belong to the same category.
 */
internal class FileUploadRules(
    limits: FileUploadLimits?,
    logger: SdkLogger
) {
    val maxFileSizeBytes: Long = limits?.maxFileSizeBytes ?: FALLBACK_MAX_FILE_SIZE_BYTES

    private val contentTypesByCategoryKey: Map<String, Set<String>>
    private val extensionsByCategoryKey: Map<String, Set<String>>

    init {
        if (limits?.maxFileSizeBytes == null) {
            logger.warn(
                "FileUpload",
                "No file size limit in the workspace config, falling back to " +
                    "${FileUploadUtils.formatMegabytes(FALLBACK_MAX_FILE_SIZE_BYTES)} MB"
            )
        }
        val typesByCategory = limits?.categoryMimeMap.orEmpty()
            .mapValues { (_, types) -> types.map { it.lowercase() } }
        contentTypesByCategoryKey = typesByCategory
            .mapValues { (_, types) -> types.filter(::isContentType).toSet() }
        extensionsByCategoryKey = typesByCategory
            .mapValues { (_, types) -> types.filterNot(::isContentType).toSet() }
    }

    private fun contentTypesOf(category: FileUploadCategory): Set<String> =
        contentTypesByCategoryKey[category.key].orEmpty()

    private fun extensionsOf(category: FileUploadCategory): Set<String> =
        extensionsByCategoryKey[category.key].orEmpty()

    /**
     * Any entry containing '/' counts as a MIME type; every other entry counts as an extension.
     */
    private fun isContentType(value: String): Boolean = value.contains(CONTENT_TYPE_SEPARATOR)

    private fun resolveExtension(name: String): String? {
        val separatorIndex = name.lastIndexOf(FILE_EXTENSION_SEPARATOR)
        // A name with no dot, or one ending in a dot, has no extension and is rejected.
        if (separatorIndex < 0 || separatorIndex == name.lastIndex) return null
        // The dot is kept, so "Report.PDF" gives ".pdf"; config extensions only match if they are
        // stored with their leading dot.
        return name.substring(separatorIndex).lowercase()
    }

    /**
     * Checks whether a picked file may be uploaded to the question with the
     * given [categories]. Both its extension and content type have to be
     * accepted by one of those categories.
     */
    fun accepts(categories: List<FileUploadCategory>, name: String, contentType: String): Boolean {
        // An empty categories list also yields false.
        val extension = resolveExtension(name) ?: return false
        val fileContentType = contentType.lowercase()
        return categories.any { category ->
            val fileExtensions = extensionsOf(category)
            val fileContentTypes = contentTypesOf(category)
            // Both must match within the same category; an extension from one category plus a
            // content type from another is rejected.
            extension in fileExtensions && fileContentType in fileContentTypes
        }
    }

    fun allowsFileSelectionFor(categories: List<FileUploadCategory>): Boolean =
        categories.any {
            // A category missing either set can never pass accepts, so it does not enable
            // selection.
            contentTypesOf(it).isNotEmpty() &&
                extensionsOf(it).isNotEmpty()
        }

    /**
     * Resolves the distinct content types of those [categories] that also define extensions.
     */
    fun contentTypesFor(categories: List<FileUploadCategory>): List<String> =
        categories.filter { extensionsOf(it).isNotEmpty() }
            .flatMap { contentTypesOf(it) }
            .distinct()
}

private const val CONTENT_TYPE_SEPARATOR = '/'

private const val FILE_EXTENSION_SEPARATOR = '.'

/**
 * Applied when the workspace config defines no file size limit.
 */
private const val FALLBACK_MAX_FILE_SIZE_BYTES: Long = 50L * 1024 * 1024
