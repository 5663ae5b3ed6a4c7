/*
 * Routes each execute call by the runtime type of the interaction spec. A runtime spec runs a call
 * with the input record, a design time spec runs a build that does not use the input, and any
 * other spec fails with EISException. A new interaction object is made for each call from the
 * connection given at construction, and close only clears that reference, so the engine is not
 * meant to execute after close.
 */
package com.evlavel.ra.sap.cci;

import com.evlavel.eis.cci.InteractionEngine;
import com.evlavel.eis.exception.EISException;
import com.evlavel.ra.sap.interaction.SAPDesignTimeInteractionSpec;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.ra.sap.interaction.designtime.SAPDesignTimeInteraction;
import com.evlavel.ra.sap.interaction.runtime.SAPRuntimeInteraction;

import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;

/**
 * The interaction engine of the SAP adapter: hands each interaction spec to
 * the interaction that carries it out.
 */
public class SAPInteractionEngine implements InteractionEngine {

	private static final String CLASS_NAME = "com.evlavel.ra.sap.cci.SAPInteractionEngine";
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	private Connection connection = null;

	public SAPInteractionEngine(Connection connection) {
		this.connection = connection;
	}

	public Record execute(InteractionSpec ispec, Record input) throws ResourceException {
		// entering and exiting log at FINER, so these traces appear only when the logger allows
		// that level.
		logger.entering(CLASS_NAME, "execute(,)", new Object[] { ispec, input });
		Record output = null;
		// A null spec matches neither instanceof test and falls through to the error branch.
		if (ispec instanceof SAPRuntimeInteractionSpec) {
			output = new SAPRuntimeInteraction(connection).execute((SAPRuntimeInteractionSpec) ispec, input);
		}
		else if (ispec instanceof SAPDesignTimeInteractionSpec) {
			// The input record is not passed to the design time interaction.
			output = new SAPDesignTimeInteraction(connection).execute((SAPDesignTimeInteractionSpec) ispec);
		}
		else {
			// The message ends with the spec's string form, or "null" for a null spec.
			EISException ee = new EISException("invalid_interaction_spec:" + ispec);
			logger.throwing(CLASS_NAME, "execute(,)", ee);
			throw ee;
		}
		logger.exiting(CLASS_NAME, "execute(,)");
		return output;
	}

	/**
	 * Not supported: the adapter executes with an input record only
	 * (see SAPResourceAdapterMetaData).
	 */
	public boolean execute(InteractionSpec ispec, Record input, Record output) throws ResourceException {
		// Throws for any arguments, so callers must use the two-argument execute.
		throw new EISException("execute_with_output_record_not_supported");
	}

	public void close() throws ResourceException {
		connection = null;
	}
}
