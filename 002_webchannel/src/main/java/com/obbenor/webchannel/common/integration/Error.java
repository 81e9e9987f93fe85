package com.obbenor.webchannel.common.integration;

/**
 * Holds one failure as a numeric code plus message; the no-arg constructor leaves both fields
 * null, so callers must not assume either is set.
 */
public class Error {
  // Error attributes
  private Long    errorCode         = null;
  private String  errorMessage      = null;
  
  // Error Fields
  public static final String ERROR                = "Error";
  public static final String ERROR_CODE           = "ErrorCode";
  public static final String ERROR_MESSAGE        = "ErrorMessage";
  
  // Server error code.
  public static final Long SERVER_ERROR           = new Long(IWCIntegrationStatusCodes.SERVER_ERROR);  // 1001 - Server error
  
  public Error() {  
  }
  
  public Error(Long errCode, String errMsg) {
    this.errorCode      = errCode;
    this.errorMessage   = errMsg;
  }

  /***
   * This constructor is added to support old code, third parameter (stackTrace) and fourth parameter (description) are not in use (ignored).
   */
  public Error(Long errCode, String errMsg, String stackTrace, String description) {
    // The stack trace and description arguments are accepted only for call compatibility and are
    // dropped here.
    this.errorCode    = errCode;
    this.errorMessage   =   errMsg;
  }
  /**
   * Convenience constructor for systems errors.
   * @param t
   */
  public Error(Throwable t) {
    // All exceptions are defaulted to Server Exception with code 1001.
    this.errorCode = SERVER_ERROR;   

    // A null throwable still yields SERVER_ERROR, but the message stays null rather than failing.
    if( t != null ) {
      this.errorMessage = t.getMessage(); 
    }
  }
  
  /**
   * @return Returns the errorCode.
   */
  public Long getErrorCode() {
    return errorCode;
  }
  
  /**
   * @param iError  The errorCode to set.
   */
  public void setErrorCode(Long iError) {
    this.errorCode = iError;
  }
  
  /**
   * @return Returns the errorMessage.
   */
  public String getErrorMessage() {
    return errorMessage;
  }
  
  /**
   * @param errorMessage  The errorMessage to set.
   */
  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }
  
}
