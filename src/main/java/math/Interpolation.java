package math;

/** Linear interpolation helper that LookupInterpolator calls. */
public final class Interpolation {
    private Interpolation() {
    }

    /**
     * Returns base + (to - from) * fraction: with from == base this walks from base towards to.
     */
    public static float interpolate(float to, float from, float fraction, float base) {
        return (to - from) * fraction + base;
    }
}
