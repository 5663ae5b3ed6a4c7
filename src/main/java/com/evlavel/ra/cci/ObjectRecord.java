/*
 * A CciBaseRecord that carries one arbitrary object, null until setObject is called; the getter
 * returns the same reference that was stored.
 */
package com.evlavel.ra.cci;

public class ObjectRecord
extends CciBaseRecord
{
    private java.lang.Object obj = null;

    public ObjectRecord()
    {
    }

    public void setObject(java.lang.Object object_)
    {
        obj = object_;
    }
    public java.lang.Object getObject()
    {
        return obj;
    }

    public static String getCVSVersion()
    {
        return "$Id: ObjectRecord.java,v 1.1.1.1 2007/09/01 01:53:50 twaldrep Exp $";
    }
}
