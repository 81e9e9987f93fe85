package com.obbenor.webchannel.order;

/**
 * The order details action; its code is not part of this program. OrderDownloadAction logs under
 * its name.
 */
public class OrderDetailAction {
}
