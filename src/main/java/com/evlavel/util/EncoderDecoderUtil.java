package com.evlavel.util;

import org.apache.xerces.impl.dv.util.Base64;
import org.apache.xerces.impl.dv.util.HexBin;

/**
 * An Encoder and Decoder Utility methods.
 */
public class EncoderDecoderUtil {

    public static String encodeBase64(String s) {
        String enc = "";
        enc = Base64.encode(s.getBytes());
        return enc;
    }

    public static String decodeBase64(String s) {
        String dec = "";
        byte [] b = Base64.decode(s);
        if (b == null) {
            throw new IllegalArgumentException("not base64 text");
        }
        dec = new String(b);
        return dec;
    }

    public static String encodeHex(String s) {
        String enc = "";
        enc = HexBin.encode(s.getBytes());
        return enc;
    }

    public static String decodeHex(String s) {
        String dec = "";
        byte [] b = HexBin.decode(s);
        if (b == null) {
            throw new IllegalArgumentException("not hex text");
        }
        dec = new String(b);
        return dec;
    }
}
