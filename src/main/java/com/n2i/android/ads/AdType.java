/*
 * Lists the three ad formats; each constant carries a lowercase label, and toString returns that
 * label instead of the constant name.
 */
package com.n2i.android.ads;

enum AdType {
    AD_TYPE_INTERSTITIAL("interstitial"),
    AD_TYPE_REWARDED("rewarded"),
    AD_TYPE_REWARDED_INTERSTITIAL("rewarded-interstitial");

    private final String text;

    AdType(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
