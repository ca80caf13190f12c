/*
 * Reports each adapter's status; the method always returns the immutable empty map.
 */
package com.n2i.android.ads;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {
    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
