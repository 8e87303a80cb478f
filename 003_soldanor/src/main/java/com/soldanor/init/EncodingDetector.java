package com.soldanor.init;

import org.w3c.dom.Document;

/**
 * Tells the character encoding of a parsed XML document: the one its declaration names, else the
 * one the parser detected, else the fallback given.
 */
public class EncodingDetector {

    private final String fallback;

    public EncodingDetector(String fallback) {
        this.fallback = fallback;
    }

    public String getEncoding(Document doc) {
        if (doc.getXmlEncoding() != null) {
            return doc.getXmlEncoding();
        }
        return doc.getInputEncoding() != null ? doc.getInputEncoding() : fallback;
    }
}
