package com.evlavel.util;

/**
 * JNDI names for topic, queue and connections factories
 *
 */
public interface JMSNames {
    /** TopicConnectionFactory name */
    public static final String TOPIC_JMS_FACTORY = "evlavel.topic.factory";

    /** QueueConnectionFactory name */
    public static final String QUEUE_JMS_FACTORY = "evlavel.queue.factory";

    /** Standard (ironically non-standard) connection factory name */
    public static final String JMS_CON_FACTORY = "ConnectionFactory";

    /** XA connection factory name */
    public static final String JMS_XA_CON_FACTORY = "XAConnectionFactory";

    /** All topic connection factory names */
    public static final String[] TCF_NAMES = {
            TOPIC_JMS_FACTORY,
            JMS_CON_FACTORY,
            JMS_XA_CON_FACTORY,
    };

    /** All queue connection factory names */
    public static final String[] QCF_NAMES = {
            QUEUE_JMS_FACTORY,
            JMS_CON_FACTORY,
            JMS_XA_CON_FACTORY
    };

    /** Name of the Event Queue */
    public static final String QUEUE_NAME = "evlavel.event.queue";

    /** Name of the Event Topic */
    public static final String TOPIC_NAME = "evlavel.event.topic";

    /** Out Bound Action topic name */
    public static final String OA_TOPIC = "evlavel.oatopic";

    /** JBoss compatible Out Bound Action topic name */
    public static final String OA_JTOPIC = "topic/evlavel.oatopic";

    /** RDBMS topic name */
    public static final String RDBMS_TOPIC = "evlavel.rdbmstopic";

    /** JBoss compatible RDBMS topic name */
    public static final String RDBMS_JTOPIC = "topic/evlavel.rdbmstopic";

}
