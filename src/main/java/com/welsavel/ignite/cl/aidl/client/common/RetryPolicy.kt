/*
 * Stores retry settings that only the nested Builder can change, because each setter is private. A
 * fresh policy retries server 500s and connection failures, and starts with zero download retries,
 * zero interval seconds and zero install retries.
 */
package com.welsavel.ignite.cl.aidl.client.common

class RetryPolicy private constructor() {

    var retry500s: Boolean = true
        private set

    var retryConnectionFailures: Boolean = true
        private set

    var downloadRetries: Int = 0
        private set

    var downloadRepeatIntervalInSeconds: Int = 0
        private set

    var installRetries: Int = 0
        private set

    data class Builder constructor(private val retryPolicy: RetryPolicy = RetryPolicy()) {

        /**
         * Returns the builder's own instance rather than a copy, so setter calls made after build
         * still change the policy that build returned.
         */
        fun build(): RetryPolicy {
            return retryPolicy
        }

        fun retry500s(should: Boolean): Builder {
            retryPolicy.retry500s = should
            return this
        }

        fun retryConnectionFailures(should: Boolean): Builder {
            retryPolicy.retryConnectionFailures = should
            return this
        }

        /**
         * Any Int is stored as given; negative values are not rejected here.
         */
        fun downloadRetries(amount: Int): Builder {
            retryPolicy.downloadRetries = amount
            return this
        }

        fun downloadRepeatIntervalInSeconds(amount: Int): Builder {
            retryPolicy.downloadRepeatIntervalInSeconds = amount
            return this
        }

        fun installRetries(amount: Int): Builder {
            retryPolicy.installRetries = amount
            return this
        }
    }
}
