/*
 * Declares no members; it is the value type of InitializationStatus's adapter map.
 */
package com.n2i.android.ads;

public class AdapterStatus {
}
