package com.evlavel.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** MessagePublisher and MessageSubscriber on the embedded broker, found through JNDI (jndi.properties). */
public class MessagingTest {
    private static final String TOPIC = "dynamicTopics/util.test.topic";
    private static final String QUEUE = "dynamicQueues/util.test.queue";
    private static Context ctx;

    /**
     * One JNDI context serves every test in the class and is closed once at the end.
     */
    @BeforeClass public static void context() throws Exception { ctx = new InitialContext(); }
    @AfterClass public static void close() throws Exception { ctx.close(); }

    private static MessagePublisher publisher(int type, String dest, int msgType, Object payload) {
        MessagePublisher p = new MessagePublisher(ctx, type, dest,
                type == JMSConstants.TOPIC ? "TopicConnectionFactory" : "QueueConnectionFactory");
        p.setMessageType(msgType);
        p.setPayload(payload);
        return p;
    }

    private static MessageSubscriber subscriber(int type, String dest, LinkedBlockingQueue<Message> got) {
        return new MessageSubscriber(ctx, type, dest,
                type == JMSConstants.TOPIC ? "TopicConnectionFactory" : "QueueConnectionFactory", got::add);
    }

    @Test public void publishesTextBytesAndObjectOnATopicToASubscriber() throws Exception {
        LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<>();
        MessageSubscriber sub = subscriber(JMSConstants.TOPIC, TOPIC, got);
        // Subscribing before publishing matters on a topic, which does not keep messages for later
        // subscribers.
        sub.subscribe();
        try {
            publisher(JMSConstants.TOPIC, TOPIC, JMSConstants.TEXT_MESSAGE, "hello").publish();
            publisher(JMSConstants.TOPIC, TOPIC, JMSConstants.BYTES_MESSAGE, new byte[] {1, 2, 3}).publish();
            publisher(JMSConstants.TOPIC, TOPIC, JMSConstants.OBJECT_MESSAGE, 42).publish();
            // The polls assume the three messages arrive in the order they were published.
            assertEquals("hello", ((TextMessage) got.poll(10, TimeUnit.SECONDS)).getText());
            BytesMessage bytes = (BytesMessage) got.poll(10, TimeUnit.SECONDS);
            byte[] b = new byte[(int) bytes.getBodyLength()];
            bytes.readBytes(b);
            assertArrayEquals(new byte[] {1, 2, 3}, b);
            assertEquals(42, ((ObjectMessage) got.poll(10, TimeUnit.SECONDS)).getObject());
        } finally {
            sub.stop();
        }
    }

    @Test public void queueSubscriptionsFilterByTypeAndByCorrelationId() throws Exception {
        LinkedBlockingQueue<Message> typed = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<Message> correlated = new LinkedBlockingQueue<>();
        MessageSubscriber byType = subscriber(JMSConstants.QUEUE, QUEUE, typed);
        // The message filter matches the JMS type, and the correlation id matches
        // JMSCorrelationID.
        byType.setMessageFilter("order");
        // Both subscribers share one queue, so each message goes to only one of them, chosen by
        // its selector.
        MessageSubscriber byId = subscriber(JMSConstants.QUEUE, QUEUE, correlated);
        byId.setJmsCorrelationId("id-7");
        byType.subscribe();
        byId.subscribe();
        try {
            MessagePublisher p = publisher(JMSConstants.QUEUE, QUEUE, JMSConstants.TEXT_MESSAGE, "typed");
            p.setMessageFilter("order");
            p.publish();
            p = publisher(JMSConstants.QUEUE, QUEUE, JMSConstants.BYTES_MESSAGE, "correlated");
            p.setJMSCorrelationId("id-7");
            p.publish();
            Message m = typed.poll(10, TimeUnit.SECONDS);
            assertEquals("order", m.getJMSType());
            assertEquals("typed", ((TextMessage) m).getText());
            BytesMessage bm = (BytesMessage) correlated.poll(10, TimeUnit.SECONDS);
            assertEquals("id-7", bm.getJMSCorrelationID());
            byte[] b = new byte[(int) bm.getBodyLength()];
            bm.readBytes(b);
            // A bytes message built from a non-byte-array payload carries the object in Java
            // serialization, so it reads back as the String.
            assertEquals("correlated", new ObjectInputStream(new ByteArrayInputStream(b)).readObject());
            // The correlated message must not also reach the type-filtered subscriber.
            assertNull(typed.poll(200, TimeUnit.MILLISECONDS));
        } finally {
            byType.stop();
            byId.stop();
        }
    }

    @Test public void queueSubscriptionFiltersByTypeAndCorrelationIdTogether() throws Exception {
        String queue = "dynamicQueues/util.test.both";
        LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<>();
        MessageSubscriber sub = subscriber(JMSConstants.QUEUE, queue, got);
        // Both conditions must hold: the "other" message with the same id is not delivered.
        sub.setMessageFilter("order");
        sub.setJmsCorrelationId("id-9");
        sub.subscribe();
        try {
            for (String type : Arrays.asList("other", "order")) {
                MessagePublisher p = publisher(JMSConstants.QUEUE, queue, JMSConstants.TEXT_MESSAGE, type);
                p.setMessageFilter(type);
                p.setJMSCorrelationId("id-9");
                p.publish();
            }
            assertEquals("order", ((TextMessage) got.poll(10, TimeUnit.SECONDS)).getText());
            assertNull(got.poll(200, TimeUnit.MILLISECONDS));
        } finally {
            sub.stop();
        }
    }

    @Test public void failedSubscribesCloseTheirConnections() throws Exception {
        // The open connection keeps the embedded broker and its client count stable while the
        // failing subscribers connect and disconnect.
        try (javax.jms.Connection held = ((javax.jms.ConnectionFactory) ctx.lookup("ConnectionFactory")).createConnection()) {
            held.start();
            org.apache.activemq.broker.Broker broker = org.apache.activemq.broker.BrokerRegistry.getInstance().lookup("localhost").getBroker();
            int clients = broker.getClients().length;
            for (int type : new int[] {JMSConstants.TOPIC, JMSConstants.QUEUE}) {
                try {
                    subscriber(type, "no.such.destination", new LinkedBlockingQueue<>()).subscribe();
                    fail();
                } catch (JMSException expected) {
                }
            }
            // An unchanged client count means each failed subscribe closed the connection it had
            // opened.
            assertEquals(clients, broker.getClients().length);
        }
    }

    @Test public void topicFilterSkipsOtherTypes() throws Exception {
        LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<>();
        MessageSubscriber sub = subscriber(JMSConstants.TOPIC, TOPIC, got);
        // The apostrophe checks that the type is quoted correctly inside the selector.
        sub.setMessageFilter("it's");
        sub.subscribe();
        try {
            for (String type : Arrays.asList("other", "it's")) {
                MessagePublisher p = publisher(JMSConstants.TOPIC, TOPIC, JMSConstants.TEXT_MESSAGE, type);
                p.setMessageFilter(type);
                p.publish();
            }
            assertEquals("it's", ((TextMessage) got.poll(10, TimeUnit.SECONDS)).getText());
            assertNull(got.poll(200, TimeUnit.MILLISECONDS));
        } finally {
            sub.stop();
        }
    }

    @Test public void missingDestinationsAndTypesAreRefused() throws Exception {
        // isValid checks only that the factory and destination can be looked up. Message type 0
        // plays no part.
        assertTrue(publisher(JMSConstants.TOPIC, TOPIC, 0, "x").isValid());
        assertTrue(publisher(JMSConstants.QUEUE, QUEUE, 0, "x").isValid());
        // Names without the dynamicTopics/ or dynamicQueues/ prefix are not bound in the JNDI
        // context, so the lookup fails.
        assertFalse(publisher(JMSConstants.TOPIC, "no.such.topic", 0, "x").isValid());
        assertFalse(publisher(JMSConstants.QUEUE, "no.such.queue", 0, "x").isValid());
        assertFalse(new MessagePublisher(ctx, JMSConstants.QUEUE, QUEUE, "NoFactory").isValid());
        // An unknown destination, destination kind 5, or a bytes message with a null payload each
        // make publish throw JMSException.
        for (MessagePublisher p : Arrays.asList(publisher(JMSConstants.TOPIC, "no.such.topic", 0, "x"),
                publisher(JMSConstants.QUEUE, "no.such.queue", 0, "x"), publisher(5, QUEUE, 0, "x"),
                publisher(JMSConstants.QUEUE, QUEUE, JMSConstants.BYTES_MESSAGE, null))) {
            try {
                p.publish();
                fail("published " + p);
            } catch (JMSException expected) {
            }
        }
        try {
            subscriber(JMSConstants.QUEUE, "no.such.queue", new LinkedBlockingQueue<>()).subscribe();
            fail();
        } catch (JMSException expected) {
            // The subscriber reports a missing queue with this exact message.
            assertEquals("Queue not found", expected.getMessage());
        }
    }
}
