package ignite.install

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.core.content.FileProvider
import app.json.JsonMapper
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.ApplicationRequestData
import ignite.util.ServicePackages
import java.io.File
import java.util.zip.ZipFile

/**
 * Reads the data of an install or details request: a package name, a numeric application id, or
 * a file:///….apk(s) path that is shared with the service through this app's FileProvider.
 * (The Ignite part of a mixed helper class.)
 */
object ApplicationInput {

    fun parse(data: String, metadata: Bundle, context: Context?): Application? {
        var client: Application? = null
        var id: Application? = null
        // A value matching this package-name pattern becomes a package-name Application; later
        // matches below replace it.
        if (data.contains("^(\\w+\\.\\w+)+$".toRegex())) {
            id = Application(packageName = data)
        }
        if (data.contains("^\\d+$".toRegex())) {
            id = Application(applicationId = Integer.parseInt(data))
        }
        if (data.contains("^file:///([\\w\\s]+.*/)*[\\w\\s]+.*\\.apk(s?)$".toRegex())) {
            val uri = Uri.parse(data)
            if (uri.scheme != "file") throw IllegalArgumentException("Uri lacks 'file' scheme: $uri")
            val path = requireNotNull(uri.path) { "Uri path is null: $uri" }
            val file = File(path)
            // Without a Context no content URI can be built.
            if (context == null) return null
            // The authority must match the FileProvider declared for this package.
            val fileUri = FileProvider.getUriForFile(
                context,
                context.packageName + ".welsavel.fileprovider",
                file
            )
            var packageName: String? = null
            if (file.extension == "apk") {
                packageName = context.packageManager.getPackageArchiveInfo(file.path, 0)?.packageName
            } else if (file.extension == "apks") {
                // Archives unpack into a folder beside the file named after it.
                val folder = File(file.parentFile?.absolutePath.orEmpty() + File.separator + file.nameWithoutExtension)
                try {
                    folder.mkdirs()
                    ZipFile(file).use { zip ->
                        for (entry in zip.entries().asSequence().filter { !it.isDirectory }) {
                            val outFile = File(folder, entry.name.replace("/", File.separator))
                            if (!outFile.canonicalPath.startsWith(folder.canonicalPath + File.separator)) continue
                            outFile.parentFile?.mkdirs()
                            zip.getInputStream(entry).use { input -> outFile.outputStream().use { input.copyTo(it) } }
                            packageName = if (outFile.extension == "apk") {
                                context.packageManager.getPackageArchiveInfo(outFile.path, 0)?.packageName
                            } else null
                            if (packageName != null) break
                            outFile.delete()
                        }
                    }
                } catch (ex: Exception) {
                    Log.i(context.javaClass.simpleName, "Failed to unzip apks: $ex")
                } finally {
                    folder.deleteRecursively()
                }
            } else Log.i(context.javaClass.simpleName, "Unsupported extensions ${file.extension}")
            client = Application(uri = fileUri.toString())
            metadata.putString("initialFileUri", data)
            metadata.putString("application_to_install_package_name", packageName)
            // Read access lets the service open the content URI.
            ServicePackages.servicePackage(context)?.let {
                context.grantUriPermission(it, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
        // A file-based Application wins over one built from a package name or numeric id.
        return client ?: id
    }

    /** The request JSON of [application]: {"data": {…}, "taskId": null}. */
    fun toRequestJson(application: Application): String =
        JsonMapper.toJson(ApplicationRequestData(application)).toString()
}
