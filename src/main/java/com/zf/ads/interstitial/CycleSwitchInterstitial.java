/*
 * Keeps its interstitials in insertion order. setup and requestNewAd go to all of them, while
 * isAvailable and showSpecific stop at the first one that returns true. Only a successful show
 * moves the last index, so only show rotates.
 */
package com.zf.ads.interstitial;

import java.util.ArrayList;

/**
 * The engine's one interstitial: hands each call on to the interstitials it holds. show takes
 * them in turn, starting after the one that showed last.
 */
public class CycleSwitchInterstitial {

    private final ArrayList<ZAdInterstitial> interstitials = new ArrayList<ZAdInterstitial>();

    // Index of the interstitial that showed last.
    private int last = -1;

    public void add(ZAdInterstitial interstitial) {

        this.interstitials.add(interstitial);
    }

    public int size() {

        return this.interstitials.size();
    }

    public void setup() {

        for (ZAdInterstitial interstitial : this.interstitials) {
            interstitial.setup();
        }
    }

    public boolean show(int kind, boolean changePositionFlag) {

        // With no interstitials count is 0, the loop never runs and show returns false, so the
        // modulo never divides by zero.
        int count = this.interstitials.size();
        for (int i = 1; i <= count; i++) {
            // For example, with 3 held and last at 1, the tries go 2, 0, then 1; with last at -1
            // the first try is 0.
            int index = (this.last + i) % count;
            if (this.interstitials.get(index).show(kind, changePositionFlag)) {
                // Only a successful show moves the starting point; a round in which every show
                // fails leaves last unchanged.
                this.last = index;
                return true;
            }
        }
        return false;
    }

    public boolean showSpecific(String name, boolean changeLocation) {

        for (ZAdInterstitial interstitial : this.interstitials) {
            // Takes the first match in insertion order and does not touch last, so show's rotation
            // is not affected.
            if (interstitial.showSpecific(name, changeLocation)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAvailable(int kind) {

        for (ZAdInterstitial interstitial : this.interstitials) {
            // The kind mask is passed through unchanged; any one available interstitial makes the
            // result true.
            if (interstitial.isAvailable(kind)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAvailable() {

        for (ZAdInterstitial interstitial : this.interstitials) {
            if (interstitial.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    public void requestNewAd() {

        for (ZAdInterstitial interstitial : this.interstitials) {
            interstitial.requestNewAd();
        }
    }
}
