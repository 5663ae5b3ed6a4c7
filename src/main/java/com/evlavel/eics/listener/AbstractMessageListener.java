package com.evlavel.eics.listener;

import com.evlavel.eics.descriptor.ConnectionDesc;
import com.evlavel.eics.exception.EICSException;
import com.evlavel.eics.services.EISServices;
import com.evlavel.ra.cci.EventConnectionSpec;
import com.evlavel.ra.cci.EventInteractionSpec;
import com.evlavel.ra.cci.JDOMRecord;
import com.evlavel.util.JMSConstants;
import com.evlavel.util.MessagePublisher;
import com.evlavel.util.MessageSubscriber;
import com.evlavel.util.TimeoutThread;

import java.util.UUID;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.resource.cci.Record;

/**
 * Base of the adapters' event listeners. A listener is given its event
 * interaction spec, event connection spec, services and connection descriptor
 * before start; each event it receives is handed on over JMS as the event
 * interaction spec says (connection factory, topic or queue name, topic or
 * queue, message type).
 * <p>
 * With a synchronous reply type the event carries a JMS correlation id and the
 * listener waits for the answer on the event response topic
 * (<code>JMSConstants.EVENT_RESPONSE_TOPIC</code> through
 * <code>JMSConstants.EVENT_RESPONSE_TOPIC_CONNECTION_FACTORY</code>): the answer
 * is published there with that correlation id as its message filter (JMS type),
 * as an object message holding a record or a text message holding the XML
 * document. An answer that does not come within the response timeout ends in a
 * JMSException.
 */
public abstract class AbstractMessageListener {

	/**
	 * Used as the source class name in every entering, exiting and throwing log record of this
	 * class.
	 */
	private static final String CLASS_NAME = "com.evlavel.eics.listener.AbstractMessageListener";

	private static Logger logger = Logger.getLogger(CLASS_NAME);

	protected EventInteractionSpec eventISpec = null;

	protected EventConnectionSpec eventCSpec = null;

	protected EISServices service = null;

	protected ConnectionDesc cDesc = null;

	/**
	 * Milliseconds to wait for the answer to a synchronous event.
	 */
	protected long responseTimeout = 60000;

	public abstract void start() throws EICSException;

	public abstract void stop() throws EICSException;

	public EventInteractionSpec getEventInteractionSpec() {
		return eventISpec;
	}

	public void setEventInteractionSpec(EventInteractionSpec eventISpec) {
		this.eventISpec = eventISpec;
	}

	public void setEventConnectionSpec(EventConnectionSpec eventCSpec) {
		this.eventCSpec = eventCSpec;
	}

	public void setService(EISServices service) {
		this.service = service;
	}

	public void setConnectionDesc(ConnectionDesc cDesc) {
		this.cDesc = cDesc;
	}

	public void setResponseTimeout(long responseTimeout) {
		this.responseTimeout = responseTimeout;
	}

	/**
	 * Hands an event record on over JMS.
	 * 
	 * @return the answer record with a synchronous reply type, otherwise null
	 */
	public Object performAction(Record record) throws JMSException {
		return publish(record);
	}

	/**
	 * Hands an event text on over JMS.
	 * 
	 * @return the answer record with a synchronous reply type, otherwise null
	 */
	public Object performAction(String text) throws JMSException {
		return publish(text);
	}

	/**
	 * Publishes through the JNDI names the event interaction spec gives. With a synchronous reply
	 * type it then blocks until the answer arrives or responseTimeout runs out; otherwise it
	 * returns null straight after publishing.
	 */
	private Object publish(Object payload) throws JMSException {
		logger.entering(CLASS_NAME, "publish", eventISpec);
		Context ctx = null;
		MessageSubscriber subscriber = null;
		Object answer = null;
		try {
			ctx = new InitialContext();
			MessagePublisher publisher = new MessagePublisher(ctx,
					eventISpec.getJmsType(), eventISpec.getEventTopicQueueName(),
					eventISpec.getEventConnectionFactoryName());
			publisher.setMessageType(eventISpec.getMessageType());
			publisher.setPayload(payload);
			if (eventISpec.isSynchronous()) {
				// A fresh random id per event, so an answer can only be matched to the event that
				// asked for it.
				String correlationId = UUID.randomUUID().toString();
				publisher.setJMSCorrelationId(correlationId);
				ResponseListener response = new ResponseListener();
				subscriber = new MessageSubscriber(ctx, JMSConstants.TOPIC,
						JMSConstants.EVENT_RESPONSE_TOPIC,
						JMSConstants.EVENT_RESPONSE_TOPIC_CONNECTION_FACTORY,
						response);
				subscriber.setMessageFilter(correlationId);
				// The subscriber must listen before the event goes out, or an answer that comes
				// back quickly could pass before anyone listens for it.
				subscriber.subscribe();
				publisher.publish();
				answer = response.waitForAnswer(correlationId);
			} else {
				publisher.publish();
			}
		} catch (NamingException ne) {
			logger.throwing(CLASS_NAME, "publish", ne);
			throw new JMSException(ne.getMessage());
		} finally {
			// Runs on every path, timeouts and interrupts included, so no response subscriber
			// outlives its call.
			if (subscriber != null) {
				subscriber.stop();
			}
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException ne) {
					logger.fine("error closing context: " + ne.getMessage());
				}
			}
		}
		logger.exiting(CLASS_NAME, "publish", answer);
		return answer;
	}

	/**
	 * Keeps the answer to a synchronous event.
	 */
	private class ResponseListener implements MessageListener {

		private Message message = null;

		/**
		 * Called on the JMS delivery thread. It takes the monitor that waitForAnswer releases
		 * while waiting, and wakes it.
		 */
		public synchronized void onMessage(Message message) {
			this.message = message;
			notifyAll();
		}

		private synchronized Object waitForAnswer(String correlationId)
				throws JMSException {
			TimeoutThread timeout = new TimeoutThread(responseTimeout);
			timeout.start();
			// Polls every 50 ms, since wait releases the monitor for onMessage. The loop ends when
			// an answer is kept or the timeout thread no longer reports itself asleep, i.e. after
			// about responseTimeout ms (60000 by default).
			while (message == null && timeout.isAsleep()) {
				try {
					wait(50);
				} catch (InterruptedException ie) {
					// Stops the timer and restores the interrupt flag before giving up, so the
					// caller's thread still sees the interrupt.
					timeout.interrupt();
					Thread.currentThread().interrupt();
					throw new JMSException("interrupted waiting for event response " + correlationId);
				}
			}
			timeout.interrupt();
			if (message == null) {
				JMSException je = new JMSException("no_event_response:" + correlationId
						+ " in " + responseTimeout + " ms");
				logger.throwing(CLASS_NAME, "waitForAnswer", je);
				throw je;
			}
			// A text answer becomes a JDOMRecord of its XML. Any other message type is cast to
			// ObjectMessage, so another kind of answer fails with a ClassCastException.
			if (message instanceof TextMessage) {
				JDOMRecord record = new JDOMRecord();
				record.setDocumentString(((TextMessage) message).getText());
				return record;
			}
			return ((ObjectMessage) message).getObject();
		}
	}
}
