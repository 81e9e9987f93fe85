package com.obbenor.webchannel.common.integration;

/**
 * Constants for Ariba. Part of the Framework Integration.
 *
 */
public interface IAribaConstants {

    /**
     * Result strings compared by value; callers must match this exact uppercase spelling.
     */
    public static final String SUCCESS           = "SUCCESS";
    public static final String FAILURE           = "FAILURE";

    // message families
    public static final String CXML_MESSAGE_FAMILY      = "cXML";               // etree tag

    // root tag in cXML messages
    public static final String CXML_ROOT_TAG            = "cXML";               // etree tag

    // Request tags
    public static final String CXML_REQUEST_TAG         = "Request";            // etree tag
    public static final String CXML_HEADER_TAG          = "Header";             // etree tag
    public static final String CXML_REQUEST_ORDER_TAG   = "OrderRequest";       // etree tag
    /**
     * Tag names are matched case-sensitively against the cXML root's children, so spelling must
     * follow the cXML element names exactly.
     */
    public static final String CXML_REQUEST_SETUP_TAG   = "PunchOutSetupRequest";// etree tag

    public static final String ARIBA_OPERATION_CREATE_STRING                = "create";
    public static final String ARIBA_OPERATION_EDIT_STRING                  = "edit";
    public static final String ARIBA_OPERATION_INSPECT_STRING               = "inspect";
    
    // Url to Item Ariba catalog page
    public static final String START_PAGE_URL_SELECTED_ITEM = "/catalog/itemDetails.action";

    // Url to category Ariba catalog page
    public static final String START_PAGE_URL_SELECTED_CATEGORY = "/catalog/navigate.action";

    // Url to search Ariba catalog page
    public static final String START_PAGE_URL_DEFAULT_SEARCH = "/catalog/navigate.action";
    
    // Url to Draft Order Page
    public static final String START_PAGE_URL_SELECTED_CART = "/order/draftOrderDetails.action";

    // Response tags
    public static final String CXML_RESPONSE_TAG                            = "Response";           // etree tag
    public static final String CXML_SETUP_RESPONSE_TYPE                     = "PunchOutSetupResponse";
    public static final String CXML_ORDER_RESPONSE_TYPE                     = "OrderResponse";
    /**
     * Response codes are kept as strings because cXML carries the status code as text in an
     * attribute.
     */
    public static final String CXML_RESPONSE_CODE_SUCCESS                   = "200";
    public static final String CXML_SETUP_RESPONSE_CODE_FAILURE             = "500";
    public static final String CXML_SETUP_RESPONSE_CODE_SUCCESS_TEXT        = "success";

    // constant for logging Ariba
    public static final String PROCUREMENT_LOG_PREFIX                       = "Ariba-eProcurement";

    // Constants used by Ariba servlet filter to identify XML request message
    public static final String ARIBA_CXML_REQUEST_ATTRIBUTE_KEY             = "aribaRequestMessage";
    /**
     * Key and status names are request attributes shared between the servlet filter and later
     * handlers, so both sides must use these constants.
     */
    public static final String ARIBA_CXML_REQUEST_STATUS                    = "aribaRequestStatus";
    
    // Constants for Ariba
    public static final String ARIBA_USER_PROCUREMENT_ROLE                  = "PROCUREMENT-USER";

   // WC Partner Integration Framework re-usable authentication/post-authentication provider
   public static final String WC_ARIBA_POST_AUTHENTICATION_PROVIDER_CONTEXTPARAM_NAME = "wc.ariba.scui-post-authentication-provider";
   
   // Request Flag 
   public static final String ARIBA_REQUEST_FLAG            = "aribaFlag";
   /**
    * Only the literal "Y" marks a request as coming through Ariba; any other value counts as not
    * set.
    */
   public static final String ARIBA_REQUEST_FLAG_TRUE       = "Y";
   
   public static final String ARIBA_SESSION_IDENTIFIER		= "wc-ariba-session-identifier";
   /**
    * Used when the identifier parameter is not configured, so the container's standard session
    * cookie name is read by default.
    */
   public static final String ARIBA_SESSION_IDENTIFIER_DEFAULT = "JSESSIONID";   
   
   //DTD validation on Ariba purchase order XML
   public static final String VALIDATE_DTD   				= "swc.ariba.dtd.validate";
   
   public static final String ARIBA_DTD_URL   				= "swc.ariba.dtd.url";
   /**
    * Fallback when the swc.ariba.dtd.url property is absent; validation then depends on this URL
    * being reachable.
    */
   public static final String ARIBA_DEFAULT_DTD_URL   		= "http://xml.cXML.org/schemas/cXML/1.2.014/cXML.dtd";
   
}
