package com.evlavel.ra.util;

import java.util.ArrayList;

import org.dom4j.dom.DOMDocument;
import org.dom4j.dom.DOMElement;
import org.w3c.dom.Document;

/**
 * OperationReportBuilder is utility class to assist in building an xml
 * document of the operation attempted. This is used in some situations to
 * notify the client of errors that might occur
 */

public class OperationReportBuilder {
  private ArrayList list = null;
  private int successCount = 0;
  private int errorCount = 0;
  private String operation = null;
  
  /**
   * Construct operation report builder
   */
  public OperationReportBuilder (){
    list = new ArrayList();
  }
  
  /**
   * get the operation report XML document with all the report data
   * @return the XML tree 
   */
  public Document getDocument (){
    DOMDocument document = null;

    // Format output
    DOMElement rootElement = new DOMElement (OperationReportConstants.OPERATION_REPORT);
    document = new DOMDocument (rootElement);

    DOMElement typeElement = new DOMElement (OperationReportConstants.OPERATION_TYPE);
    typeElement.setText(operation);
    rootElement.add(typeElement);
    
    rootElement.add (getReportStatistics());
    rootElement.add (getErrorRecords());

    return document;
  }
  
  /**
   * add an error record
   */
  public void addErrorRecord (String sqlStmt, String message){
    list.add (new ErrorRecord (sqlStmt, message));
  }

  /**
   * get the error count
   * @return the error count
   */

  public int getErrorCount() {
    return errorCount;
  }

  /**
   * get the operation attempted
   * @return the operation
   */
  public String getOperation() {
    return operation;
  }

  /**
   * get the count of successful operations
   * @return the success count
   */
  public int getSuccessCount() {
    return successCount;
  }

  /**
   * Sets the numer of errors
   * @param i The errorCount
   */
  public void setErrorCount(int i) {
    errorCount = i;
  }

  /**
   * Add one to the number of errors
   */
  public void incrementErrorCount() {
    errorCount++;
  }

  /**
   * take on away from the errors
   */
  public void decrementErrorCount() {
    errorCount--;
  }

  /**
   * Sets the operation that was attempted
   * @param string The operation
   */
  public void setOperation(String string) {
    operation = string;
  }

  /**
   * Sets the count of successful operations
   * @param i The successCount
   */
  public void setSuccessCount(int i) {
    successCount = i;
  }

  /**
   * Add one to the successful count
   */
  public void incrementSuccessCount() {
    successCount++;
  }
  
  /**
   * Take one away from the successful count
   */
  public void decrementSucccessCount() {
    successCount--;
  }
  
  // -----------------------------------------------------------
  // Private methods
  // -----------------------------------------------------------
  private DOMElement getReportStatistics(){
	
    DOMElement element = new DOMElement (OperationReportConstants.RECORD_STATISTICS);
    
    DOMElement successElem = new DOMElement ("Successful");
    successElem.setText (Integer.toString(successCount));
    element.add(successElem);

    DOMElement errorElem = new DOMElement (OperationReportConstants.ERROR);
    errorElem.setText (Integer.toString(errorCount));
    element.add(errorElem);

    DOMElement totalElem = new DOMElement (OperationReportConstants.TOTAL);
    totalElem.setText (Integer.toString(successCount + errorCount));
    element.add(totalElem);
    
    return element;
  }

  private DOMElement getErrorRecords(){
    DOMElement element = new DOMElement (OperationReportConstants.ERROR_RECORDS);
    ErrorRecord record;
    for (int i = 0; i < list.size(); i++){
      record = (ErrorRecord)list.get(i);
      
      DOMElement recordElem = new DOMElement (OperationReportConstants.RECORD);

      DOMElement sqlElem = new DOMElement (OperationReportConstants.SQL_STATEMENT);
      sqlElem.setText (record.getSqlStatement());
      
      DOMElement msgElem = new DOMElement (OperationReportConstants.ERROR_MESSAGE);
      msgElem.setText(record.getErrorMessage());
      
      recordElem.add(sqlElem);
      recordElem.add(msgElem);
      
      element.add(recordElem);
    }  

    return element;
  }  

	public static String getCVSVersion (){
	   return "$Id: OperationReportBuilder.java,v 1.1.1.1 2007/09/01 01:53:50 devuser Exp $";
	}
}
