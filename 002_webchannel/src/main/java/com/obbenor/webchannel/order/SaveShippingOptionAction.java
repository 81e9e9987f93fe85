package com.obbenor.webchannel.order;

import com.obbenor.webchannel.core.WCAttributeScope;
import com.obbenor.webchannel.order.utilities.OrderCommittedDateBindingHelper;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * The Class SaveShippingOptionAction.
 */
public class SaveShippingOptionAction extends OrderSaveBaseAction {

	// Inputs
	  
	protected String orderHeaderKey = "";

	/** The order line key. */
	protected String[] orderLineKey={""};

	/** The req delivery date. */
	protected String[] reqDeliveryDate={""};

	/** The carrier service code. */
	protected String[] carrierServiceCode={""};

	/** The fill quantity. */
	protected String[] fillQuantity={""};

	/** The optimization type. */
	protected String optimizationType = "";

	/** The order req delivery date. */
	protected String orderReqDeliveryDate = "";

	/** The order carrier service code. */
	protected String orderCarrierServiceCode = "";
	
	protected String operation ="";

	/** The Constant SHIPPING_OPTION_ERROR_SESSION_KEY_PREFIX. */
	private static final String SHIPPING_OPTION_ERROR_SESSION_KEY_PREFIX = "_temp_ShippingOptionErrorSessionKey_";
	
	private static final String UPDATE = "update";
	
	private static final String SHIPPINGOPTIONWITHERROR = "shippingoptionwitherror";
	
	protected String returnURL="";
	
	protected String forwardURL ="";


	protected String shippingOptionErrorSessionKey = null;

	/**
	 * Replaced by the helper's result on every execute.
	 */
	protected List<String> errorList = new ArrayList<String>();

	private static final Logger LOG = Logger.getLogger(SaveShippingOptionAction.class);;

	/**
	 * Save and calculate committed date.
	 * 
	 * 
	 */
	public String execute(){ 
		Element outElem = null;
		try{
			reFormatOrderDate();
			Map<String, Element> returnedMashupOutputMap = prepareAndInvokeMashups();
			Set<String> mashupIds = getMashupIds();
			// The output is read only when exactly one mashup ID is registered. With none or
			// several, outElem stays null and execute returns ERROR.
			if (!mashupIds.isEmpty() && mashupIds.size()==1){
				String mashupID = mashupIds.iterator().next();
				outElem = returnedMashupOutputMap.get(mashupID);
			}
			
			// The committed-date helper runs even when the mashup gave no output, so its errors
			// are still recorded in that case.
			OrderCommittedDateBindingHelper dateBindingHelper = new OrderCommittedDateBindingHelper(getWCContext(),orderHeaderKey,isDraftOrder());
			errorList = dateBindingHelper.execute();
			if (errorList.size()>0){
				// Errors are handed to the next request through the session under a generated key.
				// ShippingOptionAction reads them there with relayShippingOptionError and then
				// removes them.
				getWCContext().setWCAttribute(getShippingOptionErrorSessionKey(), errorList, WCAttributeScope.SESSION);
			}
			
			// A missing mashup output outranks the "update" operation, and that outranks helper
			// errors. Reordering these checks changes which result name wins.
			if (outElem == null){
				return ERROR;
			}else if(YFCCommon.equals(operation, UPDATE)){
				return UPDATE;
			}else if(errorList.size()>0){
				return SHIPPINGOPTIONWITHERROR;
			}
			// An empty returnURL falls back to the "getOrderBillToAddress" forward. Otherwise the
			// caller's return URL is used as given.
			if(YFCCommon.isVoid(returnURL))
				setForwardURL("getOrderBillToAddress");
			else
				setForwardURL(returnURL);
			return SUCCESS;


		}catch (Exception e) {
			// Any exception from the mashups or the helper is logged and mapped to ERROR.
			LOG.error(e);
			return ERROR;
		}
	}


	
	/**
	 * Saves the per-line shipping options through the "me_saveOrderLineShippingOption" mashup. A
	 * null output is reported as ERROR.
	 */
	public String updateLines(){
		Element outElem = null;
		try{
			reFormatOrderLineDates();
			outElem = prepareAndInvokeMashup("me_saveOrderLineShippingOption");
			if(outElem == null)
				return ERROR;
			return SUCCESS;
		}catch (Exception e) {
			LOG.error(e);
			return ERROR;
		}
	}

	private void reFormatOrderLineDates() {
		for(int i=0;i<reqDeliveryDate.length;i++){
			if(!YFCCommon.isVoid(this.reqDeliveryDate[i])){
				String _reqDelDate = reqDeliveryDate[i];
				reqDeliveryDate[i]=_reqDelDate;
			}
		}
	}
	

	private void reFormatOrderDate() {
		if(!YFCCommon.isVoid(this.orderReqDeliveryDate)){
			String _reqDelDate = orderReqDeliveryDate;
			orderReqDeliveryDate=_reqDelDate;
		}
	}
	

	/**
	 * Gets the order header key.
	 * 
	 * @return the order header key
	 */
	public String getOrderHeaderKey() {
		return orderHeaderKey;
	}

	/**
	 * Sets the order header key.
	 * 
	 * @param orderHeaderKey
	 *            the new order header key
	 */
	public void setOrderHeaderKey(String orderHeaderKey) {
		this.orderHeaderKey = orderHeaderKey;
	}

	/**
	 * Gets the order line key.
	 * 
	 * @return the order line key
	 */
	public String[] getOrderLineKey() {
		return orderLineKey;
	}

	/**
	 * Sets the order line key.
	 * 
	 * @param orderLineKey
	 *            the new order line key
	 */
	public void setOrderLineKey(String[] orderLineKey) {
		this.orderLineKey = orderLineKey;
	}

	/**
	 * Gets the req delivery date.
	 * 
	 * @return the req delivery date
	 */
	public String[] getReqDeliveryDate() {
		return reqDeliveryDate;
	}

	/**
	 * Sets the req delivery date.
	 * 
	 * @param reqDeliveryDate
	 *            the new req delivery date
	 */
	public void setReqDeliveryDate(String[] reqDeliveryDate) {
		this.reqDeliveryDate = reqDeliveryDate;
	}

	/**
	 * Gets the carrier service code.
	 * 
	 * @return the carrier service code
	 */
	public String[] getCarrierServiceCode() {
		return carrierServiceCode;
	}

	/**
	 * Sets the carrier service code.
	 * 
	 * @param carrierServiceCode
	 *            the new carrier service code
	 */
	public void setCarrierServiceCode(String[] carrierServiceCode) {
		this.carrierServiceCode = carrierServiceCode;
	}

	/**
	 * Gets the optimization type.
	 * 
	 * @return the optimization type
	 */
	public String getOptimizationType() {
		return optimizationType;
	}

	/**
	 * Sets the optimization type.
	 * 
	 * @param optimizationType
	 *            the new optimization type
	 */
	public void setOptimizationType(String optimizationType) {
		this.optimizationType = optimizationType;
	}

	/**
	 * Gets the order req delivery date.
	 * 
	 * @return the order req delivery date
	 */
	public String getOrderReqDeliveryDate() {
		return orderReqDeliveryDate;
	}

	/**
	 * Sets the order req delivery date.
	 * 
	 * @param orderReqDeliveryDate
	 *            the new order req delivery date
	 */
	public void setOrderReqDeliveryDate(String orderReqDeliveryDate) {
		this.orderReqDeliveryDate = orderReqDeliveryDate;
	}

	/**
	 * Gets the order carrier service code.
	 * 
	 * @return the order carrier service code
	 */
	public String getOrderCarrierServiceCode() {
		return orderCarrierServiceCode;
	}

	/**
	 * Sets the order carrier service code.
	 * 
	 * @param orderCarrierServiceCode
	 *            the new order carrier service code
	 */
	public void setOrderCarrierServiceCode(String orderCarrierServiceCode) {
		this.orderCarrierServiceCode = orderCarrierServiceCode;
	}

	/**
	 * Gets the fill quantity.
	 * 
	 * @return the fill quantity
	 */
	public String[] getFillQuantity() {
		return fillQuantity;
	}

	/**
	 * Sets the fill quantity.
	 * 
	 * @param fillQuantity
	 *            the new fill quantity
	 */
	public void setFillQuantity(String[] fillQuantity) {
		this.fillQuantity = fillQuantity;
	}


	/**
	 * The key is built once per action instance as the prefix plus the current time in
	 * milliseconds, for example the prefix followed by "1234567890123". Later calls return the
	 * same value, so the key the list is stored under matches the key exposed to the page.
	 */
	public String getShippingOptionErrorSessionKey() {
		if (shippingOptionErrorSessionKey == null) {
			shippingOptionErrorSessionKey = SHIPPING_OPTION_ERROR_SESSION_KEY_PREFIX
					+ System.currentTimeMillis();
		}
		return shippingOptionErrorSessionKey;
	}

	public String getReturnURL() {
		return returnURL;
	}

	public void setReturnURL(String returnURL) {
		this.returnURL = returnURL;
	}

	/**
	 * @return the operation
	 */
	public String getOperation() {
		return operation;
	}

	/**
	 * @param operation the operation to set
	 */
	public void setOperation(String operation) {
		this.operation = operation;
	}


	/**
	 * @return the forwardURL
	 */
	public String getForwardURL() {
		return forwardURL;
	}


	/**
	 * @param forwardURL the forwardURL to set
	 */
	public void setForwardURL(String forwardURL) {
		this.forwardURL = forwardURL;
	}
}
