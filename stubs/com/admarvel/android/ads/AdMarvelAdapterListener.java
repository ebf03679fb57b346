package com.admarvel.android.ads;

/**
 * Stand-in for the AdMarvel SDK's AdMarvelAdapterListener: what a banner or native adapter reports
 * to. Only its type is used here.
 */
public interface AdMarvelAdapterListener {
}
