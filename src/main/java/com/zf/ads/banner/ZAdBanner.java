/*
 * Four calls: setup, show, hide, and bannerLoaded, the notice for an arrived ad.
 */
package com.zf.ads.banner;

/**
 * A banner service the engine drives.
 */
public interface ZAdBanner {

    void setup();

    void show();

    void hide();

    void bannerLoaded();
}
