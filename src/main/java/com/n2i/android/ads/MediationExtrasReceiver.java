/*
 * Marker interface that declares no methods, so implementing it adds no behavior.
 */
package com.n2i.android.ads;

public interface MediationExtrasReceiver {
}
