package com.evlavel.ra.util;

import java.io.Serializable;

/*****************************************************************************
 *
 *  Title      : XML constants
 *  Description: This is a set of element names and values used in the
 *               report builders 
 *
 */
public interface OperationReportConstants extends Serializable
{
    public static final String OPERATION_REPORT = "OperationReport";
		public static final String RECORD_STATISTICS = "RecordStatistics";
		public static final String OPERATION_TYPE = "Type";
		    public static final String SUCCESSFUL = "Successful";
		    public static final String ERROR = "Error";
		    public static final String TOTAL = "Total";
		public static final String ERROR_RECORDS = "ErrorRecords";
		    public static final String RECORD = "Record";
		    public static final String SQL_STATEMENT = "SQLStatement";
		    public static final String ERROR_MESSAGE = "ErrorMessage";
}
