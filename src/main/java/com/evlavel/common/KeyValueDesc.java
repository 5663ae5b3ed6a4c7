/*
 * Holds a key, a value, a description and an occurs string, and can parse all four from one
 * tab-separated line, where an empty field becomes null.
 */
package com.evlavel.common;

import java.util.StringTokenizer;

/**
 * This simple class holds information about a label, content and a description.
 * 
 * 
 */
public class KeyValueDesc {

    private String key;
    private String value;
    private String description;
    private String occurs;
    
    public KeyValueDesc(String key, String value, String desc) {
        this.key = key;
        this.value = value;
        this.description = desc;
    }

    public KeyValueDesc(String key, String value, String desc, String occrs) {
        this.key = key;
        this.value = value;
        this.description = desc;
        this.occurs = occrs;
    }
    
    /**
     * Tokenizes with delimiters returned, so each token is either a tab or field text. For each of
     * the first three fields, a tab token means the field is empty and becomes null, and that tab
     * also counts as its separator; otherwise the text is taken and the next tab is skipped. Trace
     * of "k\t\td\to": key is k and a tab is skipped; value sees a tab, so it is null; desc is d
     * and a tab is skipped; occurs is o.
     */
    public static KeyValueDesc fromTabDelimitedString(String tdstring) {
    	String tab = "\t";
    	StringTokenizer st = new StringTokenizer(tdstring,tab,true);
		// When tokens run out, the default is a tab. Fields missing from a short line therefore
		// become null, and an empty string gives all nulls.
		String key = st.hasMoreTokens() ? st.nextToken() : tab;
		if("\t".equals(key))
			key = null;
		else if(st.hasMoreTokens())
			st.nextToken();
		
		String value = st.hasMoreTokens() ? st.nextToken() : tab;
		if("\t".equals(value)) 
			value = null;
		else if(st.hasMoreTokens())
			st.nextToken();
		
		String desc = st.hasMoreTokens() ? st.nextToken() : tab;
		if("\t".equals(desc)) 
			desc = null;
		else if(st.hasMoreTokens())
			st.nextToken();
		String occurs = null;

		// Occurs takes whatever token is left, with no tab check.
		if(st.hasMoreElements())
			occurs = st.nextToken();

        return new KeyValueDesc(key,value,desc,occurs);
    }
    
    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    public String getDescription() {
        return this.description;
    }
    
    public void setOccurs(String occrs) {
        this.occurs = occrs;
    }

    public String getOccurs() {
        return this.occurs;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("KeyValueDesc(key=");
        sb.append(key).append(", value=");
        sb.append(value).append(", desc=");
        sb.append(this.description).append(", occrs=");
        sb.append(this.occurs);
        sb.append(")");
        return sb.toString();
    }
    
    /**
     * Prints parses of four sample lines: a full line, an empty value, three empty leading fields,
     * and an empty value and description.
     */
    public static void main(String[] args) {
    	String test = "k\tv\td\to";
    	System.out.println("kvd: "+fromTabDelimitedString(test));
    	test = "k\t\td\to";
    	System.out.println("kvd: "+fromTabDelimitedString(test));
    	test = "\t\t\to";
    	System.out.println("kvd: "+fromTabDelimitedString(test));
    	test = "k\t\t\to";
    	System.out.println("kvd: "+fromTabDelimitedString(test));
    	
    }
}
