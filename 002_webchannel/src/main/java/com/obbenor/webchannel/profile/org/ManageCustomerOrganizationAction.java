/*
 * Updates a customer's general information after working out which currency entries to submit.
 * manageGeneralInfo calls populateCurrencyList first, which reads the chosen currency and key from
 * the request, fetches the stored currencies with a mashup and fills three parallel lists.
 * updateCustomerDetails then runs one of two update mashups, picked by whether the currency list
 * ended up empty, and keeps its output in customerOrganizationEle. The lists must therefore be
 * filled before the update runs.
 */
package com.obbenor.webchannel.profile.org;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 *  * This Class is used for Managing Customer's General Info.
 **/
public class ManageCustomerOrganizationAction extends WCMashupAction {
	
	private static final Logger log =
		Logger.getLogger(ManageCustomerOrganizationAction.class);
	
	private static final String CUSTOMER_MANAGE_GENERAL_INFO = "customer-manageGeneralInformation";
	private static final String CUSTOMER_MANAGE_GENERAL_INFO_WITH_OUT_CURRENCY = "customer-manageGeneralInfoWithOutCurr";
	private static final String CUSTOMER_GET_CURRENCY_LIST = "customer-getCurrencyList";
	/**
	 * Output of the update mashup, left as it was when that mashup fails.
	 */
	Element customerOrganizationEle = null;
	private String currency;
	private String taxExemptFlag;
	private String parentCustomerKey;
	
	/**
	 * These lists start empty; if populateCurrencyList adds nothing, updateCustomerDetails uses
	 * the mashup without currency.
	 */
	private List<String> customerCurrencyKeyList = new ArrayList<String>();
	private List<String> isDefaultCurrencyList = new ArrayList<String>();
	private List<String> currencyList = new ArrayList<String>();

	
	/**
	 * The internal "success" result is turned into "CustomerGeneralInfo"; any other result, which
	 * updateCustomerDetails makes "error", is passed on unchanged.
	 */
	public String manageGeneralInfo() {
		if(log.isDebugEnabled()){
			log.debug("Class:GetCustomerOrganizationAction Method:manageGeneralInfo STARTS");
		}
		String returnStr="success";
		populateCurrencyList();
		returnStr = updateCustomerDetails();
		
		if(log.isDebugEnabled()){
			log.debug("Class:GetCustomerOrganizationAction Method:manageGeneralInfo ENDS");
		}
		if("success".equals(returnStr)){
			return "CustomerGeneralInfo";
		} else {
			return returnStr;
		}
	}
	
	//Fills the currency key, default flag and currency lists together so their entries stay in matching order.
	//The currently selected customercurrencykey is determined here
	private void populateCurrencyList(){
		 
		// The chosen currency and its key come straight from the request parameters, not from the
		// currency field.
		HttpServletRequest request = getWCContext().getSCUIContext().getRequest();
		String selectedCurrencyKey = request.getParameter("customerCurrencyKey");
		String selectedCurrency = request.getParameter("currency");
		String existingCurrencyKey = null;
		String existingCurrency = null;
		String defaultCurrencyKey = null;
		String defaultCurrency = null;
		Element CustomerCurrencyEle = null;
		
		// Failures here are only printed, so CustomerCurrencyEle stays null and the method still
		// goes on to build the lists.
		try {
			CustomerCurrencyEle = prepareAndInvokeMashup(CUSTOMER_GET_CURRENCY_LIST);
		} catch (APIManager.XMLExceptionWrapper e) {
			e.printStackTrace();
		} catch (WCMashupHelper.CannotBuildInputException e) {
			e.printStackTrace();
		}
		Element customerCurrencyListEle	= SCXmlUtils.getChildElement(CustomerCurrencyEle, "CustomerCurrencyList");
		List<Element> customerCurrencyLst = SCXmlUtils.getChildren(customerCurrencyListEle, "CustomerCurrency");
		
		//if no currencies are defined yet and a currency was selected, set the selectedcurrency
		if( (null == customerCurrencyLst || customerCurrencyLst.size() <= 0) && !"".equals(selectedCurrency) ){
			customerCurrencyKeyList.add("");
			isDefaultCurrencyList.add("Y");
			currencyList.add(selectedCurrency);
		} else {
			//else determine the proper currency list.
			if (null != customerCurrencyLst && customerCurrencyLst.size() > 0) {
				// One pass records the stored key whose currency equals the chosen one, the stored
				// currency whose key equals the submitted key, and the default entry; when several
				// entries match, the last one wins.
				Iterator itr = customerCurrencyLst.iterator();
				while (itr.hasNext()) {
					Element currencyEle = (Element) itr.next();
					String currency = currencyEle.getAttribute("Currency");
					String currencyKey = currencyEle.getAttribute("CustomerCurrencyKey");
					String isDefault   = currencyEle.getAttribute("IsDefaultCurrency");
					
					if(selectedCurrency.equals(currency)){
						existingCurrencyKey = currencyKey;
					}
					if(selectedCurrencyKey.equals(currencyKey)){
						existingCurrency = currency;
					} 
					if("Y".equals(isDefault)){
						defaultCurrencyKey = currencyKey;
						defaultCurrency = currency;
					} 			
				}
			}
			
			// No currency chosen: the stored default entry is sent back flagged N, or nothing is
			// added when there is no default.
			if("".equals(selectedCurrency)){
				if(defaultCurrencyKey != null){
					customerCurrencyKeyList.add(defaultCurrencyKey);
					isDefaultCurrencyList.add("N");
					currencyList.add(defaultCurrency);
				}
			} else if("".equals(selectedCurrencyKey) && (existingCurrencyKey != null || !"".equals(existingCurrencyKey))){//this is for a new currency
				customerCurrencyKeyList.add(existingCurrencyKey);
				isDefaultCurrencyList.add("Y");
				currencyList.add(selectedCurrency);
			} else if(existingCurrencyKey != null && (existingCurrencyKey == null || !existingCurrencyKey.equals(selectedCurrencyKey)) ) {
				customerCurrencyKeyList.add(selectedCurrencyKey);
				isDefaultCurrencyList.add("N");
				currencyList.add(existingCurrency);
				
				customerCurrencyKeyList.add(existingCurrencyKey);
				isDefaultCurrencyList.add("Y");
				currencyList.add(selectedCurrency);			
			} else {
				// Otherwise the submitted key is kept and flagged Y with the chosen currency, for
				// example when that currency has no stored entry or already sits under the
				// submitted key.
				customerCurrencyKeyList.add(selectedCurrencyKey);
				isDefaultCurrencyList.add("Y");
				currencyList.add(selectedCurrency);
			}
		
			if(log.isDebugEnabled()){
				log.debug("Class:GetCustomerOrganizationAction Method:getSelectedCurrencyKeyIfExists");
			}
		}
	}	
	
	/**
	* This Method is used for Updating Customer Organization Details
	* 
	* @return "success" or "error"
	*/
	private String updateCustomerDetails(){
		
		if(log.isDebugEnabled()){
			log.debug("Class:GetCustomerOrganizationAction Method:updateCustomerDetails STARTS");
		}
		try{
			 // A non-empty currency list selects the mashup that also saves currencies; the other
			 // updates the general information alone.
			 if( currencyList != null && currencyList.size() > 0 ){
				 customerOrganizationEle = prepareAndInvokeMashup(CUSTOMER_MANAGE_GENERAL_INFO);
			 } else{
				 customerOrganizationEle = prepareAndInvokeMashup(CUSTOMER_MANAGE_GENERAL_INFO_WITH_OUT_CURRENCY);
			 }
	        }catch (Exception e) {
				e.printStackTrace();
				return "error";
			}
		
		if(log.isDebugEnabled()){
			log.debug("Class:GetCustomerOrganizationAction Method:updateCustomerDetails END");
		}
		return "success";
	}

	public Element getCustomerOrganizationEle() {
		return customerOrganizationEle;
	}

	public void setCustomerOrganizationEle(Element customerOrganizationEle) {
		this.customerOrganizationEle = customerOrganizationEle;
	}
	public String getParentCustomerKey() {
		return parentCustomerKey;
	}

	public void setParentCustomerKey(String parentCustomerKey) {
		this.parentCustomerKey = parentCustomerKey;
	}

	public List<String> getCurrencyList() {
		return currencyList;
	}

	public void setCurrencyList(List<String> currencyList) {
		this.currencyList = currencyList;
	}

	public List<String> getCustomerCurrencyKeyList() {
		return customerCurrencyKeyList;
	}

	public void setCustomerCurrencyKeyList(List<String> customerCurrencyKeyList) {
		this.customerCurrencyKeyList = customerCurrencyKeyList;
	}

	public List<String> getIsDefaultCurrencyList() {
		return isDefaultCurrencyList;
	}

	public void setIsDefaultCurrencyList(List<String> isDefaultCurrencyList) {
		this.isDefaultCurrencyList = isDefaultCurrencyList;
	}

	/**
	 * "true" or "Y" give "Y"; every other value, null included, gives "N".
	 */
	public String getTaxExemptFlag() {
		if (null != taxExemptFlag && 
			("true".equals(taxExemptFlag) || "Y".equals(taxExemptFlag) )) {
			return "Y";
		}
		return "N";
	}

	public void setTaxExemptFlag(String taxExemptFlag) {
		this.taxExemptFlag = taxExemptFlag;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}

}
