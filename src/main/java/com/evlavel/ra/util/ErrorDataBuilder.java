package com.evlavel.ra.util;

import com.evlavel.exception.BaseException;
import com.evlavel.ra.cci.CciErrorRecord;
import com.evlavel.util.TextFormatter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.resource.cci.Record;

import org.dom4j.dom.DOMDocument;
import org.dom4j.dom.DOMElement;
import org.w3c.dom.Document;

/**
 * ErrorDataBuilder is utility class to assist in building error data
 * XML for returning error information as cci.Record
 * Usage:
 * try {
 * } catch (Throwable throwable) {
 *   ErrorDataBuilder errorDataBuilder = new ErrorDataBuilder (throwable, "sample-error-message");
 *   return errorDataBuilder.getRecord ("sampleFunctionName");
 * }
 */

public class ErrorDataBuilder {
  private Throwable throwable        = null;
  private String     message         = null;
  private Object[]   params          = null;
  private String     resourceBundle  = null;

  private static Locale locale = null;

  static {
    // The locale is read once when the class loads. Later changes to the default locale do not
    // affect message lookup.
    locale = Locale.getDefault();
  }

  /**
   * Construct error data builder with throwable
   */
  public ErrorDataBuilder (Throwable throwable){
    this.throwable = throwable;
  }

  /**
   * Construct error data builder with throwable and message
   */
  public ErrorDataBuilder (Throwable throwable, String message){
    this(throwable);
    this.message    = message;
  }

  /**
   * Construct error data builder with throwable and message and resourceBundle
   */
  public ErrorDataBuilder (Throwable throwable, String message, String resourceBundle){
    this(throwable, message);
    this.resourceBundle  = resourceBundle;
  }

  /**
   * Construct error data builder
   */
  public ErrorDataBuilder (Throwable throwable, String message, Object[] params, String resourceBundle){
    this(throwable, message);
    this.resourceBundle  = resourceBundle;
    this.params = params;
  }
  
  /**
   * get an error record 
   */
  public Record getRecord (String functionName){
    return new CciErrorRecord (getDocument (functionName));
  }

  /**
   * get an error document 
   */
  public Document getDocument (String functionName){
    // Format output
    DOMElement rootElement = new DOMElement ("ErrorData");
    
    DOMElement functionElement = new DOMElement ("CciFunctionName");
    functionElement.setText (functionName);
    rootElement.add (functionElement);
    
    // The throwable must not be null, since every element below reads from it.
    StackTraceElement[] stackTrace =  throwable.getStackTrace ();
    DOMElement javaMethodElement = new DOMElement ("JavaMethod");

    // Store the method that raised the exception and the line number within 
    // the method from where the stack trace was generated.
    if (stackTrace.length > 0) {
      javaMethodElement.setText(stackTrace[0].getClassName() + "::" + stackTrace[0].getMethodName() + "::" + stackTrace[0].getLineNumber());
    }
    rootElement.add (javaMethodElement);
    
    DOMElement messageElement = new DOMElement ("Message");
    // With no message given, the throwable's own message is used. If both are null, an empty
    // Message element is still added.
    if (message == null){
      if (throwable.getMessage () != null) {
        messageElement.setText (throwable.getMessage());
      }
    } else {
      messageElement.setText (getMessage());
    }    
    rootElement.add (messageElement);
  
    // If this throwable is a BaseException wrapped around an underlying
    // exception, then the description element needs to reflect this
    // underlying exception. So, pick up and use the exception that this
    // exception has been chained to.
    
    if (! (throwable instanceof BaseException)){
      DOMElement descriptionElement = new DOMElement ("Description");
      descriptionElement.setText (throwable.toString());
      rootElement.add (descriptionElement);
    
      DOMElement stackElement = new DOMElement ("StackTrace");
      stackElement.setText(getStackTrace (throwable));
      rootElement.add (stackElement);
    } else {
      Throwable cause = throwable.getCause();
      if (cause != null){
        DOMElement descriptionElement = new DOMElement ("Description");
        descriptionElement.setText (cause.toString());
        rootElement.add (descriptionElement);
    
        DOMElement stackElement = new DOMElement ("StackTrace");
        stackElement.setText(getStackTrace (cause));
        rootElement.add (stackElement);

      }
    }
    return new DOMDocument (rootElement);
  }
  
  private String getStackTrace (Throwable throwable){
    StringWriter writer = new StringWriter ();
    // The printed trace includes any chained causes.
    throwable.printStackTrace (new PrintWriter (writer));
    return writer.toString();
  }

  private String getMessage() {
	  String localMessage = message;
	  
	  try {
	    // Without a bundle the message is used as is. With a bundle it is a key, formatted with
	    // params when they are present.
	    if (resourceBundle == null){
	      localMessage = message;
	    } else {
	      ResourceBundle bundle = ResourceBundle.getBundle (resourceBundle, locale);
	      if (params == null){
	        localMessage = bundle.getString (message);
	      } else {
	      localMessage = TextFormatter.format(resourceBundle, message, params);
	      }
	    }
	  } catch (Exception exp){
	    System.out.println ("Error occurred while retrieving localized message for " 
	      + message 
	      + " from resource bundle. Reason is :"); 
	    exp.printStackTrace();
	  }

	  return localMessage;
	}
  
  public static String getCVSVersion (){
     return "$Id: ErrorDataBuilder.java,v 1.1.1.1 2007/09/01 01:53:50 devuser Exp $";
  }
}
