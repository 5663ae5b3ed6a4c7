/*
 * Subscribes to a JMS topic whose name comes from system properties and passes each incoming
 * message's text to the inherited performAction. start builds a JNDI context and a
 * MessageSubscriber that calls onMessage on this object. stop halts that subscriber, so it must
 * follow a successful start. Failures in start and stop reach the caller as EICSException carrying
 * only the cause's message.
 */
package com.evlavel.ra.siebel.eai.listener;

import com.evlavel.eics.exception.EICSException;
import com.evlavel.eics.listener.AbstractMessageListener;
import com.evlavel.ra.siebel.eai.cci.SiebelEventInteractionSpec;
import com.evlavel.util.JMSConstants;
import com.evlavel.util.MessageSubscriber;

import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class SiebelMessageListener extends AbstractMessageListener implements MessageListener
  {
  private static final String CLASS_NAME = "com.evlavel.ra.siebel.eai.listener.SiebelMessageListener";
  private static Logger logger = Logger.getLogger(CLASS_NAME);
  private InitialContext ctx = null;
  private MessageSubscriber msgSub = null;

  /**
   * start listening
   * @throws EICSException
   */
  public void start() throws EICSException
    {
    logger.entering(CLASS_NAME, "start");

    // eventISpec comes from the superclass and must be a SiebelEventInteractionSpec, or this cast
    // throws ClassCastException before any JNDI or JMS work starts.
    String workFlowName = ((SiebelEventInteractionSpec)eventISpec).getWorkFlowName();

    try
      {
      ctx = new InitialContext();
      // Both names are read from JVM system properties; if either property is unset, null is
      // passed to the subscriber.
      String destinationName = System.getProperty("evlavel.outbound.siebel.servlet.topic");
      String connFactoryName = System.getProperty("evlavel.outbound.servlet.topic.conn.factory");
      // Passing this registers onMessage as the callback for delivered messages.
      msgSub = new MessageSubscriber(ctx, JMSConstants.TOPIC, destinationName, connFactoryName, this);
      String msgSelector = workFlowName;

      msgSub.subscribe();
      }
    catch (NamingException ne)
      {
      logger.throwing(CLASS_NAME, "start", ne);
      throw new EICSException(ne.getMessage());
      }
     catch (JMSException je)
      {
      logger.throwing(CLASS_NAME, "start", je);
      throw new EICSException(je.getMessage());
      }
    logger.exiting(CLASS_NAME, "start");
    }

  /**
   * stop listening
   * @throws EICSException
   */
  public void stop() throws EICSException
    {
    try
      {
      // msgSub is set only in start, so calling stop before start fails with NullPointerException.
      msgSub.stop();
      }
    catch (JMSException je)
      {
      throw new EICSException(je.getMessage());
      }
    }

  /**
   * define action to be performed from a message
   * @param msg
   */
  public void onMessage(Message msg)
    {
    logger.entering(CLASS_NAME, "onMessage");

    try
      {
      String msgText = "";
      // A message that is not a TextMessage is not rejected: performAction still runs, with an
      // empty string.
      if (msg instanceof TextMessage)
        {
        msgText = ((TextMessage)msg).getText();
        }
      performAction(msgText);
      }
    catch (JMSException je)
      {
      // The JMSException is logged and not rethrown, so onMessage returns normally.
      logger.warning("exception handling message: " + je.getMessage());
      }
    }
  }
