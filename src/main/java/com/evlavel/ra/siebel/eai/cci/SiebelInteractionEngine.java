/*
 * Runs one request-reply call against the Siebel EAI server. execute checks the spec type, creates
 * the translator class named in the spec by reflection, and has it turn the input record into
 * request text. It then logs the physical SiebelConnection into the spec's workflow and posts the
 * request over HTTP with the session id as cookie. It always logs off once logged in, and finally
 * translates the answer into the output record. The CCI connection must be a ProxyConnection over
 * a ManagedConnectionImpl whose physical connection is a SiebelConnection. The execute form that
 * takes an output record always throws.
 */
package com.evlavel.ra.siebel.eai.cci;

import com.evlavel.eis.cci.InteractionEngine;
import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.translator.RecordTranslator;
import com.evlavel.ra.cci.ProxyConnection;
import com.evlavel.ra.siebel.eai.connection.SiebelConnection;
import com.evlavel.ra.siebel.eai.factory.SiebelEISFactory;
import com.evlavel.ra.spi.ManagedConnectionImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;

/**
 * SiebelInteractionEngine sends the request XML of a record to the Siebel EAI server
 * in a session of the connection's SiebelConnection, and turns the answer back into a record.
 */
public class SiebelInteractionEngine implements InteractionEngine {

	private static final String CLASS_NAME = "com.evlavel.ra.siebel.eai.cci.SiebelInteractionEngine";
	/**
	 * Appended to the connection's server URL to form the address every request is posted to.
	 */
	private static final String EXECUTE_QUERY = "?SWEExtCmd=Execute";
	private static final String COOKIE = "Cookie";
	/**
	 * Only status 200 counts as success; any other code, including other 2xx codes, ends in
	 * EISException.
	 */
	private static final int SUCCESS_CODE = 200;

	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	private Connection connection = null;
	private SiebelEISFactory eisFactory = null;

	public SiebelInteractionEngine(Connection connection, SiebelEISFactory eisFactory) {
		this.connection = connection;
		this.eisFactory = eisFactory;
	}

	public Record execute(InteractionSpec ispec, Record input) throws ResourceException {
		logger.entering(CLASS_NAME, "execute", new Object[] { ispec, input });
		// A null spec also fails this check and gets the same exception.
		if (!(ispec instanceof SiebelInteractionSpec)) {
			throw new EISException("SiebelInteractionEngine requires an instance of com.evlavel.ra.siebel.eai.cci.SiebelInteractionSpec");
		}
		SiebelInteractionSpec ixSpec = (SiebelInteractionSpec) ispec;

		RecordTranslator translator = null;
		try {
			// A new translator is created on each call through its public no-argument constructor.
			// An unknown class, a missing constructor, or a class that is not a RecordTranslator
			// (the cast is inside the try) all become EISException, with the cause carried in the
			// message text only.
			translator = (RecordTranslator) Class.forName(ixSpec.getTranslatorClass()).getDeclaredConstructor().newInstance();
		} catch (Exception ee) {
			throw new EISException("Cannot create translator " + ixSpec.getTranslatorClass() + ": " + ee);
		}
		// The translator receives the whole spec before converting, so it can use the spec's other
		// settings.
		translator.init(ixSpec);
		String request = (String) translator.toNative(input);

		// Throws ClassCastException if the connection is not a ProxyConnection, its managed
		// connection not a ManagedConnectionImpl, or the physical connection not a
		// SiebelConnection.
		SiebelConnection siebelConnection = (SiebelConnection) ((ManagedConnectionImpl) ((ProxyConnection) connection)
				.getManagedConnection()).getPhysicalConnection();
		String answer = null;
		// login is outside the try, so a failed login skips logoff. Once logged in, the finally
		// block logs off even when send throws, so each call runs in its own session.
		siebelConnection.login(ixSpec.getWorkFlow());
		try {
			answer = send(siebelConnection, request);
		} finally {
			siebelConnection.logoff();
		}
		// The answer is translated after logoff, so a translation error leaves no session open.
		Record output = translator.toRecord(answer);
		logger.exiting(CLASS_NAME, "execute", output);
		return output;
	}

	/**
	 * send the request XML in the session of the connection and return the answer XML
	 */
	private String send(SiebelConnection siebelConnection, String request) throws EISException {
		HttpURLConnection httpConnection = null;
		try {
			URL executeURL = new URL(siebelConnection.getServerUrl() + EXECUTE_QUERY);
			httpConnection = (HttpURLConnection) executeURL.openConnection();
			httpConnection.setDoOutput(true);
			// The session id obtained at login is sent as the whole Cookie header value.
			httpConnection.setRequestProperty(COOKIE, siebelConnection.getSessionId());
			httpConnection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");

			OutputStream out = httpConnection.getOutputStream();
			// UTF-8 bytes, matching the charset declared in Content-Type.
			out.write(request.getBytes(StandardCharsets.UTF_8));
			// Closing ends the request body before the response code is read.
			out.close();

			if (httpConnection.getResponseCode() != SUCCESS_CODE) {
				throw new EISException("Error executing:" + siebelConnection.getErrorMessage(httpConnection));
			}
			InputStream in = httpConnection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			// Reads until end of stream. The answer is then decoded as UTF-8, whatever charset the
			// response declares.
			in.transferTo(answer);
			in.close();
			return answer.toString(StandardCharsets.UTF_8);
		} catch (EISException ee) {
			throw ee;
		} catch (Exception ee) {
			// Other failures, such as a malformed URL or an I/O error, are wrapped with the cause
			// linked. httpConnection is still null here when the URL could not be built or opened.
			EISException eisException = new EISException("Error executing:" + siebelConnection.getErrorMessage(httpConnection, ee));
			eisException.setLinkedException(ee);
			throw eisException;
		} finally {
			if (httpConnection != null) {
				// Runs for every outcome, success or failure, once a connection object exists.
				httpConnection.disconnect();
			}
		}
	}

	public boolean execute(InteractionSpec ispec, Record input, Record output) throws ResourceException {
		throw new EISException("execute with an output record is not supported");
	}

	public void close() throws ResourceException {
		// Only drops the reference; the underlying connection is left open.
		connection = null;
	}
}
