package com.admarvel.android.ads;

/**
 * Stand-in for the AdMarvel SDK's AdMarvelAd: one ad of a site, as the response and its network's
 * adapter make it.
 */
public class AdMarvelAd {

    public enum AdType {
        ERROR
    }

    private final String siteId;
    private String appId;
    private AdType adType;
    private int errorCode;
    private boolean test;

    public AdMarvelAd(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteId() {
        return this.siteId;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public AdType getAdType() {
        return this.adType;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorReason(String errorReason) {
        // the stand-in reports errors by their code
    }

    public boolean isTest() {
        return this.test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }
}
