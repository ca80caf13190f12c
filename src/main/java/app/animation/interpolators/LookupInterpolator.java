/*
 * Maps an animation input onto an evenly spaced sample table, clamping inputs outside 0..1 and
 * otherwise blending the two samples around the input.
 */
package app.animation.interpolators;

import android.view.animation.Interpolator;

import math.Interpolation;

public abstract class LookupInterpolator implements Interpolator {
    public final float[] values;
    public final float stepSize;

    public LookupInterpolator(float[] values) {
        this.values = values;
        this.stepSize = 1.0F / (values.length - 1);
    }

    @Override
    public final float getInterpolation(float input) {
        if (input >= 1.0F) {
            return 1.0F;
        }
        if (input <= 0.0F) {
            return 0.0F;
        }
        float[] values = this.values;
        // Example: five samples give stepSize 0.25; input 0.6 gives i = 2 and fraction (0.6 - 0.5)
        // / 0.25 = 0.4; the min keeps i + 1 in range.
        int i = Math.min((int) (input * (values.length - 1)), values.length - 2);
        float stepSize = this.stepSize;
        float f = values[i];
        return Interpolation.interpolate(values[i + 1], f, (input - (i * stepSize)) / stepSize, f);
    }
}
