/*
 * Defines a list node bound to a Job that serves as both a disposable handle and a child handle.
 * Subclasses decide through `isCancellable` and `handleCancel` how a job cancellation affects
 * them. `dispose` removes the node from its job lock-free. If the job's state is this node alone,
 * it swaps that state to EMPTY_STATE. If the state holds a node list, it marks its own next link
 * as Removed. Any other state leaves nothing to do. `job` must be assigned before `dispose`,
 * `parent` or `toString` is used.
 */
package app.payments.async

import app.payments.async.internal.LockFreeLinkedListNode
import app.payments.async.internal.Removed

abstract class JobContinuation : LockFreeLinkedListNode(), DisposableHandle, ChildHandle {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var job: Job

    open val parent: ParentJob get() = job

    final override val list: NodeList? get() = null

    final override val isActive: Boolean get() = true

    abstract val isCancellable: Boolean

    abstract fun handleCancel(cause: Throwable?)

    final override fun dispose() {
        val owner = job
        while (true) {
            val stateUpdater = Job.stateUpdater
            val state = stateUpdater.get(owner)
            // The state is not a single node, so it is either a list owner or holds no node at
            // all.
            if (state !is JobContinuation) {
                if (state is ChildHandle && state.list != null) {
                    // Unlink this node from the list it belongs to
                    while (true) {
                        val nextUpdater = LockFreeLinkedListNode.nextUpdater
                        val nodeState = nextUpdater.get(this)
                        // A Removed marker means another dispose already removed this node; a
                        // self-link means the node is not in a list.
                        if (nodeState is Removed) {
                            return
                        }
                        if (nodeState === this) {
                            return
                        }
                        val nextNode = nodeState as LockFreeLinkedListNode
                        val removedRefUpdater = LockFreeLinkedListNode.removedRefUpdater
                        // One Removed wrapper is cached per next node and reused by later removals
                        // that target it.
                        var removed = removedRefUpdater.get(nextNode) as Removed?
                        if (removed == null) {
                            removed = Removed(nextNode)
                            removedRefUpdater.set(nextNode, removed)
                        }
                        do {
                            // Replacing the next link with the marker removes this node logically,
                            // and finishRemove completes the unlink. It retries only while the
                            // link is unchanged.
                            if (nextUpdater.compareAndSet(this, nodeState, removed)) {
                                nextNode.finishRemove()
                                return
                            }
                        } while (nextUpdater.get(this) === nodeState)
                    }
                }
                return
            }
            // Another single node owns the state, so this node is not registered there.
            if (state !== this) {
                return
            }
            val emptyState = EMPTY_STATE
            // If the state changes between read and swap, the outer loop re-evaluates the new
            // state.
            do {
                if (stateUpdater.compareAndSet(owner, state, emptyState)) {
                    return
                }
            } while (stateUpdater.get(owner) === state)
        }
    }

    /**
     * Produces text such as "ContinuationCanceller@1a2b[job@3c4d]".
     */
    final override fun toString(): String = "${javaClass.simpleName}@${hexAddress(this)}" +
            "[job@${hexAddress(job)}]"
}
