package com.evlavel.ra.sap.spi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evlavel.ra.cci.ConnectionImpl;
import com.evlavel.ra.cci.JDOMRecord;
import com.evlavel.ra.sap.cci.SAPConnectionSpec;
import com.evlavel.ra.sap.connection.SAPConnection;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.ra.spi.ManagedConnectionImpl;
import com.sap.mw.jco.StandInSAP;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

/**
 * The pool behind SAPManagedConnectionFactory.createConnectionFactory(): one
 * pool per server and system number, 1 connection at first, 2 at most.
 */
public class SAPConnectionPoolTest {

	/**
	 * Each test passes its own server name. Pools are kept per server and system number, so tests
	 * never share connections or the maximum.
	 */
	private static ConnectionFactory factory(String server) throws ResourceException {
		SAPManagedConnectionFactory mcf = new SAPManagedConnectionFactory();
		mcf.setUserName(StandInSAP.DEFAULT_USER);
		mcf.setPassword(StandInSAP.DEFAULT_PASSWORD);
		mcf.setClient("100");
		mcf.setLanguage("EN");
		mcf.setServer(server);
		mcf.setSystemNumber("00");
		mcf.setInitialCount(Integer.valueOf(1));
		mcf.setMaximumCount(Integer.valueOf(2));
		mcf.setIncrementCount(Integer.valueOf(1));
		// Sixty minutes before shrinking, so no shrinking is expected while a test runs.
		mcf.setShrinkMinutes(Integer.valueOf(60));
		mcf.setShrinkCount(Integer.valueOf(1));
		return (ConnectionFactory) mcf.createConnectionFactory();
	}

	private static ManagedConnectionImpl managed(Connection connection) {
		// Null once the pool has destroyed the managed connection.
		return (ManagedConnectionImpl) ((ConnectionImpl) connection).getManagedConnection();
	}

	private static String echo(Connection connection, String text) throws ResourceException {
		SAPRuntimeInteractionSpec spec = new SAPRuntimeInteractionSpec();
		spec.setFunctionName("STFC_CONNECTION");
		Element input = new Element("INPUT");
		input.addContent(new Element("REQUTEXT").setText(text));
		Element function = new Element("STFC_CONNECTION");
		function.addContent(input);
		Element request = new Element("REQUEST");
		request.addContent(function);
		JDOMRecord response = (JDOMRecord) connection.createInteraction().execute(spec,
				new JDOMRecord(new Document(request)));
		return response.getDocument().getRootElement().getChild("STFC_CONNECTION").getChild("OUTPUT")
				.getChildText("ECHOTEXT");
	}

	@Test
	public void reusesClosedConnectionsManagedConnection() throws ResourceException {
		ConnectionFactory cf = factory("pool-reuse.sap.test");
		Connection first = cf.getConnection();
		ManagedConnectionImpl mc = managed(first);
		// Closing hands the managed connection back to the pool, and the next request gets it
		// again.
		first.close();

		Connection second = cf.getConnection();
		assertSame(mc, managed(second));
		assertEquals("again", echo(second, "again"));
		second.close();
	}

	@Test
	public void refusesRequestPastMaximum() throws ResourceException {
		ConnectionFactory cf = factory("pool-maximum.sap.test");
		Connection first = cf.getConnection();
		Connection second = cf.getConnection();
		// Two open handles use both connections the maximum of 2 allows.
		assertNotSame(managed(first), managed(second));
		try {
			cf.getConnection();
			fail("third connection given past the maximum of 2");
		} catch (ResourceException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Maximum no. of connections 2"));
		} finally {
			first.close();
			second.close();
		}
	}

	@Test
	public void destroysManagedConnectionOfBrokenLink() throws ResourceException {
		ConnectionFactory cf = factory("pool-broken.sap.test");
		Connection connection = cf.getConnection();
		ManagedConnectionImpl mc = managed(connection);
		SAPConnection sapConnection = (SAPConnection) mc.getPhysicalConnection();
		assertNotNull(sapConnection.getJCOClient());

		// Breaks the link to this server and system number.
		StandInSAP.breakLink("pool-broken.sap.test", "00");
		try {
			echo(connection, "lost");
			fail("call over a broken link answered");
		} catch (ResourceException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("RFC_ERROR_SYSTEM_FAILURE"));
		}
		// the pool heard the error event and destroyed the managed connection
		assertNull(managed(connection));
		assertNull(sapConnection.getJCOClient());
		// Closing a handle whose managed connection is already gone must not throw.
		connection.close();

		// The pool creates a fresh managed connection, and the call over it works again.
		Connection next = cf.getConnection();
		assertNotSame(mc, managed(next));
		assertEquals("found", echo(next, "found"));
		next.close();
	}

	@Test
	public void reusesConnectionOfSpecWithoutLanguage() throws ResourceException {
		ConnectionFactory cf = factory("pool-nolanguage.sap.test");
		// The spec has no language. The second request with the same spec must still match the
		// pooled connection.
		SAPConnectionSpec spec = new SAPConnectionSpec(StandInSAP.DEFAULT_USER, StandInSAP.DEFAULT_PASSWORD, "100", null);
		Connection first = cf.getConnection(spec);
		ManagedConnectionImpl mc = managed(first);
		first.close();

		Connection second = cf.getConnection(spec);
		assertSame(mc, managed(second));
		second.close();
		// the pool logs the request info
		String logged = mc.getConnectionRequestInfo().toString();
		assertFalse(logged, logged.contains(StandInSAP.DEFAULT_PASSWORD));
		// factories compared before they are set
		assertEquals(new SAPManagedConnectionFactory(), new SAPManagedConnectionFactory());
	}
}
