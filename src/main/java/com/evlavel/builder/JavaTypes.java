/*
 * Maps short type codes to Java type names through one shared, lazily created instance. Each
 * constant is used as an index into typeArray, so every code must stay equal to its name's
 * position there.
 */
package com.evlavel.builder;

import java.io.Serializable;

public class JavaTypes implements Serializable {
    // types
    public static final short INTEGER = 0;
    public static final short STRING = 1;
    public static final short DATE = 2;
    public static final short COLLECTION = 3;
    public static final short OBJECT = 4;
    public static final short CHARACTER = 5;
    public static final short DOUBLE = 6;
    public static final short BYTE_ARRAY = 7;

    // used to reverse lookup types
    private static final String []typeArray = {
        "Integer", "String", "Date", "Collection", "Object", "Character", "Double", "byte[]"
    };

    private static JavaTypes thisObj = null;

    public static JavaTypes getInstance() {
        if(thisObj == null) {
            thisObj = new JavaTypes();
        }

        return(thisObj);
    }

    /**
     * Looks up the name by array index, so getType(DOUBLE) returns "Double". Codes outside 0 to 7
     * throw ArrayIndexOutOfBoundsException.
     */
    public String getType(short type) {
        return(typeArray[type]);
    }
}
