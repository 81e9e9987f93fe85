package com.obbenor.webchannel.utilities;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.webchannel.common.eprocurement.CXMLMessageFields;
import com.obbenor.webchannel.common.integration.WCIntegrationResponse;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.WCException;
import com.obbenor.webchannel.order.Integration.ProcessOrderMessage;
import com.obbenor.webchannel.order.eprocurement.ProcessCXMLOrderRequest;
import com.obbenor.webchannel.order.utilities.CommerceContextHelper;
import com.yantra.yfc.util.YFCCommon;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class provides helper methods for formulating CXML Return certain end points processing to handle the
 * CXML request
 */
public class WCIntegrationHelper {
	/**
	 * Builds punch-out start URLs and handles cXML order requests.
	 */
	private static final Logger log = Logger.getLogger(WCIntegrationHelper.class);
	/**
	 * Formulate the URL to return back to the on boarding webpage
	 * @param cXMLObj
	 * @param ctx
	 * @return
	 */
	public static String getAribaStartPageURL(CXMLMessageFields cXMLObj,IWCContext ctx){
		// Builds the entry URL for an eProcurement session. It returns null when the operation is
		// not edit, inspect or create.
		String sfId = ctx.getStorefrontId();
		String startPageURL = null;
		String startPageEncodedURL=null;
		String startPageAction=null;
		try{
			String operation = cXMLObj.getOperation();
			/**
			 * If the Operation is an Edit refer to the appropriate start page
			 */
			if(YFCCommon.equals("edit",operation,true) || YFCCommon.equals("inspect",operation,true)){
			
				startPageAction=checkAndAppendJSessionId("/order/draftOrderDetails.action",ctx);
				// Edit and inspect both open the draft order held as the cart in context.
				startPageURL = startPageAction + "?sfId=" + sfId + "&aribaFlag=Y"+ "&orderHeaderKey=" + CommerceContextHelper.getCartInContextOrderHeaderKey(ctx) + "&draft=Y";	
				log.debug(":::::::::::::Start page URL formed for Operation="+operation);
				
			}else	/**
			 * If the Operation is ordering refer to the appropriate start page
			 */
			if(YFCCommon.equals("create", operation,true)){

				/***
				 * If the selected item is not void, refer to the itemDetails.action of that particular item
				 * 
				 */
				if(!YFCCommon.isVoid(cXMLObj.getSelectedItem()) && !YFCCommon.isVoid(cXMLObj.getSelectedItem())){
					// A selected item takes precedence over a selected category.
					startPageAction=checkAndAppendJSessionId("/catalog/itemDetails.action",ctx);
					startPageURL = startPageAction + "?sfId=" + sfId + "&aribaFlag=Y" + "&itemID=" + cXMLObj.getSelectedItem()+"&unitOfMeasure=" + cXMLObj.getSelectedItemUOM();
					log.debug(":::::::::::::Start page URL formed for Operation="+operation);
				}else	/**
				 * If the Selected Category is not void.  Then refer to the navigate.action for category specific view
				 * 
				 */
				if(!YFCCommon.isVoid(cXMLObj.getSelectedCategory())){
					startPageAction=checkAndAppendJSessionId("/catalog/navigate.action",ctx);
					startPageURL = startPageAction + "?sfId=" + sfId + "&aribaFlag=Y" + "&path=" + cXMLObj.getSelectedCategory();
					log.debug(":::::::::::::Start page URL formed for Operation="+operation);
					
				}else{
					/**
					 * Else defaulting to the catalog navigate start page
					 */
					startPageAction=checkAndAppendJSessionId("/catalog/navigate.action",ctx);
					startPageURL = startPageAction + "?sfId=" + sfId + "&aribaFlag=Y";
					log.debug(":::::::::::::Start page URL formed for Operation="+operation);
				}
			}
			/**
			 * If the Start Page URL is not void encode it as a external URL
			 */
			if(!YFCCommon.isVoid(startPageURL)){
				startPageEncodedURL = constructStartPageURL(startPageURL, ctx);
				log.debug(":::::::::::::External Encoded URL formed for Operation="+operation);
			}
		
			return startPageEncodedURL;

		}catch(WCException e){
			logInfo(":::::::::::::::::::Not able to form Start page URL" + e.getExceptionString());
			logError(":::::::::::::::::::Not able to form Start page URL" ,e);
			// The exception is rethrown as a new WCException carrying only the message, so the
			// original stack trace survives only in the log.
			throw new WCException(e.getMessage());
		}
	}
	
	/**
	 * Processes the Product Order Request CXML
	 * and return a WCIntegrationResponse object
	 * @param cXMLDoc
	 * @param ctx
	 * @return
	 */
	public static WCIntegrationResponse processAribaOrderRequest(Document cXMLDoc,IWCContext ctx){
		
		/**
		 * Return Object that indicates the success code
		 */
		WCIntegrationResponse response = null;
		
		/**
		 * SuccessCode or ErrorCode if an error occurred
		 */
		String errorMessage=null;
		Long errorCode=null;
		/**
		 * Processes the ProcessCXMLOrder Request for eProcurement
		 */
		ProcessOrderMessage oPOM = new ProcessCXMLOrderRequest(ctx,cXMLDoc.getDocumentElement());
		Element outputXml=oPOM.execute();
		
		/**
		 * Verify if we have a valid Order Output XML this indicates the sucessful execution of the
		 * order modification logic
		 */
		if (outputXml!=null && YFCCommon.equals(outputXml.getNodeName(), "Order") ){
			/**
			 * Order Processed Successfully
			 */
			errorMessage=">>>>>>>>>>Successful processing of CXML Order Request >>>>>>>>>>>>>.";
			// Code 0 signals success to the caller.
			errorCode=new Long(0L);
			response =new WCIntegrationResponse(true,new com.obbenor.webchannel.common.integration.Error(errorCode,errorMessage));
			logInfo(errorMessage);
		}
		
		/**
		 * We do not have a valid order output xml.  This indicates a check has to be made
		 */
		else{
			/**
			 * Could not Process the Order Successfully
			 */
			errorMessage="cannot process CXML Order Request:";
			errorCode=new Long(5001L);
			logError("Error Code:" + errorCode + "& ErrorDesc:" + errorMessage);
			response =new WCIntegrationResponse(false,new com.obbenor.webchannel.common.integration.Error(errorCode,errorMessage));
		}
		
		return response;
	}
	/**
	 * Method that constructs the URLEncoded External URL for on boarding start page
	 * 
	 * @param startPageURL
	 * @param ctx
	 * @return
	 */
	public static String constructStartPageURL(String startPageURL,IWCContext ctx){
		String returnURL=null;
		String scheme=null;
		String contextPath = ctx.getSCUIContext().getRequest().getContextPath();
		String secureCookie  = (String)ctx.getSCUIContext().getSession().getAttribute("SCUI_COOKIE");
		
		
		if( SSLSwitchingHelper.isSSLSwitchingEnabled()){
			scheme = "https";
			if(!YFCCommon.isVoid(secureCookie)){
				// The secure cookie is appended only under https. startPageURL must already hold a
				// query string, because this appends "&" rather than "?".
				startPageURL = startPageURL + "&" + "SCUI_COOKIE" + "=" + secureCookie;
			}
		}else{
			scheme = "http";
		}
		
		StringBuffer url = new StringBuffer(100);
		url.append(scheme);
		url.append("://");
		url.append(SSLSwitchingHelper.getServername(ctx.getSCUIContext().getRequest()));
		String port = SSLSwitchingHelper.getServerPort(scheme);
		// The port is omitted when empty, leaving the scheme's default port.
		if(port!=null && port.length()>0){
			url.append(":");
			url.append(port);
		}
		
		url.append(contextPath);
		
		returnURL = url.toString() + startPageURL;
		
		// encodeURL may also add the session id when cookies are not in use.
		return ctx.getSCUIContext().getResponse().encodeURL(returnURL);
	}
	
	/**
	 * Check if the encodeURL has appended the jessionid.. jsessionid we add manually only if its not 
	 * appended by the API
	 * @param startPageAction
	 * @param ctxObject
	 * @return
	 */
	public static String checkAndAppendJSessionId(String startPageAction,IWCContext ctxObject){
		SCUIContext uiCtx = ctxObject.getSCUIContext();
		if(uiCtx.getResponse().encodeURL(startPageAction).equals(startPageAction)){
			// The matrix parameter must come before the query string, so callers apply this to the
			// bare action path.
			return startPageAction + ";jsessionid=" + uiCtx.getSession().getId();
		}else{
		return startPageAction;
		}
	}
	
	/**
	 * Prints the error messages to WC log
	 * @param s
	 */
	public static void logError(String s){

		log.error("Ariba-eProcurement:" +s);
	}
	
	/**
	 * Prints the error messages to WC log
	 * @param s
	 */
	public static void logError(String s,Throwable t){

		log.error("Ariba-eProcurement:" +s,t);
		
	}
	
	/**
	 * Prints the Info messages to WC log
	 * @param s
	 */
	public static void logInfo(String s){

		log.info("Ariba-eProcurement:" +s);
	}
	/**
	 * Prints the debug messages to WC log
	 * @param s
	 */
	public static void logVerbose(String s){

		log.debug("Ariba-eProcurement:" +s);
	}

}
