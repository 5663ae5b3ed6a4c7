/*
 * Builds a REQUEST > STFC_CONNECTION > INPUT > REQUTEXT document from the command-line words and
 * runs it through the SAP adapter outside an application server, then prints the response
 * document. The managed connection factory gets its logon settings first and then yields the CCI
 * connection factory. From that factory the code opens a connection, creates an interaction,
 * executes the runtime spec with the request wrapped in a JDOMRecord, and closes the connection in
 * finally whether or not the call fails.
 */
package com.evlavel.example;

import com.evlavel.ra.cci.JDOMRecord;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.ra.sap.spi.SAPManagedConnectionFactory;

import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Calls STFC_CONNECTION through the SAP adapter in non-managed mode, with the
 * text given as arguments, and prints the response XML.
 */
public class SAPCallExample {

	public static void main(String[] args) throws Exception {
		// Joins every argument with single spaces, so the arguments a and b become the text "a b";
		// with no arguments the default text is sent.
		String text = args.length > 0 ? String.join(" ", args) : "Hello SAP";

		// the logon of the SAP system: here the stand-in SAP system of stubs/jco
		SAPManagedConnectionFactory mcf = new SAPManagedConnectionFactory();
		// These logon values are set on the managed connection factory before
		// createConnectionFactory is called on it below.
		mcf.setUserName("EVLAVEL");
		mcf.setPassword("standin");
		mcf.setClient("100");
		mcf.setLanguage("EN");
		mcf.setServer("localhost");
		mcf.setSystemNumber("00");

		// Calling createConnectionFactory without a ConnectionManager is the non-managed form in
		// the connector API; the cast assumes it returns a CCI ConnectionFactory.
		ConnectionFactory cf = (ConnectionFactory) mcf.createConnectionFactory();
		Connection connection = cf.getConnection();
		try {
			SAPRuntimeInteractionSpec spec = new SAPRuntimeInteractionSpec();
			spec.setFunctionName("STFC_CONNECTION");

			// The outer element carries the same name as the spec's function, and REQUTEXT sits
			// inside INPUT.
			Element input = new Element("INPUT");
			input.addContent(new Element("REQUTEXT").setText(text));
			Element function = new Element("STFC_CONNECTION");
			function.addContent(input);
			Element root = new Element("REQUEST");
			root.addContent(function);
			Document request = new Document(root);

			Interaction interaction = connection.createInteraction();
			// The cast assumes the adapter answers a JDOMRecord input with a JDOMRecord.
			JDOMRecord response = (JDOMRecord) interaction.execute(spec, new JDOMRecord(request));
			// XMLOutputter with "  " and true indents by two spaces and starts each element on a
			// new line.
			System.out.println(new XMLOutputter("  ", true).outputString(response.getDocument()));
		} finally {
			// Runs after a failed execute as well, so the connection is not left open.
			connection.close();
		}
	}
}
