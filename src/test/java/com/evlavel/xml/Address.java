package com.evlavel.xml;

/** Nested test bean for XMLEncoderTest. */
public class Address {
    /**
     * No test sets zip, and XMLEncoderTest expects it to come back as null after decoding, not as
     * an empty string.
     */
    private String city, zip;

    public String getCity() { return city; }
    public void setCity(String v) { city = v; }
    public String getZip() { return zip; }
    public void setZip(String v) { zip = v; }
}
