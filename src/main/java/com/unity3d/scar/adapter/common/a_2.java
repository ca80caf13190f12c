/*
 * Builds the error reported when an ad is shown for a placement that was not loaded, and reports
 * "GMA" as its domain.
 */
package com.unity3d.scar.adapter.common;

import ads.AdRequestInfo;

import text.StringConcat;

public final class a_2 extends h_2 {
    public a_2(Enum error, String messageFormat, Object[] args) {
        super(error, messageFormat, args);
    }

    @Override
    public final String getDomain() {
        return "GMA";
    }

    /**
     * The args array holds the placement id, then the request id, then the built message, in that
     * order.
     */
    public static a_2 a(AdRequestInfo placement) {
        String message = StringConcat.concat("Cannot show ad that is not loaded for placement ", placement.placementId);
        return new a_2(b_2.AD_NOT_LOADED_ERROR, message, new Object[]{placement.placementId, placement.requestId, message});
    }
}
