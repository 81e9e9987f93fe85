package com.obbenor.webchannel.order;

/**
 * The "order again" action; its code is not part of this program. OrderCancelAction logs under
 * its name.
 */
public class OrderAgainAction {
}
