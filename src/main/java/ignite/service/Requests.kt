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

/** A performAction call: [action] on package [target]. */
class PerformActionRequest(val target: String, val action: String, val arguments: Bundle, val callback: IResponseCallback<*, *, *>?)
