/*
 * Record that stores key/value pairs in a private HashMap and passes each map operation straight
 * to it, so HashMap's rules apply: null keys and values are allowed, a put with an existing key
 * replaces and returns the old value, and iteration order is not insertion order. toString walks
 * the map and descends into nested CciMappedRecord values.
 */
package com.evlavel.ra.cci;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class is a container for EIS records that have values that are indexed and
 * keyed using values of the Object class.
 */
public class CciMappedRecord extends CciBaseRecord {
    private static final String NAME = "CciMappedRecord";
    private static final String SHORT_DESCRIPTION = "Mapped Record";
    private HashMap mappedRecord = null;
    public CciMappedRecord() {
        super(NAME, SHORT_DESCRIPTION);
        mappedRecord = new HashMap();
    }

    public int size() {
        return mappedRecord.size();
    }


    public boolean isEmpty() {
        return mappedRecord.isEmpty();
    }


    public boolean containsKey(Object key) {
        return mappedRecord.containsKey(key);
    }


    public boolean containsValue(Object value) {
        return mappedRecord.containsValue(value);
    }


    public Object get(Object key) {
        return mappedRecord.get(key);
    }

    public Object put(Object key, Object value) {
        return mappedRecord.put(key, value);
    }


    public Object remove(Object key) {
        return mappedRecord.remove(key);
    }


    public void putAll(Map map) {
        mappedRecord.putAll(map);
    }


    public void clear() {
        mappedRecord.clear();
    }


    /**
     * Returns the HashMap's own key view rather than a copy, so removing through it removes from
     * the record; the same holds for values and entrySet.
     */
    public Set keySet() {
        return mappedRecord.keySet();
    }


    public Collection values() {
        return mappedRecord.values();
    }


    public Set entrySet() {
        return mappedRecord.entrySet();
    }
    public static String getCVSVersion() {
        return "$Id: CciMappedRecord.java,v 1.1.1.1 2007/09/01 01:53:50 jdoe Exp $";
    }


    public String toString() {
        StringBuffer buffer = new StringBuffer();
        printRecord(this, buffer);
        return buffer.toString();
    }

    /**
     * Every key must be a String, since each one is cast before printing. A nested record prints
     * its own keys in place of a Value line, with no indentation; for example {a=1, b={c=2}} gives
     * separator, Key : a, Value: 1, separator, Key : b, separator, Key : c, Value: 2, in whatever
     * order the maps iterate.
     */
    private void printRecord(CciMappedRecord mappedRecord, StringBuffer buffer) {
        Set set = mappedRecord.keySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            buffer.append("**************************\n");
            buffer.append("Key : " + name + "\n");
            Object value = mappedRecord.get(name);
            if (value instanceof CciMappedRecord) {
                printRecord((CciMappedRecord) value, buffer);
            } else {
                buffer.append("Value: " + value + "\n");
            }
        }
    }
}
