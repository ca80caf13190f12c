/*
 * Feeds workspace, survey list, screen name and screen orientation updates into a TargetingEngine
 * through the Kotlin one-argument function type. Each instance holds the engine and a selector,
 * and invoke casts the incoming value to the type that selector expects before returning the
 * handler's result.
 */
package com.talsano.surveys.targeting;

import com.talsano.surveys.core.models.ScreenOrientation;
import com.talsano.surveys.entities.survey.Workspace;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class TargetingEngineFunction1 implements Function1 {
    public final int classId;
    public final TargetingEngine engine;

    public TargetingEngineFunction1(TargetingEngine targetingEngine, int i) {
        this.classId = i;
        this.engine = targetingEngine;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Callers must pair selector and argument type: 0 takes a Workspace, 1 a List, 2 a String
        // and others a ScreenOrientation; a wrong type throws ClassCastException.
        switch (this.classId) {
            case 0:
                return TargetingEngine.onWorkspaceChanged(this.engine, (Workspace) obj);
            case 1:
                return TargetingEngine.onSurveysChanged(this.engine, (List) obj);
            case 2:
                return TargetingEngine.onScreenChanged(this.engine, (String) obj);
            default:
                return TargetingEngine.onScreenOrientationChanged(this.engine, (ScreenOrientation) obj);
        }
    }
}
