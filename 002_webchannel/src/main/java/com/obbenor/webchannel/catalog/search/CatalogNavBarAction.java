/*
 * Struts 2 action that loads the catalog category tree for the navigation bar and hands it to the
 * view, together with how many top categories to show. execute takes the tree from
 * CatalogContextHelper's session cache and falls back to calling the mashup directly. It then
 * publishes the document as the "RootCatalogDoc" request attribute and in the local session. The
 * category count comes from a business rule and defaults to 7.
 */
package com.obbenor.webchannel.catalog.search;

import com.obbenor.ui.web.framework.SCUILocalSession;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.webchannel.catalog.helper.CatalogContextHelper;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.utilities.BusinessRuleUtil;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.util.YFCCommon;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.interceptor.ServletRequestAware;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CatalogNavBarAction extends WCMashupAction implements ServletRequestAware {

	protected Document prodCategoryOutputDoc;
	private static final String SEARCH_CATALOG_INDEX_MASHUP_ID = "CatalogNavBar";
	private static final String SWC_BUSINESS_RULE_NO_CAT_TO_DISPLAY = "SWC_NUM_OF_CATEGORIES_DISPLAY";
	private static final int NO_CAT_TO_DISPLAY = 7;
	private static final Logger log = Logger.getLogger(CatalogNavBarAction.class);
	private int numOfCatToDisplay; 
	public SCUIContext uiContext = null;
	protected HttpServletRequest req = null;
	protected String categoryDepth = "";
	
	@Override
	public String execute() {

		SCUIContext uictx = this.getWCContext().getSCUIContext();
		Document outDoc = null;
		// Passes this.categoryDepth, which stays empty unless setCategoryDepth was called; the
		// helper uses it only when nothing is cached yet.
		outDoc = CatalogContextHelper.getCategoryFromCache(wcContext, this.categoryDepth);
		SCUILocalSession localSession = wcContext.getSCUIContext().getLocalSession();
		if(outDoc == null){
			// The second attempt calls the same mashup with no input element.
			outDoc =  callMashup(uictx, SEARCH_CATALOG_INDEX_MASHUP_ID);
		}
		if(outDoc == null){
			log.error("Exception in reading the Categories  ");
			return ("error");
		}
		localSession.setAttribute("categoryCache",outDoc);
		this.prodCategoryOutputDoc = outDoc;
		// req must already have been set through setServletRequest.
		this.req.setAttribute("RootCatalogDoc", outDoc);
		uiContext = uictx;
		
		String numOfCat= BusinessRuleUtil.getBusinessRule(SWC_BUSINESS_RULE_NO_CAT_TO_DISPLAY, this.getWCContext());
		if(!YFCCommon.isVoid(numOfCat)) {
			// A non-numeric rule value makes parseInt throw NumberFormatException out of execute.
			this.setNumOfCatToDisplay(Integer.parseInt(numOfCat));
		}else{
			this.setNumOfCatToDisplay(NO_CAT_TO_DISPLAY);
		}
		log.info("Currently Displayed number of Categories is *************"+ this.numOfCatToDisplay);
		
		return ("success");
	}
	
	private Document callMashup(SCUIContext uictx, String mashupId) {

		Element input = null;
		Element output = null;
		try {
			output = (Element)WCMashupHelper.invokeMashup(mashupId, input, uictx);
		} catch (Exception e1) {
		
			log.error("Exception during the Mashup invocation::::mashupId="+mashupId, e1);
		}
		if (output != null) {
			return output.getOwnerDocument();
		}else {
			return null;
		}

		
	}

	public Document getProdCategoryOutputDoc(){
		return this.prodCategoryOutputDoc;
	}
	public void setNumOfCatToDisplay(int numOfCat){
		this.numOfCatToDisplay = numOfCat;
	}	
	public int getNumOfCatToDisplay(){
		return this.numOfCatToDisplay;
	}

	@Override
	public void setServletRequest(HttpServletRequest arg0) {
		this.req = arg0;
		
	}
	/**
	 * Returns "true" when the display count is even: 8 gives "true", and the default 7 gives
	 * "false".
	 */
	public String getNumOfCatEvenDisplayFlag(){
		int reminder = this.numOfCatToDisplay % 2;
		
		if(reminder == 0){
			return "true";
		}else {
			return "false";
		}
	}
	
	public String getCategoryDepth(){
		return this.categoryDepth;
	}

	public void setCategoryDepth(String categoryDepth){
		this.categoryDepth = categoryDepth;
	}

}
