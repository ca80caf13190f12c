package app.core

import androidx.work.z_2

/**
 * Represents a unique identifier and its associated state.
 */
class IdAndState {
    /**
     * The unique identifier.
     */
    @JvmField
    var id: String? = null

    /**
     * The state associated with the identifier.
     */
    @JvmField
    var state: z_2? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is IdAndState) {
            return false
        }
        if (id != other.id) {
            return false
        }
        // State is compared by reference, so equal objects share a state and produce the same
        // hash.
        return state === other.state
    }

    override fun hashCode(): Int {
        // Both fields must be set, or this throws; the result is 31 times the id hash plus the
        // state hash.
        val idHash = id!!.hashCode() * 31
        return state!!.hashCode() + idHash
    }

    override fun toString(): String {
        return "IdAndState(id=$id, state=$state)"
    }
}
