/*
 * Order summary action whose behavior comes wholly from WCMashupAction.
 */
package com.obbenor.webchannel.order;

import com.obbenor.webchannel.core.WCMashupAction;

public class OrderSummaryAction extends WCMashupAction {
}
