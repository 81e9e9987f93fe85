/*
 * Returns the notes list for a customer only after the caller has passed the access checks.
 * execute defaults the customer to the logged-in one and rejects customers outside the context's
 * customer hierarchy. For the manage-user-profile resource it also requires either authorization
 * on the user-list resource or a request customerContactId equal to the logged-in contact. Only
 * then does it hand off to the inherited execute, with getNotesLocation supplying the
 * //NoteList/Note path.
 */
package com.obbenor.webchannel.profile;

import com.obbenor.webchannel.common.NotesListAction;
import com.obbenor.webchannel.core.wcaas.ResourceAccessAuthorizer;
import com.yantra.yfc.util.YFCCommon;

public class GetCustomerNoteAction extends NotesListAction {

    private String customerId;

    private String isChildCustomer;

    private static final String USER_LIST_RESOURCE_ID = "/swc/profile/ManageUserList";
    private static final String MANAGE_USER_PROFILE_RESOURCE_ID = "/swc/profile/ManageUserProfile";

    @Override
    protected String getNotesLocation() {
        return "//NoteList/Note";
    }

    @Override
    public String execute() {
    	// The value is copied into a local so the customerId field keeps what the request bound.
    	String inputCustomerID = customerId;
        //If there is no parameter set for customerId, set it to the customer logged in
        if ( YFCCommon.isVoid(inputCustomerID)){
        	inputCustomerID = wcContext.getCustomerId();
        }
        
        if(!ProfileUtility.isCustInCtxCustHierarchy(inputCustomerID, wcContext)){
        	return ERROR;
        }
        
        // Only users allowed to manage the user list, or the user viewing their own profile, may proceed
    	ResourceAccessAuthorizer rsAuth;
    	// Other resource IDs skip this check and rely only on the hierarchy test.
    	if (resourceId.equals(MANAGE_USER_PROFILE_RESOURCE_ID)) {
    		try {
    			rsAuth = ResourceAccessAuthorizer.getInstance();
    			if (!rsAuth.isAuthorized(USER_LIST_RESOURCE_ID, getWCContext())) {
    				if (false == isSelfAdmin()) {
        			return ERROR;
    				}
    			}
    		} catch (Exception e) {
    			// isSelfAdmin runs inside this try, so a missing customerContactId parameter also
    			// ends here as ERROR.
    			return ERROR;
    		}
    	}
        return super.execute();
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
        // Each new ID also recomputes isChildCustomer from ProfileUtility.setCustomerAccess with
        // the current wcContext.
        this.setIsChildCustomer(ProfileUtility.setCustomerAccess(customerId, wcContext));
    }

    public String getIsChildCustomer() {
        return isChildCustomer;
    }

    public void setIsChildCustomer(String isChildCustomer) {
        this.isChildCustomer = isChildCustomer;
    }
    
    public boolean isSelfAdmin() {
    	
    	String loggedInCustomerContactId = this.getWCContext().getCustomerContactId();
    	// Exact, case-sensitive match of the request's customerContactId against the logged-in
    	// contact; an absent parameter throws NullPointerException here.
    	if (this.wcContext.getSCUIContext().getRequest().getParameter("customerContactId").compareTo(loggedInCustomerContactId) == 0) {
    		return true;
    	}
    	return false;
    }
}
