package com.obbenor.webchannel.order;

import com.obbenor.webchannel.order.utilities.CommerceContextHelper;
import com.obbenor.webchannel.utilities.XMLUtilities;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCI18NUtils;

import java.util.ArrayList;

import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Adds the selected product to the cart
 *
 * This class  assumes that parameters such as the following are set:
 * 	productID
 * 	quantity
 * This is then responsible for invoking the necessary APIs on the backend.
 */
public class AddToCartAction extends OrderItemValidationBaseAction {


	public static final String MASHUP_DO_ADD_ORDER_LINES = "me_addToCartAddOrderLines";//Invoke mashup to add order line

	protected static final String FAILURE = "failure";//Failure page
	
	private static final Logger LOG = Logger.getLogger(AddToCartAction.class); //Logger

	protected Element verificationElem = null;//Result of verifyProduct processing
	protected String errorText = null;
	protected Document changeOrderOutputDoc = null;
	protected String orderHeaderKey = null;
	protected String quantity;
	protected String productID;
	protected String productUOM;
	protected String productClass;
	protected String currency;

	
	/** 
	 * @return String - "success" or "error" depending on the success of the method
	 */
	@Override
	public String execute() {

		// Any exception from the steps below prints a stack trace and returns "error".
		try {			
			// change to effective currency if currency was not set
			if (currency == null){
				// Only null falls back to the effective currency; setCurrency ignores "", so an
				// empty parameter never replaces it.
				currency = this.getWCContext().getEffectiveCurrency();
			}
			
			// Execute over the products entered by the user
			if (!getProductInformationForEnteredProducts()) {
				return "error";
			}
			
			// if there is not a current Cart, then create one
			if (YFCCommon.isVoid(orderHeaderKey)){
				// obtain the orderHeaderKey to use
                String sOrderHeaderKey = CommerceContextHelper.getCartInContextOrderHeaderKey(this.getWCContext(), true);
                
				// The cart lookup is told to create a cart when none exists; a blank key still
				// ends the action.
				if (YFCCommon.isVoid(sOrderHeaderKey)) {
					return "error";
				}
				this.orderHeaderKey = sOrderHeaderKey;
				// Draft is "Y" only for a cart obtained here; a caller-supplied key keeps any
				// draft already set, else "N".
				setDraft("Y");
			} else if ( getDraft() == null ) {
				setDraft("N");
			}
			
			// Organize the results of getting productId information
			organizeProductInformationResults();
			
			// If an error was encountered looking up any product, stop processing
			if (!YFCCommon.isVoid(this.errorText) || YFCCommon.isVoid(productID)){ 
				return "error";
			}
			Element changeOrderOutput = performChangeOrder();
			// The output document is stored before the null check so callers get null when the
			// mashup returned nothing.
			this.changeOrderOutputDoc = this.getDocFromOutput(changeOrderOutput);
			if (changeOrderOutput == null) {
				return "error";
			}
			
			//to update the order header key in context
			this.refreshCartInContext(this.orderHeaderKey);
			
			return "success";

		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		}

	}
	/**
	 * Allows customizing the mashup to use to invoke service.
	 */
	protected String getNameOfChangeOrderMashup()
	{
		return MASHUP_DO_ADD_ORDER_LINES;
	}
	/**
	 * Performs the change order.
	 * 
	 * This may be overridden to perform action(s) other than simple add to cart.
	 * @throws Exception
	 */
	protected Element performChangeOrder() throws Exception {
		Element changeOrderOutput =  prepareAndInvokeMashup(getNameOfChangeOrderMashup());
		return changeOrderOutput;
	}
	/**
	 * Execute getCompleteItemList mashup on the entered product.
	 * @return boolean
	 */
	private boolean getProductInformationForEnteredProducts() {

		// Execute over the product entered by the user
		if (this.productID == null) {
			LOG.error("AddToCartAction called without product ID");
			return false;
		}
		try {
			Element productInfoOutput = prepareAndInvokeMashup("addToCartGetCompleteItemList");
			this.verificationElem = productInfoOutput;
			LOG.debug("addToCartGetCompleteItemList output XML is: " + XMLUtilities.getXMLDocString(getDocFromOutput(productInfoOutput)));
			return true ;
		} 
		catch (Exception e) {
			LOG.error("Unable to retrieve information about the entered products");
			return false;
		}
	}
	/**
	 * Organize the result of the getCompleteItemList mashups.
	 * @throws XPathExpressionException
	 */
	private void organizeProductInformationResults() throws XPathExpressionException {

		String itemID = productID;
		ArrayList errorStringArgs = new ArrayList();
		errorStringArgs.add(productID);
		String errorString = null;
		
		ItemValidationResult result = this.processGetCompleteItemListResult(
				this.productID,this.verificationElem);
		if (result.isValid()) {
			this.productID = result.getItemID();
			this.productUOM  = result.getUOM();
			this.productClass = result.getDefaultProductClass();
		} else {
			this.errorText = result.getMessage();
		}

		
		try {
			// If quantity is not set, derive quantity from the minimum order
			// quantity
			if (YFCCommon.isVoid(quantity)) {
				// The minimum order quantity is used when none was entered; if that also parses to
				// 0, for example "0", it becomes "1".
				quantity = result.getMinOrderQuantity();
			}
			if (0.0 == YFCI18NUtils.getDeFormattedDouble(null, quantity)) {
				quantity = "1"; // default it to one
			}
		} catch (NumberFormatException e) {
			// quantity is invalid
			LOG.error("Invalid ordered quantity " + quantity + " for "
					+ itemID);
			errorStringArgs.add(quantity);
			errorString = getText("QAInvalidQuantity", errorStringArgs);
			this.errorText = errorString;
		}
		
	}
	protected Document getDocFromOutput(Element outputEl) {
		try {
			Node retVal = outputEl;
			if (null == retVal) {
				return null;
			}
			return retVal.getOwnerDocument();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * @return the OrderHeaderKey
	 */
	public String getOrderHeaderKey() {
		return orderHeaderKey;
	}
	
	public String getProductID() {
		return productID;
	}
	public void setProductID(String productID) {
		this.productID = productID;
	}
	
	public String getProductClass() {
		return productClass;
	}
	
	public String getQuantity() {
		return quantity;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		if (!"".equals(currency)) {
			this.currency = currency;
		}
	}
	/**
	 * Sets the OrderHeaderKey.
	 * @param orderHeaderKey
	 */
	public void setOrderHeaderKey(String orderHeaderKey) {
		this.orderHeaderKey = orderHeaderKey;
	}
	public Document getChangeOrderOutputDoc() {
		return changeOrderOutputDoc;
	}
	public String getErrorText() {
		return errorText;
	}
	public String getProductUOM() {
		return productUOM;
	}
	public void setProductUOM(String productUOM) {
		this.productUOM = productUOM;
	}
}
