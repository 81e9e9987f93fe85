package com.obbenor.webchannel.common.integration;

/**
 * This is generic WCIntegrationResponse class part of WC B2B Integration API.
 * Every method invoked in the WC B2B Integration API will have an instance of 
 * WCIntegrationResponse as return value. 
 * 
 *
 */
public class WCIntegrationResponse {
    // Returning status = true, indicates the method invoked completed successfully. Attach the ErrorObj and set returnStatus = false, if there was an error.
    public static final boolean SUCCESS = true;
    /**
     * Derived from SUCCESS so the two flags can never both be true.
     */
    public static final boolean FAILURE = !SUCCESS;
    
    // Default status is true.
    private boolean returnStatus            = true;         

    // Attach the ErrorObject only if returnStatus is false.
    private Error  errorObj            = null;         

    public WCIntegrationResponse() {
    }
    
    /**
     * Status and error are set independently; nothing stops a true status carrying an error or a
     * false status with a null error.
     */
    public WCIntegrationResponse(boolean rtnStatus, Error errObj) {
        setReturnStatus(rtnStatus);
        setErrorObj(errObj);
    }
    
    /**
     * Returns the returnStatus.
     * @return Returns the returnStatus.
     */
    public boolean getReturnStatus() {
        // Defaults to true, so a response built with the no-arg constructor reports success until
        // told otherwise.
        return this.returnStatus;
    }
    
    /**
     * Sets the returnStatus.
     * @param returnStatus    The returnStatus to set.
     */
    public void setReturnStatus(boolean returnStatus) {
        this.returnStatus = returnStatus;
    }
    
    /**
     * Sets the errorObj.
     * @param erroObj    The errorObj to set.
     */
    public void setErrorObj(Error erroObj) {
        this.errorObj = erroObj;
    }
    
    /**
     * Returns the errorObj.
     * @return Returns the errorObj.
     */
    public Error getErrorObj() {
        return this.errorObj;
    }
    
}
