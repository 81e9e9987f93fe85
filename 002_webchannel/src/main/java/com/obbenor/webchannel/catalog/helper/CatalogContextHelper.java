/*
 * Keeps per-session caches for the storefront catalog: a category tree and a searchable-field
 * list, plus two lists of item keys for product comparison. The category tree and the field list
 * are each fetched once through a mashup and then served from the HTTP session. Readers look in
 * the session first and only build mashup input and call the mashup when nothing is stored; the
 * result is then written back under the same key. The comparison lists are created together on
 * first use, changed in place by manageProductComparisonSet, and counted or dropped by the other
 * methods.
 */
package com.obbenor.webchannel.catalog.helper;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.utilities.WCMashupHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CatalogContextHelper {

	//defs constants
	private static final String SEARCH_CATALOG_INDEX_MASHUP_ID = "CatalogNavBar";
	private static final String ADVANCED_SEARCH_FIELD_MASHUP_ID = "AdvancedSearchField";
	private static final Logger log = Logger.getLogger(CatalogContextHelper.class);
	public SCUIContext uiContext = null;
	private static final String SEARCH_CATALOG_INDEX_ROOT_NODE = "SearchCatalogIndex";
	private static final String ADVANCED_SEARCH_FIELD_ROOT_NODE = "SearchableIndexField";

	/**
	 * Cap on the included comparison list; further selections spill into the excluded list.
	 */
	private static final int MAX_NUM_COMPARISON_SET = 4;
	/**
	 * Depth used by the one-argument getCategoryFromCache overload.
	 */
	private static final String DEFAULT_CATEGORY_DEPTH = "2";
	private static final String SESSION_CATEGORY_CACHE = "categoryCache"; 
	private static final String PRODUCT_COMPARISON_INCLUDE_SET = "includedComparisonSet"; 
	private static final String PRODUCT_COMPARISON_EXCLUDE_SET = "excludedComparisonSet"; 
	
	/**
	 * Drops the cached category tree first, then the two comparison lists; the field cache under
	 * "fieldCache" is left alone.
	 */
	public static void refreshCatalogCache(IWCContext wcCtx) throws Exception{
		refreshCategoryCache(wcCtx);
		clearProductComparisonSetCache(wcCtx);
	}
	
	/**
	 * Removes the session's category document so the next getCategoryFromCache call rebuilds it.
	 * Any exception here, including one from getSession, is logged and not rethrown, even though
	 * the method declares throws Exception.
	 */
	public static void refreshCategoryCache(IWCContext wcCtx) throws Exception{
		IWCContext wcContext = wcCtx;
		SCUIContext uictx = wcContext.getSCUIContext();
		HttpServletRequest httpRequest = (HttpServletRequest)uictx.getRequest();
		try {
			HttpSession localSession = httpRequest.getSession();
			Document catObjFromCache= (Document) localSession.getAttribute(SESSION_CATEGORY_CACHE);
			if(catObjFromCache!=null){
				localSession.removeAttribute(SESSION_CATEGORY_CACHE);
			}

		} catch (Exception e) {
			log.error("Exception in Reading the categories::::Cache refresh Failure", e);
		}
		
	}
	
	public static Document getCategoryFromCache(IWCContext wcContext) {
		return getCategoryFromCache(wcContext, DEFAULT_CATEGORY_DEPTH);
	}
	
	/**
	 * Returns the session's category document whenever one exists, whatever categoryDepth is
	 * passed, so a different depth only takes effect after refreshCategoryCache. Otherwise it
	 * builds the mashup input, calls the mashup and stores the result.
	 */
	public static Document getCategoryFromCache(IWCContext wcContext, String categoryDepth) {
		HttpServletRequest httpRequest = (HttpServletRequest)wcContext.getSCUIContext().getRequest();
		HttpSession localSession = httpRequest.getSession();
		Document catObjFromCache= (Document) localSession.getAttribute(SESSION_CATEGORY_CACHE);
		Document outDoc = null;

		if(catObjFromCache!=null){
			log.debug("::::::Reading the cached categories::::::");
			return catObjFromCache;
		}


		Document inDoc;
		try {
			inDoc = prepareInputDocForCategoryRefresh(SEARCH_CATALOG_INDEX_ROOT_NODE,categoryDepth,wcContext);
		} catch (Exception e1) {
			log.error("Error in creating input for mashup: "+ SEARCH_CATALOG_INDEX_MASHUP_ID , e1.getCause());
			// An input-building failure returns null without touching the session.
			return null;
		}
		log.debug("::::::Reading the categories through Search Service::::::"); 
		outDoc = callMashup(wcContext.getSCUIContext(),SEARCH_CATALOG_INDEX_MASHUP_ID, inDoc);

		// outDoc is null when the mashup failed; HttpSession.setAttribute with a null value acts
		// like removeAttribute, so nothing is cached and the next call tries again.
		localSession.setAttribute(SESSION_CATEGORY_CACHE,outDoc);

		return outDoc;
	}		

	/**
	 * Same read-through pattern as getCategoryFromCache, but for searchable index fields under the
	 * "fieldCache" session key, with an empty value map and no depth. A null mashup result is
	 * likewise not kept, since setting a null attribute removes it.
	 */
	public static Document getFieldFromCache(IWCContext wcContext) {

		HttpServletRequest httpRequest = (HttpServletRequest)wcContext.getSCUIContext().getRequest();
		HttpSession localSession = httpRequest.getSession();
		Document fieldObjFromCache= (Document) localSession.getAttribute("fieldCache");
		Document outDoc = null;
		if(fieldObjFromCache!=null){
			log.debug("::::::Reading the cached fields::::::");
			return fieldObjFromCache;
		}

		Document inDoc;
		try {
			inDoc = prepareInputDocForField(ADVANCED_SEARCH_FIELD_ROOT_NODE,wcContext);
		} catch (Exception e1) {
			log.error("Error in creating input for mashup: "+ ADVANCED_SEARCH_FIELD_MASHUP_ID , e1.getCause());
			return null;
		}
		log.debug("::::::Reading the categories through Search Service::::::"); 
		outDoc = callMashup(wcContext.getSCUIContext(),ADVANCED_SEARCH_FIELD_MASHUP_ID, inDoc);

		localSession.setAttribute("fieldCache",outDoc);
		return outDoc;
	}
	
	/**
	 * Calls the mashup with the input's root element and returns the document that owns the
	 * returned element. An exception (which is logged) and a null response both yield null, so
	 * callers treat null as no data.
	 */
	private static Document callMashup(SCUIContext uictx, String mashupId, Document input) {

		Element output = null;
		Element inputElement = input.getDocumentElement();
		try {
			output = (Element)WCMashupHelper.invokeMashup(mashupId, inputElement, uictx);
		} catch (Exception e1) {
		
			log.error("Exception during the Mashup invocation::::mashupId="+mashupId, e1);
		}
		
		if (output != null) {
			return output.getOwnerDocument();
		}else {
			return null;
		}
	}


	
	public static Document prepareInputDocForCategoryRefresh(String rootElement, String categoryDepth, IWCContext wcCtx) throws Exception{

		String customerId = "";
		String callingOrganizationCode = "";

		Map<String,String> valueMap = new HashMap<String,String>();
		callingOrganizationCode = wcCtx.getStorefrontId();
		valueMap.put("/".concat(SEARCH_CATALOG_INDEX_ROOT_NODE).concat("/@CallingOrganizationCode"), callingOrganizationCode);
		valueMap.put("/".concat(SEARCH_CATALOG_INDEX_ROOT_NODE).concat("/@DisplayLocalizedFieldInLocale"), wcCtx.getSCUIContext().getUserPreferences().getLocale().getLocaleCode());
		if(wcCtx.getCustomerId() != null){
			customerId = wcCtx.getCustomerId();
		}
		
		valueMap.put("/".concat(SEARCH_CATALOG_INDEX_ROOT_NODE).concat("/Item/CustomerInformation/@CustomerID"), customerId);
		valueMap.put("/".concat(SEARCH_CATALOG_INDEX_ROOT_NODE).concat("/@CategoryDepth"), categoryDepth);
		
		Element input = WCMashupHelper.getMashupInput(SEARCH_CATALOG_INDEX_MASHUP_ID, valueMap, wcCtx);

		return input.getOwnerDocument();
	}

	/**
	 * Asks the mashup helper for the field-search input with no override values.
	 */
	public static Document prepareInputDocForField(String rootElement, IWCContext wcCtx) {
		Map<String,String> valueMap = new HashMap<String,String>();
		Element input = null;
		try {
			input = (Element)WCMashupHelper.getMashupInput(ADVANCED_SEARCH_FIELD_MASHUP_ID, valueMap, wcCtx);
		} catch (Exception e) {
		}
		return input.getOwnerDocument();
	}

	/**
	 * Applies one action to every key in selectedComparisonSet and returns both session lists in a
	 * map under the include and exclude keys. "RemoveIncl" and "RemoveExcl" remove keys; any other
	 * action, including null, adds them. The returned lists are the same objects held in the
	 * session. Any exception is logged and yields null.
	 */
	public static Map manageProductComparisonSet(IWCContext wcCtx, List selectedComparisonSet, String action) throws Exception{
		
		Map comparisonSet = new HashMap();
		List includedComparisonSet = new ArrayList();
		List excludedComparisonSet = new ArrayList();
		try {
			SCUIContext uictx = wcCtx.getSCUIContext();
			HttpServletRequest httpRequest = (HttpServletRequest)uictx.getRequest();
			HttpSession localSession = httpRequest.getSession();
			
			List inclCompSet= (List)localSession.getAttribute(PRODUCT_COMPARISON_INCLUDE_SET);
			List exclCompSet= (List)localSession.getAttribute(PRODUCT_COMPARISON_EXCLUDE_SET);
			
			// Both lists are created together, and only when neither exists.
			if(inclCompSet == null && exclCompSet == null){
				localSession.setAttribute(PRODUCT_COMPARISON_INCLUDE_SET,includedComparisonSet);
				localSession.setAttribute(PRODUCT_COMPARISON_EXCLUDE_SET,excludedComparisonSet);
				inclCompSet= (List)localSession.getAttribute(PRODUCT_COMPARISON_INCLUDE_SET);
				exclCompSet= (List)localSession.getAttribute(PRODUCT_COMPARISON_EXCLUDE_SET);
			}
			
			// Items beyond MAX_NUM_COMPARISON_SET go to the excluded set; removing an
			// included item promotes the first excluded one.
			if(selectedComparisonSet!=null && selectedComparisonSet.size() > 0){
				for(int i=0; i < selectedComparisonSet.size(); i++){
					// Sizes are read again for each key, so additions made earlier in the loop
					// count toward the cap. Example: included [A,B,C] and keys [D,E] with no
					// action: D fills the fourth slot, then E finds size 4 and goes to the
					// excluded list.
					int sizeInclCompSet = inclCompSet.size();
					int sizeExclCompSet = exclCompSet.size();
					String itemKey = (String)selectedComparisonSet.get(i);
					if(action != null && action.equals("RemoveIncl")){
						if(inclCompSet.contains(itemKey)){
							// itemKey is a String, so this is remove(Object), which drops the
							// first equal element rather than an index.
							inclCompSet.remove(itemKey);
							if(sizeExclCompSet > 0){							
								// Promotion appends the oldest excluded key to the end of the
								// included list, e.g. included [A,B,C,D] and excluded [E,F] with
								// RemoveIncl B give [A,C,D,E] and [F].
								inclCompSet.add(exclCompSet.get(0));
								exclCompSet.remove(0);
							}
						}						
					}else if(action != null && action.equals("RemoveExcl")){
						if(exclCompSet.contains(itemKey)){
							exclCompSet.remove(itemKey);
						}						
					}else if(sizeInclCompSet < MAX_NUM_COMPARISON_SET && !inclCompSet.contains(itemKey)){
						inclCompSet.add(itemKey);
					}else if(!exclCompSet.contains(itemKey) && !inclCompSet.contains(itemKey)){
						exclCompSet.add(itemKey);
					}
				}
			}
			
			if(inclCompSet!=null){
				if(comparisonSet.containsKey(PRODUCT_COMPARISON_INCLUDE_SET)){
					comparisonSet.remove(PRODUCT_COMPARISON_INCLUDE_SET);
				}
				comparisonSet.put(PRODUCT_COMPARISON_INCLUDE_SET,(List)inclCompSet);
				// The list is written back to the session after its old attribute is removed, even
				// though it is the same object that was just changed.
				if(localSession.getAttribute(PRODUCT_COMPARISON_INCLUDE_SET)!=null){
					localSession.removeAttribute(PRODUCT_COMPARISON_INCLUDE_SET);
				}
				localSession.setAttribute(PRODUCT_COMPARISON_INCLUDE_SET,(List)inclCompSet);
			}
			if(exclCompSet!=null){
				if(comparisonSet.containsKey(PRODUCT_COMPARISON_EXCLUDE_SET)){
					comparisonSet.remove(PRODUCT_COMPARISON_EXCLUDE_SET);
				}
				comparisonSet.put(PRODUCT_COMPARISON_EXCLUDE_SET,(List)exclCompSet);
				if(localSession.getAttribute(PRODUCT_COMPARISON_EXCLUDE_SET)!=null){
					localSession.removeAttribute(PRODUCT_COMPARISON_EXCLUDE_SET);
				}
				localSession.setAttribute(PRODUCT_COMPARISON_EXCLUDE_SET,(List)exclCompSet);
			}
			
			
			
		} catch (Exception e) {
			log.error("Exception in manage Product ComparisonSet::::Failure Message", e);
			return null;
		}
		return comparisonSet;
	}
	
	/**
	 * Counts keys across both lists, e.g. 4 included and 2 excluded give 6; the result is 0 when
	 * neither list is in the session. Unlike its neighbours it catches no exceptions.
	 */
	public static int getComparisonSetSize(IWCContext wcCtx) {
		int	count = 0;
		SCUIContext uictx = wcCtx.getSCUIContext();
		HttpServletRequest httpRequest = (HttpServletRequest)uictx.getRequest();
		HttpSession localSession = httpRequest.getSession();

		List inclCompSet= (List)localSession.getAttribute(PRODUCT_COMPARISON_INCLUDE_SET);
		List exclCompSet= (List)localSession.getAttribute(PRODUCT_COMPARISON_EXCLUDE_SET);

		if(inclCompSet!=null){
			count = count + inclCompSet.size();
		}
		if(exclCompSet!=null){
			count = count + exclCompSet.size();
		}
		return count;
	}
	
	/**
	 * Removes both comparison lists; manageProductComparisonSet recreates them empty on its next
	 * call. Exceptions are logged and not rethrown.
	 */
	public static void clearProductComparisonSetCache(IWCContext wcCtx) throws Exception{
		IWCContext wcContext = wcCtx;
		SCUIContext uictx = wcContext.getSCUIContext();
		try {
			HttpServletRequest httpRequest = (HttpServletRequest)uictx.getRequest();
			HttpSession localSession = httpRequest.getSession();
			List includedComparisonSet = (List) localSession.getAttribute(PRODUCT_COMPARISON_INCLUDE_SET);
			List excludedComparisonSet = (List) localSession.getAttribute(PRODUCT_COMPARISON_EXCLUDE_SET);
			if(includedComparisonSet!=null){
				localSession.removeAttribute(PRODUCT_COMPARISON_INCLUDE_SET);
			}	
			if(excludedComparisonSet!=null){
				localSession.removeAttribute(PRODUCT_COMPARISON_EXCLUDE_SET);
			}
		} catch (Exception e) {
			log.error("Exception in Clearing the Product Comparison Set the categories::::", e);
		}
	}

}
