/*
 * Describes an inbound SAP event: function name, program id, IDoc flags and target class name,
 * plus the inherited translator, reply and messaging settings. Request and response IDoc models
 * are held as JDOM documents in transient fields and mirrored as XML strings. The document setters
 * update both forms. The getters rebuild a document from its string while the field is null, as
 * after deserialization, so only the strings survive serialization.
 */
package com.evlavel.ra.sap.cci;

import com.evlavel.ra.cci.EventInteractionSpec;
import com.evlavel.util.LoggerFactory;
import com.evlavel.xml.NoOpEntityResolver;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class SAPEventInteractionSpec extends EventInteractionSpec 
											implements Serializable {

    private static final String CLASS_NAME = "com.evlavel.ra.sap.cci.SAPEventInteractionSpec";
 
    private static final Logger logger = 
		LoggerFactory.getLogger( CLASS_NAME,  
		                         "sap-bundle" );
                                                        

    /**
     * Default translator, set by the constructor; EIS_EVENT_TRANSLATOR below is the other named
     * choice.
     */
    public static final String JDOM_EVENT_TRANSLATOR =  
    								"com.evlavel.ra.sap.translator.JDOMEventRecordTranslator";
    
    public static final String EIS_EVENT_TRANSLATOR =  
			"com.evlavel.ra.sap.translator.EISClassEventRecordTranslator";
    
    
	private String programId = null;
	private String functionName = null;
	private boolean sapIDocument = false;
    protected boolean expandIDocument = false;
	private String className = null;
	
	public SAPEventInteractionSpec()
    {
		
		// translatorClass and replyType are inherited fields; a new spec starts with the JDOM
		// translator and a synchronous reply.
		translatorClass = JDOM_EVENT_TRANSLATOR;
		replyType =   SYNCHRONOUS;
    }
	
	
	public void setProgramId(String programId) {
		this.programId = programId;
	}


	public String getProgramId() {
		return programId;
	}


	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}


	public String getFunctionName() {
		return functionName;
	}
    
    /**
     * Leaves out className, expandIDocument and both IDoc models.
     */
    public String toString()
    {
        return "SAPEventInteractionSpec(functionName:"+functionName
        		+ ", programId:"+programId 
        		+ ", jmsType:"+jmsType
        		+ ", replyType:"+replyType
        		+ ", translatorType:"+translatorClass 
        		+ ", eventConnectionFactoryName:"+eventConnectionFactoryName 
        		+ ", eventTopicQueueName:"+eventTopicQueueName
        		+ ", messageType:"+messageType
        		+ ", IDocument:"+sapIDocument+ ")" ;
    }

	public boolean isSapIDocument() {
		return sapIDocument;
	}


	public void setSapIDocument(boolean sapIDocument) {
		this.sapIDocument = sapIDocument;
	}


	public String getClassName() {
		return className;
	}


	public void setClassName(String className) {
		this.className = className;
	}
    
    
    public boolean isExpandIDocument() {
		return expandIDocument;
	}


	public void setExpandIDocument(boolean expandIDocument) {
		this.expandIDocument = expandIDocument;
	}
    
    /**
	 * Getter for the CVS Version No
	 * @return CVS Version No
	 */
	public static String getCVSVersion() {
		// Returns a fixed version-control keyword string.
		return "$Id: SAPEventInteractionSpec.java,v 1.1.1.1 2007/09/01 01:53:50 devuser Exp $";
	}

	/**
	 * Transient, so these are not written on serialization; the getters rebuild them from the
	 * string fields below.
	 */
	private transient Document requestIDocModel = null;
    private transient Document responseIDocModel = null;
    private String reqIDocModelString = null;
    private String resIDocModelString = null;
	/**
	 * @return the reqIDocModelString
	 */
	public String getReqIDocModelString() {
		return reqIDocModelString;
	}


	/**
	 * @param reqIDocModelString the reqIDocModelString to set
	 */
	public void setReqIDocModelString(String reqIDocModelString) {
		// Setting the string does not clear a document already held, and the getter reparses only
		// when the document is null.
		this.reqIDocModelString = reqIDocModelString;
	}


	/**
	 * @return the requestIDocModel
	 */
	public Document getRequestIDocModel() {
		
		// Parses only when no document is held and a string exists. On a parse error the stack
		// trace is printed and null is returned, and the field stays null, so the next call tries
		// again.
		if(requestIDocModel == null && reqIDocModelString != null){
			try {
				SAXBuilder builder = new SAXBuilder();
				// NoOpEntityResolver is installed as the entity resolver before parsing.
				builder.setEntityResolver(new NoOpEntityResolver());
				requestIDocModel  = builder.build(new StringReader(reqIDocModelString));
			} catch (JDOMException je) {
				je.printStackTrace();
			} catch (IOException ie) {
				ie.printStackTrace();
			}
		}
		
		return requestIDocModel;
	}


	/**
	 * @param requestIDocModel the requestIDocModel to set
	 */
	public void setRequestIDocModel(Document requestIDocModel) {
		
		// The document is stored first, so it stays set even when the string is cleared in the
		// catch below.
		this.requestIDocModel = requestIDocModel;
		
		try{
			   XMLOutputter writer = new XMLOutputter();
		       // Sets UTF-8 as the encoding in the XML declaration that XMLOutputter writes.
		       writer.setEncoding("UTF-8");
		       reqIDocModelString = writer.outputString(requestIDocModel);
		}catch(Exception e){
			reqIDocModelString = null;
			e.printStackTrace();
		}
		
	}


	/**
	 * @return the responseIDocModel
	 */
	public Document getResponseIDocModel() {
		
		// Same lazy rebuild as getRequestIDocModel, using the response string.
		if(responseIDocModel == null && resIDocModelString != null){
			try {
				SAXBuilder builder = new SAXBuilder();
				builder.setEntityResolver(new NoOpEntityResolver());
				responseIDocModel  = builder.build(new StringReader(resIDocModelString));
			} catch (JDOMException je) {
				je.printStackTrace();
			} catch (IOException ie) {
				ie.printStackTrace();
			}
		}
		
		return responseIDocModel;
	}


	/**
	 * @param responseIDocModel the responseIDocModel to set
	 */
	public void setResponseIDocModel(Document responseIDocModel) {
		
		// Same as setRequestIDocModel: the document is kept, and the string is cleared on any
		// exception.
		this.responseIDocModel = responseIDocModel;
		
		try{
			   XMLOutputter writer = new XMLOutputter();
		       writer.setEncoding("UTF-8");
		       resIDocModelString = writer.outputString(responseIDocModel);
		}catch(Exception e){
			resIDocModelString = null;
			e.printStackTrace();
		}
		
	}

	/**
	 * @param resIDocModelString the resIDocModelString to set
	 */
	public void setResIDocModelString(String resIDocModelString) {
		// As with the request string, a response document already held is not replaced.
		this.resIDocModelString = resIDocModelString;
	}


	/**
	 * @return the resIDocModelString
	 */
	public String getResIDocModelString() {
		return resIDocModelString;
	}
	
}
