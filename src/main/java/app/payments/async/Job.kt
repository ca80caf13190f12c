package app.payments.async

import app.payments.async.internal.LockFreeLinkedListNode
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/** A handle that releases what it holds. */
interface DisposableHandle {
    fun dispose()
}

/** A job's state when it holds handlers: active, with its handler list if it has one. */
interface ChildHandle {
    val list: NodeList?
    val isActive: Boolean
}

/** The job a JobContinuation belongs to. */
interface ParentJob

/** A job's list of handlers. */
class NodeList : LockFreeLinkedListNode()

/** The state of a job without handlers. */
val EMPTY_STATE = Any()

/** Identity hash of [any] in hex, for toString. */
fun hexAddress(any: Any): String = Integer.toHexString(System.identityHashCode(any))

/** A job: its state is EMPTY_STATE, one JobContinuation, or a ChildHandle holding a NodeList. */
open class Job : ParentJob {
    @Volatile @JvmField var state: Any = EMPTY_STATE

    companion object {
        val stateUpdater: AtomicReferenceFieldUpdater<Job, Any> =
            AtomicReferenceFieldUpdater.newUpdater(Job::class.java, Any::class.java, "state")
    }
}
