package com.brirevan.utils.system;

/**
 * Facts about the watch model read from its system properties. The sales region is the property
 * {@value #PROPERTY_REGION}, an ISO country code such as "CN" or "HK" (see
 * {@link com.brirevan.utils.system.model.I18n.Region}).
 */
public class WatchModelUtil {

    public static final String PROPERTY_REGION = "ro.product.locale.region";

    private WatchModelUtil() {
    }

    /**
     * @param region a region code, e.g. "CN"
     * @return true when the watch is made for that region
     */
    public static boolean isRegion(String region) {
        // region must be non-null. An unset property reads as "", so a non-empty region never
        // matches it.
        return region.equals(SystemPropertyUtil.get(PROPERTY_REGION, ""));
    }
}
