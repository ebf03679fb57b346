package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google+'s Plus: the API and its options, which hold nothing here.
 */
public final class Plus {
    public static final Api API = new Api();

    public static final class PlusOptions {

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
