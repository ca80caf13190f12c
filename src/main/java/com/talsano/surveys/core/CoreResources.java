/*
 * Holds no members, and the private constructor blocks instantiation from outside.
 */
package com.talsano.surveys.core;

public final class CoreResources {
    private CoreResources() {
    }
}
