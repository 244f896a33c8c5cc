/*
 * Stand-in for the host app's location service com.weltetia.common.lbs.LocManager. There is no
 * location service here, so the location parameter is empty (callers then send none).
 */
package com.weltetia.common.lbs;

public class LocManager {

    /** The host's current location as request text; "" as no location is known. */
    public static String getCommonLbsParameter() {
        return "";
    }
}
