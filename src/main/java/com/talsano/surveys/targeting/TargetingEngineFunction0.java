/*
 * Exposes two TargetingEngine change handlers, user attributes and session, as Kotlin no-argument
 * functions bound to one engine.
 */
package com.talsano.surveys.targeting;

import kotlin.jvm.functions.Function0;

public final class TargetingEngineFunction0 implements Function0 {
    public final int classId;
    public final TargetingEngine engine;

    public TargetingEngineFunction0(TargetingEngine targetingEngine, int i) {
        this.classId = i;
        this.engine = targetingEngine;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Selector 0 runs the user-attribute handler; every other value runs the session handler
        // and returns its result.
        switch (this.classId) {
            case 0:
                return TargetingEngine.onUserAttributesChanged(this.engine);
            default:
                return TargetingEngine.onSessionChanged(this.engine);
        }
    }
}
