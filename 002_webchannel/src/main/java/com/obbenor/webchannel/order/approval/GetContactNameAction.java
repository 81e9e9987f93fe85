package com.obbenor.webchannel.order.approval;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.common.SimpleCellBuilderAction;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.IWCContextAware;
import com.obbenor.webchannel.utilities.BusinessRuleUtil;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * 
 * This class will fetch the customer name using the customerContactId passed.
 * The customer name will be displayed in list of draft orders pending for approval.
 * 
 */
public class GetContactNameAction extends SimpleCellBuilderAction implements IWCContextAware
{
	/** The logger for this class */
	private static final Logger log = Logger.getLogger(GetContactNameAction.class);

	private static final String GET_CONTACT_NAME_MASHUP_ID = "getContactNameForContactID";

	/** The string to use in the warning log in case the mashup invocation returns an error */
	private static final String MASHUP_INVOKE_ERROR = "Mashup invocation returned an error response";
	/** The string to use in the exception log in case the mashup input build operation fails */
	private static final String INPUT_BUILD_ERROR = "Exception while building input for mashup : ";

	/**
	 * Injected through setWCContext; every mashup and rule lookup here depends on it being set
	 * first.
	 */
	protected IWCContext wcContext = null;

	protected String approvalHoldType = "";

	/**
	 * This action will fetch the customer name using the customerContactId passed.
	 * The customer name will be displayed in list of draft orders pending for approval.
	 * 
	 * @param contactId
	 *            This will be passed by the jsp page.
	 * @return If the contact name found successfully, returns the name as last name and first name separated by comma.
	 *         Otherwise, just the contact id is returned.
	 */
	public String getUserName(String contactId)
	{
		Map<String, Element> outputMap = null;
		Map<String, Element> inputMap = null;
		// Stays null if there is any exception/error while invoking the mashup.
		Element output = null;
		HashSet<String> mashupIds = new HashSet<String>();
		// A void id skips the mashup call entirely, leaving output null so the id itself is
		// returned.
		if (!YFCCommon.isVoid(contactId))
		{
			try
			{
				// get the contact details
				mashupIds.clear();
				mashupIds.add(GET_CONTACT_NAME_MASHUP_ID);
				// Get the inputs
				inputMap = WCMashupHelper.getMashupInputs(mashupIds, wcContext);
				// Set input value
				Map<String, Map<String, String>> valueMapinput = new HashMap<String, Map<String, String>>();
				Map<String, String> valuemapForContactInfo = new HashMap<String, String>();
				valuemapForContactInfo.put("/CustomerContact/@CustomerContactID", contactId);
				valueMapinput.put(GET_CONTACT_NAME_MASHUP_ID, valuemapForContactInfo);
				// Fills the CustomerContactID XPath into the input template fetched above; the map
				// key must match the mashup id or the value is not applied.
				WCMashupHelper.populateMashupInputs(valueMapinput, inputMap, wcContext);
				// invoke mashup
				outputMap = WCMashupHelper.invokeMashups(inputMap, wcContext);
				// retrieve output
				output = outputMap.get(GET_CONTACT_NAME_MASHUP_ID);
			} // end try
			catch (WCMashupHelper.CannotBuildInputException cbEx)
			{
				// Only the cause is logged and the call goes on to the id fallback, so the page
				// still renders a value.
				log.error(INPUT_BUILD_ERROR + GET_CONTACT_NAME_MASHUP_ID, cbEx.getCause());
			} // end catch
			catch (APIManager.XMLExceptionWrapper apiXMLex)
			{
				log.warn(MASHUP_INVOKE_ERROR, apiXMLex.getCause());
			} // end catch

		} // end if
		if (output != null)
		{
			SCXmlUtils scXmlUtil = SCXmlUtils.getInstance();
			Element custContElem = scXmlUtil.getChildElement(output, "CustomerContact");
			if (custContElem != null)
			{
				String custContID = custContElem.getAttribute("CustomerContactID");
				// A response whose CustomerContactID differs from the requested id is ignored, so
				// a mismatched record never shows up under this contact's order.
				if (contactId.equals(custContID))
				{
					String custFirstName = custContElem.getAttribute("FirstName");
					String custLastName = custContElem.getAttribute("LastName");
					// Missing name attributes come back as empty strings from the DOM, so a
					// contact with no names yields ", " rather than the id.
					return custLastName + ", " + custFirstName;
				} // end if
			} // end if
		} // end if
		// Fallback for a void id, a mashup failure, a missing CustomerContact element or an id
		// mismatch; a null or empty contactId is returned as it was passed in.
		return contactId;
	} // end getUserName

	/**
	 *********************************************************************************************
	 * @see com.obbenor.webchannel.core.IWCContextAware#getWCContext()
	 *      <br>
	 * @return IWCContext
	 *********************************************************************************************
	 */
	public IWCContext getWCContext()
	{
		return wcContext;
	}

	/**
	 *********************************************************************************************
	 * @see com.obbenor.webchannel.core.IWCContextAware#setWCContext(com.obbenor.webchannel.core.IWCContext)
	 *********************************************************************************************
	 */
	public void setWCContext(IWCContext wcContext)
	{
		this.wcContext = wcContext;
	}

	public String getApprovalHoldType()
	{
		// Reads the business rule on every call and overwrites any value given to the setter, so
		// the setter has no lasting effect on what this getter returns. The trim assumes the rule
		// lookup never returns null.
		approvalHoldType = BusinessRuleUtil.getBusinessRule("HOLD_TO_BE_APPLIED_FOR_ORDER_APPROVAL", wcContext).trim();
		return approvalHoldType;
	}

	public void setApprovalHoldType(String approvalHoldType)
	{
		this.approvalHoldType = approvalHoldType;
	}
} // end GetContactNameAction
