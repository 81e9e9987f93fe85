/*
 * Action that starts a password reset for userId. execute first asks UserProfileHelper which reset
 * type the user may use. With a reset type present, it runs the inherited mashup invocation. It
 * always returns SUCCESS and reports the outcome only through resultStatus, as "success" or
 * "error".
 */
package com.obbenor.webchannel.profile.user;

import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.apache.log4j.Logger;

public class ResetPassword extends WCMashupAction {
	private static final Logger log = Logger.getLogger(ResetPassword.class);

	private String customerContactId = null;
	private String customerId = null;
	private String userId = null;
	/**
	 * Starts empty and stays so until execute sets "success" or "error".
	 */
	private String resultStatus = "";

	/**
	 * Set by execute from UserProfileHelper, which replaces any value given through setResetType
	 * beforehand.
	 */
	private String resetType = null;

	/**
	 * A null reset type means no reset is allowed for this user, so no mashup is called.
	 */
	public String execute() {
		resetType = UserProfileHelper.getResetTypeAllwdForUser(userId,
				wcContext);
		if (resetType == null) {
			setResultStatus("error");
			return SUCCESS;
		}

		// Only the two mashup exception types are caught; each is logged with its cause and turned
		// into "error".
		try {
			prepareAndInvokeMashups();
		} catch (APIManager.XMLExceptionWrapper e) {
			log.error(
					"Excpetion occurred while requesting for Password reset", e
							.getCause());
			setResultStatus("error");
			return SUCCESS;
		} catch (WCMashupHelper.CannotBuildInputException e) {
			log.error(
					"Excpetion occurred while requesting for Password reset", e
							.getCause());
			setResultStatus("error");
			return SUCCESS;
		}
		// Reached only when both the reset type lookup and the mashup calls succeeded.
		setResultStatus("success");
		return SUCCESS;
	}

	public String getCustomerContactId() {
		return customerContactId;
	}

	public void setCustomerContactId(String customerContactId) {
		this.customerContactId = customerContactId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getResetType() {
		return resetType;
	}

	public void setResetType(String resetType) {
		this.resetType = resetType;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public void setResultStatus(String resultStatus) {
		this.resultStatus = resultStatus;
	}
}
