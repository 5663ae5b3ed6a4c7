/*
 * Holds the settings for delivering an event over JMS: whether the target is a queue or a topic,
 * the connection factory and destination names, the message type, a translator class name and
 * whether the reply is synchronous or asynchronous. Subclasses serve as the CCI InteractionSpec.
 * The fields are plain properties that setters store without checks, and the is-methods derive
 * booleans by comparing the stored ints with the constants.
 */
package com.evlavel.ra.cci;

import com.evlavel.util.JMSConstants;
import com.evlavel.util.LoggerFactory;

import java.io.Serializable;
import java.util.logging.Logger;

import javax.resource.cci.InteractionSpec;

public abstract class EventInteractionSpec
implements InteractionSpec, Serializable
{
    private static final String CLASS_NAME =
            "com.evlavel.ra.cci.EventInteractionSpec";
    private static final Logger logger =
            LoggerFactory.getLogger(CLASS_NAME,
            "jcabase-bundle");

    /**
     * ASYNCHRONOUS and SYNCHRONOUS are the only reply types that isAsynchronous and isSynchronous
     * recognise, so any other int makes both return false.
     */
    public static final int ASYNCHRONOUS = 0;

    public static final int SYNCHRONOUS = 1;

    /**
     * Both name fields start at this value, so a spec whose names were never set reports "Default"
     * rather than null.
     */
    public static final String DEFAULT = "Default"; 
    /**
    *  The type of JMS Target to deliver the event to ( Queue/Topic)
    */
    protected int jmsType = JMSConstants.TOPIC;
    protected int replyType = ASYNCHRONOUS;
    protected String translatorClass = null;

    /**
    *  Name of the JMS Connection Factory to create JMSConnection
    */
    protected String eventConnectionFactoryName = DEFAULT;
    /**
    *  Name of the Queue or Topic which will be used to deliver the event
    */
    protected String eventTopicQueueName = DEFAULT;
    // JMS message type the event is published as
    protected int messageType = JMSConstants.OBJECT_MESSAGE;

    public EventInteractionSpec()
    {
    }

    /**
     * Only a case-insensitive "QUEUE" changes the type: "queue" sets QUEUE, while any other
     * string, including "TOPIC", leaves jmsType as it was, and a null argument throws
     * NullPointerException.
     */
    public void setJmsType(String type_)
    {
        if( type_.equalsIgnoreCase("QUEUE") )
        {
            jmsType = JMSConstants.QUEUE;
        }
    }
    /**
     * The int overload stores any value as given, and a value that is neither QUEUE nor TOPIC
     * makes both isTopic and isQueue return false.
     */
    public void setJmsType(int type_)
    {
        jmsType = type_;
    }

    public int getJmsType()
    {
        return jmsType;
    }

    public boolean isTopic()
    {
        return ( jmsType == JMSConstants.TOPIC );
    }
    public boolean isQueue()
    {
        return ( jmsType == JMSConstants.QUEUE );
    }

    public int getReplyType()
    {
        return replyType;
    }

    public void setReplyType(int reply_)
    {
        replyType = reply_;
    }

    public String getTranslatorClass()
    {
        return translatorClass;
    }

    public void setTranslatorClass(String cl)
    {
        translatorClass = cl;
    }

    public String getEventConnectionFactoryName()
    {
        return eventConnectionFactoryName;
    }
    public String getEventTopicQueueName()
    {
        return eventTopicQueueName;
    }

    public void setEventConnectionFactoryName(String value)
    {
        eventConnectionFactoryName = value;
    }
    public void setEventTopicQueueName(String value)
    {
        eventTopicQueueName = value;
    }

    public int getMessageType()
    {
        return messageType;
    }

    public void setMessageType(int type_)
    {
        this.messageType = type_;
    }

    /**
     * Returns true only when replyType equals SYNCHRONOUS, so the default ASYNCHRONOUS gives
     * false.
     */
    public boolean isSynchronous()
    {
        if (getReplyType() == SYNCHRONOUS)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isAsynchronous()
    {
        if (getReplyType() == ASYNCHRONOUS)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static String getCVSVersion()
    {
        return "$Id: EventInteractionSpec.java,v 1.1.1.1 2007/09/01 01:53:50 twaldrep Exp $";
    }
}
