package com.evlavel.ra.util;

/**
 * One failed statement of an operation report, with its error message.
 */
public class ErrorRecord {
  private String sqlStatement = null;
  private String errorMessage = null;

  public ErrorRecord (String sqlStatement, String errorMessage){
    this.sqlStatement = sqlStatement;
    this.errorMessage = errorMessage;
  }

  public String getSqlStatement (){
    return sqlStatement;
  }

  public String getErrorMessage (){
    return errorMessage;
  }
}
