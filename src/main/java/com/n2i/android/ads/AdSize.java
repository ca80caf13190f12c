package com.n2i.android.ads;

/**
 * The size of a banner. Banners aren't streamed, so the views neither keep nor read one.
 */
public final class AdSize {
}
