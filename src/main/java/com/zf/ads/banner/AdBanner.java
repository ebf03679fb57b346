/*
 * Maps the banner kinds to the integers exchanged with native code, and declares the static native
 * callback for a failed banner.
 */
package com.zf.ads.banner;

/**
 * The banner types, and the engine's callback for a banner that failed to load.
 */
public class AdBanner {

    /**
     * Numbered as the engine passes them; the controller's show and hide pass 4.
     */
    public enum BannerType {

        DIRECT(4),
        NETWORK(8);

        public final int value;

        private BannerType(int value) {

            this.value = value;
        }

        /**
         * null for a number no type has.
         */
        public static BannerType fromInt(int value) {

            // Linear scan over the constants: fromInt(8) returns NETWORK and fromInt(5) returns
            // null, so callers must handle null.
            for (BannerType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Static, so no banner instance is needed; the argument is a BannerType value such as 4 or 8.
     */
    public static native void nativeBannerFailed(int bannerType);
}
