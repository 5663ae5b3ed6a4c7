package com.evlavel.ra.sap.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evlavel.builder.AbstractFunction;
import com.evlavel.builder.ElementMetaData;
import com.evlavel.common.Property;
import com.evlavel.eics.descriptor.ConnectionDesc;
import com.evlavel.eics.descriptor.EventConnectionDesc;
import com.evlavel.eics.descriptor.EventInteractionDesc;
import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.eics.listener.AbstractMessageListener;
import com.evlavel.eis.exception.EISException;
import com.evlavel.ra.cci.CciEISClassRecord;
import com.evlavel.ra.cci.CciMappedRecord;
import com.evlavel.ra.cci.EventConnectionSpec;
import com.evlavel.ra.cci.EventInteractionSpec;
import com.evlavel.ra.cci.JDOMRecord;
import com.evlavel.ra.sap.cci.SAPEventInteractionSpec;
import com.evlavel.ra.sap.factory.SAPServicesFactory;
import com.evlavel.ra.sap.spi.SAPConnectionRequestInfo;
import com.evlavel.ra.sap.translator.EISClassEventRecordTranslator;
import com.evlavel.ra.sap.translator.MappedEventRecordTranslator;
import com.evlavel.util.JMSConstants;
import com.evlavel.util.MessagePublisher;
import com.evlavel.util.MessageSubscriber;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;
import com.sap.mw.jco.StandInSAP;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.jdom.Document;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SAP inbound events: listeners started through the services factory on the
 * JCo stand-in's gateway, the events handed on over the embedded JMS broker.
 */
public class SAPMessageListenerTest {

	private static final String GW_HOST = "localhost";
	private static final String GW_SERV = "sapgw00";
	/**
	 * The same JNDI name serves the test's subscribers and publishers and the specs'
	 * eventConnectionFactoryName, so events and answers pass through one broker.
	 */
	private static final String CF = "ConnectionFactory";

	private static Context ctx;
	private static Connection broker;

	private final SAPServicesFactory factory = new SAPServicesFactory();
	private final List<AbstractMessageListener> started = new ArrayList<AbstractMessageListener>();
	private final List<MessageSubscriber> subscribers = new ArrayList<MessageSubscriber>();

	@BeforeClass
	public static void startBroker() throws Exception {
		// Built from the JNDI environment the standard no-argument constructor reads. The same
		// context is handed to every publisher and subscriber.
		ctx = new InitialContext();
		// keeps the embedded broker up between the publishers' connections
		broker = ((ConnectionFactory) ctx.lookup(CF)).createConnection();
		broker.start();
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		// Closed only after stopAll has stopped every test's listeners and subscribers.
		broker.close();
		ctx.close();
	}

	@After
	public void stopAll() throws Exception {
		// Listeners that stop() already took out of the list are not stopped a second time.
		for (AbstractMessageListener listener : started)
			listener.stop();
		for (MessageSubscriber subscriber : subscribers)
			subscriber.stop();
	}

	@Test
	public void functionArrivesOnTheTopicOrQueueOfTheSpec() throws Exception {
		// Subscribed before the listener starts and the event is sent, because a topic subscriber
		// gets only what is published after it subscribes.
		BlockingQueue<Message> topic = subscribe(JMSConstants.TOPIC, "dynamicTopics/sap.events");
		SAPEventInteractionSpec spec = spec("EVT_TOPIC", "STFC_CONNECTION", "dynamicTopics/sap.events");
		spec.setReplyType(EventInteractionSpec.ASYNCHRONOUS);
		// With a text message type the event arrives as the request XML in a TextMessage. The
		// queue case below leaves the type unset and receives an ObjectMessage holding a
		// JDOMRecord instead.
		spec.setMessageType(JMSConstants.TEXT_MESSAGE);
		start(GW_SERV, spec);
		StandInSAP.send(GW_HOST, GW_SERV, "EVT_TOPIC", stfcConnection("hello"));
		// Import parameters sit under INPUT, inside an element named for the function, under a
		// REQUEST root.
		String event = "<REQUEST><STFC_CONNECTION><INPUT><REQUTEXT>hello</REQUTEXT></INPUT></STFC_CONNECTION></REQUEST>";
		assertEquals(event, ((TextMessage) next(topic)).getText());

		BlockingQueue<Message> queue = subscribe(JMSConstants.QUEUE, "dynamicQueues/sap.events");
		spec = spec("EVT_QUEUE", "STFC_CONNECTION", "dynamicQueues/sap.events");
		spec.setReplyType(EventInteractionSpec.ASYNCHRONOUS);
		// Sends the same kind of event to a queue instead of a topic.
		spec.setJmsType("QUEUE");
		start(GW_SERV, spec);
		StandInSAP.send(GW_HOST, GW_SERV, "EVT_QUEUE", stfcConnection("hello"));
		JDOMRecord record = (JDOMRecord) ((ObjectMessage) next(queue)).getObject();
		assertEquals(event, record.getDocumentString());
	}

	@Test
	public void synchronousAnswerComesBackIntoTheExportParameters() throws Exception {
		// Answers arrive on the event response topic. This subscriber is registered before the
		// listener starts, so no event is missed.
		answer("dynamicTopics/sap.sync", message -> {
			String text = ((TextMessage) message).getText();
			// 10 is the length of "<REQUTEXT>". For "<REQUTEXT>ping</REQUTEXT>" this takes "ping",
			// which is answered as "PING".
			String request = text.substring(text.indexOf("<REQUTEXT>") + 10, text.indexOf("</REQUTEXT>"));
			// Export parameters go under OUTPUT inside a RESPONSE root, and the listener writes
			// them into the sender's function.
			answer(message, JMSConstants.TEXT_MESSAGE, "<RESPONSE><STFC_CONNECTION><OUTPUT><ECHOTEXT>"
					+ request.toUpperCase() + "</ECHOTEXT><RESPTEXT>answered</RESPTEXT></OUTPUT></STFC_CONNECTION></RESPONSE>");
		});
		SAPEventInteractionSpec spec = spec("EVT_SYNC", "STFC_CONNECTION", "dynamicTopics/sap.sync");
		spec.setReplyType(EventInteractionSpec.SYNCHRONOUS);
		spec.setMessageType(JMSConstants.TEXT_MESSAGE);
		// Bounds how long the listener waits for the answer before the event fails.
		start(GW_SERV, spec).setResponseTimeout(5000);
		JCO.Function function = stfcConnection("ping");
		// Returns only after the answer is written back, so the export parameters can be read at
		// once.
		StandInSAP.send(GW_HOST, GW_SERV, "EVT_SYNC", function);
		assertEquals("PING", function.getExportParameterList().getString("ECHOTEXT"));
		assertEquals("answered", function.getExportParameterList().getString("RESPTEXT"));
	}

	@Test
	public void unansweredSynchronousEventFailsBackToTheSender() throws Exception {
		SAPEventInteractionSpec spec = spec("EVT_NOANSWER", "STFC_CONNECTION", "dynamicTopics/sap.unanswered");
		spec.setReplyType(EventInteractionSpec.SYNCHRONOUS);
		// Nobody answers this destination. A timeout of 300 against the 5000 checked below shows
		// that the spec's timeout ends the call, not a longer wait.
		start(GW_SERV, spec).setResponseTimeout(300);
		long begin = System.currentTimeMillis();
		try {
			StandInSAP.send(GW_HOST, GW_SERV, "EVT_NOANSWER", stfcConnection("anyone?"));
			fail("an unanswered event must fail");
		} catch (JCO.Exception je) {
			assertTrue(je.getMessage(), je.getMessage().contains("no_event_response"));
		}
		assertTrue(System.currentTimeMillis() - begin < 5000);
	}

	@Test
	public void idocIsDispatchedByItsTypeAndExpandedByTheModel() throws Exception {
		BlockingQueue<Message> topic = subscribe(JMSConstants.TOPIC, "dynamicTopics/sap.idocs");
		// The IDoc type takes the place of the function name, because IDoc listeners are found by
		// the type in the control record set in idoc().
		SAPEventInteractionSpec spec = spec("EVT_IDOC", StandInSAP.IDOC_TYPE, "dynamicTopics/sap.idocs");
		spec.setReplyType(EventInteractionSpec.ASYNCHRONOUS);
		spec.setSapIDocument(true);
		spec.setExpandIDocument(true);
		// the IDoc models as a tool has the adapter build them
		RepositoryDesc repository = factory.createRepositoryDescriptor();
		logon(repository.getProperties());
		// Builds the request and response IDoc models onto the spec before start, so the listener
		// has them for expanding SDATA.
		factory.getEISServices().getRequestSchema(repository, spec);
		factory.getEISServices().getResponseSchema(repository, spec);
		start(GW_SERV, spec);

		StandInSAP.send(GW_HOST, GW_SERV, "EVT_IDOC", idoc());

		// SDATA arrives split into the fields of segment Z1ORDHD; the worked numbers are in
		// idoc().
		Document event = ((JDOMRecord) ((ObjectMessage) next(topic)).getObject()).getDocument();
		org.jdom.Element sdata = event.getRootElement().getChild("IDOC_INBOUND_ASYNCHRONOUS").getChild("TABLES")
				.getChild("IDOC_DATA_REC_40").getChild("item").getChild("SDATA");
		assertEquals("4711", sdata.getChildText("ORDERNO"));
		assertEquals("20261210", sdata.getChildText("ORDDATE"));

		try {
			// Only the IDoc listener is registered on this program id, so any other function is
			// refused.
			StandInSAP.send(GW_HOST, GW_SERV, "EVT_IDOC", stfcConnection("unheard"));
			fail("a function without a listener must be refused");
		} catch (JCO.Exception je) {
			assertTrue(je.getMessage(), je.getMessage().contains("no_function_defined:STFC_CONNECTION"));
		}
	}

	@Test
	public void eventThroughTheMappedAndClassTranslators() throws Exception {
		answer("dynamicTopics/sap.mapped", message -> {
			CciMappedRecord event = (CciMappedRecord) ((ObjectMessage) message).getObject();
			CciMappedRecord export = new CciMappedRecord();
			// Mapped records carry IMPORT_PARAMS, EXPORT_PARAMS and TABLE_PARAMS, each a mapped
			// record keyed by parameter name.
			export.put("ECHOTEXT", ((String) ((CciMappedRecord) event.get("IMPORT_PARAMS")).get("REQUTEXT")).toUpperCase());
			CciMappedRecord answer = new CciMappedRecord();
			answer.put("EXPORT_PARAMS", export);
			answer.put("TABLE_PARAMS", new CciMappedRecord());
			answer(message, JMSConstants.OBJECT_MESSAGE, answer);
		});
		SAPEventInteractionSpec spec = spec("EVT_MAPPED", "STFC_CONNECTION", "dynamicTopics/sap.mapped");
		// The reply type is left as the descriptor sets it, and the listener still waits for the
		// answer and applies it.
		spec.setTranslatorClass("com.evlavel.ra.sap.translator.MappedEventRecordTranslator");
		start(GW_SERV, spec).setResponseTimeout(5000);
		JCO.Function function = stfcConnection("mapped");
		StandInSAP.send(GW_HOST, GW_SERV, "EVT_MAPPED", function);
		assertEquals("MAPPED", function.getExportParameterList().getString("ECHOTEXT"));

		BlockingQueue<Message> topic = subscribe(JMSConstants.TOPIC, "dynamicTopics/sap.records");
		spec = spec("EVT_CLASS", "STFC_CONNECTION", "dynamicTopics/sap.records");
		spec.setReplyType(EventInteractionSpec.ASYNCHRONOUS);
		spec.setTranslatorClass(SAPEventInteractionSpec.EIS_EVENT_TRANSLATOR);
		// The translator creates the request as this class by its name. The nested class's binary
		// name contains a dollar sign, which Class.forName accepts.
		spec.setClassName(StfcConnectionEvent.class.getName());
		start(GW_SERV, spec);
		StandInSAP.send(GW_HOST, GW_SERV, "EVT_CLASS", stfcConnection("classed"));
		CciEISClassRecord classed = (CciEISClassRecord) ((ObjectMessage) next(topic)).getObject();
		assertEquals("classed", ((StfcConnectionEvent) classed.getRequestFunction()).getRequtext());
	}

	@Test
	public void mappedIDocEventKeepsBothTables() throws Exception {
		BlockingQueue<Message> topic = subscribe(JMSConstants.TOPIC, "dynamicTopics/sap.mappedidocs");
		SAPEventInteractionSpec spec = spec("EVT_MAPPED_IDOC", StandInSAP.IDOC_TYPE, "dynamicTopics/sap.mappedidocs");
		spec.setReplyType(EventInteractionSpec.ASYNCHRONOUS);
		spec.setSapIDocument(true);
		spec.setTranslatorClass("com.evlavel.ra.sap.translator.MappedEventRecordTranslator");
		start(GW_SERV, spec);
		StandInSAP.send(GW_HOST, GW_SERV, "EVT_MAPPED_IDOC", idoc());
		CciMappedRecord event = (CciMappedRecord) ((ObjectMessage) next(topic)).getObject();
		CciMappedRecord tables = (CciMappedRecord) event.get("TABLE_PARAMS");
		// keyed by the tables' types
		assertNotNull(tables.toString(), tables.get("EDI_DC40"));
		assertNotNull(tables.toString(), tables.get("EDI_DD40"));
	}

	@Test
	public void stoppedListenersAreRemovedAndTheLastStopsTheServers() throws Exception {
		// A gateway service of its own, so listeners of other tests on sapgw00 do not keep this
		// program id's servers running.
		String serv = "sapgw05";
		BlockingQueue<Message> topic = subscribe(JMSConstants.TOPIC, "dynamicTopics/sap.stop");
		SAPEventInteractionSpec spec = spec("EVT_STOP", "STFC_CONNECTION", "dynamicTopics/sap.stop");
		spec.setReplyType(EventInteractionSpec.ASYNCHRONOUS);
		AbstractMessageListener connection = start(serv, spec);
		// Same program id with a second function, so both listeners share the program id's
		// servers.
		spec = spec("EVT_STOP", "STFC_STRUCTURE", "dynamicTopics/sap.stop");
		spec.setReplyType(EventInteractionSpec.ASYNCHRONOUS);
		AbstractMessageListener structure = start(serv, spec);
		RepositoryManager manager = RepositoryManager.getInstance();
		IRepository repository = manager.getRepository(
				new SAPConnectionRequestInfo(StandInSAP.DEFAULT_USER, StandInSAP.DEFAULT_PASSWORD, "100", "EN", "localhost", "00"),
				GW_HOST, serv);
		// Released at once. The reference is still kept for the check at the end, after the last
		// listener stops.
		manager.releaseRepository(GW_HOST, serv);

		// stop() takes the listener out of started, so stopAll does not stop it again.
		stop(connection);
		try {
			StandInSAP.send(GW_HOST, serv, "EVT_STOP", stfcConnection("stopped"));
			fail("a stopped listener must be gone");
		} catch (JCO.Exception je) {
			assertTrue(je.getMessage(), je.getMessage().contains("no_function_defined:STFC_CONNECTION"));
		}
		// Still delivered, because stopping one listener leaves the servers up for the other.
		StandInSAP.send(GW_HOST, serv, "EVT_STOP", StandInSAP.createFunction("STFC_STRUCTURE"));
		String event = ((JDOMRecord) ((ObjectMessage) next(topic)).getObject()).getDocumentString();
		assertTrue(event, event.startsWith("<REQUEST><STFC_STRUCTURE>"));

		stop(structure);
		try {
			StandInSAP.send(GW_HOST, serv, "EVT_STOP", StandInSAP.createFunction("STFC_STRUCTURE"));
			fail("the program id's servers must be stopped");
		} catch (JCO.Exception je) {
			// With no server left, the call cannot reach the program id at all, unlike the
			// no_function_defined refusal above.
			assertEquals("RFC_ERROR_COMMUNICATION", je.getKey());
		}
		try {
			repository.getFunctionTemplate("BAPI_TRANSACTION_ROLLBACK");
			fail("the repository's logon must be released");
		} catch (JCO.Exception je) {
			assertEquals("RFC_ERROR_COMMUNICATION", je.getKey());
		}
	}

	/** A request class for STFC_CONNECTION, as the class builder writes them. */
	public static class StfcConnectionEvent extends AbstractFunction {
		private String requtext;

		/**
		 * Public, static and with a public no-argument constructor, so the translator can create
		 * it by class name. The metadata maps field requtext to parameter REQUTEXT.
		 */
		public StfcConnectionEvent() {
			super(new ElementMetaData[] { new ElementMetaData("requtext", "REQUTEXT", (short) 0, (short) 0, null) });
		}

		public String getRequtext() {
			return requtext;
		}

		public void setRequtext(String requtext) {
			this.requtext = requtext;
		}
	}

	/**
	 * Returns the spec of a fresh event interaction descriptor whose properties are set by name.
	 */
	private SAPEventInteractionSpec spec(String programId, String function, String destination) throws Exception {
		EventInteractionDesc desc = factory.createEventInteractionDescriptor();
		set(desc.getProperties(), "programId", programId, "functionName", function,
				"eventConnectionFactoryName", CF, "eventTopicQueueName", destination);
		return (SAPEventInteractionSpec) desc.getEventInteractionSpec();
	}

	/**
	 * Every listener gets its own connection descriptor, all with the same logon.
	 */
	private AbstractMessageListener start(String gwServ, SAPEventInteractionSpec spec) throws Exception {
		ConnectionDesc cDesc = factory.createConnectionDescriptor();
		logon(cDesc.getProperties());
		EventConnectionDesc eDesc = factory.createEventConnectionDescriptor();
		set(eDesc.getProperties(), "gatewayHost", GW_HOST, "gatewayServer", gwServ);
		AbstractMessageListener listener = factory.createMessageListener();
		listener.setEventInteractionSpec(spec);
		listener.setEventConnectionSpec((EventConnectionSpec) eDesc.getConnectionObject());
		listener.setService(factory.getEISServices());
		listener.setConnectionDesc(cDesc);
		listener.start();
		// Added only once start() returns, so a listener whose start threw is not stopped in
		// stopAll.
		started.add(listener);
		return listener;
	}

	private void stop(AbstractMessageListener listener) throws Exception {
		started.remove(listener);
		listener.stop();
	}

	private static void logon(Property[] properties) {
		set(properties, "userName", StandInSAP.DEFAULT_USER, "password", StandInSAP.DEFAULT_PASSWORD,
				"client", "100", "language", "EN", "server", "localhost", "systemNumber", "00");
	}

	/**
	 * Arguments go in name, value pairs. A name that matches no property is passed over without
	 * error.
	 */
	private static void set(Property[] properties, String... namesAndValues) {
		for (int i = 0; i < namesAndValues.length; i += 2)
			for (Property property : properties)
				if (property.getName().equals(namesAndValues[i]))
					property.setValue(namesAndValues[i + 1]);
	}

	private static JCO.Function idoc() {
		JCO.Function idoc = StandInSAP.createFunction("IDOC_INBOUND_ASYNCHRONOUS");
		JCO.Table control = idoc.getTableParameterList().getTable("IDOC_CONTROL_REC_40");
		control.appendRow();
		// This type is what an IDoc listener is dispatched by.
		control.setValue(StandInSAP.IDOC_TYPE, "IDOCTYP");
		JCO.Table data = idoc.getTableParameterList().getTable("IDOC_DATA_REC_40");
		data.appendRow();
		data.setValue("Z1ORDHD", "SEGNAM");
		// SDATA is fixed width: "4711" padded to ten characters, then "20261210". Expanded by the
		// model, this gives ORDERNO 4711 and ORDDATE 20261210.
		data.setValue("4711      20261210", "SDATA");
		return idoc;
	}

	private static JCO.Function stfcConnection(String text) {
		JCO.Function function = StandInSAP.createFunction("STFC_CONNECTION");
		function.getImportParameterList().setValue(text, "REQUTEXT");
		return function;
	}

	/** answers an event on the event response topic, filtered by the event's correlation id */
	private static void answer(Message event, int messageType, Object answer) throws JMSException {
		// A new publisher for each answer, on the event response topic and its factory rather than
		// on the event's destination.
		MessagePublisher publisher = new MessagePublisher(ctx, JMSConstants.TOPIC,
				JMSConstants.EVENT_RESPONSE_TOPIC, JMSConstants.EVENT_RESPONSE_TOPIC_CONNECTION_FACTORY);
		// Carries the event's correlation id, so the listener waiting on this event takes this
		// answer.
		publisher.setMessageFilter(event.getJMSCorrelationID());
		publisher.setMessageType(messageType);
		publisher.setPayload(answer);
		publisher.publish();
	}

	private interface Answerer {
		void onMessage(Message message) throws JMSException;
	}

	private void answer(String destination, Answerer answerer) throws JMSException {
		// javax.jms.MessageListener declares no checked exception, so a JMSException from an
		// answer is rethrown unchecked.
		subscribe(JMSConstants.TOPIC, destination, message -> {
			try {
				answerer.onMessage(message);
			} catch (JMSException je) {
				throw new RuntimeException(je);
			}
		});
	}

	private BlockingQueue<Message> subscribe(int type, String destination) throws JMSException {
		BlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();
		// The queue is unbounded, so add() never refuses a message.
		subscribe(type, destination, messages::add);
		return messages;
	}

	private void subscribe(int type, String destination, javax.jms.MessageListener listener) throws JMSException {
		MessageSubscriber subscriber = new MessageSubscriber(ctx, type, destination, CF, listener);
		subscriber.subscribe();
		// Kept only after subscribe() succeeds, for stopAll.
		subscribers.add(subscriber);
	}

	private static Message next(BlockingQueue<Message> messages) throws InterruptedException {
		// Waits five seconds at most; an empty poll fails the test with a message instead of
		// hanging.
		Message message = messages.poll(5, TimeUnit.SECONDS);
		assertNotNull("no event arrived", message);
		return message;
	}

	@Test
	public void answerTheTranslatorRefusesFailsBackToTheSender() throws Exception {
		// Answers an empty mapped record to a spec left on the default translator, which takes
		// only a JDOMRecord.
		answer("dynamicTopics/sap.refused", message -> answer(message, JMSConstants.OBJECT_MESSAGE, new CciMappedRecord()));
		SAPEventInteractionSpec spec = spec("EVT_REFUSED", "STFC_CONNECTION", "dynamicTopics/sap.refused");
		spec.setReplyType(EventInteractionSpec.SYNCHRONOUS);
		start(GW_SERV, spec).setResponseTimeout(5000);
		try {
			StandInSAP.send(GW_HOST, GW_SERV, "EVT_REFUSED", stfcConnection("refused"));
			fail("a mapped answer to the JDOM translator must fail");
		} catch (JCO.Exception je) {
			assertTrue(je.getMessage(), je.getMessage().contains("object_no_instance_of_JDOMRecord"));
		}
	}

	@Test
	public void functionListenersOfTheSameProgramAndFunctionAreEqual() {
		FunctionListener listener = new FunctionListener("EVT_EQUAL", "STFC_CONNECTION", null);
		// New strings, so equality must hold by value and not by identity.
		FunctionListener same = new FunctionListener(new String("EVT_EQUAL"), new String("STFC_CONNECTION"), null);
		assertEquals(listener, same);
		// A set lookup also needs hashCode to agree with equals.
		assertTrue(new java.util.HashSet<FunctionListener>(java.util.Collections.singleton(listener)).contains(same));
	}

	/** A reply class for STFC_CONNECTION; its text is read only once set. */
	public static class EchoReply extends AbstractFunction {
		private String echotext;

		public EchoReply() {
			super(new ElementMetaData[] { new ElementMetaData("echotext", "ECHOTEXT", (short) 0, (short) 0, null) });
		}

		public String getEchotext() {
			// Throws while unset, so a translator reading it fails; see
			// eventTranslatorsSetTheReplyOrFail.
			if (echotext == null)
				throw new IllegalStateException("no text set");
			return echotext;
		}

		public void setEchotext(String echotext) {
			this.echotext = echotext;
		}
	}

	@Test
	public void eventTranslatorsSetTheReplyOrFail() throws Exception {
		SAPEventInteractionSpec spec = spec("EVT_REPLY", "STFC_CONNECTION", "dynamicTopics/sap.reply");
		JCO.Function function = stfcConnection("reply");
		MappedEventRecordTranslator mapped = new MappedEventRecordTranslator();
		// The function whose export parameters receive the reply comes first, then the spec.
		mapped.init(new Object[] { function, spec });
		try {
			// The mapped translator refuses a JDOMRecord as a reply.
			mapped.toNative(new JDOMRecord());
			fail("a mapped reply taken from a JDOMRecord");
		} catch (EISException expected) {
		}
		// a reply without tables
		CciMappedRecord export = new CciMappedRecord();
		export.put("ECHOTEXT", "MAPPED");
		CciMappedRecord reply = new CciMappedRecord();
		reply.put("EXPORT_PARAMS", export);
		mapped.toNative(reply);
		assertEquals("MAPPED", function.getExportParameterList().getString("ECHOTEXT"));

		EISClassEventRecordTranslator classed = new EISClassEventRecordTranslator();
		classed.init(new Object[] { function, spec });
		EchoReply echo = new EchoReply();
		CciEISClassRecord record = new CciEISClassRecord();
		record.setResponseFunction(echo);
		try {
			// echotext is still unset, so reading the reply throws and the translator reports an
			// EISException.
			classed.toNative(record);
			fail("a reply taken from an unreadable response");
		} catch (EISException expected) {
		}
		echo.setEchotext("CLASSED");
		// The same record succeeds once the text is set.
		classed.toNative(record);
		assertEquals("CLASSED", function.getExportParameterList().getString("ECHOTEXT"));
	}
}
