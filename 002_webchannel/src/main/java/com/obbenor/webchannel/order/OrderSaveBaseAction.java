package com.obbenor.webchannel.order;

/**
 * Derives changeOrder values from the draft flag. Each getter calls validateDraftIndicator before
 * reading draft.
 */
public class OrderSaveBaseAction extends OrderBaseAction {
    
    // INTERNAL:  Constants used with the OrderLines input to the changeOrder API
    public static final String DRAFT_Y_DELETE_ACTION = "REMOVE";
    public static final String DRAFT_N_DELETE_ACTION = "CANCEL";
    /**
     * Lines of committed orders are deleted by setting their quantity to zero.
     */
    public static final String DRAFT_N_DELETE_QUANTITY = "0";
    
    //
    // INTERNAL:  this method determines the value of RecordPendingChanges.
    //            Returns 'Y' for committed orders (draft = 'N'), otherwise null.
    //
    public String getRecordPendingChanges() throws Exception {
        validateDraftIndicator();
        // Only an exact "N" yields "Y"; any other value returns null.
        if ("N".equals(draft)) {
            return "Y";
        }   
        else {
            return null;
        }
    }

    // INTERNAL:  this method determines final value for the OrderLine@Action attribute in the changeOrder input.
    //            On draft orders the value is "REMOVE", otherwise no OrderLine@Action attribute is set.
    //
    public String getOrderLineDeleteAction() throws Exception {
        validateDraftIndicator();
        if ("Y".equals(draft)) {
            return DRAFT_Y_DELETE_ACTION;
        }
        else {
            return null;  
        }
    }

    // INTERNAL:  this method determines final value for the OrderLineQty Quantity attribute in the changeOrder input.
    //            On draft orders no OrderLineQty Quantity is necessary.
    //            On other orders the OrderLineQty Quantity value is zero (0).   
    //
    public String getOrderLineDeleteQuantity() throws Exception {
        validateDraftIndicator();
        if ("Y".equals(draft)) {
            return null;
        }
        else {
            return DRAFT_N_DELETE_QUANTITY; 
        }
    }

}
