package com.evlavel.util;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * builds a value framed within a 'byte' array
 * <p/>
 * This is useful for taking information from an EDI map and placing
 * it within a data packet containing a fixed length.  You can think
 * of this "Content Based Routing" : a field in the body is used
 * as destination information, but you want to avoid the overhead of
 * serializing/de-serializing it to discover how it should be routed
 */
public class ByteBuilder {
    private static final String CLASS_NAME = "ByteBuilder";
    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    private byte[] bytes = null;
    private String encoding = null;

    public ByteBuilder(byte[] bytes) {
        this.bytes = bytes;
    }

    public void setEncoding(String encoding) throws UnsupportedEncodingException {
        //make sure this is valid, raise exception if not
        new String("asdf".getBytes(), encoding);
        this.encoding = encoding;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setValue(int offset, int length, String value) {
        if (value != null) {
            byte[] vbytes = null;
            if (encoding == null) {
                vbytes = value.getBytes();
            } else {
                try {
                    vbytes = value.getBytes(encoding);
                } catch (UnsupportedEncodingException e) { //should never reach
                    logger.log(Level.SEVERE, "should never happen", e);
                }
            }

            if (vbytes == null) {
                logger.warning("bytes were null!");
            } else {
                //copy in the vbytes
                if (vbytes.length >= length) { //value is too long, use as much of the value as can fit
                    if (vbytes.length > length) {
                        logger.warning("cobol value is longer than can fit");
                    }
                    for (int i = 0; i < length; i++) {
                        bytes[(offset + i)] = vbytes[i];
                    }
                } else if (vbytes.length < length) { //value is too short, copy the vbytes, and then clear out whatever was there previously
                    for (int i = 0; i < vbytes.length; i++) { //copy vbytes
                        bytes[(offset + i)] = vbytes[i];
                    }
                    for (int i = vbytes.length; i < length; i++) { //clear out remaining values
                        bytes[(offset + i)] = ((byte) 0);
                    }
                }
            }
        }
    }

    public byte[] getValue(int offset, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = this.bytes[(offset + i)];
        }
        return bytes;
    }
}
