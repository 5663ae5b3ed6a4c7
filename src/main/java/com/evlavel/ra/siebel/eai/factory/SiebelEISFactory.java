package com.evlavel.ra.siebel.eai.factory;

import com.evlavel.eis.cci.InteractionEngine;
import com.evlavel.eis.connection.EISConnection;
import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.factory.EISFactory;
import com.evlavel.eis.spi.EISConnectionRequestInfo;
import com.evlavel.ra.siebel.eai.cci.SiebelInteractionEngine;
import com.evlavel.ra.siebel.eai.connection.SiebelConnection;

import javax.resource.cci.Connection;

/**
  * SiebelEISFactory implementation
  * The factory to create connection and interactionEngine objects
  *
  */
public class SiebelEISFactory extends EISFactory
  {

 /**
  * return EISConnection, create a new instance of EISConnection upon request
  * @param cxRequestInfo
  * @return EISConnection
  * @throws EISException
  */
  public EISConnection getConnection(EISConnectionRequestInfo cxRequestInfo)
  	throws EISException
  	{
	// Each call returns a new SiebelConnection built from the given request info. This factory
	// holds no connection of its own.
	return new SiebelConnection(cxRequestInfo);
  	}

 /**
  * return InteractionEngine, create a new instance of InteractionEngine
  * @param connection
  * @return InteractionEngine
  * @throws EISException
  */
  public InteractionEngine getInteractionEngine(Connection connection)
  	throws EISException
  	{
	// The engine receives this factory along with the connection, so it stays tied to the factory
	// that made it.
	return new SiebelInteractionEngine(connection, this);
  	}
  }
