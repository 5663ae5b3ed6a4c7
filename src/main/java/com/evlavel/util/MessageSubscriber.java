/*
 * Attaches a message listener to a JMS topic or queue found through a naming context, and later
 * closes that attachment down. subscribe picks a private routine by destination type. That routine
 * looks up the connection factory, opens a connection and a non-transacted auto-acknowledge
 * session, and resolves the destination by its plain name, then by a topic/ or queue/ prefixed
 * name. It then builds an optional message selector, attaches the listener and starts the
 * connection. The filter and correlation id must be set before subscribe, since the selector is
 * built there, and stop relies on the handles that subscribe stored.
 */
package com.evlavel.util;

import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class MessageSubscriber {

	private Context ctx;
	// 0 = topic, 1 = queue
	private int destinationType = JMSConstants.TOPIC;
	private String destinationName;
	private String connFactoryName;

	private MessageListener listener;

	/**
	 * When not empty, subscribe turns this into a JMSType selector; changing it afterwards has no
	 * effect until subscribe runs again.
	 */
	private String messageFilter = null;
	/**
	 * Only the queue path reads this; topic subscriptions ignore it.
	 */
	private String jmsCorrelationId = null;

	// internal jms elements for topic
	private TopicConnectionFactory tconFactory;
	private TopicConnection tcon;
	private TopicSession tsession;
	private TopicSubscriber tsubscriber;
	private Topic topic;

	// internal jms elements for queue
	private QueueConnectionFactory qconFactory;
	private QueueConnection qcon;
	private QueueSession qsession;
	private QueueReceiver qReceiver;
	private Queue queue;

	private static final String CLASS_NAME = "com.evlavel.util.MessageSubscriber";

	private static Logger logger = Logger
			.getLogger("com.evlavel.util.MessageSubscriber");

	public MessageSubscriber(Context ctx, int destinationType,
			String destinationName, String connFactoryName,
			MessageListener listener) {
		this.ctx = ctx;
		this.destinationType = destinationType;
		this.destinationName = destinationName;
		this.connFactoryName = connFactoryName;
		this.listener = listener;
	}

	public void setMessageFilter(String messageFilter) {
		this.messageFilter = messageFilter;
	}

	public String getMessageFilter() {
		return messageFilter;
	}

	public void subscribe() throws JMSException {
		final String METHOD_NAME = "subscribe";
		logger.entering(CLASS_NAME, METHOD_NAME);

		switch (destinationType) {
		case JMSConstants.TOPIC:
			subscribeOnTopic();
			break;
		case JMSConstants.QUEUE:
			subscribeOnQueue();
			break;
		default:
			// Any value other than the two constants fails here, before any lookup or connection
			// is made.
			throw new JMSException("Not a valid destination type");
		}
	}

	// CONNECT AND SUBSCRIBE OPERATIONS
	private void subscribeOnTopic() throws JMSException {
		final String METHOD_NAME = "subscribeOnTopic";
		logger.entering(CLASS_NAME, METHOD_NAME);
		try {
			logger.fine("Attempting subscribe on topic " + destinationName
					+ " using factory " + connFactoryName);

			try {
				tconFactory = (TopicConnectionFactory) PortableRemoteObject
						.narrow(ctx.lookup(connFactoryName),
								TopicConnectionFactory.class);
			} catch (NamingException tfe) {

				// This exception is thrown inside the outer try, so the JMSException handler below
				// also catches it, logs it again and rethrows a new exception with the same
				// message.
				String msg = "TopicConnectionFactory not found: "
						+ connFactoryName + " (" + tfe.getMessage() + ")";

				logger.finest(msg);

				JMSException ex = new JMSException(msg);
				logger.throwing(CLASS_NAME, METHOD_NAME, ex);
				throw ex;
			}

			tcon = tconFactory.createTopicConnection();

			tsession = tcon.createTopicSession(false,
					Session.AUTO_ACKNOWLEDGE);
			try {
				topic = (Topic) PortableRemoteObject.narrow(ctx
						.lookup(destinationName), Topic.class);
			} catch (NamingException te) {
				// A name that fails the direct lookup is retried with a prefix, e.g. prices then
				// topic/prices; when both fail, the error names both.
				String jdestinationName = "topic/" + destinationName;
				try {
					topic = (Topic) PortableRemoteObject.narrow(
							ctx.lookup(jdestinationName), Topic.class);
				} catch (NamingException ne) {
					throw new JMSException("Topic '"	+ destinationName	+ "' or '" + jdestinationName + "' not found: " + ne.getMessage());
				}
			}
			if (messageFilter != null && !"".equals(messageFilter)) {
				// Single quotes are doubled so the filter stays one selector string literal, e.g.
				// O'Brien becomes JMSType = 'O''Brien'.
				String msgSelector = "JMSType = '" + getMessageFilter().replace("'", "''") + "'";
				// The false noLocal flag lets this subscriber also receive messages published over
				// this same connection.
				tsubscriber = tsession.createSubscriber(topic, msgSelector,
						false);
				logger.finest("JMSType:" + msgSelector);
			} else {
				tsubscriber = tsession.createSubscriber(topic);
			}
			tsubscriber.setMessageListener(listener);

			// Delivery to the listener starts only once the connection starts, which is why the
			// listener is attached first.
			tcon.start();
			logger.info("Message Subscriber on topic " + destinationName
					+ " started successfully...");

		} catch (JMSException je) {
			logger.throwing(CLASS_NAME, METHOD_NAME, je);
			if (tcon != null) {
				// closing the connection closes its session as well
				try {
					tcon.close();
				} catch (JMSException ce) {
					// the failure to subscribe is the one reported
				}
			}
			// The new exception carries only the message text; the original exception is not
			// attached as its cause.
			throw new JMSException(je.getMessage());
		}
		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	private void subscribeOnQueue() throws JMSException {
		logger.finer("Entering susbscribeOnQueue");
		try {
			logger.fine("Attempting subscribe on queue " + destinationName
					+ " using factory " + connFactoryName);

			try {
				qconFactory = (QueueConnectionFactory) PortableRemoteObject
						.narrow(ctx.lookup(connFactoryName),
								QueueConnectionFactory.class);
			} catch (NamingException tfe) {

				String msg = "QueueConnectionFactory not found: "
						+ connFactoryName + " (" + tfe.getMessage() + ")";

				logger.finest(msg);

				JMSException ex = new JMSException(msg);
				logger.throwing(CLASS_NAME, "subscribeOnQueue", ex);
				throw ex;
			}
			qcon = qconFactory.createQueueConnection();

			qsession = qcon.createQueueSession(false,
					QueueSession.AUTO_ACKNOWLEDGE);

			try {
				logger.info("Queue Destination Name : " + destinationName);
				queue = (Queue) PortableRemoteObject.narrow(ctx
						.lookup(destinationName), Queue.class);
			} catch (NamingException te) {
				try {
					// Same prefix fallback as the topic path, but here the error carries neither
					// the names nor the naming failure.
					String jdestinationName = "queue/" + destinationName;
					queue = (Queue) PortableRemoteObject.narrow(ctx
							.lookup(jdestinationName), Queue.class);
				} catch(NamingException ne) {
					throw new JMSException("Queue not found");
				}
			}
			String messageSelector = null;
			if (messageFilter != null && !messageFilter.equals(""))
				messageSelector = "JMSType = '" + messageFilter.replace("'", "''") + "'";

			// A correlation id is joined to any type filter with AND, e.g. filter order and id 42
			// give JMSType = 'order' AND JMSCorrelationID = '42'; with no filter, only the
			// correlation clause is used.
			if (jmsCorrelationId != null && !jmsCorrelationId.equals(""))
				messageSelector = (messageSelector != null ? messageSelector + " AND " : "")
						+ "JMSCorrelationID = '" + jmsCorrelationId.replace("'", "''")
						+ "'";

			if (messageSelector != null) {
				qReceiver = qsession.createReceiver(queue, messageSelector);
			} else {
				qReceiver = qsession.createReceiver(queue);
			}
			qReceiver.setMessageListener(listener);

			qcon.start();
			logger.info("Message Subscriber on queue " + destinationName
					+ " started successfully...");
		} catch (JMSException je) {
			logger.throwing(CLASS_NAME, "subscribeOnQueue", je);
			if (qcon != null) {
				// closing the connection closes its session as well
				try {
					qcon.close();
				} catch (JMSException ce) {
					// the failure to subscribe is the one reported
				}
			}
			throw new JMSException(je.getMessage());
		}
		logger.exiting(CLASS_NAME, "subscribeOnQueue");
	}

	/**
	 * Closes the receiver or subscriber, then the session, then the connection for the configured
	 * type, so it needs a subscribe that succeeded first; an unknown type does nothing. The first
	 * close that throws skips the rest and is rethrown with its message only.
	 */
	public void stop() throws JMSException {
		switch (destinationType) {
		case JMSConstants.TOPIC:
			try {
				tsubscriber.close();
				tsession.close();
				tcon.close();
			} catch (JMSException je) {
				throw new JMSException(je.getMessage());
			}
			break;
		case JMSConstants.QUEUE:
			try {
				qReceiver.close();
				qsession.close();
				qcon.close();
			} catch (JMSException jee) {
				throw new JMSException(jee.getMessage());
			}
			break;
		}
	}

	public String getJmsCorrelationId() {
		return jmsCorrelationId;
	}

	public void setJmsCorrelationId(String jmsCorrelationId) {
		this.jmsCorrelationId = jmsCorrelationId;
	}
}
