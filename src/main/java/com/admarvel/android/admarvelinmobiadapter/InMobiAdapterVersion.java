/*
 * Holds one package-visible static version string for this adapter package.
 */
package com.admarvel.android.admarvelinmobiadapter;

class InMobiAdapterVersion {
    static String version = "2.4.8.1";
}
