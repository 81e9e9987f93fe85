package com.obbenor.webchannel.utilities;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.webchannel.common.flow.IWCAppFlowData;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.WCAttributeScope;
import com.yantra.yfc.date.YDate;
import com.yantra.yfc.date.YTime;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.ui.backend.util.Util;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCDate;
import com.yantra.yfc.util.YFCI18NDBUtils;
import com.yantra.yfc.util.YFCLocale;
import com.yantra.yfc.util.YFCTimeZone;
import com.yantra.yfs.ui.backend.YFSUILoginManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.PageContext;
import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class contains YFS utility methods for JSP usage.
 */
public class YfsUtils extends BaseUtils {

	private final String m_requestContextPath = this.getRequest()
			.getContextPath();

	public YfsUtils(PageContext pageContext) {
		super(pageContext);
	}

	/**
	 * Get today's date in the user's date format
	 */
	public String getTodayDate() {
		YFCLocale localeObj = (YFCLocale) (YFCLocale) this.getSession()
				.getAttribute("YFC_LOCALE");
		// The result is unused, but the call throws if YFC_LOCALE is missing from the session.
		localeObj.getLocaleCode();
		YFCDate date = new YFCDate();
		YFCTimeZone oTz = new YFCTimeZone(YFCLocale.getDefaultLocale(), date);
		// The current time is shifted from the default locale's zone into the user's zone before
		// formatting.
		oTz.adjustToTimeZone(TimeZone.getTimeZone(this.getLocale()
				.getTimezone()), date);

		return date.getString(this.getLocale().getDateFormat());
	}

	/**
	 * Get a date relative to today in User's Date format
	 * 
	 * @param numberOfDays
	 *            number of days to add to today
	 * 
	 * @return Relative date as a string in desired locale
	 */
	public String getRelativeDate(int numberOfDays) {
		YFCLocale localeObj = (YFCLocale) (YFCLocale) this.getSession()
				.getAttribute("YFC_LOCALE");
		String locale = localeObj.getLocaleCode();
		YFCDate date = new YFCDate();
		// The date is shifted by numberOfDays and may be negative. It is not adjusted to the
		// user's time zone.
		date.changeDate(numberOfDays);
		return date.getDateString(YFCLocale.getYFCLocale(locale));
	}

	/**
	 * Get current time in the user's time format
	 */
	public String getCurrentTime() {
		YFCLocale localeObj = (YFCLocale) (YFCLocale) this.getSession()
				.getAttribute("YFC_LOCALE");
		localeObj.getLocaleCode();
		YFCDate date = new YFCDate();
		YFCTimeZone oTz = new YFCTimeZone(YFCLocale.getDefaultLocale(), date);
		oTz.adjustToTimeZone(TimeZone.getTimeZone(this.getLocale()
				.getTimezone()), date);
		return date.getString(this.getLocale().getTimeFormat());
	}

	/**
	 * Get current time stamp as a string
	 */
	public String getCurrentTimeStamp() {
		YTimestamp yts = YTimestamp.newTimestamp(YDate.newDate(),
				YTime.newTime());
		return yts.getString();
	}

	/**
	 * This method builds and returns a string value that can be used as a
	 * Yantra binding.
	 * 
	 * @param prefix
	 *            the prefix of the binding value. The value can be : xml:
	 *            xml:xmlname
	 * @param nameSpace
	 *            the name of the bean or page or the name of the xml document
	 *            for the bean that is specified by prefix argument
	 * @param name
	 *            the name of the attribute in the name space identified by the
	 *            nameSpace argument
	 * 
	 * @return a formatted String that can be used for binding by Yantra widgets
	 */
	public String buildBinding(String prefix, String nameSpace, String name) {
		return buildBinding(prefix, nameSpace, name, "");
	}

	public String buildBinding(String prefix, String nameSpace, String name,
			String index) {
		String finalBinding = prefix + nameSpace + name
				+ index;

		return finalBinding;
	}

	/**
	 * return a valid String mapped to the binding, do not return null, but
	 * return "" instead
	 */
	public String getValueNoNull(String xmlName, String binding) {
		String value = this.getValue(xmlName, binding);
		if (value == null)
			value = "";
		return value;
	}

	public String replaceBlanksWithNoBlockSpaces(String sourceText) {
		// Every whitespace character, including tabs and newlines, becomes one non-breaking space
		// each.
		Pattern p = Pattern.compile("\\s");
		Matcher m = p.matcher(sourceText);
		return m.replaceAll("<code>&nbsp;</code>");
	}

	public String getJavaPluginCodebase() {
		return YFSUILoginManager.getInstance().getJavaPluginCodebase();
	}

	public String getJavaPluginClassid() {
		return YFSUILoginManager.getInstance().getJavaPluginClassid();
	}

	public String getJavaPluginClassidForHSDE() {
		return YFSUILoginManager.getInstance().getJavaPluginClassidForHSDE();
	}

	public boolean isPasswordMaintained() {
		return YFSUILoginManager.getInstance().isPasswordMaintained();
	}

	public boolean isHub() {
		String sIsHub = this.getValue("CurrentOrganization",
				"xml:/Organization/@IsHubOrganization");
		if (this.equals(sIsHub, "Y")) {
			return true;
		}
		return false;
	}

	public boolean isEnterprise() {
		String sIsEnterprise = this.getValue("CurrentOrganization",
				"xml:/Organization/@IsEnterprise");
		if (this.equals(sIsEnterprise, "Y")) {
			return true;
		}
		return false;
	}

	public String getSelectedValue(String sCurrentBinding) {
		String sRetVal = sCurrentBinding;

		String sSavedSrchInvoked = (String) this.getRequest().getAttribute(
				"SavedSearchInvoked");
		// A numeric YFC_RECORDS_X or SavedSearchInvoked = "Y" keeps the caller's binding;
		// otherwise the current organization's primary enterprise is used.
		if ((checkNumberOfRecords() == true)
				|| (this.equals(sSavedSrchInvoked, "Y") && (!this
						.isVoid(sSavedSrchInvoked)))) {
			// do nothing - Use currentBinding
		} else {
			sRetVal = "xml:CurrentOrganization:/Organization/@PrimaryEnterpriseKey";
		}
		return sRetVal;
	}

	public String getSelectedOrgCodeValue(String sCurrentBinding) {
		String sRetVal = sCurrentBinding;

		String sSavedSrchInvoked = (String) this.getRequest().getAttribute(
				"SavedSearchInvoked");
		if ((checkNumberOfRecords() == true)
				|| (this.equals(sSavedSrchInvoked, "Y") && (!this
						.isVoid(sSavedSrchInvoked)))) {
			// do nothing - Use currentBinding
		} else {
			sRetVal = "xml:CurrentOrganization:/Organization/@OrganizationCode";
		}
		return sRetVal;
	}

	private boolean checkNumberOfRecords() {
		String x = (String) this.getRequest().getAttribute("YFC_RECORDS_X");
		if (x != null) {
			// Only a value that parses as an int counts, so "10" qualifies but "10.5" or an
			// overflowing number does not.
			if (this.isNumber(x)) {
				return true;
			}
		}
		return false;
	}

	public boolean isNumber(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	public boolean userHasDecryptedCreditCardPermissions() {
		return this.hasPermission("YFSSYS00004O01");
	}

	public boolean userHasDecryptedPaymentAttributesPermissions() {
		return this.hasPermission("YFSSYS00004O01");
	}

	public boolean isShipNodeUser() {
		String sNode = this.getValue("CurrentUser", "xml:/User/@Node");
		if (this.isVoid(sNode)) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isWMSNodeUser() {
		String dcmIntegration = this.getValue("CurrentNode",
				"xml:/Node/@DcmIntegrationRealTime");
		// A missing value counts as "N"; any value other than "N" counts as integrated.
		if (this.isVoid(dcmIntegration) || this.equals(dcmIntegration, "N")) {
			return false;
		} else {
			return true;
		}
	}

	// --------------- Show Fields ---------------- //
	public boolean showOrderNo(String sNamespace, String sElementName) {
		return true;
	}

	public boolean showOrderLineNo(String sNamespace, String sElementName) {
		return showOrderNo(sNamespace, sElementName);
	}

	public boolean showDeliveryPlanNo(String sEntCode) {
		return true;
	}

	public boolean showShipmentNo(String sEntCode) {
		return true;
	}

	public boolean showLoadNo(String sEntCode) {
		return showDeliveryPlanNo(sEntCode);
	}

	/**
	 * Returns the primary binding if it resolves to a value, otherwise the
	 * secondary binding.
	 */
	public String getDefaultBinding(String sPrimaryBinding,
			String sSecondaryBinding) {
		String sVal = this.resolveValue(sPrimaryBinding);
		if (this.isVoid(sVal)) {
			return sSecondaryBinding;
		}
		return sPrimaryBinding;
	}

	/**
	 * This method will prepare the Enterprise list to be used in
	 * SelectOrganization widget by removing the enterprises that the current
	 * organization does not participate in, unless it is a hub. Also, it will
	 * provide the ruleset for the selected enterprise. If the selected
	 * enterprise is not present in the list then the ruleset for the current
	 * organization is returned.
	 */
	public String prepareParticipatingEnterpriseList(String selectedEnterprise,
			YFCElement enterpriseList,
			YFCElement enterpriseParticipationList, String isCurrentOrgHub) {
		// The current organization's ruleset is the fallback when the selected enterprise is not
		// in the list.
		String rulesetOfEnt = this.getValue("CurrentOrganization",
				"xml:CurrentOrganization:/Organization/@RulesetKey");
		boolean enterpriseFound = false;
		YFCElement orgElement = enterpriseParticipationList
				.getChildElement("Organization");
		// The participation list must hold an Organization child, or orgElement is null and the
		// next call throws.
		YFCElement participatingEnterprises = orgElement
				.getChildElement("EnterpriseOrgList");
		// Removing a child during this iteration relies on getChildren tolerating it. Hubs ("Y")
		// keep every enterprise.
		for (Iterator i = enterpriseList.getChildren(); i.hasNext();) {
			YFCElement singleEnterprise = (YFCElement) i.next();
			enterpriseFound = false;
			if (YFCCommon.equals(selectedEnterprise,
					singleEnterprise.getAttribute("OrganizationKey"))) {
				// The ruleset of the selected enterprise is taken even if that enterprise is then
				// removed for not participating.
				rulesetOfEnt = singleEnterprise.getAttribute("RulesetKey");
			}
			if (!YFCCommon.isVoid(participatingEnterprises)) {
				for (Iterator i2 = participatingEnterprises.getChildren(); i2
						.hasNext();) {
					YFCElement participantEnt = (YFCElement) i2.next();
					if (YFCCommon
							.equals(
									participantEnt
											.getAttribute("EnterpriseOrganizationKey"),
									singleEnterprise
											.getAttribute("OrganizationKey"))) {
						enterpriseFound = true;
					}
				}
			}
			if (!(enterpriseFound || YFCCommon.equals(isCurrentOrgHub, "Y"))) {
				enterpriseList.removeChild(singleEnterprise);
			}
		}
		return rulesetOfEnt;
	}

	/**
	 * Returns the current binding if it resolves to a value. Otherwise, unless
	 * records were requested or a saved search was invoked, returns the
	 * default binding if it has a value in the data or request, else the
	 * request binding.
	 */
	String getDefaultBinding(String currentBinding, String defaultBinding,
			String requestBinding) {
		String retVal = currentBinding;
		String sVal = this.resolveValue(currentBinding);
		// The fallbacks are used only when currentBinding resolves to nothing and neither a record
		// count nor a saved search is in effect.
		if (this.isVoid(sVal)) {

			String sSavedSrchInvoked = (String) this.getRequest()
					.getAttribute("SavedSearchInvoked");
			if ((checkNumberOfRecords() == true)
					|| (this.equals(sSavedSrchInvoked, "Y") && (!this
							.isVoid(sSavedSrchInvoked)))) {
				// do nothing - Use currentBinding
			} else {
				sVal = this.resolveValue(defaultBinding);
				// When the binding has no value in the data, it is read as a request parameter
				// name.
				if (this.isVoid(sVal))
					sVal = this.getRequest().getParameter(defaultBinding);
				if (this.isVoid(sVal))
					retVal = requestBinding;
				else
					retVal = defaultBinding;
			}
		}
		return retVal;
	}

	String getLocalizedValue(String sAttrName, String sAttrValue) {
		try {
			String sRetVal = "";
			// A temporary root element lets localizeValue resolve a single value through an
			// ordinary binding. On any error the raw value is returned.
			String sAttrNameBinding = "xml:/root/@" + sAttrName;
			YFCDocument oDoc = YFCDocument.createDocument("root");
			YFCElement oElem = oDoc.getDocumentElement();
			oElem.setAttribute(sAttrName, sAttrValue);
			sRetVal = this.localizeValue(oElem, sAttrNameBinding);
			oElem.removeAttribute(sAttrName);
			return sRetVal;
		} catch (Exception ex) {
			return sAttrValue;
		}

	}

	/**************************************************************************************************************
	 * For displaying Encrypted Credit Card No.
	 *************************************************************************************************************/
	String showEncryptedCreditCardNo(String sCreditCardNo) {
		// To display Credit Card number in encrypted format, append asterisks
		// in front of it.

		String sRetVal = "************" + sCreditCardNo;
		return sRetVal;
	}

	/**************************************************************************************************************
	 * For displaying any encrypted string
	 *************************************************************************************************************/
	String showEncryptedString(String sDisplayString) {
		// To display the string in encrypted format, append asterisks
		// in front of it.

		String sRetVal = "************" + sDisplayString;
		return sRetVal;
	}

	/**************************************************************************************************************
	 * For converting Double into String as per locale
	 *************************************************************************************************************/
	String getFormattedDouble(double dVal) {
		return getLocalizedStringFromDouble(getLocale(), dVal);
	}

	/******************************************************************************************
	 * Checks whether StartDateTime and EndDateTime are on same day or not.
	 *******************************************************************************************/
	boolean isSameDay(String startDateTime, String endDateTime) {
		YTimestamp startTimestamp = new YTimestamp(startDateTime, getLocale());
		YTimestamp endTimestamp = new YTimestamp(endDateTime, getLocale());
		// Both timestamps are compared as formatted date strings in the user's date format, so
		// times on the same day are equal.
		String startDateString = startTimestamp.getString(getLocale()
				.getDateFormat(), getLocale().getLocale());
		String endDateString = endTimestamp.getString(
				getLocale().getDateFormat(), getLocale().getLocale());
		if (this.equals(startDateString, endDateString))
			return true;
		return false;
	}

	/******************************************************************************************
	 * Checks whether StartDateTime and EndDateTime are on same day or not in
	 * the given display time zone.
	 *******************************************************************************************/
	boolean isSameDay(String startDateTime, String endDateTime,
			String displayTimeZone) {
		YTimestamp startTimestamp = new YTimestamp(startDateTime, getLocale());
		YTimestamp endTimestamp = new YTimestamp(endDateTime, getLocale());
		// The timestamps are converted into displayTimeZone before comparing, so the result can
		// differ from the two-argument overload near midnight.
		YTimestamp startTimestampInNodeTimeZone = YFCTimeZone
				.getTimeZoneTimestamp(startTimestamp, displayTimeZone);
		YTimestamp endTimestampInNodeTimeZone = YFCTimeZone
				.getTimeZoneTimestamp(endTimestamp, displayTimeZone);
		String startDateString = startTimestampInNodeTimeZone.getString(
				getLocale().getDateFormat(), getLocale().getLocale());
		String endDateString = endTimestampInNodeTimeZone.getString(getLocale()
				.getDateFormat(), getLocale().getLocale());
		if (this.equals(startDateString, endDateString))
			return true;
		return false;
	}

	/******************************************************************************************
	 * Formats the appointment window in the display time zone, using the
	 * multiple date format when start and end fall on different days. Returns
	 * a blank when either time is missing.
	 *******************************************************************************************/
	String displayTimeWindow(String startDateTime, String endDateTime,
			String displayTimeZone) {

		// A blank display zone falls back to the default locale's time zone.
		if (this.isVoid(displayTimeZone)) {
			displayTimeZone = YFCLocale.getDefaultLocale().getTimezone();
		}
		String AppointmentDateTimeFormat = null;
		if (!(this.isVoid(startDateTime)) && !(this.isVoid(endDateTime))) {
			YTimestamp displayStartTimeStampInInstallTimeZone = new YTimestamp(
					startDateTime, getLocale());
			YTimestamp displayEndTimeStampInInstallTimeZone = new YTimestamp(
					endDateTime, getLocale());
			YTimestamp displayStartTimeStampInRPTimeZone = YFCTimeZone
					.getTimeZoneTimestamp(displayStartTimeStampInInstallTimeZone,
							displayTimeZone);
			YTimestamp displayEndTimeStampInRPTimeZone = YFCTimeZone
					.getTimeZoneTimestamp(displayEndTimeStampInInstallTimeZone,
							displayTimeZone);
			String startDate = displayStartTimeStampInRPTimeZone.getString(
					getLocale().getDateFormat(), getLocale().getLocale());
			String endDate = displayEndTimeStampInRPTimeZone.getString(
					getLocale().getDateFormat(), getLocale().getLocale());
			String startTime = displayStartTimeStampInRPTimeZone.getString(
					getLocale().getHourMinuteTimeFormat(), getLocale()
							.getLocale());
			String endTime = displayEndTimeStampInRPTimeZone.getString(
					getLocale().getHourMinuteTimeFormat(), getLocale()
							.getLocale());
			// Different calendar days use the multiple-date format, which also fills {3} with the
			// end date. {0} to {2} are always the start date, start time and end time.
			if (!this.equals(startDate, endDate)) {
				AppointmentDateTimeFormat = getI18N("Appointment_Display_Format_Multiple_Date");
				AppointmentDateTimeFormat = replaceString(
						AppointmentDateTimeFormat, "{3}", endDate);
			} else {
				AppointmentDateTimeFormat = getI18N("Appointment_Display_Format");
			}
			AppointmentDateTimeFormat = replaceString(
					AppointmentDateTimeFormat, "{0}", startDate);
			AppointmentDateTimeFormat = replaceString(
					AppointmentDateTimeFormat, "{1}", startTime);
			AppointmentDateTimeFormat = replaceString(
					AppointmentDateTimeFormat, "{2}", endTime);
		}
		// A single space is returned instead of null when either time is missing.
		return (AppointmentDateTimeFormat == null) ? " "
				: AppointmentDateTimeFormat;
	}

	/******************************************************************************************
	 * Displays Time zone icon if display time zone is not matching with the
	 * compared time zone
	 *******************************************************************************************/
	String showTimeZoneIcon(String displayTimeZone, String compareTimeZone) {
		if (this.isVoid(displayTimeZone)) {
			displayTimeZone = YFCLocale.getDefaultLocale().getTimezone();
		}
		String concatenatedString = " ";
		String imageOptions = null;
		// The icon is shown only when the zones differ, and the tooltip is the localized zone
		// name.
		if (!this.equals(displayTimeZone, compareTimeZone)) {
			imageOptions = getImageOptions(m_requestContextPath
					+ "/console/icons/timezone.gif", getI18N(displayTimeZone));
			concatenatedString = "<img " + imageOptions + ">";
		}
		return concatenatedString;
	}

	/******************************************************************************************
	 * Displays Appointment stamp. The toolTipToShow would vary for different
	 * Appointment Statuses
	 *******************************************************************************************/
	String showAppointmentIcon(String appointmentStatus, String toolTipToShow) {
		String concatenatedString = " ";
		String imageOptions = null;
		// Unknown statuses return a single space instead of an image tag.
		if (this.equals(appointmentStatus, "NOT_TAKEN")) {
			imageOptions = getImageOptions(m_requestContextPath
					+ "/console/icons/appointmentnottaken.gif", toolTipToShow);
			concatenatedString = "<img class=\"columnicon\" " + imageOptions
					+ ">";
		} else if (this.equals(appointmentStatus, "INVALID")) {
			imageOptions = getImageOptions(m_requestContextPath
					+ "/console/icons/appointmentnottaken.gif", toolTipToShow);
			concatenatedString = "<img class=\"columnicon\" " + imageOptions
					+ ">";
		} else if (this.equals(appointmentStatus,
				"NOT_TAKEN_WAITING_FOR_SEQ_LINE")) {
			imageOptions = getImageOptions(m_requestContextPath
					+ "/console/icons/appointmentwaiting.gif", toolTipToShow);
			concatenatedString = "<img class=\"columnicon\" " + imageOptions
					+ ">";
		} else if (this.equals(appointmentStatus, "REQUIRES_CONFIRMATION")) {
			imageOptions = getImageOptions(m_requestContextPath
					+ "/console/icons/appointmentnottaken.gif", toolTipToShow);
			concatenatedString = "<img class=\"columnicon\" " + imageOptions
					+ ">";
		} else if (this.equals(appointmentStatus, "OVERRIDDEN")) {
			imageOptions = getImageOptions(m_requestContextPath
					+ "/console/icons/appointmentready.gif", toolTipToShow);
			concatenatedString = "<img class=\"columnicon\" " + imageOptions
					+ ">";
		} else if (this.equals(appointmentStatus, "CONFIRMED")) {
			imageOptions = getImageOptions(m_requestContextPath
					+ "/console/icons/appointmentready.gif", toolTipToShow);
			concatenatedString = "<img class=\"columnicon\" " + imageOptions
					+ ">";
		}
		return concatenatedString;
	}

	/******************************************************************************************
	 * Sets an attribute in "CommonFields" in YFS Console style
	 *******************************************************************************************/

	void setCommonFieldAttribute(String attributeName, String attributeValue) {
		// The request attribute must hold a YFCElement, or the cast fails.
		YFCElement commonFieldElem = (YFCElement) this.getRequest()
				.getAttribute("CommonFields");
		if (null == commonFieldElem) {
			commonFieldElem = YFCDocument.createDocument("CommonFields")
					.getDocumentElement();
			// A new element is stored in the request, so later calls in the same request reuse it.
			this.getRequest().setAttribute("CommonFields", commonFieldElem);
		}
		commonFieldElem.setAttribute(attributeName, attributeValue);
	}

	String getExtraParamsForTargetBinding(String targetBinding, String value) {
		String extraParams = "";
		if ((targetBinding != null) && (value != null)) {
			extraParams = targetBinding + "=" + value;
		}
		return extraParams;
	}

	YFCElement combineOrganizationLists(YFCElement orgList1,
			YFCElement orgList2) {
		if (orgList1 == null) {
			return orgList2;
		}
		if (orgList2 == null) {
			return orgList1;
		}
		for (Iterator i = orgList1.getChildren(); i.hasNext();) {
			YFCElement singleOrg1 = (YFCElement) i.next();
			boolean orgFoundInList2 = false;
			for (Iterator j = orgList2.getChildren(); j.hasNext();) {
				YFCElement singleOrg2 = (YFCElement) j.next();
				if (this.equals(singleOrg1
						.getAttribute("OrganizationCode"), singleOrg2
						.getAttribute("OrganizationCode"))) {
					orgFoundInList2 = true;
					break;
				}
			}
			if (orgFoundInList2 == false) {
				// Organizations missing from orgList2 (matched by OrganizationCode) are imported
				// into orgList2. orgList2 is modified and returned, and a duplicate within
				// orgList1 is imported only once per scan.
				orgList2.importNode(singleOrg1);
			}
		}
		// TotalNumberOfRecords counts the merged children, for example 3 plus 2 new makes 5.
		int count = 0;
		for (Iterator k = orgList2.getChildren(); k.hasNext();) {
			YFCElement singleOrg2 = (YFCElement) k.next();
			count++;
		}
		orgList2.setAttribute("TotalNumberOfRecords", String.valueOf(count));
		return orgList2;
	}

	String displayShipNodeInterfaceType(String interfaceTypeCode) {
		// Unknown codes are returned unchanged.
		if (this.equals(interfaceTypeCode, "YFX")) {
			return this.getI18N("Yantra_Application_Consoles");
		} else if (this.equals(interfaceTypeCode, "EVENTS")) {
			return this.getI18N("External_Application");
		} else if (this.equals(interfaceTypeCode, "WMS_YANTRA")) {
			return this.getI18N("Yantra_WMS_6.2_Interface");
		} else if (this.equals(interfaceTypeCode, "INTEGRATED_WMS")) {
			return this.getI18N("Yantra_Integrated_WMS_Interface");
		}
		return interfaceTypeCode;
	}

	/**
	 * Reads an I18N, and inserts a list of arguments into the I18N Message
	 * Format.
	 * 
	 * @param msgKey
	 *            The name of the message key.
	 * @param args
	 *            The values to be inserted.
	 * 
	 * @return The internationalized message, with arguments inserted.
	 */
	String getFormatedI18N(String msgKey, Object[] args) {
		// MessageFormat applies its own quoting rules, so a single apostrophe in the message text
		// must be doubled.
		return MessageFormat.format(getI18N(msgKey), args);
	}

	String getFormatedI18N(String msgKey, String arg0) {
		return getFormatedI18N(msgKey, new String[] { arg0 });
	}

	String getFormatedI18N(String msgKey, String arg0, String arg1) {
		return getFormatedI18N(msgKey, new String[] { arg0, arg1 });
	}

	/**
	 * The timestamp is shifted from the user's zone back to the default zone and then into toTz.
	 * thisDate itself is modified and returned.
	 */
	YFCDate getTimestampForTimeZone(String toTz, YFCDate thisDate) {
		YTimestamp oTs = thisDate.getYTimestamp();
		YFCTimeZone oUserTz = new YFCTimeZone(TimeZone.getTimeZone(this
				.getLocale().getTimezone()), oTs);
		oUserTz.adjustFromTimeZone(oTs);
		TimeZone oTz = TimeZone.getTimeZone(toTz);
		YFCTimeZone oFinalTz = new YFCTimeZone(YFCLocale.getDefaultLocale(),
				oTs);
		oFinalTz.adjustToTimeZone(oTz, oTs);
		return oTs;
	}

	String convertUserTimezoneDateIntoTargetTimezoneDate(String toTz,
			String thisDate) {
		YFCDate dDate = null;
		YFCDate finalDate = null;
		String printStr = "";
		if (!this.isVoid(thisDate)) {
			// The input must be in the user's timestamp format; empty input returns "".
			dDate = new YFCDate(thisDate,
					getLocale().getTimestampFormat(), false);
			finalDate = getTimestampForTimeZone(toTz, dDate);
			printStr = finalDate
					.getString(getLocale().getTimestampFormat());
		}
		return printStr;
	}

	void setActiveAlerts(YFCElement eInboxList) {
		int iActiveAlert = 0;
		if (eInboxList == null) {
			return;
		}
		YFCNodeList nlInbox = eInboxList.getElementsByTagName("Inbox");
		for (int i = 0; i < nlInbox.getLength(); i++) {
			YFCElement eInbox = (YFCElement) nlInbox.item(i);
			if (eInbox.getBooleanAttribute("ActiveFlag")) {
				iActiveAlert++;
			}
		}

		// With no active inbox the attribute holds the localized "None" text; otherwise it holds
		// the count.
		if (iActiveAlert == 0) {
			eInboxList.setAttribute("ActiveAlerts", getI18N("None"));
		} else {
			eInboxList.setAttribute("ActiveAlerts", iActiveAlert);
		}
	}

	String displayOrderStatus(String multipleStatus, String statusDescription) {
		String localizedStatus = getDBString(statusDescription);

		// Only "Y" wraps the status in the Partial_Status message.
		if ("Y".equals(multipleStatus)) {
			localizedStatus = getFormatedI18N("Partial_Status",
					localizedStatus);
		}
		return localizedStatus;
	}

	String displayFlagAttribute(String flagValue) {
		if (!isVoid(flagValue)) {
			// The value is upper-cased to form the key, so "y" and "Y" both read Flag_Y.
			return getI18N("Flag_" + flagValue.toUpperCase());
		} else
			return "";
	}

	static int currentDivID = 0;

	/**
	 * Log4J variable
	 */
	private static final Logger log = Logger.getLogger(YfsUtils.class);

	/**
	 * An empty constant
	 */
	private static final String EMPTY_String = "";

	/**
	 * Constants for Currency List Util
	 */
	private static final String CURRENCY_LIST_MASHUPID = "CurrencyListUtil";
	private static final String CURRENCY_LIST_CURRENCY_DESC = "CurrencyDescription";
	private static final String CURRENCY_LIST_CURRENCY_CODE = "Currency";

	/**
	 * Constants for Currency Util
	 */
	private static final String currencyMashupID = "CurrencyUtil";
	private static final String currencyDocRoot = "Currency";
	private static final String currencyAttr = "Currency";

	/**
	 * Constants for UOM List
	 */
	private static final String UOMLIST_QRGANIZATIONCODE = "//Uom/@OrganizationCode";
	private static final String UOMLIST_UOMTYPE = "//Uom/@UomType";
	private static final String UOMLIST_UOM = "//Uom/@Uom";
	private static final String UOMLIST_MASHUP_ID = "UOMListUtil";
	private static final String UOM = "Uom";
	private static final String UOM_DESC = "UomDescription";

	/**
	 * Constants for UOM Description
	 */
	private static final String UOMDESCLIST_MASHUP_ID = "UOMDescriptionUtil";

	/**
	 * Constants for Payment Type List
	 */
	private static final String PAYMENTTYPELIST_MASHUP_ID = "PaymentTypeListUtil";
	private static final String PAYMENTTYPELIST_QRGANIZATIONCODE = "//PaymentTypeList/@CallingOrganizationCode";
	private static final String PAYMENTTYPE = "PaymentType";
	private static final String PAYMENTTYPEDESCRIPTION = "PaymentTypeDescription";

	/**
	 * Constants for Rule Details
	 */
	private static final String RULE_MASHUP_ID = "RuleDetails";
	private static final String RULE_SET_VALUE = "RuleSetValue";

	/**
	 * Constants for Region Details
	 */
	private static final String REGION_LEVEL_COUNTRY = "Country";
	private static final String REGION_LEVEL_STATE = "State";
	private static final String REGION_COUNTRY_MASHUP_ID = "RegionListCountryUtil";
	private static final String REGION_STATE_MASHUP_ID = "RegionListStateUtil";
	private static final String REGIONKEY = "RegionKey";
	private static final String REGIONDESCRIPTION = "RegionDescription";
	private static final String REGIONNAME = "RegionName";
	private static final String RULE_NAME_FOR_REGION_SCHEMA_KEY = "YCD_STATE_DROP_DOWN_REGION_SCHEMA";


	private static final String CARRIERSERVICELISTFORLINES_MASHUP_ID = "me_carrierServiceListForLines";

	private static final String GETCARRIERSERVICELIST_MASHUP_ID = "getListCarrierService";
	private static final String GETCHARGENAMELIST_MASHUP_ID = "getChargeNameList";

	private static final String GET_LOCALE_LIST_MASHUP = "getUserLocaleList";

	private static final String CURRENCY_SYMBOL_CACHE = "CURRENCY_SYMBOL_CACHE_KEY-";

	private static final String CURRENCY_LIST_CACHE = "CURRENCY_LIST_CACHE_KEY-";

	protected static final int DEFAULT_CURRENCY_PRECISION = 2;

	/**
	 * To get the currency code and currency description for locale.
	 * 
	 * @param uiContext
	 *            IWCContext
	 * @return map containing currency desc and currency code.
	 * @exception Exception
	 */
	public static Map<String, String> getCurrency(IWCContext uiContext)
			throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		try {
			// The cache key includes the locale code, so switching locale within the session
			// fetches a separately localized list.
			StringBuffer sb = new StringBuffer(CURRENCY_LIST_CACHE)
					.append(uiContext.getSCUIContext().getUserPreferences()
							.getLocale().getLocaleCode());
			String cacheKey = sb.toString();

			Object cacheObj = uiContext.getWCAttribute(cacheKey,
					WCAttributeScope.LOCAL_SESSION);
			if (cacheObj != null) {
				return (Map<String, String>) cacheObj;
			} else {
				uiContext.getStorefrontId();
				SCUIContext sContext = uiContext.getSCUIContext();
				Element listInput = WCMashupHelper.getMashupInput(
						CURRENCY_LIST_MASHUPID, sContext);

				Object obj = WCMashupHelper.invokeMashup(CURRENCY_LIST_MASHUPID,
						listInput, sContext);
				if (null != obj) {
					Element eleoutList = (Element) obj;
					Iterator eleCurrencyList = SCXmlUtils
							.getChildren(eleoutList);
					while (eleCurrencyList.hasNext()) {
						Element eleCurrency = (Element) eleCurrencyList.next();
						String curKey = SCXmlUtils.getAttribute(eleCurrency,
								CURRENCY_LIST_CURRENCY_CODE);
						String cur = SCXmlUtils.getAttribute(eleCurrency,
								CURRENCY_LIST_CURRENCY_DESC);

						cur = Util.getInstance().getDBString(
								uiContext.getSCUIContext().getRequest(), cur);

						map.put(curKey, cur);
					}
				}
				// The map is cached even when the mashup returns nothing, so an empty result stays
				// for the rest of the session. When an exception is thrown, nothing is cached and
				// the partial map is returned.
				uiContext.setWCAttribute(cacheKey, map,
						WCAttributeScope.LOCAL_SESSION);
			}
		} catch (Exception e) {
			log.error("Exception in getting Currency. ", e);
		}
		return map;
	}

	/**
	 * To get the Currency Symbol for a specified currency code. This method is
	 * internally called by formatPrice() if currency code is passed.
	 * 
	 * @param CurrencyCode
	 *            Currency code
	 * @param uiContext
	 *            SCUIContext
	 * @return currencySymbol prefix and postfix currency symbols from mashup;
	 *         "" for each symbol that is not found.
	 * @exception Exception
	 */
	public static String[] getCurrencySymbol(String CurrencyCode,
			SCUIContext uiContext) throws Exception {
		String[] currencySymbol = { "", "" };

		try {
			// Check in the session for currency symbol.
			Object cacheObj = uiContext.getLocalSession().getAttribute(
					CURRENCY_SYMBOL_CACHE + CurrencyCode);
			// Symbols are cached in the local session per currency code. A failed mashup call is
			// not cached, so it is retried on the next call.
			if (null != cacheObj) {
				currencySymbol = (String[]) cacheObj;

			} else {
				Document inputDoc = prepareInputDoc(currencyDocRoot,
						currencyAttr, CurrencyCode);
				Document outDoc = null;

				// For Currency mashupId
				if (log.isDebugEnabled())
					log.debug(">> mashupID: " + currencyMashupID);

				Object obj = WCMashupHelper.invokeMashup(currencyMashupID,
						inputDoc.getDocumentElement(), uiContext);
				if (obj != null) {
					outDoc = ((Element) obj).getOwnerDocument();
					currencySymbol = getCurrencySymbolFromDoc(outDoc);
					// getCurrencySymbolFromDoc never returns null, so every successful lookup is
					// cached, including one with two empty symbols.
					if (null != currencySymbol)
						uiContext.getLocalSession().setAttribute(
								CURRENCY_SYMBOL_CACHE + CurrencyCode,
								currencySymbol);
				}
			}
		} catch (Exception e) {
			log.error("Exception when calling mashup> ", e);
		}

		return currencySymbol;
	}

	/**
	 * To get the UOM description and UOM for a UOM type.
	 * 
	 * @param uomType
	 *            uomtype
	 * @param uiContext
	 *            IWCContext
	 * @return map containing uom desc and uom.
	 * @exception Exception
	 * 
	 */
	public static Map<String, String> getUOM(String uomType, IWCContext uiContext)
			throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		try {
			// The key is built from both the UOM type and the locale, for example
			// UOMLIST_WEIGHT_en_US.
			StringBuffer sb = new StringBuffer("UOMLIST_").append(uomType).append("_")
					.append(uiContext.getSCUIContext().getUserPreferences()
							.getLocale().getLocaleCode());
			String cacheKey = sb.toString();

			Object cacheObj = uiContext.getWCAttribute(cacheKey,
					WCAttributeScope.LOCAL_SESSION);
			if (cacheObj != null) {
				return (Map<String, String>) cacheObj;
			} else {
				String orgCode = uiContext.getStorefrontId();
				SCUIContext sContext = uiContext.getSCUIContext();
				Map<String, String> valueMap = new HashMap<String, String>();
				valueMap.put(UOMLIST_QRGANIZATIONCODE, orgCode);
				valueMap.put(UOMLIST_UOMTYPE, uomType);
				Element uomlistInput = WCMashupHelper.getMashupInput(
						UOMLIST_MASHUP_ID, valueMap, sContext);
				Object obj = WCMashupHelper.invokeMashup(UOMLIST_MASHUP_ID,
						uomlistInput, sContext);
				if (null != obj) {
					Element eleUomList = (Element) obj;
					Iterator eleUom = SCXmlUtils.getChildren(eleUomList);
					while (eleUom.hasNext()) {
						Element eleUomName = (Element) eleUom.next();
						String uomName = SCXmlUtils.getAttribute(eleUomName,
								UOM);
						String uomDesc = SCXmlUtils.getAttribute(eleUomName,
								UOM_DESC);

						uomDesc = Util.getInstance().getDBString(
								sContext.getRequest(), uomDesc);

						map.put(uomName, uomDesc);
					}
				}
				uiContext.setWCAttribute(cacheKey, map,
						WCAttributeScope.LOCAL_SESSION);
			}
		} catch (Exception e) {
			log.error("Exception in getting UOM.", e);
		}
		return map;
	}

	/**
	 * To get the UOM description for a specified uomType and uomName.
	 * 
	 * @param uomType
	 *            uomtype
	 * @param uomName
	 *            uom
	 * @param uiContext
	 *            IWCContext
	 * @return localized string containing the uom desc.
	 * @exception Exception
	 * 
	 */
	public static String getUOMDescription(String uomType, String uomName,
			IWCContext uiContext) throws Exception {
		String uomDesc = "";
		try {
			StringBuffer sb = new StringBuffer("UOMDESC_").append(uomType)
					.append("_").append(uomName).append("_")
					.append(uiContext.getSCUIContext().getUserPreferences()
							.getLocale().getLocaleCode());
			String cacheKey = sb.toString();

			Object cacheObj = uiContext.getWCAttribute(cacheKey,
					WCAttributeScope.LOCAL_SESSION);
			if (cacheObj != null) {
				return (String) cacheObj;
			} else {
				uiContext.getStorefrontId();
				SCUIContext sContext = uiContext.getSCUIContext();

				Map<String, String> valueMap = new HashMap<String, String>();

				valueMap.put(UOMLIST_UOMTYPE, uomType);
				valueMap.put(UOMLIST_UOM, uomName);
				Element uomlistInput = WCMashupHelper.getMashupInput(
						UOMDESCLIST_MASHUP_ID, valueMap, uiContext);

				Object obj = WCMashupHelper.invokeMashup(UOMDESCLIST_MASHUP_ID,
						uomlistInput, sContext);

				if (null != obj) {
					Element eleUomList = (Element) obj;
					Iterator eleUom = SCXmlUtils.getChildren(eleUomList);
					// Every child overwrites uomDesc, so when there are several matches the last
					// one wins. An empty result is cached as "".
					while (eleUom.hasNext()) {
						Element eleUomName = (Element) eleUom.next();
						uomDesc = SCXmlUtils.getAttribute(eleUomName, UOM_DESC);
						uomDesc = Util.getInstance().getDBString(
								sContext.getRequest(), uomDesc);
					}
				}
				uiContext.setWCAttribute(cacheKey, uomDesc,
						WCAttributeScope.LOCAL_SESSION);

			}

		} catch (Exception e) {
			log.error("Exception in getting UOM Description.", e);
		}

		return uomDesc;

	}
	public static Element getPaymentTypeForPaymentTypeGroups(List paymentTypeGroups, IWCContext wcCtx) throws Exception {
		try{
			String orgCode = wcCtx.getStorefrontId();
			SCUIContext sContext = wcCtx.getSCUIContext();
			Element listInput = WCMashupHelper.getMashupInput(PAYMENTTYPELIST_MASHUP_ID, wcCtx);
			listInput.setAttribute("CallingOrganizationCode",orgCode);
			Element listInputComplxQry = SCXmlUtils.createChild(listInput, "ComplexQuery");
			Element listInputComplxQryOr = SCXmlUtils.createChild(listInputComplxQry, "Or");
			// Each entry must be a String; any other element type fails the cast, and the
			// exception is rethrown wrapped. An empty list still sends an empty Or block.
			for(int i = 0; i < paymentTypeGroups.size(); i++ ){
				Element listInputComplxQryOrExp = SCXmlUtils.createChild(listInputComplxQryOr, "Exp");
				listInputComplxQryOrExp.setAttribute("Name", "PaymentTypeGroup");
				listInputComplxQryOrExp.setAttribute("Value", (String) paymentTypeGroups.get(i));
			}
			Element obj = (Element)WCMashupHelper.invokeMashup(PAYMENTTYPELIST_MASHUP_ID, listInput, sContext);
			if(null == obj)
				return null;

			return obj;
		}catch(Exception e)
		{
			e.printStackTrace();
			throw new Exception(e);
		}
	}

	/**
	 * To get the payment type and payment type description for specified
	 * organization.
	 * 
	 * @param uiContext
	 *            IWCContext
	 * @return map containing payment type and payment type description for a
	 *         specified organization.
	 * @exception Exception
	 */
	public static Map<String, String> getPaymentType(IWCContext uiContext)
			throws Exception {
		Map<String, String> map = new HashMap<String, String>();

		try {
			String orgCode = uiContext.getStorefrontId();
			SCUIContext sContext = uiContext.getSCUIContext();
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put(PAYMENTTYPELIST_QRGANIZATIONCODE, orgCode);
			Element listInput = WCMashupHelper.getMashupInput(
					PAYMENTTYPELIST_MASHUP_ID, valueMap, sContext);

			Object obj = WCMashupHelper.invokeMashup(PAYMENTTYPELIST_MASHUP_ID,
					listInput, sContext);

			if (null != obj) {
				Element eleoutList = (Element) obj;
				Iterator eleUom = SCXmlUtils.getChildren(eleoutList);
				while (eleUom.hasNext()) {
					Element eleUomName = (Element) eleUom.next();
					String paymentType = SCXmlUtils.getAttribute(eleUomName,
							PAYMENTTYPE);
					String paymentDesc = SCXmlUtils.getAttribute(eleUomName,
							PAYMENTTYPEDESCRIPTION);

					paymentDesc = Util.getInstance().getDBString(
							sContext.getRequest(), paymentDesc);

					map.put(paymentType, paymentDesc);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		return map;
	}

	/**
	 * Internal method to prepare the input xml document from the attribute name
	 * value pair String and return the doc.
	 * 
	 * @param rootElement
	 *            root element name
	 * @param attrName
	 *            attribute name
	 * @param attrValue
	 *            attribute value
	 * @return Document.
	 */
	public static Document prepareInputDoc(String rootElement,
			String attrName, String attrValue) {
		Document doc = SCXmlUtils.createDocument(rootElement);
		// If the name or value is null or empty, the root element is returned with no attribute
		// set.
		if ((attrName == null) || (attrName.length() <= 0)
				|| (attrValue == null) || (attrValue.length() <= 0))
			return doc;

		Element docElement = doc.getDocumentElement();
		SCXmlUtils.setAttribute(docElement, attrName, attrValue);

		return docElement.getOwnerDocument();
	}

	/**
	 * Internal method to get Currency Symbol From YFS Document.
	 * 
	 * @param doc
	 *            Document
	 * @return currencySymbol String
	 */
	public static String[] getCurrencySymbolFromDoc(Document doc) {
		// Fill Default values for the symbols
		String[] currencySymbol = { "", "" };

		Element currencyListElement = doc.getDocumentElement();
		Element currencyElement = null;
		if (currencyListElement != null) {

			currencyElement = SCXmlUtils.getChildElement(currencyListElement,
					"Currency");

			if (currencyElement != null) {
				String presymbol = SCXmlUtils.getAttribute(currencyElement,
						"PrefixSymbol");
				String postsymbol = SCXmlUtils.getAttribute(currencyElement,
						"PostfixSymbol");
				// Null or empty attributes keep the "" default, so callers always get a
				// two-element array with no null entries.
				if ((presymbol != null) && (presymbol.length() > 0))
					currencySymbol[0] = presymbol;
				if ((postsymbol != null) && (postsymbol.length() > 0))
					currencySymbol[1] = postsymbol;
			}
		}
		if (log.isDebugEnabled())
			log.debug(">> currencySymbol Returned: " + currencySymbol);
		return currencySymbol;
	}

	/**
	 * Internal method which provides the precision for a display of external
	 * prices. Always returns the default currency precision.
	 * 
	 */
	public static int getExtPriceDecimalPrecision() {

		String decimalPrecisionString = null;

		int decimalPrecision = DEFAULT_CURRENCY_PRECISION;

		return decimalPrecision;
	}

	/**
	 * To get the formatted String from amount according to the external price
	 * precision. This Method will also call formatPrice() Method internally.
	 * 
	 * @param ctx
	 *            SCUIContext
	 * @param currencyCode
	 *            currencyCode
	 * @param amount
	 *            String
	 * @param showCurrencySymbol
	 *            String
	 * @return priceString
	 */
	public static String formatPriceWithCurrencySymbol(SCUIContext ctx,
			String currencyCode, String amount, String showCurrencySymbol) {
		String priceString = EMPTY_String;
		int decimalPrecisionString = Integer.MIN_VALUE;
		// If currency code is null OR passed as a null string, get default
		// currency code
		if (currencyCode == null || currencyCode.length() < 1) {
			try {
				currencyCode = ctx.getUserPreferences().getLocale()
						.getCurrency();
			} catch (Exception e) {
				log.error("Exception in getting default currency Code", e);
			}
		}
		// The precision is always DEFAULT_CURRENCY_PRECISION (2), so prices are rounded to two
		// fraction digits.
		decimalPrecisionString = getExtPriceDecimalPrecision();
		if ((amount != null) && (amount.length() > 0)) {
			// Double.valueOf throws NumberFormatException on a non-numeric amount, and this method
			// does not catch it.
			double d = Double.valueOf(amount);
			priceString = formatPrice(ctx, currencyCode, d,
					decimalPrecisionString, showCurrencySymbol);
		}
		return priceString;
	}

	/**
	 * To pad 0 to the amount as per precision to be displayed and to call
	 * getCurrencySymbol() only if currencyCode is not null. This method is
	 * internally called from
	 * formatPriceWithCurrencySymbol(SCUIContext,String,String,String). If
	 * showCurrencySymbol flag is not "false" and currencyCode is passed, the
	 * currency symbol returned by getCurrencySymbol() replaces the locale's
	 * symbol.
	 * 
	 * @param ctx
	 *            SCUIContext
	 * @param currencyCode
	 *            currencyCode
	 * @param amount
	 *            double
	 * @param precision
	 *            int
	 * @param showCurrencySymbol
	 *            String
	 * @return priceString
	 */

	public static String formatPrice(SCUIContext ctx, String currencyCode,
			double amount, int precision, String showCurrencySymbol) {
		// Get the locale of current session
		Locale currLocale = ctx.getUserPreferences().getLocale().getJLocale();
		DecimalFormat currencyFormatter = new DecimalFormat();

		currencyFormatter = (DecimalFormat) DecimalFormat
				.getCurrencyInstance(currLocale);

		// Set Precision
		if (precision >= 0) {
			currencyFormatter.setMinimumFractionDigits(precision);
			currencyFormatter.setMaximumFractionDigits(precision);
		}

		// If there is a need to change the currency symbol ,do it now
		if ((showCurrencySymbol == null)
				|| !(showCurrencySymbol.equalsIgnoreCase("false"))) {
			// currency symbol flag is true or null
			if (currencyCode != null) {
				// Get the Currency symbols thru getCurrencySymbol
				String[] currencySymbol = { "", "" };
				try {
					// try to get the currency symbol from mashup
					currencySymbol = getCurrencySymbol(currencyCode, ctx);
				} catch (Exception e) { 
					// When the mashup lookup throws, the prefix falls back to the locale's own
					// currency symbol; the postfix stays "".
					DecimalFormatSymbols dfs = new DecimalFormatSymbols(currLocale);
					currencySymbol[0] = dfs.getCurrencySymbol();
				}

				// Change the symbol of formatter
				DecimalFormatSymbols dfs = new DecimalFormatSymbols(currLocale);
				// The locale symbol is kept only when both symbols are null. getCurrencySymbol
				// returns "" rather than null for a missing symbol, so an empty prefix falls
				// through to the postfix symbol, which may itself be "".
				if (null != currencySymbol[0] && currencySymbol[0].length() > 0)
					dfs.setCurrencySymbol(currencySymbol[0]);
				else if (null != currencySymbol[1]) {
					dfs.setCurrencySymbol(currencySymbol[1]);
				}
				currencyFormatter.setDecimalFormatSymbols(dfs);
			} else {
				// symbol remains local one
			}
		}
		String formattedAmount = currencyFormatter.format(amount);
		return formattedAmount;
	}

	/**
	 * Finds the value for the rule set named by ruleSetName.
	 * 
	 * @param ruleSetName
	 *            the rule set whose value to find
	 * @return the rule set value; "" if ruleSetName has no value
	 * 
	 * @localization
	 */
	public static String getRuleSetValue(String ruleSetName, IWCContext uiContext) {

		String ruleSetValue = "";
		Map<String, String> valueMap = new HashMap<String, String>();
		try {
			valueMap.put("//Rules/@OrganizationCode", uiContext
					.getStorefrontId());
			valueMap.put("//Rules/@RuleSetFieldName", ruleSetName);
			Element input = WCMashupHelper.getMashupInput(RULE_MASHUP_ID,
					valueMap, uiContext);

			Object obj = WCMashupHelper.invokeMashup(RULE_MASHUP_ID,
					input, uiContext.getSCUIContext());
			if (null != obj) {
				Element element = (Element) obj;
				ruleSetValue = SCXmlUtils.getAttribute(element, RULE_SET_VALUE);
			}
		} catch (Exception e) {
			log.error("Exception in getting Rule set value ", e);
		}
		return ruleSetValue;
	}

	/**
	 * Finds the list of States Region Description for the list of values for
	 * the given country.
	 * 
	 * @param country
	 *            Two character ISO code for country
	 * @return the Map Map<RegionName,RegionDesc>; empty if no states are
	 *         found
	 * 
	 * @localization
	 */
	public static Map<String, String> getStatesForCountry(String country,
			IWCContext uiContext) throws Exception {

		Map<String, String> regionMap = new TreeMap<String, String>();
		if (country == null || "".equals(country)) {
			return regionMap;
		}
		try {
			/**
			 * Business Rule for the Region Schema drop downs
			 */
			String regionSchemaKey = BusinessRuleUtil.getBusinessRule(
					RULE_NAME_FOR_REGION_SCHEMA_KEY, uiContext);

			SCUIContext sContext = uiContext.getSCUIContext();
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("//Region/@RegionLevelName", REGION_LEVEL_COUNTRY);
			valueMap.put("//Region/@RegionName", country);
			valueMap.put("//Region/@RegionSchemaKey", regionSchemaKey);
			Element input = WCMashupHelper.getMashupInput(
					REGION_COUNTRY_MASHUP_ID, valueMap, uiContext);
			Object obj = WCMashupHelper.invokeMashup(REGION_COUNTRY_MASHUP_ID,
					input, sContext);
			Element element = null;

			if (null != obj) {
				element = (Element) obj;
				String parentRegionKey = null;
				Element eleRegionSchemaCountry = SCXmlUtils.getChildElement(
						element, "RegionSchema");
				Iterator iter = SCXmlUtils.getChildren(eleRegionSchemaCountry);
				// Only the first region under RegionSchema is taken as the country; its RegionKey
				// becomes the parent for the state query.
				if (iter.hasNext()) {// only the first country region is used
					Element eleRegionDesc = (Element) iter.next();
					parentRegionKey = SCXmlUtils.getAttribute(eleRegionDesc,
							REGIONKEY);
				}
				if (null != parentRegionKey) {

					valueMap = new HashMap<String, String>();
					valueMap.put("//Region/@ParentRegionKey", parentRegionKey);
					valueMap.put("//Region/@RegionLevelName",
							REGION_LEVEL_STATE);
					valueMap.put("//Region/@RegionSchemaKey", regionSchemaKey);
					Element inputState = WCMashupHelper.getMashupInput(
							REGION_STATE_MASHUP_ID, valueMap, uiContext);

					Object objState = WCMashupHelper.invokeMashup(
							REGION_STATE_MASHUP_ID, inputState, uiContext
									.getSCUIContext());
					if (null != objState) {
						Element elementState = (Element) objState;
						Element eleRegionSchemaState = SCXmlUtils
								.getChildElement(elementState, "RegionSchema");
						Iterator iterState = SCXmlUtils
								.getChildren(eleRegionSchemaState);
						while (iterState.hasNext()) {
							Element eleRegionDesc = (Element) iterState.next();
							String key = SCXmlUtils.getAttribute(eleRegionDesc,
									REGIONNAME);
							String displayValue = SCXmlUtils.getAttribute(
									eleRegionDesc, REGIONDESCRIPTION);
							// A state with no description shows its RegionName. Because a TreeMap
							// is used, entries are sorted by RegionName.
							if (displayValue == null
									|| "".equals(displayValue)) {
								displayValue = key;
							}
							displayValue = Util.getInstance().getDBString(
									uiContext.getSCUIContext().getRequest(),
									displayValue);

							regionMap.put(key, displayValue);
						}
					}
				}
			}

		} catch (Exception e) {
			log.error("Exception in getting Region ", e);
		}
		return regionMap;
	}

	/**
	 * To get the currency code.
	 * 
	 * @param uiContext
	 *            IWCContext
	 * @return currencyCode currency code for selected locale.
	 * @exception Exception
	 */
	public static String getCurrencyCodeFromContext(IWCContext uiContext)
			throws Exception {
		String currencyCode = "";
		try {
			SCUIContext sContext = uiContext.getSCUIContext();
			currencyCode = sContext.getUserPreferences().getLocale()
					.getCurrency();
		} catch (Exception e) {
			log.error("Exception in getting Currency Code. ", e);
			// If the currency cannot be read, fall back to USD
			currencyCode = "USD";
		}
		return currencyCode;
	}

	/**
	 * Get YFCLocale Object from context.
	 * 
	 * @param uiContext
	 *            Context that contains the user locale
	 * @return YFCLocale object, or null if it cannot be determined
	 * @throws Exception
	 */
	public static YFCLocale getYFCLocale(IWCContext uiContext) throws Exception {
		YFCLocale localeObj = null;
		try {
			SCUIContext sContext = uiContext.getSCUIContext();
			String localeCode = sContext.getUserPreferences().getLocale()
					.getLocaleCode();
			if (!YFCCommon.isVoid(localeCode)) {
				localeObj = YFCLocale.getYFCLocale(localeCode);
			}
		} catch (Exception e) {
			log.error("Exception in getting YFCLocale. ", e);
		}
		return localeObj;
	}

	public static Map<String, Map> getCarrierServiceCodeToDescriptionMapForLines(
			String sOrderHeaderKey, boolean isDraftOrder, IWCContext uiContext)
			throws Exception {
		Map<String, Map> orderLineAndCSCollectionMap = new HashMap<String, Map>();
		try {
			SCUIContext sContext = uiContext.getSCUIContext();
			String localeCode = sContext.getUserPreferences().getLocale()
					.getLocaleCode();
			YFCLocale locale = YFCLocale.getYFCLocale(localeCode);

			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("/Order/@OrderHeaderKey", sOrderHeaderKey);
			valueMap.put("/Order/@SortingType", "ITEM");
			Element input = WCMashupHelper.getMashupInput(
					CARRIERSERVICELISTFORLINES_MASHUP_ID, valueMap, uiContext);

			String fixedUpMashupName = OrderHelper.fixUpMashupIDForMultiEndpoint(
					CARRIERSERVICELISTFORLINES_MASHUP_ID, isDraftOrder);
			Object obj = WCMashupHelper.invokeMashup(fixedUpMashupName, input,
					sContext);
			Element element = null;

			if (null != obj) {
				element = (Element) obj;
				List orderLineList = SCXmlUtils.getElements(element,
						"OrderLines/OrderLine");

				for (Iterator itr = orderLineList.iterator(); itr.hasNext();) {
					Element orderLine = (Element) itr.next();
					SCXmlUtils.getChildElement(orderLine, "BundleParentLine");

					double orderedQty = SCXmlUtils.getDoubleAttribute(
							orderLine, "OrderedQty");
					// Lines with an ordered quantity of zero or less get no entry, so callers must
					// allow a missing OrderLineKey.
					if (orderedQty > 0) {
						String orderLineKey = SCXmlUtils.getAttribute(
								orderLine, "OrderLineKey");
						Map<String, String> ccMap = new HashMap<String, String>();
						orderLineAndCSCollectionMap.put(orderLineKey, ccMap);

						Element carrierSrvListElem = SCXmlUtils.getChildElement(
								orderLine, "CarrierServiceList");
						if (carrierSrvListElem != null
								&& carrierSrvListElem.hasChildNodes()) {
							NodeList childList = carrierSrvListElem
									.getChildNodes();
							// Text and other non-element nodes are skipped by checking the node
							// type and name. A duplicate CarrierServiceCode keeps the last
							// description.
							for (int i = 0; i < childList.getLength(); i++) {
								if (childList.item(i) instanceof Element
										&& "CarrierService".equals(childList
												.item(i).getNodeName())) {
									Element childNode = (Element) childList
											.item(i);
									ccMap
											.put(childNode
													.getAttribute("CarrierServiceCode"),
													YFCI18NDBUtils
															.getString(
																	childNode
																			.getAttribute("CarrierServiceDesc"),
																	locale));
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			log
					.error(
							"Exception in getting Carrier Service Code for Lines",
							e);
		}
		return orderLineAndCSCollectionMap;
	}

	public static Map<String, String> getCarrierServiceCodeToDescriptionMap(
			IWCContext uiContext) throws Exception {

		Map<String, String> carrierServiceMap = new HashMap<String, String>();
		try {
			SCUIContext sContext = uiContext.getSCUIContext();
			String localeCode = sContext.getUserPreferences().getLocale()
					.getLocaleCode();
			YFCLocale locale = YFCLocale.getYFCLocale(localeCode);
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("/CarrierService/@UsedForOrdering", "Y");

			valueMap.put("/CarrierService/@CallingOrganizationCode", uiContext
					.getStorefrontId());

			Element input = WCMashupHelper.getMashupInput(
					GETCARRIERSERVICELIST_MASHUP_ID, valueMap, uiContext);

			Object obj = WCMashupHelper.invokeMashup(
					GETCARRIERSERVICELIST_MASHUP_ID, input, sContext);

			Element carrierSrvListElem = null;

			if (null != obj) {
				carrierSrvListElem = (Element) obj;
				if (carrierSrvListElem != null
						&& carrierSrvListElem.hasChildNodes()) {
					NodeList childList = carrierSrvListElem.getChildNodes();
					for (int i = 0; i < childList.getLength(); i++) {
						if (childList.item(i) instanceof Element
								&& "CarrierService".equals(childList.item(i)
										.getNodeName())) {
							Element childNode = (Element) childList.item(i);
							carrierServiceMap
									.put(
											childNode
													.getAttribute("CarrierServiceCode"),
											YFCI18NDBUtils
													.getString(
															childNode
																	.getAttribute("CarrierServiceDesc"),
															locale));
						}
					}
				}
			}

		} catch (Exception e) {
			log.error("Exception in getting Carrier Service Code ", e);
		}

		return carrierServiceMap;
	}

	public static Map<String, String> getChargeDescriptionMap(
			IWCContext uiContext) throws Exception {
		Map<String, String> chargeNameKeyAndDescriptionMap = new HashMap<String, String>();
		try {
			SCUIContext sContext = uiContext.getSCUIContext();
			String localeCode = sContext.getUserPreferences().getLocale()
					.getLocaleCode();

			String cacheKey = new StringBuffer("ChargeNameDescMap_").append(
					localeCode).toString();

			Object cachedMap = uiContext.getWCAttribute(cacheKey,
					WCAttributeScope.LOCAL_SESSION);

			if (cachedMap != null) {
				return (Map<String, String>) cachedMap;

			} else {
				YFCLocale locale = YFCLocale.getYFCLocale(localeCode);
				Map<String, String> valueMap = new HashMap<String, String>();
				// Charge names are queried only for document type "0001". The result is cached per
				// locale, so a different document type would need a different cache key.
				valueMap.put("/ChargeName/@DocumentType", "0001");
				valueMap.put("/ChargeName/@CallingOrganizationCode", uiContext
						.getStorefrontId());

				Element input = WCMashupHelper.getMashupInput(
						GETCHARGENAMELIST_MASHUP_ID, valueMap, uiContext);

				Object obj = WCMashupHelper.invokeMashup(
						GETCHARGENAMELIST_MASHUP_ID, input, uiContext
								.getSCUIContext());

				Element chargeNameListElem = null;

				if (null != obj) {
					chargeNameListElem = (Element) obj;
					if (chargeNameListElem != null
							&& chargeNameListElem.hasChildNodes()) {
						NodeList childList = chargeNameListElem.getChildNodes();
						for (int i = 0; i < childList.getLength(); i++) {
							if (childList.item(i) instanceof Element
									&& "ChargeName".equals(childList.item(i)
											.getNodeName())) {
								Element childNode = (Element) childList.item(i);
								chargeNameKeyAndDescriptionMap
										.put(
												childNode
														.getAttribute("ChargeNameKey"),
												YFCI18NDBUtils
														.getString(
																childNode
																		.getAttribute("Description"),
																locale));
							}
						}
					}
				}
				uiContext.setWCAttribute(cacheKey,
						chargeNameKeyAndDescriptionMap,
						WCAttributeScope.LOCAL_SESSION);
			}
		} catch (Exception e) {
			log.error("Exception in getting Charge name list ", e);
		}

		return chargeNameKeyAndDescriptionMap;
	}

	public static boolean isFlowInContext(IWCAppFlowData iwcAppFlowData) {
		if ((iwcAppFlowData != null)
				&& !(YFCCommon.isVoid(iwcAppFlowData.getKey()))
				&& !(YFCCommon.isVoid(iwcAppFlowData.getType()))
				&& !(YFCCommon.isVoid(iwcAppFlowData.getCurrency()))) {
			return true;
		}
		return false;
	}

	// this method is for getting the UOM Description Map, localized with the
	// locale code from the Web Channel User Preference when requested
	public static Map<String, String> getUOMDescriptions(IWCContext wcCtx,
			boolean useLocaleCodeFrmUserPreference)
			throws XPathExpressionException,
			WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {
		if (useLocaleCodeFrmUserPreference) {
			String localeCode = wcCtx.getSCUIContext().getUserPreferences()
					.getLocale().getLocaleCode();
			// With the flag set, descriptions are localized to the user's preference locale;
			// without it they stay as returned by the mashup.
			return getUOMDescriptions(wcCtx, localeCode);
		} else
			return getUOMDescriptions(wcCtx);
	}

	// this method is for getting UOM Description Map for a specific Locale Code
	// may be a different one from the locale code in the Web Channel
	// User Preference
	public static Map<String, String> getUOMDescriptions(IWCContext wcCtx,
			String localeCode) throws XPathExpressionException,
			WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {
		Map<String, String> uomMap = getUOMDescriptions(wcCtx);

		// An empty localeCode returns the descriptions unlocalized.
		if (!YFCCommon.isVoid(localeCode)) {
			YFCLocale locale = YFCLocale.getYFCLocale(localeCode);
			updateMapValueWithLocalization(uomMap, locale);
		}

		if (log.isDebugEnabled()) {
			log.debug("Localized common code map is : ");
			log.debug(uomMap.toString());
		}

		return uomMap;
	}

	public static Map<String, String> getUOMDescriptions(IWCContext wcCtx)
			throws XPathExpressionException,
			WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {
		// A LinkedHashMap keeps the mashup order. Errors from this overload propagate instead of
		// being logged, unlike the other lookups here.
		Map<String, String> uomMap = new LinkedHashMap<String, String>();
		final String mashupName = "getItemUOMMasterList";
		Map<String, String> valueMap = new HashMap<String, String>();
		valueMap.put("/ItemUOMMaster/@CallingOrganizationCode", wcCtx
				.getStorefrontId());
		Element mashupInput = WCMashupHelper.getMashupInput(mashupName,
				valueMap, wcCtx);

		Element output = (Element) WCMashupHelper.invokeMashup(mashupName,
				mashupInput, wcCtx.getSCUIContext());
		List<Element> uomNodes = (List<Element>) XMLUtilities.getElements(
				output, "ItemUOMMaster");

		for (Element uomNode : uomNodes) {
			String uomValue = uomNode.getAttribute("UnitOfMeasure");
			String uomDesc = uomNode.getAttribute("Description");
			uomMap.put(uomValue, uomDesc);
		}

		return uomMap;
	}

	// helper method to update values in the map with localized values
	private static void updateMapValueWithLocalization(
			Map<String, String> commonCodeMap, YFCLocale locale) {
		// Following code is for localizing the values in the map
		Iterator<Map.Entry<String, String>> iter = commonCodeMap.entrySet()
				.iterator();

		while (iter.hasNext()) {
			Map.Entry<String, String> anEntry = iter.next();
			String codeDesc = anEntry.getValue();
			String localizedDesc = YFCI18NDBUtils.getString(codeDesc, locale);

			if (log.isDebugEnabled()) {
				log
						.debug("UOM Value = " + anEntry.getKey()
								+ " : Original Desc = " + codeDesc
								+ " : Localized Desc = " + localizedDesc);
			}

			// Values are replaced in place through the entry, so the map's keys and order are left
			// unchanged.
			anEntry.setValue(localizedDesc);
		}
	}

	public static Map<String, String> getUserLocaleList(IWCContext uiContext) {

		Map<String, String> ccMap = new LinkedHashMap<String, String>();
		try {
			Element userLocaleInput = WCMashupHelper.getMashupInput(
					GET_LOCALE_LIST_MASHUP, uiContext);

			Object obj = WCMashupHelper.invokeMashup(GET_LOCALE_LIST_MASHUP,
					userLocaleInput, uiContext.getSCUIContext());

			if (obj != null) {
				Element userLocaleList = (Element) obj;

				// The cast assumes SCXmlUtils.getElements returns an ArrayList; the "/Locale" path
				// is evaluated against the returned element.
				ArrayList<Element> ccNodes = (ArrayList<Element>) SCXmlUtils
						.getElements(userLocaleList, "/Locale");

				for (Element ccNode : ccNodes) {
					String ccValue = ccNode.getAttribute("Localecode");
					String ccShortDesc = ccNode
							.getAttribute("LocaleDescription");
					ccShortDesc = Util.getInstance().getDBString(
							uiContext.getSCUIContext().getRequest(),
							ccShortDesc);
					ccMap.put(ccValue, ccShortDesc);
				}
			}
		} catch (Exception e) {
			log.error("Exception in getting Carrier Service Code for Lines", e);
		}
		return ccMap;
	}

}
