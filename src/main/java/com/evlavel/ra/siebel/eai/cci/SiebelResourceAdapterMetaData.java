/*
 * Returns fixed descriptive values for the Siebel adapter: name, description, vendor, adapter and
 * spec versions. Its capability flags say that execute with an input record only is supported, and
 * that neither execute with input and output records nor local transaction demarcation is. This
 * agrees with SiebelInteractionEngine, whose three-argument execute always throws.
 * getInteractionSpecsSupported and getEISFactoryName both return null.
 */
package com.evlavel.ra.siebel.eai.cci;

import com.evlavel.eis.cci.EISResourceAdapterMetaData;

public class SiebelResourceAdapterMetaData implements EISResourceAdapterMetaData {
	
	private static final String adapterName = "Siebel EAI Adapter";
	private static final String description = "Siebel EAI Adapter";
	private static final String vendorName = "Example Vendor Corp.";
	private static final String version = "1.0";
	/**
	 * Null rather than an empty array, so callers of getInteractionSpecsSupported must check for
	 * null before using the result.
	 */
	private static final String[] interactionSpecs = null;
	private static final String specVersion = "1.0";
	private static final boolean executeInRecordOnly = true; 
	/**
	 * False because SiebelInteractionEngine rejects the execute form that takes an output record.
	 */
	private static final boolean executeInOutRecord = false;
	private static final boolean localTrxnDemarcation = false;
	
	/**
	 * @see javax.resource.cci.ResourceAdapterMetaData#getAdapterName()
	 */
	public String getAdapterName() {
		return adapterName;
	}

	/**
	 * @see javax.resource.cci.ResourceAdapterMetaData#getAdapterShortDescription()
	 */
	public String getAdapterShortDescription() {
		return description;
	}

	/**
	 * @see javax.resource.cci.ResourceAdapterMetaData#getAdapterVendorName()
	 */
	public String getAdapterVendorName() {
		return vendorName;
	}

	/**
	 * @see javax.resource.cci.ResourceAdapterMetaData#getAdapterVersion()
	 */
	public String getAdapterVersion() {
		return version;
	}

	/**
	 * @see javax.resource.cci.ResourceAdapterMetaData#getInteractionSpecsSupported()
	 */
	public String[] getInteractionSpecsSupported() {
		return interactionSpecs;
	}

	/**
	 * @see javax.resource.cci.ResourceAdapterMetaData#getSpecVersion()
	 */
	public String getSpecVersion() {
		return specVersion;
	}


	/**
	 * @see javax.resource.cci.ResourceAdapterMetaData#supportsExecuteWithInputAndOutputRecord()
	 */
	public boolean supportsExecuteWithInputAndOutputRecord() {
		return executeInOutRecord;
	}

	/**
	 * @see javax.resource.cci.ResourceAdapterMetaData#supportsExecuteWithInputRecordOnly()
	 */
	public boolean supportsExecuteWithInputRecordOnly() {
		return executeInRecordOnly;
	}

	/**
	 * @see javax.resource.cci.ResourceAdapterMetaData#supportsLocalTransactionDemarcation()
	 */
	public boolean supportsLocalTransactionDemarcation() {
		return localTrxnDemarcation;
	}

	
	 /**
	  * No factory name is given; callers receive null.
	  */
	 public String getEISFactoryName()	{ return null; }
	 
	 public String toString() {
	 	
	 	// Leaves out the supported interaction specs, which are null.
	 	return  "Adapter Name=" + adapterName + ", "
	 			+ "Description=" + description + ", "
	 			+ "Vendor Name=" + vendorName + ", "
	 			+ "Version=" + version + ", "
	 			+ "Spec Version=" + specVersion + ", "
	 			+ "ExecuteInRecordOnly=" + executeInRecordOnly + ", "
	 			+ "ExecuteInOutRecord=" + executeInOutRecord + ", "
	 			+ "LocalTrxnDemarcation=" + localTrxnDemarcation;
	 }
}
