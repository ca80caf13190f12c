package io.sentry.hints

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.core.content.FileProvider
import app.core.TypeArgumentResolver
import app.json.JsonField
import app.proxy.reflection.CommandParams
import app.receiver.InstallType
import callbacks.CallbackHelper
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.ApplicationRequestData
import com.welsavel.ignite.cl.aidl.internal.models.InstallByFileInfo
import java.io.File
import java.io.FileOutputStream
import java.lang.reflect.ParameterizedType
import java.util.zip.ZipFile
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.typeOf
import org.json.JSONObject

/**
 * Reads the data of an install or details request ([applicationFrom]) and writes its request JSON
 * ([requestJson]). (The Ignite part of a class whose other members belong to other SDKs.)
 */
class ApplicationRequests(@JvmField val b: Int) {

    companion object {
        @JvmStatic
        fun applicationFrom(
            data: String,
            metadata: Bundle,
            context: Context?,
            requestDataTransferring: InstallType
        ): Application? {
            // client holds the file-based result and id holds the package-name or numeric one; at
            // the end the file result takes priority.
            var client: Application? = null
            var id: Application? = null
            // The pattern needs at least one dot between word runs, so 'com.example.app' matches
            // and yields a package-name request, while '12345' does not.
            if (data.contains("^(\\w+\\.\\w+)+$".toRegex())) {
                id = Application(packageName = data)
            }
            // Only an all-digit value is a numeric id (a package name may hold digits).
            if (data.contains(("^\\d+$").toRegex())) {
                // For example, '12345' becomes applicationId 12345; the dotted pattern above
                // cannot also match, because it needs a dot.
                id = Application(applicationId = Integer.parseInt(data))
            }
            if (data.contains("^file:///([\\w\\s]+.*/)*[\\w\\s]+.*\\.apk(s?)$".toRegex())) {
                val uri = Uri.parse(data)
                if (uri.scheme != "file") throw IllegalArgumentException("Uri lacks 'file' scheme: $uri")
                val path = requireNotNull(uri.path) { "Uri path is null: $uri" }
                val file = File(path)
                // Without a Context no content URI or package lookup is possible, so the function
                // returns null here.
                if (context == null) return null
                // The authority is the caller's package name plus a fixed suffix, so a
                // FileProvider must be declared under that authority with a root covering the
                // file; otherwise getUriForFile throws.
                val fileUri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".welsavel.fileprovider",
                    file
                )
                val extension = file.extension
                var packageName: String? = null
                if (extension == "apk") {
                    // For a single apk the package name is read straight from the archive and
                    // stays null when the file cannot be parsed.
                    val packageInfo = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0)
                    packageName = packageInfo?.packageName
                } else if (extension == "apks") {
                    // Archives unpack into a folder beside the file named after it, e.g.
                    // /sdcard/x/app.apks unpacks into /sdcard/x/app; if that folder already
                    // exists, a new temporary folder beside the file is used instead.
                    val extractedRootFolder = try {
                        val folder = File(
                            file.getParentFile()?.getAbsolutePath().orEmpty() + File.separator + file.nameWithoutExtension
                        )
                        if (folder.exists()) {
                            // createTempFile gets a unique name by creating an empty file, which
                            // is then deleted and recreated as a directory.
                            File.createTempFile("apks", null, file.getParentFile()).also {
                                it.delete()
                                it.mkdirs()
                            }
                        } else {
                            folder.mkdirs()
                            folder
                        }
                    } catch (ex: Exception) {
                        // On failure the folder is null and extraction is skipped, so packageName
                        // stays null while the request still goes ahead.
                        Log.i(context.javaClass.simpleName, "failed to create root folder for apks: $ex")
                        null
                    }
                    if (extractedRootFolder != null) {
                        try {
                            // The sequence is lazy, so each entry is mapped, filtered and
                            // extracted one at a time. Directory entries are dropped, and so is
                            // any entry whose canonical path falls outside the root folder, e.g. a
                            // name like ../x.apk.
                            ZipFile(file).use { zip ->
                                val outFiles = zip
                                    .entries()
                                    .asSequence()
                                    .map {
                                        // Zip entry names use '/' as separator, so it is swapped
                                        // for the platform separator before the output path is
                                        // built.
                                        Pair(it, File(extractedRootFolder, it.name.replace("/", File.separator)))
                                    }
                                    .filter { (entry, _) -> !entry.isDirectory }
                                    .filter { (_, outFile) ->
                                        outFile.canonicalPath.startsWith(extractedRootFolder.canonicalPath + File.separator)
                                    }
                                // Extract entries until one of them is an apk with a readable package name.
                                run loop@{
                                    // return@loop leaves the run block and ends the forEach at the
                                    // first apk whose package name can be read; entries after it
                                    // are never extracted.
                                    outFiles.forEach { (entry, outFile) ->
                                        val input = zip.getInputStream(entry)
                                        // Parent folders are created before writing because
                                        // entries may sit in subfolders of the archive.
                                        input.use { operator ->
                                            outFile.getParentFile()?.mkdirs()
                                            val output = FileOutputStream(outFile)
                                            output.use { out ->
                                                operator.copyTo(out)
                                            }
                                        }
                                        val apk = if (outFile.extension == "apk") context.getPackageManager().getPackageArchiveInfo(outFile.getPath(), 0) else null
                                        packageName = apk?.packageName
                                        if (packageName == null) {
                                            // Files that are not apks, or that yield no package
                                            // name, are deleted at once, so at most the matching
                                            // apk stays on disk until cleanup.
                                            outFile.delete()
                                        } else return@loop
                                    }
                                }
                            }
                        } catch (ex: Exception) {
                            Log.i(context.javaClass.simpleName, "Failed to unzip apks: $ex")
                        } finally {
                            // The whole extracted folder is removed even on success; only the
                            // package name read from it is kept, and the URI still points to the
                            // original .apks file.
                            extractedRootFolder.deleteRecursively()
                        }
                    }
                } else Log.i(context.javaClass.simpleName, "Unsupported extensions ${file.extension}")
                val uri1 = fileUri.toString()
                // The request carries the content URI, not the file path the caller passed in.
                client = Application(uri = uri1)
                // The transfer mode's ordinal picks where the file details go. 0 stores the
                // original file string and the package name under fixed keys, and 1 stores a JSON
                // object keyed by the content URI string. Any other ordinal writes nothing.
                when (requestDataTransferring.ordinal) {
                    0 -> {
                        metadata.putString("initialFileUri", data)
                        metadata.putString("application_to_install_package_name", packageName)
                    }
                    1 -> {
                        val application = InstallByFileInfo(data, packageName)
                        val key = fileUri.toString()
                        val value = JSONObject().also { jsonObject ->
                            InstallByFileInfo::class.declaredMemberProperties.forEach { member ->
                                val memberValue = member.call(application)
                                // The JSON key comes from a JsonField annotation on the backing
                                // field, falling back to the property name.
                                val jsonKey = member.javaField?.annotations?.filterIsInstance<JsonField>()
                                    ?.firstOrNull()?.value ?: member.name
                                // Matching compares the full KType, nullability included, so a
                                // String? property matches only typeOf<String?>(). Plain values
                                // are put as they are; org.json's put with a null value removes
                                // the key, so a null scalar leaves no entry.
                                when (member.returnType) {
                                    typeOf<Boolean>(),
                                    typeOf<Int>(),
                                    typeOf<String>(),
                                    typeOf<Double>(),
                                    typeOf<Long>(),
                                    typeOf<Boolean?>(),
                                    typeOf<String?>(),
                                    typeOf<Int?>(),
                                    typeOf<Double?>(),
                                    typeOf<Long?>() -> jsonObject.put(jsonKey, memberValue)
                                    else -> {
                                        // A list is written only when the getter's generic return
                                        // type is parameterized; otherwise the property adds no
                                        // entry.
                                        if (CallbackHelper.isList(member)) {
                                            val genericReturnType = member.javaGetter?.genericReturnType
                                            if (genericReturnType is ParameterizedType) {
                                                val itemClass = TypeArgumentResolver.resolve(genericReturnType) as Class<*>
                                                if (itemClass.isAssignableFrom(String::class.java)) {
                                                    jsonObject.put(jsonKey, memberValue)
                                                } else if (itemClass.isAssignableFrom(Int::class.javaObjectType)) {
                                                    jsonObject.put(jsonKey, memberValue)
                                                } else {
                                                    jsonObject.put(jsonKey, memberValue as List<*>)
                                                }
                                            }
                                        } else if (memberValue == null) {
                                            // A null value that is neither a list nor a scalar is
                                            // written as JSONObject.NULL, so its key is present,
                                            // unlike a null scalar.
                                            jsonObject.put(jsonKey, JSONObject.NULL)
                                        } else {
                                            // Other objects go to CommandParams.toJsonValue
                                            // together with the class that IgniteHelpers.classOf
                                            // derives from the declared return type.
                                            jsonObject.put(
                                                jsonKey,
                                                CommandParams.toJsonValue(memberValue, android.support.v4.media.session.IgniteHelpers.classOf(member.returnType))
                                            )
                                        }
                                    }
                                }
                            }
                        }.toString()
                        // Because the key is the content URI string, a reader finds this entry
                        // through the uri of the returned Application.
                        metadata.putString(key, value)
                    }
                }
                // Read access is granted so the package named by IgniteHelpers.servicePackage can open the content URI.
                context.grantUriPermission(
                    android.support.v4.media.session.IgniteHelpers.servicePackage(context)!!,
                    fileUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
            // The file request is returned when present; otherwise the package-name or id request,
            // or null when the input matched none of the patterns.
            return client ?: id
        }

        @JvmStatic
        fun requestJson(application: Application): String {
            // The Application is wrapped in ApplicationRequestData, whose declared properties, not
            // Application's, define the JSON keys.
            val requestData = ApplicationRequestData(application)
            val json = JSONObject().also { jsonObject ->
                ApplicationRequestData::class
                    .declaredMemberProperties
                    .forEach { member ->
                        val value = member.call(requestData)
                        val jsonKey = member.javaField?.annotations?.filterIsInstance<JsonField>()
                            ?.firstOrNull()?.value ?: member.name
                        // Conversion follows the same rules as the mode-1 metadata JSON in
                        // applicationFrom: exact-type scalars are put directly, parameterized
                        // lists whole, null objects as JSONObject.NULL and everything else through
                        // CommandParams.toJsonValue.
                        when (member.returnType) {
                            typeOf<Boolean>(),
                            typeOf<Int>(),
                            typeOf<String>(),
                            typeOf<Double>(),
                            typeOf<Long>(),
                            typeOf<Boolean?>(),
                            typeOf<String?>(),
                            typeOf<Int?>(),
                            typeOf<Double?>(),
                            typeOf<Long?>() -> jsonObject.put(jsonKey, value)
                            else -> {
                                if (CallbackHelper.isList(member)) {
                                    val genericReturnType = member.javaGetter?.genericReturnType
                                    if (genericReturnType is ParameterizedType) {
                                        val itemClass = TypeArgumentResolver.resolve(genericReturnType) as Class<*>
                                        if (itemClass.isAssignableFrom(String::class.java)) {
                                            jsonObject.put(jsonKey, value)
                                        } else if (itemClass.isAssignableFrom(Int::class.javaObjectType)) {
                                            jsonObject.put(jsonKey, value)
                                        } else {
                                            jsonObject.put(jsonKey, value as List<*>)
                                        }
                                    }
                                } else if (value == null) {
                                    jsonObject.put(jsonKey, JSONObject.NULL)
                                } else {
                                    jsonObject.put(
                                        jsonKey,
                                        CommandParams.toJsonValue(value, android.support.v4.media.session.IgniteHelpers.classOf(member.returnType))
                                    )
                                }
                            }
                        }
                    }
            }
            // Returns the compact single-line JSON text of the built object.
            return json.toString()
        }
    }
}
