package com.evlavel.ra.siebel.eai.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evlavel.ra.siebel.eai.cci.SiebelEventInteractionSpec;
import com.evlavel.util.JMSConstants;
import com.evlavel.util.MessagePublisher;
import com.evlavel.util.MessageSubscriber;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import org.junit.Test;

public class SiebelMessageListenerTest {

  private static final String OUTBOUND_TOPIC = "dynamicTopics/siebel.outbound";
  private static final String EVENT_TOPIC = "dynamicTopics/siebel.events";
  private static final String FACTORY = "TopicConnectionFactory";

  private static void publish(InitialContext ctx, String text) throws Exception {
    MessagePublisher publisher = new MessagePublisher(ctx, JMSConstants.TOPIC, OUTBOUND_TOPIC, FACTORY);
    publisher.setMessageType(JMSConstants.TEXT_MESSAGE);
    publisher.setPayload(text);
    publisher.publish();
  }

  /**
   * The timeout bounds the whole test, so a listener that never forwards or never stops fails it
   * instead of hanging.
   */
  @Test(timeout = 30000)
  public void publishedTextIsHandedOnUntilStop() throws Exception {
    // Both properties are set before the listener starts and name the same topic and factory that
    // publish() sends to.
    System.setProperty("evlavel.outbound.siebel.servlet.topic", OUTBOUND_TOPIC);
    System.setProperty("evlavel.outbound.servlet.topic.conn.factory", FACTORY);
    InitialContext ctx = new InitialContext();
    BlockingQueue<Message> events = new LinkedBlockingQueue<>();
    MessageSubscriber eventSubscriber = new MessageSubscriber(ctx, JMSConstants.TOPIC, EVENT_TOPIC, FACTORY, events::add);
    // The event subscriber must be live before anything is published, because a non-durable topic
    // subscriber gets nothing sent before it subscribed.
    eventSubscriber.subscribe();
    try {
      SiebelEventInteractionSpec spec = new SiebelEventInteractionSpec();
      spec.setWorkFlowName("Order Workflow");
      spec.setEventConnectionFactoryName(FACTORY);
      spec.setEventTopicQueueName(EVENT_TOPIC);
      spec.setMessageType(JMSConstants.TEXT_MESSAGE);
      SiebelMessageListener listener = new SiebelMessageListener();
      listener.setEventInteractionSpec(spec);
      listener.start();

      publish(ctx, "<Order><Id>1-7</Id></Order>");
      // If nothing arrives within ten seconds, event is null and the call on it fails the test.
      Message event = events.poll(10, TimeUnit.SECONDS);
      assertEquals("<Order><Id>1-7</Id></Order>", ((TextMessage) event).getText());

      listener.stop();
      publish(ctx, "<Order><Id>1-8</Id></Order>");
      // After stop() the second order must not be handed on. Only one second is waited, so a later
      // delivery would go unnoticed.
      assertNull(events.poll(1, TimeUnit.SECONDS));
    } finally {
      eventSubscriber.stop();
      ctx.close();
    }
  }
}
