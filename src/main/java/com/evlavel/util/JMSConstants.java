package com.evlavel.util;

import java.io.Serializable;

/**
 * Defines all JMS constants
 */
public interface JMSConstants extends Serializable {

    /** Text Message Type */
    public static final int TEXT_MESSAGE = 0;

    /** Bytes Message Type */
    public static final int BYTES_MESSAGE = 1;

    /** Object Message Type */
    public static final int OBJECT_MESSAGE = 2;

    /** Topic destination type */
    public static final int TOPIC = 0;

    /** Queue destination type */
    public static final int QUEUE = 1;

    /**
     * Conn factory name for connecting to the topic for posting error event messages
     */
    public static final String ERROR_TOPIC_CONNECTION_FACTORY = "error.topic.conn.factory";

    /**
     * Topic for storing error event messages
     */
    public static final String ERROR_TOPIC = "error.topic";

    /**
     * Topic for storing event messages
     */
    public static final String EVENT_TOPIC = "event.topic";

    /**
     * Conn factory name
     */
    public static final String EVENT_TOPIC_CONNECTION_FACTORY = "event.topic.conn.factory";

    /**
     * Conn factory name for connecting to the event response topic
     */
    public static final String EVENT_RESPONSE_TOPIC_CONNECTION_FACTORY = "event.response.topic.conn.factory";

    /**
     * Event response topic
     */
    public static final String EVENT_RESPONSE_TOPIC = "event.response.topic";

    /**
     * Queue for storing event messages
     */
    public static final String EVENT_QUEUE = "event.queue";

    /**
     * QCF Conn factory name
     */
    public static final String EVENT_QUEUE_CONNECTION_FACTORY = "event.queue.conn.factory";

     /**
     * TCF Conn factory name.
     */
    public static final String RDBMS_TOPIC_CONNECTION_FACTORY = "evlavel.outbound.rdbms.servlet.topic";

    /**
     * RDBMS topic
     */
    public static final String RDBMS_TOPIC = "";

}
