/*
 * Constants for the order flow type and the session attribute that holds its flow data.
 */
package com.obbenor.webchannel.common.flow;

public interface IWCAppFlowTypes {
    public static final String FLOW_TYPE_ORDER = "2";

    public static final String FLOW_TYPE_ORDER_SESSION_KEY = "FlowContext";
}
