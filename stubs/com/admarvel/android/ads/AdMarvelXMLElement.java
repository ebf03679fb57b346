package com.admarvel.android.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AdMarvel SDK's AdMarvelXMLElement: the element of an ad response and its
 * attributes.
 */
public class AdMarvelXMLElement {

    private final Map<String, String> attributes = new HashMap<String, String>();

    public Map<String, String> getAttributes() {
        return this.attributes;
    }
}
