package com.admarvel.android.ads;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Stand-in for the AdMarvel SDK's AdMarvelXMLReader: an ad response parsed (its format is in
 * AdMarvelAdServer).
 */
public class AdMarvelXMLReader {

    private final AdMarvelXMLElement element = new AdMarvelXMLElement();

    public AdMarvelXMLReader(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            parser.nextTag();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                this.element.getAttributes().put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad ad response: " + xml, e);
        }
    }

    public AdMarvelXMLElement getParsedXMLData() {
        return this.element;
    }
}
