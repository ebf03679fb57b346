/*
 * Base class for the engine's interstitials. Subclasses set kind and provide setup, name, show,
 * the availability checks and requests. showSpecific and doResumeAfterShow are built on name and
 * kind.
 */
package com.zf.ads.interstitial;

import android.app.Activity;

/**
 * An interstitial the engine can show. kind is its bit in the kind mask that show and isAvailable
 * take.
 */
public abstract class ZAdInterstitial {

    protected Activity activity;
    protected int kind;

    public abstract void setup();

    public abstract String name();

    public abstract boolean show(int kind, boolean changePositionFlag);

    public abstract boolean isAvailable(int kind);

    public abstract boolean isAvailable();

    public abstract void requestNewAd();

    /**
     * Shows this interstitial as show(kind) does when the name is its own.
     */
    public boolean showSpecific(String name, boolean changeLocation) {

        // Short-circuits: a name like ADMARVEL_VIDEO matches admarvel_video and calls show with
        // this interstitial's own kind. Any other name, including null, returns false without
        // calling show.
        return this.name().equalsIgnoreCase(name) && this.show(this.kind, changeLocation);
    }

    public void doResumeAfterShow() {

        // Passes this interstitial's own kind bit, so native code knows which one showed.
        this.nativeResumeGameAfterShow(this.kind);
    }

    public native void nativeResumeGameAfterShow(int kind);

    public native void nativeStaticShown();
}
