/*
 * Maps Java keywords, the literals true, false and null, and "_" to identifiers made by appending
 * "1", so names derived from data compile. lookup lower-cases its key and returns the mapped
 * value, or the key unchanged when no entry matches.
 */
package com.evlavel.builder;

import java.util.Map;
import java.util.TreeMap;

public class KeywordLookup {
    /**
     * Filled once by the static initializer when the class loads and only read after that, shared
     * by every caller.
     */
    private static Map keywordMap = null;

    static {
        keywordMap = new TreeMap();

        // load keywords
        keywordMap.put("class", "class1");
        keywordMap.put("return", "return1");
        keywordMap.put("if", "if1");
        keywordMap.put("public", "public1");
        keywordMap.put("protected", "protected1");
        keywordMap.put("private", "private1");
        keywordMap.put("interface", "interface1");
        keywordMap.put("implements", "implements1");
        keywordMap.put("do", "do1");
        keywordMap.put("while", "while1");
        keywordMap.put("else", "else1");
        keywordMap.put("char", "char1");
        keywordMap.put("int", "int1");
        keywordMap.put("abstract", "abstract1");
        keywordMap.put("assert", "assert1");
        keywordMap.put("boolean", "boolean1");
        keywordMap.put("break", "break1");
        keywordMap.put("byte", "byte1");
        keywordMap.put("case", "case1");
        keywordMap.put("catch", "catch1");
        keywordMap.put("const", "const1");
        keywordMap.put("continue", "continue1");
        keywordMap.put("default", "default1");
        keywordMap.put("double", "double1");
        keywordMap.put("enum", "enum1");
        keywordMap.put("extends", "extends1");
        keywordMap.put("final", "final1");
        keywordMap.put("finally", "finally1");
        keywordMap.put("float", "float1");
        keywordMap.put("for", "for1");
        keywordMap.put("goto", "goto1");
        keywordMap.put("import", "import1");
        keywordMap.put("instanceof", "instanceof1");
        keywordMap.put("long", "long1");
        keywordMap.put("native", "native1");
        keywordMap.put("new", "new1");
        keywordMap.put("package", "package1");
        keywordMap.put("short", "short1");
        keywordMap.put("static", "static1");
        keywordMap.put("strictfp", "strictfp1");
        keywordMap.put("super", "super1");
        keywordMap.put("switch", "switch1");
        keywordMap.put("synchronized", "synchronized1");
        keywordMap.put("this", "this1");
        keywordMap.put("throw", "throw1");
        keywordMap.put("throws", "throws1");
        keywordMap.put("transient", "transient1");
        keywordMap.put("try", "try1");
        keywordMap.put("void", "void1");
        keywordMap.put("volatile", "volatile1");
        keywordMap.put("true", "true1");
        keywordMap.put("false", "false1");
        keywordMap.put("null", "null1");
        // A lone underscore cannot be used as an identifier in current Java, so it becomes "_1".
        keywordMap.put("_", "_1");
    }

    public static String lookup(String key) {
        String value = null;

        // Matching ignores case, so "Class" gives "class1". A key that is not listed is returned
        // with its own case, so "Name" stays "Name". A null key throws NullPointerException.
        value = (String) keywordMap.get(key.toLowerCase());

        if(value == null) {
            value = key;
        }

        return(value);
    }
}
