package com.evlavel.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.logging.Logger;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * This class can be used to either statically or dynamically post JMS messages
 * on a topic or a queue eg:
 * <p/>
 * Static posts:
 * To post a simple text message on a topic, create a MessagePublisher object by calling
 * mPublisher = new MessagePublisher(ctx, destinationType, destinationName, connFactoryName);
 * where ctx is the JNDI context used to look up the destination and the connection factory
 * on which it is exposed.
 * Set the actual text content of the message by calling the setPayload() function.
 * Invoke the publish() method when ready to post the message. Note that you can reuse
 * this mPublisher object to post multiple messages by setting the payload for the subsequent message.
 * <p/>
 * <p/>
 * Dynamic posts:
 * To post dynamic data on a topic (like flags from an input form) then just pass this data in the setPayload method
 * eg:
 * mp = new MessagePublisher(ctx, 0, "topics/someTopicName", "TopicConnectionFactory");
 * mp.setPayload(someData);
 * mp.publish();
 * <p/>
 * <p/>
 * You need to pass in the correct JNDI context depending upon the environment in which you intend to post
 * a message.
 * <p/>
 * <p/>
 * NOTE that the payload here passed in as java.lang.Object's.
 */
public class MessagePublisher implements JMSNames {
    private static final String CLASS_NAME = "com.evlavel.util.MessagePublisher";

    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    /**
     * Context to lookup resources
     */
    private Context ctx = null;

    /**
     * Must be TOPIC or QUEUE. Any other value makes publish throw and isValid return false.
     */
    private int destinationType = JMSConstants.TOPIC;
    private String destinationName = null;
    private String connFactoryName = null;
    /**
     * Kept across publish calls, so one instance can send the same payload again. A null payload
     * fails for text messages with NullPointerException and for bytes messages with JMSException.
     */
    private Object payload = null;
    private String messageFilter = null;
    /**
     * Defaults to OBJECT_MESSAGE. Any value other than TEXT_MESSAGE or BYTES_MESSAGE also builds
     * an object message.
     */
    private int messageType = JMSConstants.OBJECT_MESSAGE;
    /**
     * Null leaves the correlation ID unset. Unlike messageFilter, an empty string is still
     * applied.
     */
    private String jmsCorrelationId = null;

    /**
     * @param ctx context for lookup
     * @param destinationType topic or queue
     * @param destinationName JNDI name of the destination
     * @param connFactoryName JNDI connection factory name
     */
    public MessagePublisher(final Context ctx,
            final int destinationType,
            final String destinationName,
            final String connFactoryName) {
        logger.entering(CLASS_NAME, "MessagePublisher", new Object[]{ctx, "destinationType: " + destinationType,
            "destinationName: " + destinationName, "connFactoryName: " + connFactoryName});
        // Nothing is looked up here. Names are resolved again on every isValid and publish call.
        this.ctx = ctx;
        this.destinationType = destinationType;
        this.destinationName = destinationName;
        this.connFactoryName = connFactoryName;
    }


    /*
    *  method to check if the given queue/topic was invalid.
    *
    *  @return -  queue/topic is valid - true
    *             queue/topic is invalid - false
    */
    public boolean isValid() {
        // Only checks that both names resolve through ctx, and opens no connection, so true does
        // not guarantee a publish will succeed. Naming errors are logged and give false. A
        // ClassCastException from narrow or from the cast is not caught.
        boolean valid = false;
        switch (destinationType) {
            case JMSConstants.TOPIC:
                /* Look up the topic connection factory */
                try {
                    TopicConnectionFactory tconFactory = null;
                    Topic topic = null;

                    tconFactory = (TopicConnectionFactory)
                            PortableRemoteObject.narrow(
                            ctx.lookup(connFactoryName), TopicConnectionFactory.class);

                    /* Now, look up the desired topic */
                    topic = (Topic) PortableRemoteObject.narrow(ctx.lookup(destinationName),
                            Topic.class);
                    valid = true;

                } catch (NamingException fe) {
                    logger.throwing(CLASS_NAME, "isValid", fe);
                }
                break;
            case JMSConstants.QUEUE:
                /* Look up the queue connection factory */
                try {
                    QueueConnectionFactory qConFactory = null;
                    Queue queue = null;

                    // For a queue only the factory is narrowed; the destination is cast directly.
                    qConFactory = (QueueConnectionFactory)
                            PortableRemoteObject.narrow(
                            ctx.lookup(connFactoryName), QueueConnectionFactory.class);

                    /* Now, look up the desired queue */
                    queue = (Queue) ctx.lookup(destinationName);
                    valid = true;

                } catch (NamingException ne) {
                    logger.throwing(CLASS_NAME, "isValid", ne);
                }
                break;
        }
        return valid;
    }

    /**
     * Sets the JMS type applied to the message, which subscribers
     * can use to filter messages.
     */
    public void setMessageFilter(String messageFilter) {
        // Null or empty means no JMSType is set on published messages.
        this.messageFilter = messageFilter;
    }

    /**
     * gets the named filter value action for this message.
     */
    public String getMessageFilter() {
        return messageFilter;
    }

    /**
     * Publish the message on the JMS Topic or Queue
     */
    public void publish() throws JMSException {
        // Each call opens and closes its own connection, session and producer, so nothing stays
        // open between publishes.
        switch (destinationType) {
            case JMSConstants.TOPIC:
                publishOnTopic();
                break;
            case JMSConstants.QUEUE:
                publishOnQueue();
                break;
            default:
                throw new JMSException("Not a valid destination type");
        }
    }

    /**
     * Publish the message on the JMS Topic
     */
    private void publishOnTopic() throws JMSException {
        /* Create the topic connection */
        TopicConnectionFactory tconFactory = null;
        TopicConnection tcon = null;
        TopicSession tsession = null;
        TopicPublisher tpublisher = null;
        Topic topic = null;
        Message message = null;

        try {
            logger.fine("Attempting publish on topic " + destinationName +
                    " using factory " + connFactoryName);
            try {
                /* Look up the conn factory by which the topic is exposed. */
                tconFactory = (TopicConnectionFactory)
                        PortableRemoteObject.narrow(
                        ctx.lookup(connFactoryName), TopicConnectionFactory.class);
            } catch (NamingException tfe) {
                // The naming failure is rethrown as JMSException, with the factory name and cause
                // message in the text.
                String msg = ("TopicConnectionFactory not found: "
                        + connFactoryName + " (" + tfe.getMessage() + ")");
                logger.finest(msg);

                JMSException ex = new JMSException(msg);
                logger.throwing(CLASS_NAME, "publishOnTopic", ex);
                throw ex;

            }
            tcon = tconFactory.createTopicConnection();

            // Non-transacted, so the send needs no commit; acknowledge mode applies only to
            // consumers.
            tsession = tcon.createTopicSession(false,
                    Session.AUTO_ACKNOWLEDGE);

            /* Now, look up the desired topic */

            try {
                topic = (Topic) PortableRemoteObject.narrow(ctx.lookup(destinationName),
                        Topic.class);
            } catch (NamingException ne) {
                logger.throwing(CLASS_NAME, "publishOnTopic", ne);
                throw new JMSException("Topic not found ");
            }
            tpublisher = tsession.createPublisher(topic);

            Object o;
            // TEXT sends payload.toString(). BYTES sends a byte[] as is, or else the serialized
            // payload. Anything else needs a Serializable payload, or the cast throws
            // ClassCastException.
            if (messageType == JMSConstants.TEXT_MESSAGE) {
                o = tsession.createTextMessage(payload.toString());
            } else if (messageType == JMSConstants.BYTES_MESSAGE) {
                o = tsession.createBytesMessage();
                ((BytesMessage) o).writeBytes(convertObjectToByteArray(payload));
            } else {
                o = tsession.createObjectMessage();
                ((ObjectMessage) o).setObject((Serializable) payload);
            }
            /* Start the topic connection */
            tcon.start();
            // An empty filter counts as no filter.
            if (messageFilter != null && !"".equals(messageFilter)) {
                ((Message) o).setJMSType(messageFilter);
                logger.fine("JMSType:" + messageFilter);
            }
            if (jmsCorrelationId != null) {
                ((Message) o).setJMSCorrelationID(jmsCorrelationId);
                logger.fine("JMSCorrelationId:" + jmsCorrelationId);
            }

            /* Publish the message */
            tpublisher.publish((Message) o);
            logger.fine("message published successfully on topic " + destinationName);
        } catch (JMSException je) {
            // JMSExceptions are rethrown unchanged. An IOException from serializing the payload is
            // wrapped, keeping only its message.
            logger.throwing(CLASS_NAME, "publishOnTopic", je);
            throw je;
        } catch (IOException ie) {
            logger.throwing(CLASS_NAME, "publishOnTopic", ie);
            throw new JMSException(ie.getMessage());
        } finally {
            // Closed in reverse order of creation. A JMSException here is only logged, so it never
            // replaces the outcome of the send.
            try {
                if (tpublisher != null) {
                    tpublisher.close();
                }
                if (tsession != null) {
                    tsession.close();
                }
                if (tcon != null) {
                    tcon.close();
                }
            } catch (JMSException fms) {
                logger.fine("Got JMSException while closing the topic publisher" +
                        fms.getMessage());
            }
        }
    }

    /**
     * Publish the message on the JMS Queue
     */
    private void publishOnQueue() throws JMSException {
        /* Create the queue connection */
        QueueConnectionFactory qconFactory = null;
        QueueConnection qcon = null;
        QueueSession qsession = null;
        QueueSender qsender = null;
        Queue queue = null;
        Message message = null;

        // Same steps as publishOnTopic, except that the queue is looked up without narrow and the
        // correlation ID is not logged.
        try {
            logger.fine("Attempting publish on queue " + destinationName +
                    " using factory " + connFactoryName);
            try {
                /* Look up the conn factory by which the queue is exposed. */
                qconFactory = (QueueConnectionFactory)
                        PortableRemoteObject.narrow(
                        ctx.lookup(connFactoryName), QueueConnectionFactory.class);
            } catch (NamingException tfe) {
                String msg = ("QueueConnectionFactory not found: "
                        + connFactoryName + " (" + tfe.getMessage() + ")");
                logger.finest(msg);

                JMSException ex = new JMSException(msg);
                logger.throwing(CLASS_NAME, "publishOnQueue", ex);
                throw ex;

            }
            qcon = qconFactory.createQueueConnection();
            qsession = qcon.createQueueSession(false,
                    Session.AUTO_ACKNOWLEDGE);

            /* Now, look up the desired queue */
            try {
                queue = (Queue) ctx.lookup(destinationName);
            } catch (NamingException que) {
                // The naming error is neither logged nor carried into this exception.
                throw new JMSException("Queue not found");
            }
            qsender = qsession.createSender(queue);

            Object o;
            if (messageType == JMSConstants.TEXT_MESSAGE) {
                o = qsession.createTextMessage(payload.toString());
            } else if (messageType == JMSConstants.BYTES_MESSAGE) {
                o = qsession.createBytesMessage();
                ((BytesMessage) o).writeBytes(convertObjectToByteArray(payload));
            } else {
                o = qsession.createObjectMessage();
                ((ObjectMessage) o).setObject((Serializable) payload);
            }
            /* Start the queue connection */
            qcon.start();
            if (messageFilter != null && !"".equals(messageFilter)) {
                ((Message) o).setJMSType(messageFilter);
                logger.fine("JMSType:" + messageFilter);
            }
            if (jmsCorrelationId != null) {
                ((Message) o).setJMSCorrelationID(jmsCorrelationId);
            }
            /* Send the message */
            qsender.send((Message) o);
            logger.fine("message published successfully on queue " + destinationName);


        } catch (JMSException je) {
            logger.throwing(CLASS_NAME, "publicOnQueue", je);
            throw je;
        } catch (IOException ie) {
            logger.throwing(CLASS_NAME, "publicOnQueue", ie);
            throw new JMSException(ie.getMessage());
        } finally {
            try {
                if (qsender != null) {
                    qsender.close();
                }
                if (qsession != null) {
                    qsession.close();
                }
                if (qcon != null) {
                    qcon.close();
                }
            } catch (JMSException fje) {
                logger.fine("Got JMSException while closing the queue sender" + fje.getMessage());
            }
        }
    }

    public String getJMSCorrelationId() {
        return this.jmsCorrelationId;
    }

    /*
    * Sets the correlation id that is set on the published message, so the
    * same id can be traced through the message lifetime.
    */
    public void setJMSCorrelationId(String jmsCorrelationId) {
        // Null leaves the ID unset. The value is reused for every later publish until changed.
        this.jmsCorrelationId = jmsCorrelationId;
    }

    /*
    * 0: TextMessage
    * 1: BytesMessage
    * 2: ObjectMessage
    * Setting to 2 by default.
    */
    public void setMessageType(int messageType) {
        // Not validated here. See messageType for how other values are handled.
        this.messageType = messageType;
    }

    /**
     * Sets the payload of this message. This could be overridden in subclasses
     * if a specific cast is required while receiving the payload on the
     * subscription side.
     */
    public void setPayload(Object object) {
        // Stored by reference, and the message is built from it only at publish time, so changes
        // made to the object before publish are sent.
        payload = object;
    }


    /**
     * Converts an object into a byte array
     */
    private byte[] convertObjectToByteArray(Object object) throws java.io.IOException {
        // A byte[] is passed through unchanged. Any other object is Java-serialized, so it and
        // everything it references must be Serializable, or NotSerializableException (an
        // IOException) is thrown. Null is rejected with IOException.
        byte[] bytearray = null;

        if (object != null) {
            if (object instanceof byte[]) {
                bytearray = (byte[]) object;
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(object);
                // Flushed so buffered object data reaches baos before toByteArray copies it.
                oos.flush();
                bytearray = baos.toByteArray();
            }
        } else {
            IOException io = new IOException("object_is_null");
            logger.throwing(CLASS_NAME, "convertObjectToByteArray", io);
            throw io;
        }
        return bytearray;
    }

}
