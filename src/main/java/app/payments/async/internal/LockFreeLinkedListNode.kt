package app.payments.async.internal

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * A node of a job's singly linked list of handlers. next is the following node, this node itself
 * while unlinked, or a Removed marker once it is taken out; readers skip removed nodes.
 */
open class LockFreeLinkedListNode {
    @Volatile @JvmField var next: Any = this
    @Volatile @JvmField var removedRef: Removed? = null

    /** Called on the node after a removed one; a singly linked list has no back link to mend. */
    open fun finishRemove() = Unit

    companion object {
        val nextUpdater: AtomicReferenceFieldUpdater<LockFreeLinkedListNode, Any> =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeLinkedListNode::class.java, Any::class.java, "next")
        val removedRefUpdater: AtomicReferenceFieldUpdater<LockFreeLinkedListNode, Removed> =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeLinkedListNode::class.java, Removed::class.java, "removedRef")
    }
}

/** Marks the node before [ref] as removed. */
class Removed(@JvmField val ref: LockFreeLinkedListNode)
