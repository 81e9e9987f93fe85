package com.obbenor.webchannel.common.integration;

/**
 * Codes are grouped by thousands: 1xxx server, 3xxx request or session, 4xxx input or context,
 * 5xxx API failures. Zero alone means success.
 */
public interface IWCIntegrationStatusCodes {
    public static final int SUCCESS                         =  0;           // Success

    public static final int SERVER_ERROR                    = 1001;         // Server error 
    
	public static final int REQUEST_VALIDATION_FAILED       = 3001;  		// Web service request validation failed;
	public static final int REQUEST_AUTHENTICATION_FAILED   = 3002;         // Web service request authentication failed; invalid username/password header is specified in the SOAP orgin XML.
	/**
	 * Error.SERVER_ERROR is built from SERVER_ERROR, so changing that value changes every code
	 * produced from a Throwable.
	 */
	public static final int SESSION_INVALID					= 3004;
	
	public static final int MANDATORY_PARAMETER_MISSING		= 4001;			// Mandatory parameters missing in the web service request
	public static final int COMMERCE_CONTEXT_FAILED			= 4002;			// Commerce Context could not be for Partner for the given partnerId

    public static final int API_ERROR                       = 5001;         // API exception
}
