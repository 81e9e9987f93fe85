/*
 * Checks order-list form parameters and adds a ValidationEntry to jsonData for each problem. For
 * the draft copy and delete actions, a selected OrderHeaderKey is required. The order's
 * SupportLevel is then fetched through the orderDetailForValidation mashup: copy needs "Full", and
 * delete is refused for "Minimum". For the orderList action, each non-empty submitted date is
 * validated as a CreateTS value. Messages come from the order resource package.
 */
package com.obbenor.webchannel.order;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.validators.AbstractWCFormFieldValidation;
import com.obbenor.webchannel.core.validators.ValidationEntry;
import com.obbenor.webchannel.core.validators.ValidationInfo;
import com.obbenor.webchannel.core.validators.WCValidationUtils;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class OrderListValidation extends AbstractWCFormFieldValidation {

	public static final String DRAFT_ORDER_COPY_ACTION = "draftOrderCopy";

	public static final String DRAFT_ORDER_DELETE_ACTION = "draftOrderDelete";

	public static final String ORDER_LIST_ACTION = "orderList";

	private static final String ORDER_DETAIL_VALIDATION_MASHUP = "orderDetailForValidation";

	private static final String NO_ORDER_AGAIN_ERROR = "noOrderAgainNoFullSupportError";

	private static final String NO_ORDER_DELETE_ERROR = "noOrderDeleteSupportError";

	private static final String ERROR_MESSAGE = "errorMessage";

	private static final String SUBMITTED_TS_FROM = "submittedTSFrom";

	private static final String SUBMITTED_TS_TO = "submittedTSTo";

	protected static final String ORDER_RESOURCE_PACKAGE = "com.obbenor.webchannel.order.package";

	private static final Logger LOG = Logger.getLogger(OrderListValidation.class);

	public void validate(Map parameters, ValidationInfo jsonData, IWCContext wcContext) {

		String actionName = WCValidationUtils.getParameterValue("#action.name", parameters);

		String sourcePage = WCValidationUtils.getParameterValue("#sourcepage", parameters);

		// Cleared when no order is selected, so the SupportLevel lookup is skipped.
		boolean noCheckBoxSelectError = true;

		if (DRAFT_ORDER_COPY_ACTION.equals(actionName) || DRAFT_ORDER_DELETE_ACTION.equals(actionName)) {

			String checkBoxParams = WCValidationUtils.getParameterValue("OrderHeaderKey", parameters);

			// Covers a missing or empty OrderHeaderKey parameter.
			if (YFCCommon.isVoid(checkBoxParams)) {
				if (DRAFT_ORDER_COPY_ACTION.equals(actionName)) {
					String errorMsg = null;
					// The copy message depends on the source page: "draftOrderList" gives
					// noCartToCopyError, and anything else gives noOrderToOrderAgainError.
					if (YFCCommon.equals(sourcePage, "draftOrderList")) {
						errorMsg = "noCartToCopyError";
					} else {
						errorMsg = "noOrderToOrderAgainError";
					}
					noCheckBoxSelectError = false;
					jsonData.add(new ValidationEntry(ERROR_MESSAGE, getLocalizedErrorMessage(
							errorMsg, wcContext)));
				}

				if (DRAFT_ORDER_DELETE_ACTION.equals(actionName)) {
					jsonData.add(new ValidationEntry(ERROR_MESSAGE, getLocalizedErrorMessage(
							"noCartToDeleteError", wcContext)));
					noCheckBoxSelectError = false;
				}

			}

			if (noCheckBoxSelectError) {
				try {
					Map valueMapinput = new HashMap();

					// The selected key is put at the /Order/@OrderHeaderKey path of the mashup
					// input.
					valueMapinput.put("/Order/@OrderHeaderKey",
							WCValidationUtils.getParameterValue("OrderHeaderKey", parameters));
					Element input = WCMashupHelper.getMashupInput(ORDER_DETAIL_VALIDATION_MASHUP,
							valueMapinput, wcContext);
					Element orderOutputDoc = (Element) WCMashupHelper.invokeMashup(
							ORDER_DETAIL_VALIDATION_MASHUP, input, wcContext.getSCUIContext());

					// A null result adds no error, so the action is allowed.
					if (orderOutputDoc != null) {
						// DOM getAttribute returns "" for a missing attribute, so an absent
						// SupportLevel blocks copy but allows delete.
						String supportLevel = orderOutputDoc.getAttribute("SupportLevel");

						// Copy is blocked for any level other than "Full"; delete is blocked only
						// for exactly "Minimum".
						if (DRAFT_ORDER_COPY_ACTION.equals(actionName)
								&& !supportLevel.equals("Full")) {
							jsonData.add(new ValidationEntry(ERROR_MESSAGE,
									getLocalizedErrorMessage(NO_ORDER_AGAIN_ERROR, wcContext)));
						} else if (DRAFT_ORDER_DELETE_ACTION.equals(actionName)
								&& supportLevel.equals("Minimum")) {
							jsonData.add(new ValidationEntry(ERROR_MESSAGE,
									getLocalizedErrorMessage(NO_ORDER_DELETE_ERROR, wcContext)));
						}
					}
				} catch (WCMashupHelper.CannotBuildInputException cbex) {
					LOG.error("Error in executing  cart/order validation process.", cbex);
				} catch (Exception e) {
					LOG.error("Error in executing  cart/order validation process.", e);
				}
			}
		}

		if (ORDER_LIST_ACTION.equals(actionName)) {

			String submittedTSFrom = WCValidationUtils.getParameterValue(SUBMITTED_TS_FROM,
					parameters);
			String submittedTSTo = WCValidationUtils.getParameterValue(SUBMITTED_TS_TO, parameters);
			// Each bound is checked on its own, and its error entry is keyed by that field's name
			// so it attaches to the matching input.
			if (!YFCCommon.isVoid(submittedTSFrom) || !YFCCommon.isVoid(submittedTSTo)) {
				String errorMsg;
				if (!YFCCommon.isVoid(submittedTSFrom)) {
					errorMsg = WCValidationUtils.validateFieldValue(SUBMITTED_TS_FROM,
							submittedTSFrom, "CreateTS", wcContext);
					if (!YFCCommon.isVoid(errorMsg)) {
						jsonData.add(new ValidationEntry(SUBMITTED_TS_FROM, WCValidationUtils
								.localizedError(errorMsg, null, wcContext)));
					}
				}
				if (!YFCCommon.isVoid(submittedTSTo)) {
					errorMsg = WCValidationUtils.validateFieldValue(SUBMITTED_TS_TO, submittedTSTo,
							"CreateTS", wcContext);
					if (!YFCCommon.isVoid(errorMsg)) {
						jsonData.add(new ValidationEntry(SUBMITTED_TS_TO, WCValidationUtils
								.localizedError(errorMsg, null, wcContext)));
					}
				}
			}
		}
	}

	@Override
	public String getLocalizedErrorMessage(String errorMessage, IWCContext wcContext) {
		// Binds the order resource package for messages without parameters.
		return getLocalizedErrorMessage(errorMessage, ORDER_RESOURCE_PACKAGE, wcContext);
	}

	/**
	 * Overload for messages that take substitution parameters.
	 */
	public String getLocalizedErrorMessage(String errorMessage, Object[] parameters,
			IWCContext wcContext) {
		return WCValidationUtils.localizedError(errorMessage, parameters, ORDER_RESOURCE_PACKAGE,
				wcContext);
	}
}
