package com.evlavel.eis.translator;

import com.evlavel.eis.exception.EISException;

import javax.resource.cci.Record;

/**
 * A RecordTranslator turns a CCI record into the EIS's native form and back.
 */
public interface RecordTranslator {

  public void init(Object object) throws EISException;

  public void init(Object[] objects) throws EISException;

  public Object toNative(Record record) throws EISException;

  public Record toRecord(Object object) throws EISException;
}
