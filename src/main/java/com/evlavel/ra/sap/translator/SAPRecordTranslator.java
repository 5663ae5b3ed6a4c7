package com.evlavel.ra.sap.translator;

import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.translator.RecordTranslator;

import javax.resource.cci.Record;

/**
 * Contract for SAP Record Translators.
 */
public interface SAPRecordTranslator extends RecordTranslator {

	/**
	 * Returns true if there are more records, false otherwise.
	 * 
	 * @throws EISException
	 */
	public boolean hasNext() throws EISException;

	/**
	 * Returns the next record.
	 * 
	 * @throws EISException
	 */
	public Object next() throws EISException;

	/**
	 * Appends a record.
	 * 
	 * @param input
	 * @return Record
	 * @throws EISException
	 */
	public Record append(Object input) throws EISException;
}
