/*
 * Declares the client contract for the Ignite service: reading its version, querying and
 * cancelling tasks, listing inventory and applications, reading properties, performing package
 * actions and installing packages. Request methods return Unit and report through an optional
 * IResponseCallback, which is typed by a response model, an error model and a progress model.
 * Their metadata and action Bundles default to a new empty Bundle on each call. Most operations
 * come as overload ladders that add metadata, action and RequestConfig one at a time, so callers
 * pass only what they need.
 */
package com.welsavel.ignite.cl.aidl

import android.os.Bundle

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.common.RequestConfig
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.PropertiesResponse
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.Version
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.connection.IConnection
import com.welsavel.ignite.cl.aidl.exceptions.IgniteServiceSdkException
import org.json.JSONException

interface IIgniteService : IConnection {

    @Throws(IgniteServiceSdkException::class, JSONException::class)
    fun version(): Version?
    fun getTaskInfo(
        taskId: String,
        callback: IResponseCallback<TaskInfoResponse, Error, Progress>? = null,
        metadata: Bundle = Bundle()
    )

    /**
     * cancelTask takes no callback, so this interface offers no result for the cancel itself.
     */
    fun cancelTask(taskId: String, metadata: Bundle = Bundle())
    /**
     * The callback comes first here but last in performAction and getProperty, so positional calls
     * must follow each method's own order.
     */
    fun getInventory(
        callback: IResponseCallback<AppsPackagesResponse, Error, Progress>? = null,
        metadata: Bundle = Bundle(),
        action: Bundle = Bundle()
    )

    fun performAction(
        packageName: String,
        actionType: String,
        metadata: Bundle = Bundle(),
        callback: IResponseCallback<PerformActionResponse, Error, Progress>? = null
    )

    /**
     * Kotlin prefers the candidate that leaves the fewest defaults unfilled. A call with only a
     * callback therefore resolves to this overload, not to the metadata or action variants below.
     */
    fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>? = null
    )

    fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>? = null,
        metadata: Bundle = Bundle()
    )

    fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>? = null,
        metadata: Bundle = Bundle(),
        action: Bundle = Bundle()
    )

    /**
     * The same ladder rule applies here, with the data String always required and positional
     * first.
     */
    fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>? = null
    )

    fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>? = null,
        metadata: Bundle = Bundle()
    )

    fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>? = null,
        metadata: Bundle = Bundle(),
        action: Bundle = Bundle()
    )

    /**
     * getProperty takes its callback last, after both Bundles.
     */
    fun getProperty(
        data: String,
        metadata: Bundle = Bundle(),
        action: Bundle = Bundle(),
        callback: IResponseCallback<PropertiesResponse, Error, Progress>? = null
    )

    /**
     * data follows three defaulted parameters, so a Kotlin caller that skips callback, metadata or
     * action must pass data by name.
     */
    @Throws(JSONException::class)
    fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
        metadata: Bundle = Bundle(),
        action: Bundle = Bundle(),
        data: Array<String>,
        config: RequestConfig = RequestConfig()
    )

    /**
     * The data-first overloads take a single String instead of an array.
     */
    @Throws(JSONException::class)
    fun install(
        data: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
        metadata: Bundle = Bundle(),
        action: Bundle = Bundle(),
        config: RequestConfig = RequestConfig()
    )

    @Throws(JSONException::class)
    fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
        metadata: Bundle = Bundle(),
        data: Array<String>,
        config: RequestConfig = RequestConfig()
    )

    @Throws(JSONException::class)
    fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
        data: Array<String>,
        config: RequestConfig = RequestConfig()
    )

    @Throws(JSONException::class)
    fun install(
        data: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
        metadata: Bundle = Bundle(),
        config: RequestConfig = RequestConfig()
    )

    @Throws(JSONException::class)
    fun install(
        data: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
        config: RequestConfig = RequestConfig()
    )

    /**
     * install("x") resolves here, because only config is left defaulted, fewer than in any other
     * String overload.
     */
    @Throws(JSONException::class)
    fun install(
        data: String,
        config: RequestConfig = RequestConfig()
    )

    /**
     * A positional install(array) resolves here, since the array overloads above take callback
     * first and accept data only by name.
     */
    @Throws(JSONException::class)
    fun install(
        data: Array<String>,
        config: RequestConfig = RequestConfig()
    )

    fun isConnected(): Boolean

    /**
     * log takes a plain message String and, like the request methods, returns nothing.
     */
    fun log(message: String)
}
