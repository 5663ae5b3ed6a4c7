/*
 * Record type that carries two AbstractFunction references, one for the request and one for the
 * response, in addition to the name and description kept by CciBaseRecord. Both start null and are
 * only stored and returned by the accessors; nothing here invokes them.
 */
package com.evlavel.ra.cci;

import com.evlavel.builder.AbstractFunction;

/**
 * This class is used to serialize and deserialize Java Objects to and from
 * an EIS.
 */

public class CciEISClassRecord extends CciBaseRecord {
    private static final String NAME = "CciEISClassRecord";
    private static final String SHORT_DESCRIPTION = "EIS Object Record";
    private AbstractFunction requestFunction = null;
    private AbstractFunction responseFunction = null;

    /**
     * Uses the fixed name and short description; the two-argument form lets a caller supply its
     * own.
     */
    public CciEISClassRecord() {
        super(NAME,SHORT_DESCRIPTION);
    }
    public CciEISClassRecord(String recordName, String recordDesc) {
        super(recordName, recordDesc);
    }

    public AbstractFunction getRequestFunction() {
        return requestFunction;
    }

    public void setRequestFunction(AbstractFunction requestFunction) {
        this.requestFunction = requestFunction;
    }

    public AbstractFunction getResponseFunction() {
        return responseFunction;
    }

    public void setResponseFunction(AbstractFunction responseFunction) {
        this.responseFunction = responseFunction;
    }

    public static String getCVSVersion() {
        return "$Id: CciEISClassRecord.java,v 1.1.1.1 2007/09/01 01:53:50 jdoe Exp $";
    }

}
