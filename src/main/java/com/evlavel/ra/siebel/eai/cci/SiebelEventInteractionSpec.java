/*
 * Adds a workflow name to the event interaction spec. toString prints that name together with the
 * inherited JMS settings.
 */
package com.evlavel.ra.siebel.eai.cci;

import com.evlavel.ra.cci.EventInteractionSpec;

import java.io.Serializable;

public class SiebelEventInteractionSpec extends EventInteractionSpec
											implements Serializable {

	private String workFlowName = null;

	public SiebelEventInteractionSpec()
    {
    }

	public void setWorkFlowName(String workFlowName) {
		this.workFlowName = workFlowName;
	}

	public String getWorkFlowName() {
		return workFlowName;
	}

    public String toString()
    {
        return "SiebelEventInteractionSpec(workFlowName:"+workFlowName
        		+ ", jmsType:"+jmsType
        		+ ", replyType:"+replyType
        		+ ", eventConnectionFactoryName:"+eventConnectionFactoryName
        		+ ", eventTopicQueueName:"+eventTopicQueueName
        		+ ", messageType:"+messageType + ")" ;
    }
}
