/*
 * A serializable bean holding the settings of one call. SiebelInteractionEngine reads
 * translatorClass (DOM_TRANSLATOR by default) to create the translator and workFlow to log in. It
 * then passes the whole spec to the translator's init. The other settings (operation type,
 * empty-tag removal, message id, message type, integration object name) are read only by code
 * outside the engine.
 */
package com.evlavel.ra.siebel.eai.cci;

import java.io.Serializable;

import javax.resource.cci.InteractionSpec;

/**
 * SiebelInteractionSpec: what one call to the Siebel EAI server sends.
 * Without a workflow, the records of the integration object carry the operation type
 * (insert, update, upsert, delete, query); with a workflow, the workflow decides.
 */
public class SiebelInteractionSpec implements InteractionSpec, Serializable {

	/**
	 * Values for setTranslatorClass. The engine loads the named class by reflection, so any value
	 * must name a RecordTranslator with a public no-argument constructor.
	 */
	public static final String DOM_TRANSLATOR = "com.evlavel.ra.siebel.eai.translator.DOMRecordTranslator";

	public static final String JDOM_TRANSLATOR = "com.evlavel.ra.siebel.eai.translator.JDOMRecordTranslator";

	private String workFlow = null;
	private String operationType = null;
	private boolean removeEmptyTags = false;
	private String messageId = null;
	/**
	 * "Integration Object" unless changed; the setter also accepts null.
	 */
	private String messageType = "Integration Object";
	private String intObjectName = null;
	private String translatorClass = DOM_TRANSLATOR;

	public SiebelInteractionSpec() {
	}

	public void setWorkFlow(String workFlow) {
		this.workFlow = workFlow;
	}

	public String getWorkFlow() {
		return workFlow;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setRemoveEmptyTags(boolean removeEmptyTags) {
		this.removeEmptyTags = removeEmptyTags;
	}

	public boolean getRemoveEmptyTags() {
		return removeEmptyTags;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setIntObjectName(String intObjectName) {
		this.intObjectName = intObjectName;
	}

	public String getIntObjectName() {
		return intObjectName;
	}

	public void setTranslatorClass(String translatorClass) {
		this.translatorClass = translatorClass;
	}

	public String getTranslatorClass() {
		return translatorClass;
	}

	/**
	 * Leaves out removeEmptyTags.
	 */
	public String toString() {
		return "SiebelInteractionSpec(workFlow:" + workFlow
				+ ", operationType:" + operationType
				+ ", intObjectName:" + intObjectName
				+ ", messageId:" + messageId
				+ ", messageType:" + messageType
				+ ", translatorClass:" + translatorClass + ")";
	}
}
