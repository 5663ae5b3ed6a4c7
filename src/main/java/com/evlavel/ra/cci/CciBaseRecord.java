/*
 * Shared base for this adapter's CCI records. It holds a record name and a short description that
 * subclasses set through the two-argument constructor, and it exposes them through the Record
 * getters and setters and through toString.
 */
package com.evlavel.ra.cci;

import java.io.IOException;

import javax.resource.cci.Record;
import javax.resource.cci.Streamable;

public abstract class CciBaseRecord implements Record , Streamable {
    protected CciBaseRecord() {
    }

    /**
     * Subclasses pass their fixed name and description here, so each record is labelled as soon as
     * it is built.
     */
    protected CciBaseRecord(String name, String shortDescription) {
        this.recordName = name;
        this.recordShortDescription = shortDescription;
    }

    private String recordName = null;

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public Object clone() throws CloneNotSupportedException {
        return null;
    }

    public boolean equals(Object obj) {
        // Equality is by identity only, so two records with the same name and description are not
        // equal.
        return this == obj;
    }

    private String recordShortDescription = null;

    public String getRecordShortDescription() {
        return recordShortDescription;
    }

    public void setRecordShortDescription(String recordShortDescription) {
        this.recordShortDescription = recordShortDescription;
    }

    public String toString() {
        // Null fields print literally; a record built with the no-argument constructor gives
        // "Name:null, Description:null".
        return "Name:"+recordName+", Description:"+recordShortDescription;
    }

    public void read(java.io.InputStream inputStream) throws java.io.IOException {
        throw new IOException("Method not implemented");
    }
    public void write(java.io.OutputStream outputStream) throws java.io.IOException {
        throw new IOException("Method not implemented");
    }

    public static String getCVSVersion() {
        return "$Id: CciBaseRecord.java,v 1.1.1.1 2007/09/01 01:53:50 jdoe Exp $";
    }

}
