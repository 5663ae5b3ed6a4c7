package com.evlavel.builder;

import java.util.Map;
import java.util.TreeMap;

public class KeywordLookup {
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
    }

    public static String lookup(String key) {
        String value = null;

        value = (String) keywordMap.get(key.toLowerCase());

        if(value == null) {
            value = key;
        }

        return(value);
    }
}
