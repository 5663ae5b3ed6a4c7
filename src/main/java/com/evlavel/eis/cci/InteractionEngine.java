package com.evlavel.eis.cci;

import javax.resource.ResourceException;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;

/**
 * An InteractionEngine carries out the interactions of one connection with the EIS.
 */
public interface InteractionEngine {

  public Record execute(InteractionSpec ispec, Record input) throws ResourceException;

  public boolean execute(InteractionSpec ispec, Record input, Record output) throws ResourceException;

  public void close() throws ResourceException;
}
