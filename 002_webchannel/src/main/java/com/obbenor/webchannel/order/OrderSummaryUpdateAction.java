/*
 * Saves order summary changes by invoking the configured mashups and then storing CVV values for
 * credit card payments. The cvv and creditCardPaymentKey lists, filled through their setters, are
 * paired by position: entry i of one belongs to entry i of the other. execute runs the mashups
 * before the CVV update, and an exception in either step is logged and ERROR returned.
 */
package com.obbenor.webchannel.order;

import com.obbenor.webchannel.order.utilities.CreditCardCVVStorageHelper;

import java.util.List;

import org.apache.log4j.Logger;

public class OrderSummaryUpdateAction extends OrderSaveBaseAction {
    protected List<String> cvvList = null;       
    protected List<String> creditCardPaymentKeyList = null;
   
    private static final Logger LOG = org.apache.log4j.Logger.getLogger(OrderSummaryUpdateAction.class);

    @Override
    public String execute() {
        try {
            prepareAndInvokeMashups();
            updateCVVNumbers();
            return SUCCESS;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            return ERROR;
        }        
    }

    public void updateCVVNumbers() {
        // With either list unset, no CVV is stored.
        if (cvvList != null && creditCardPaymentKeyList != null) {
            CreditCardCVVStorageHelper creditCardCVVStorageHelper = new CreditCardCVVStorageHelper(getWCContext());
            // The loop runs over the size of cvvList, so creditCardPaymentKeyList needs at least
            // as many entries.
            for (int i = 0; i < cvvList.size(); i++) {
                String paymentKey = creditCardPaymentKeyList.get(i);
                String cvv = cvvList.get(i);
                creditCardCVVStorageHelper.putCVVForPaymentKeyIfChanged(paymentKey, cvv);
            }
        }
    }
    
    public List<String> getCvv() {
        return cvvList;
    }

    public void setCvv(List<String> cvv) {
        this.cvvList = cvv;
    }

    public List<String> getCreditCardPaymentKey() {
        return creditCardPaymentKeyList;
    }

    public void setCreditCardPaymentKey(List<String> creditCardPaymentKey) {
        this.creditCardPaymentKeyList = creditCardPaymentKey;
    }

}
