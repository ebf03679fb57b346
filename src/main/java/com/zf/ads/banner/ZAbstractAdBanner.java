package com.zf.ads.banner;

/**
 * Base banner whose only behavior is forwarding the loaded event to native code.
 */
public class ZAbstractAdBanner implements ZAdBanner {

    @Override
    public void setup() {
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void bannerLoaded() {
    
        this.nativeBannerLoaded();
    }

    protected native void nativeBannerLoaded();
}
