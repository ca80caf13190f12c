package ignite.service

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback

/** A cancelTask call: the task [id] and its metadata [extras]. */
class CancelRequest(val id: String, val extras: Bundle)

/** A getTaskInfo call. */
class TaskInfoRequest(val taskId: String, val callback: IResponseCallback<*, *, *>?, val extras: Bundle)

/** A getInventory call: metadata [arguments] and action [options]. */
class InventoryRequest(val callback: IResponseCallback<*, *, *>?, val arguments: Bundle, val options: Bundle)

/** A getApplications call: metadata [arguments] and action [options]. */
class ApplicationsRequest(val callback: IResponseCallback<*, *, *>?, val arguments: Bundle, val options: Bundle)

/** A getApplicationDetails call. */
class DetailsRequest(val data: String, val callback: IResponseCallback<*, *, *>?, val metadata: Bundle, val action: Bundle)

/** An install call: the install [data] items. */
class InstallRequest(val data: List<String>, val callback: IResponseCallback<*, *, *>?, val metadata: Bundle, val action: Bundle)

/** A performAction call: [action] on package [target]. */
class PerformActionRequest(val target: String, val action: String, val arguments: Bundle, val callback: IResponseCallback<*, *, *>?)
