/*
 * Holds the settings of one SAP function call: the function name, the translator class
 * (JDOM_TRANSLATOR unless set otherwise), flags and an optional response class. The request and
 * response models are each kept twice: as a JDOM Document in a transient field and as an XML
 * string in a plain field. Java serialization skips transient fields, so only the strings travel
 * with a serialized spec. Setting a Document writes its string at once. Getting a Document parses
 * the string only when no Document is cached. A parse or write failure prints a stack trace and
 * yields null instead of throwing.
 */
package com.evlavel.ra.sap.interaction;

import com.evlavel.ra.interaction.InvalidFunctionException;
import com.evlavel.ra.interaction.RuntimeInteractionSpec;
import com.evlavel.xml.NoOpEntityResolver;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * The interaction spec of a runtime call of an SAP function: the function name,
 * the record translator to use and the flags of the call.
 */
public class SAPRuntimeInteractionSpec extends RuntimeInteractionSpec {

	/**
	 * Class names that a caller can pass to setTranslatorClass.
	 */
	public static final String JDOM_TRANSLATOR =
			"com.evlavel.ra.sap.translator.JDOMRecordTranslator";

	public static final String MAPPED_TRANSLATOR =
			"com.evlavel.ra.sap.translator.MappedRecordTranslator";

	public static final String EIS_TRANSLATOR =
			"com.evlavel.ra.sap.translator.EISClassRecordTranslator";

	private String functionName = null;
	private boolean trace = false;
	private boolean commitTransaction = false;
	private boolean sapIDocument = false;
	private boolean expandIDocument = false;
	private String responseClass = null;

	/**
	 * When these are null but the matching string below is set, as after deserialization, the
	 * getters rebuild them from that string.
	 */
	private transient Document requestIDocModel = null;
	private transient Document responseIDocModel = null;
	private String reqIDocModelString = null;
	private String resIDocModelString = null;

	public SAPRuntimeInteractionSpec() {
		super();
		// translatorClass is inherited; it keeps this default until setTranslatorClass is called.
		translatorClass = JDOM_TRANSLATOR;
	}

	public void setFunction(short function) throws InvalidFunctionException {
		this.function = function;
	}

	public void setTranslatorClass(String className) {
		this.translatorClass = className;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public boolean isTrace() {
		return trace;
	}

	public void setTrace(boolean trace) {
		this.trace = trace;
	}

	public boolean isCommitTransaction() {
		return commitTransaction;
	}

	public void setCommitTransaction(boolean commitTransaction) {
		this.commitTransaction = commitTransaction;
	}

	public boolean isSapIDocument() {
		return sapIDocument;
	}

	public void setSapIDocument(boolean sapIDocument) {
		this.sapIDocument = sapIDocument;
	}

	public boolean isExpandIDocument() {
		return expandIDocument;
	}

	public void setExpandIDocument(boolean expandIDocument) {
		this.expandIDocument = expandIDocument;
	}

	public String getResponseClass() {
		return responseClass;
	}

	public void setResponseClass(String responseClass) {
		this.responseClass = responseClass;
	}

	public String getReqIDocModelString() {
		return reqIDocModelString;
	}

	public void setReqIDocModelString(String reqIDocModelString) {
		this.reqIDocModelString = reqIDocModelString;
	}

	public String getResIDocModelString() {
		return resIDocModelString;
	}

	public void setResIDocModelString(String resIDocModelString) {
		this.resIDocModelString = resIDocModelString;
	}

	public Document getRequestIDocModel() {
		// A failed parse leaves the cache null, so every later call parses the same string again
		// and gets null again.
		if (requestIDocModel == null && reqIDocModelString != null) {
			requestIDocModel = buildDocument(reqIDocModelString);
		}
		return requestIDocModel;
	}

	public void setRequestIDocModel(Document requestIDocModel) {
		this.requestIDocModel = requestIDocModel;
		// If writing fails, the string becomes null, and the model then exists only in the
		// transient field.
		reqIDocModelString = outputDocument(requestIDocModel);
	}

	public Document getResponseIDocModel() {
		if (responseIDocModel == null && resIDocModelString != null) {
			responseIDocModel = buildDocument(resIDocModelString);
		}
		return responseIDocModel;
	}

	public void setResponseIDocModel(Document responseIDocModel) {
		this.responseIDocModel = responseIDocModel;
		resIDocModelString = outputDocument(responseIDocModel);
	}

	private static Document buildDocument(String model) {
		Document document = null;
		try {
			SAXBuilder builder = new SAXBuilder();
			// Entity references in the model go through NoOpEntityResolver rather than
			// SAXBuilder's default resolution.
			builder.setEntityResolver(new NoOpEntityResolver());
			document = builder.build(new StringReader(model));
		} catch (JDOMException je) {
			// Errors are printed, not thrown, so a malformed string gives a null Document; for
			// example "<a>" with no end tag makes build throw JDOMException.
			je.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		return document;
	}

	private static String outputDocument(Document document) {
		String model = null;
		try {
			XMLOutputter writer = new XMLOutputter();
			// outputString returns characters, not bytes, so this setting only names UTF-8 in the
			// written XML declaration.
			writer.setEncoding("UTF-8");
			model = writer.outputString(document);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	public String toString() {
		// Leaves out the function code and both models.
		return "SAPRuntimeInteractionSpec(functionName:" + functionName
				+ ", translatorClass:" + translatorClass
				+ ", trace:" + trace
				+ ", commitTransaction:" + commitTransaction
				+ ", IDocument:" + sapIDocument
				+ ", expandIDocument:" + expandIDocument
				+ ", responseClass:" + responseClass + ")";
	}
}
