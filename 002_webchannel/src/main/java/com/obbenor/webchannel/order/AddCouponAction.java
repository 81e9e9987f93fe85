package com.obbenor.webchannel.order;

import com.obbenor.webchannel.core.WCAttributeScope;
import com.obbenor.webchannel.utilities.WCUtils;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Action for Adding Coupon
 * 
 * 
 */

public class AddCouponAction extends CartInContextRefreshingWCMashupAction {
	/**
	 * Fields are filled from request parameters; couponIDs collects the coupon that passed
	 * validation for the add-coupon mashup input.
	 */
	protected final Logger log = Logger.getLogger(AddCouponAction.class);

	public static final String MASHUP_VALIDATE_COUPON = "validateCoupon";// Invoke  Mashup to validateCoupon
	public static final String MASHUP_VALIDATE_SHIPPING_COUPON = "validateShippingCoupon";//Invoke Mashup to validateShippingCoupon
	public static final String MASHUP_GET_COUPON_DETAILS = "getCouponDetails";//Invoke Mashup to getCouponDetails
	public static final String MASHUP_ADD_COUPON = "me_addCoupon";//Invoke Mashup to addCoupon
	public static final String MASHUP_GET_OPTIMIZATION_TYPE_OF_ORDER = "me_getOptimizationTypeOfOrder";//Invoke Mashup to getOptimizationTypeOfOrder
	protected String orderHeaderKey = "";
	protected String couponID = "";
	protected String currency = "";
	protected String minimizeNoOfShipments = "";
	protected boolean isShippingCoupon = false;
	protected List couponIDs = new ArrayList();
	
	/**
	 * Validates and adds the coupon. A localized error message, if any, is stored in the
	 * session under the coupon operation error session key.
	 * @return "success", or "error" if the coupon could not be processed
	 */
	@Override
	public String execute() {
		// if we are unable to retrieve the currency, there is no point in
		// continuing
				
		if (YFCCommon.isVoid(currency)) {
			// Without a currency no mashup is invoked and no message is stored.
			return "error";
		}

		try {
			String errorString = null;
			if (YFCCommon.isVoid(couponID)) {
				errorString = getText("QACouponCodeisBlank");
			} else {
				/*
				 * Invokes ValidateCoupon or ValidateShippingCoupon API to validate the coupon
				 * if the rule applicable for Coupon is of ruleCategory Shipping  then invokes ValidateShippingCoupon API  else invokes ValidateCoupon API
				 */
				checkForShippingLevelRule();
				Element validateCouponOutput = null;
				if (isShippingCoupon) {
					// isShippingCoupon is set only by checkForShippingLevelRule, so that call must
					// come before this choice.
					validateCouponOutput = prepareAndInvokeMashup(MASHUP_VALIDATE_SHIPPING_COUPON);
				} else {
					validateCouponOutput = prepareAndInvokeMashup(MASHUP_VALIDATE_COUPON);
				}
				/*
				 *If the coupon is valid than invoke addCoupon API to add the coupon to the order else sets error message corresponding to the validation message retrieved from validateCoupon response.
				 */
				if (YFCCommon.equals(validateCouponOutput.getAttribute("Valid"), "Y")) {
					setCouponIDs();
					Element addCouponOutput = prepareAndInvokeMashup(MASHUP_ADD_COUPON);
					// A void add result returns "error" and skips the cart refresh; no message is
					// stored for it.
					if (YFCCommon.isVoid(addCouponOutput)) {
						return "error";
					}
					//refreshes cart in context
					refreshCartInContext(getOrderHeaderKey());
				} else {
					String sCouponStatusMsg = validateCouponOutput.getAttribute("CouponStatusMsgCode");
					List errorStringArgs = new ArrayList();
					errorStringArgs.add(getCouponID());
					// Only an expired rule gets its own message; every other invalid status shares
					// the generic one.
					if (YFCCommon.equals("YPM_RULE_EXPIRED", sCouponStatusMsg)) {
						errorString = getText("QAExpiredCoupon", errorStringArgs);
					} else {
						errorString = getText("QAInvalidCoupon", errorStringArgs);
					}
				}

			}
			// Validation failures still return "success"; the page reads the message from the
			// session key instead.
			if(!YFCCommon.isVoid(errorString))
			{
			getWCContext().setWCAttribute(getCouponOperationErrorSessionKey(),
					errorString,
					WCAttributeScope.SESSION);
			}
         //Returns success in all cases
			return "success"; 

		}
		// handles the exceptions like invalid input argument or if the coupon is already applied
		catch (Exception ex) {
			String errorCode = null;
			if (ex instanceof APIManager.XMLExceptionWrapper) {
				errorCode = WCUtils
						.getErrorCodeFromErrorXML((((APIManager.XMLExceptionWrapper) ex)
								.getXML().getDOMNode()));
			}
			// This code means the coupon is already on the order, which is reported as a message
			// with "success"; every other exception is logged and returns "error".
			if (YFCCommon.equals(errorCode, "YFC0001")) {
				List errorStringArgs = new ArrayList();
				errorStringArgs.add(getCouponID());
				String errorString = getText("QACouponIsAlreadyAdded",
						errorStringArgs);
				getWCContext().setWCAttribute(
						getCouponOperationErrorSessionKey(),
						errorString,
						WCAttributeScope.SESSION);
				return "success";
			} else {
				log.error(ex);
				return "error";
			}
		}
	}

	/**
	 * Invoke getCouponDetails mashup to fetch the ruleCategory of the pricing rule to which the coupon is applicable,
	 * if  ruleCategory is SHIPPING invoke getOptimizationTypeOfOrder to fetch the value of the optimization type,
	 * if optimization type is 03 ,sets the minimizeNoOfShipments to Y else N
	 */
	protected void checkForShippingLevelRule() {
		// Errors here are only logged, so the coupon is then treated as non-shipping and validated
		// with the regular mashup.
		try {
			Element getCouponDetailsOutput = prepareAndInvokeMashup(MASHUP_GET_COUPON_DETAILS);
			String ruleCategory = getCouponDetailsOutput.getAttribute("RuleCategory");
			if (YFCCommon.equals(ruleCategory, "SHIPPING")) {
				isShippingCoupon = true;
				Element orderDetailsOutput = prepareAndInvokeMashup(MASHUP_GET_OPTIMIZATION_TYPE_OF_ORDER);
				String optimizationType = orderDetailsOutput.getAttribute("OptimizationType");
				// Only optimization type "03" gives "Y"; any other value gives "N". The value
				// stays "" when the rule is not a shipping rule.
				if (YFCCommon.equals(optimizationType, "03")) {
					minimizeNoOfShipments = "Y";
				} else {
					minimizeNoOfShipments = "N";
				}
			}
		} catch(Exception ex) {
			log.error(ex);
		}
	}
	/**
	 * @return the OrderHeaderKey
	 */
	public String getOrderHeaderKey() {
		return orderHeaderKey;
	}
	
	/**
	 * Sets the OrderHeaderKey.
	 * @param orderHeaderKey
	 */
	public void setOrderHeaderKey(String orderHeaderKey) {
		this.orderHeaderKey = orderHeaderKey;
	}

	/**
	 * Getter Method for coupon Id.
	 * @return String
	 */
	public String getCouponID() {
		return couponID;
	}

	/**
	 * @param couponID
	 */
	public void setCouponID(String couponID) {
		this.couponID = couponID;
	}

	/**
	 * Getter Method for Currency
	 * @return String
	 */
	public String getCurrency() {
		return currency;
	}

	/**
	 * Setter Method for Currency
	 * @param currency
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	/**
	 * Getter Method for coupon Ids.
	 * @return List
	 */
	public List getCouponIDs() {
		return couponIDs;
	}

	/**
	 * Adds the current coupon Id to the coupon Ids.
	 * 
	 */
	public void setCouponIDs() {
		this.couponIDs.add(couponID);
	}

	/**
	 * Getter Method for MinimizeNoOfShipments.
	 * @return String
	 */
	public String getMinimizeNoOfShipments() {
		return minimizeNoOfShipments;
	}

	/**
	 * Setter Method for MinimizeNoOfShipments.
	 * @param minimizeNoOfShipments
	 */
	public void setMinimizeNoOfShipments(String minimizeNoOfShipments) {
		this.minimizeNoOfShipments = minimizeNoOfShipments;
	}

	private static final String COUPON_OPERATION_ERROR_SESSION_KEY_PREFIX = "_temp_CouponOperationErrorSessionKey_";
	protected String couponOperationErrorSessionKey = null;

	/**
	 * Getter Method for CouponOperationErrorSessionKey.
	 * @return String
	 */
	public String getCouponOperationErrorSessionKey() {
		if (couponOperationErrorSessionKey == null) {
			// The key is built once per action instance, so execute and the page reading the
			// message use the same key. Keys created in the same millisecond collide.
			couponOperationErrorSessionKey = AddCouponAction.COUPON_OPERATION_ERROR_SESSION_KEY_PREFIX +
					System.currentTimeMillis();
		}
		return couponOperationErrorSessionKey;
	}
}
