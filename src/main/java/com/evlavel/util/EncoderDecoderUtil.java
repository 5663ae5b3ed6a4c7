/*
 * Converts strings to and from Base64 and hex text through the Xerces codecs, turning strings into
 * bytes with the platform default charset; the decoders throw IllegalArgumentException when the
 * codec returns null for text it cannot decode.
 */
package com.evlavel.util;

import org.apache.xerces.impl.dv.util.Base64;
import org.apache.xerces.impl.dv.util.HexBin;

/**
 * An Encoder and Decoder Utility methods.
 */
public class EncoderDecoderUtil {

    public static String encodeBase64(String s) {
        return Base64.encode(s.getBytes());
    }

    public static String decodeBase64(String s) {
        byte [] b = Base64.decode(s);
        if (b == null) {
            throw new IllegalArgumentException("not base64 text");
        }
        // The bytes are read back with the default charset, so a round trip keeps the text only
        // when both ends use the same charset.
        return new String(b);
    }

    public static String encodeHex(String s) {
        return HexBin.encode(s.getBytes());
    }

    public static String decodeHex(String s) {
        byte [] b = HexBin.decode(s);
        if (b == null) {
            throw new IllegalArgumentException("not hex text");
        }
        return new String(b);
    }
}
