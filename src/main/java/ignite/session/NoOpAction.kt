package ignite.session

/**
 * Represents a no-op action.
 */
class NoOpAction: (() -> Unit) {
    companion object {
        /**
         * Shared instance; the action holds no state, so one is enough.
         */
        val NO_OP = NoOpAction()
    }

    override fun invoke() {}
}
