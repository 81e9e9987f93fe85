/*
 * Serves the catalog advanced search page as a Struts2 action with two entry points. execute()
 * trims and relabels the breadcrumb trail, stores it serialized in _bcs_ and as the request
 * attribute "_bcl_", and returns "forward". advancedSearch() reshapes the trail and copies saved
 * form values (search terms, index fields, price range, path, product features) from a
 * breadcrumb's params into fields. It then loads the searchable-field document from cache or a
 * mashup, and the category document from a mashup. The getters expose the resulting elements and
 * values to the view; req must be injected through setServletRequest before either entry point
 * runs, since both write to it.
 */
package com.obbenor.webchannel.catalog;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.SCUILocalSession;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.webchannel.catalog.helper.CatalogContextHelper;
import com.obbenor.webchannel.common.Breadcrumb;
import com.obbenor.webchannel.common.BreadcrumbHelper;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.SessionAware;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdvancedSearchAction extends WCMashupAction implements
		ServletRequestAware, SessionAware {

	private static final Logger LOG = Logger
			.getLogger(AdvancedSearchAction.class);
	private static final String ADVANCED_SEARCH_CATEGORY_MASHUP = "AdvancedSearchCategory";
	private static final String ADVANCED_SEARCH_FIELDS_MASHUP = "AdvancedSearchField";
	private static final String ADVANCED_SEARCH_ACTION = "advancedSearch";
	/**
	 * Root of the category mashup output; populateCategory reads its CategoryList child.
	 */
	private Element catalogSearchElement;
	/**
	 * Root of the searchable-field document, which populateField copies into
	 * m_SearchableIndexFieldListOutPutElement.
	 */
	private Element SearchableIndexFieldListElement;
	private Element m_categoryListElement = null;
	Element m_childCategoryListElement = null;
	Element m_SearchableIndexFieldListOutPutElement;
	Map<String, String> category;
	protected String categoryDepth = "";
	protected String _bcs_ = null;
	protected HttpServletRequest req = null;
	protected HttpServletResponse res = null;
	protected List<Breadcrumb> _bcl_ = null;

	protected Map session = null;
	private String FORWARD = "forward";
	/**
	 * When true, handleBreadCrumb keeps only the first and last crumbs, and getCategoryDocument
	 * adds no search terms built from the breadcrumb.
	 */
	protected boolean isNewOP = false;
	
	
	protected String searchTerm_1 ;
	protected String searchTerm_2 ;
	protected String searchTerm_3 ;
	
	
	protected String productFeature_1 ;
	protected String productFeature_2 ;
	protected String productFeature_3 ;
	
	protected String isSupersededIncluded ;
	
	
	private String indexField_1 ;
	private String indexField_2 ;
	private String indexField_3 ;
	
	
	protected String priceRange_From ;
	protected String priceRange_To ;

	/**
	 * Key names used to read breadcrumb params; the numbered keys are built as prefix + "_" + n,
	 * e.g. "searchTerm_2" or "productFeature_3".
	 */
	private String priceRangeFrom = "priceRange_From";
	private String priceRangeTo = "priceRange_To";
	private String path ;
	
	private String productFeature =  "productFeature";
	
	private String  search =  "searchTerm";
	private String  indexField =  "indexField";
	
	/**
	 * Filled only through their setters; nothing in this class reads them.
	 */
	private String one_More_ProductFeature_Value = "";
	private String all_ProductFeature_Value = "";
	private String none_ProductFeature_Value = "";
	
	public String categoryPath;
	
	/**
	 * Starts true and can only be cleared, by populateCategory.
	 */
	protected boolean childCategoryExist = true;

	/**
	 * The execute() method represents the main entrance of an Struts2 action
	 */
	public String execute() {
		// Runs only the breadcrumb step; loading the search data happens in advancedSearch().
		handleAdvancedSearchRequest();
		return this.FORWARD;
	}

	/**
	 * Set page breadcrumb
	 */
	public void handleAdvancedSearchRequest() {

		
		List<Breadcrumb> bcl = null;
		
		// Rebuilds the trail from the serialized _bcs_ value.
		bcl = BreadcrumbHelper.preprocessBreadcrumb(get_bcs_());
		
		
		// With more than two crumbs, an "advancedSearch" crumb just before the last is dropped,
		// e.g. [home, cat, advancedSearch, X] becomes [home, cat, X]; with two or fewer crumbs
		// nothing is removed.
		if(bcl.size()>2){
			
			Breadcrumb secondLastBreadcrumb = bcl.get(bcl.size()-2);
			
			if(secondLastBreadcrumb.getAction().equals(ADVANCED_SEARCH_ACTION)){
				bcl.remove(bcl.size()-2);
			} 
			
			LOG.info("handleAdvancedSearchRequest breadcrumb size after processing = " +bcl.size());
		}
		
		
		// Needs at least one crumb; an empty list throws IndexOutOfBoundsException here.
		Breadcrumb bc = bcl.get(bcl.size()-1) ;
		bc.setDisplayName(getDisplayName());
		bc.setDisplayGroup("search");
		bc.setGroup("catalog");
		this._bcl_ = bcl;
		// Serializes the trimmed list back into _bcs_, so later steps see the trimmed trail.
		this.set_bcs_(BreadcrumbHelper.serializeBreadcrumb(this
				.get_bcl_()));
		req.setAttribute("_bcl_", bcl);
	}

	public String advancedSearch() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Class:AdvancedSearchAction Method:newAdvancedSearch STARTS");
		}

		List<Breadcrumb> bcl = null;

		bcl = BreadcrumbHelper.preprocessBreadcrumb(get_bcs_());
		// Runs before the mashups because it may set categoryPath and the form fields from
		// breadcrumb params.
		handleBreadCrumb(bcl);

		try {

			SCUIContext uictx = getWCContext().getSCUIContext();
			Document fieldOutDoc = null;
			Document categoryOutDoc = null;

			// Uses the cached field document when present and calls the field mashup only when the
			// cache returns null.
			fieldOutDoc = CatalogContextHelper.getFieldFromCache(wcContext);

			SCUILocalSession localSession = wcContext.getSCUIContext()
					.getLocalSession();

			if (fieldOutDoc == null) {

				fieldOutDoc = callMashup(uictx, ADVANCED_SEARCH_FIELDS_MASHUP);
			}

			
			categoryOutDoc = getCategoryDocument(bcl);

			// Both documents are required; callMashup and getCategoryDocument return null on
			// failure, which leads to "error".
			if (fieldOutDoc == null || categoryOutDoc == null) {

				LOG.error("Exception in reading the fields  ");
				return "error";
			}
			
			// Stored only after both documents are known to be non-null.
			localSession.setAttribute("fieldCache", fieldOutDoc);
			
			catalogSearchElement = categoryOutDoc.getDocumentElement() ;
			SearchableIndexFieldListElement = fieldOutDoc.getDocumentElement();
			
			
			// Must follow the two assignments above, since both methods read those elements.
			populateCategory() ;
			populateField() ;
			
		} catch (Exception e) {
			return "error";
		}
		
		
		return "success";
		
	}
	
	
	/**
	 * Invokes the advanced search category mashup and returns its output
	 * document, or null if the invocation fails.
	 */

	public Document getCategoryDocument(List<Breadcrumb> bcl) {
		Document categoryOutDoc = null;

		try {
			
			Element mashupInput = WCMashupHelper.getMashupInput(ADVANCED_SEARCH_CATEGORY_MASHUP, wcContext);

			Map<String, String> contextInfo = evaluateBindingsForMashup(ADVANCED_SEARCH_CATEGORY_MASHUP, mashupInput);
			
			// Binding values are collected first; when isNewOP is false, putAll lets breadcrumb
			// terms with the same keys replace them.
			if(!isNewOP){
				Map<String, String> terms = SearchTermHelper.createTerms(bcl, this.wcContext);
				contextInfo.putAll(terms);
			}
			// put the required parameters for the input
			populateMashupInput(ADVANCED_SEARCH_CATEGORY_MASHUP, contextInfo,
					mashupInput);

			// The mashup returns an element; its owner document is what the caller receives.
			Document mashupOutput = invokeMashup(ADVANCED_SEARCH_CATEGORY_MASHUP, mashupInput).getOwnerDocument();
			categoryOutDoc = mashupOutput ;

			return categoryOutDoc;
		} catch (Exception e) {
			// A failure is only printed to standard error, and null is returned.
			e.printStackTrace();
		}
		return categoryOutDoc;
	}
	
	

	public String getDisplayName() {
		// The label comes from the catalog package bundle for the user's locale; a missing
		// Display_Name key makes getString throw MissingResourceException.
		Locale locale = this.wcContext.getSCUIContext().getUserPreferences()
				.getLocale().getJLocale();
		ResourceBundle rb = ResourceBundle.getBundle(
				"com.obbenor.webchannel.catalog.package", locale);
		return rb.getString("Display_Name");
	}
	
	
	/**
	 * Reshapes the trail and restores form values for advancedSearch(); the two non-new branches
	 * exclude each other because they test opposite conditions on the second-last action.
	 */
	public void handleBreadCrumb(List<Breadcrumb> bcl) {

		if(this.isNewOP){
			
			// Keeps only the root and the last crumb, e.g. [home, A, B, search] becomes [home,
			// search]; lists of one or zero crumbs are left as they are.
			if(bcl.size()>1){
				Breadcrumb root = bcl.get(0) ;
				Breadcrumb search = bcl.get(bcl.size()-1) ;
				
				bcl.clear();
				
				bcl.add(root);
				bcl.add(search);
			}
			
		} else {
			//if call comes from advancedsearch breadcrumb
			if(bcl.size()>=2){

				Breadcrumb secondLastBreadcrumb = bcl.get(bcl.size()-2);
				Breadcrumb lastBreadcrumb = bcl.get(bcl.size()-1);
				// Reached when the last crumb is "advancedSearch" and the one before it is not
				// "handleAdvancedSearchRequest".
				if(lastBreadcrumb.getAction().equals(ADVANCED_SEARCH_ACTION) && (!secondLastBreadcrumb.getAction().equals("handleAdvancedSearchRequest"))){
										
					// Walks back from the second-last crumb down to index 1, never index 0, and
					// takes the first path that is set and not "/"; with four crumbs it checks
					// index 2, then 1. The loop is skipped when categoryPath is already set.
					for (int i=2; this.categoryPath==null && ((bcl.size()-i)>0); i++) {
						if (bcl.get(bcl.size()-i).getParams().get("path") != null && !bcl.get(bcl.size()-i).getParams().get("path").equals("/")) {
							this.categoryPath = (String) bcl.get(bcl.size()-i).getParams().get("path");	
							break;
						} 
					}
					
					
	
					// In this branch the form values come from the last crumb itself.
					setAllTheParameters(lastBreadcrumb);
					
					
				} 
				
				// Here the previous crumb holds the values: they are restored, its params are
				// shared with the last crumb, its path (even "/") becomes categoryPath, and then
				// it is removed.
				if(secondLastBreadcrumb.getAction().equals("handleAdvancedSearchRequest") && lastBreadcrumb.getAction().equals(ADVANCED_SEARCH_ACTION)) { 
					
					
					setAllTheParameters(secondLastBreadcrumb);
					
					lastBreadcrumb.setParams(secondLastBreadcrumb.getParams()); ;
					
					if(bcl.get(bcl.size()-2).getParams().get("path") != null)
						this.categoryPath = (String) bcl.get(bcl.size()-2).getParams().get("path") ;
					
					bcl.remove(bcl.size()-2) ;
				}

			}

 		}
		
		
		// Needs a non-empty list; after the new-operation trim this is the kept search crumb.
		Breadcrumb lastBreadcrumb = bcl.get(bcl.size()-1);
		
		
		lastBreadcrumb.setDisplayName(getDisplayName());
		lastBreadcrumb.setDisplayGroup(ADVANCED_SEARCH_ACTION);
		req.setAttribute("_bcl_", bcl);
	}

	/**
	 * Invokes the mashup with a null input; an exception is logged and, like a null output, yields
	 * null.
	 */
	private Document callMashup(SCUIContext uictx, String mashupId) {
		Element input = null;
		Element  output = null;
		try {
			output=  (Element) WCMashupHelper
					.invokeMashup(mashupId, input, uictx);


		} catch (Exception e) {

			LOG.error(
					"Exception during the Mashup invocation::::mashupId="
							+ mashupId, e);
		
			
		}
		if (output != null) {

			return output.getOwnerDocument();
		}
		return null;
	}

	
	/**
	 * setProductFeature must run before setFeatureMap, which reads the productFeature fields.
	 */
	public void setAllTheParameters(Breadcrumb secondLastBreadcrumb){
		setSearchTerm(secondLastBreadcrumb) ;
		setIndexField(secondLastBreadcrumb) ;
		setPath(secondLastBreadcrumb) ;
		setPriceRangeFrom(secondLastBreadcrumb) ;
		setPriceRangeTo(secondLastBreadcrumb) ;
		setProductFeature(secondLastBreadcrumb);
		setIsSupersededIncluded(secondLastBreadcrumb) ;
		setFeatureMap();
		
		
	}
	public void setIsSupersededIncluded(Breadcrumb secondLastBreadcrumb){
		isSupersededIncluded = (String) secondLastBreadcrumb.getParams().get("isSupersededIncluded");
	}
	
	
	/**
	 * Reads keys searchTerm_1 to searchTerm_3; an absent key sets the matching field to null,
	 * overwriting any earlier value.
	 */
	public void setSearchTerm(Breadcrumb secondLastBreadcrumb){
		for(int i=1;i<4;i++){
			switch (i){
			case 1 :
				searchTerm_1 = (String) secondLastBreadcrumb.getParams().get(search+"_"+1) ;
				break;
			case 2 :
				searchTerm_2 = (String) secondLastBreadcrumb.getParams().get(search+"_"+2) ;
				break;
			case 3 :
				searchTerm_3 = (String) secondLastBreadcrumb.getParams().get(search+"_"+3) ;
				break;
			}
		}
	}

	public void setProductFeature(Breadcrumb secondLastBreadcrumb){
		for(int i=1;i<4;i++){
			switch (i){
			case 1 :
				productFeature_1 = (String) secondLastBreadcrumb.getParams().get(productFeature+"_"+1) ;
				break;
			case 2 :
				productFeature_2 = (String) secondLastBreadcrumb.getParams().get(productFeature+"_"+2) ;
				break;
			case 3 :
				productFeature_3 = (String) secondLastBreadcrumb.getParams().get(productFeature+"_"+3) ;
				break;

			}
		}
	}

	public void setIndexField(Breadcrumb secondLastBreadcrumb){
		for(int i=1;i<4;i++){
			switch (i){
			case 1 :
				indexField_1 = (String) secondLastBreadcrumb.getParams().get(indexField+"_"+1) ;
				break;
			case 2 :
				indexField_2 = (String) secondLastBreadcrumb.getParams().get(indexField+"_"+2) ;
				break;
			case 3 :
				indexField_3 = (String) secondLastBreadcrumb.getParams().get(indexField+"_"+3) ;
				break;

			}
		}
	}
	
	public void setPath(Breadcrumb secondLastBreadcrumb){
		path = (String) secondLastBreadcrumb.getParams().get("path");
	}
	
	public void setPriceRangeFrom(Breadcrumb secondLastBreadcrumb){
		priceRange_From = (String) secondLastBreadcrumb.getParams().get(priceRangeFrom) ;
	}
	
	public void setPriceRangeTo(Breadcrumb secondLastBreadcrumb){
		priceRange_To = (String) secondLastBreadcrumb.getParams().get(priceRangeTo) ;
	}
	
	/**
	 * A missing CategoryList child, or one with no child nodes, clears childCategoryExist. DOM
	 * child nodes include whitespace text, so a CategoryList holding only whitespace still counts
	 * as having children. A null catalogSearchElement leaves everything unchanged.
	 */
	public void populateCategory() {
		if (catalogSearchElement != null) {
			Element categoryListElement = SCXmlUtils.getChildElement(
					catalogSearchElement, "CategoryList");		
			m_categoryListElement = categoryListElement;
			if(null == m_categoryListElement){
				this.childCategoryExist = false;
		     }
			else if(m_categoryListElement.getChildNodes().getLength() == 0){
				this.childCategoryExist = false;
		     }
		}
	}

	public void populateField() {
		if (SearchableIndexFieldListElement != null) {
			m_SearchableIndexFieldListOutPutElement = SearchableIndexFieldListElement;
		}
	}

	public String getCategoryDepth() {
		return categoryDepth;
	}

	public void setCategoryDepth(String categoryDepth) {
		this.categoryDepth = categoryDepth;
	}

	public Element getCategoryListElement() {
		return m_categoryListElement;
	}

	public Element getSearchableIndexFieldListOutPutElement() {
		return m_SearchableIndexFieldListOutPutElement;
	}

	public Element getChildCategoryListElement() {
		return m_childCategoryListElement;
	}

	public String get_bcs_() {
		return _bcs_;
	}

	public void set_bcs_(String _bcs_) {
		this._bcs_ = _bcs_;
	}

	public List<Breadcrumb> get_bcl_() {
		return _bcl_;
	}

	public void set_bcl_(List<Breadcrumb> _bcl_) {
		this._bcl_ = _bcl_;
	}

	@Override
	public void setServletRequest(HttpServletRequest request) {
		this.req = request;

	}

	public void setSession(Map sessionMap) {
		this.session = sessionMap;

	}

	public boolean getIsNewOP() {
		return isNewOP;
	}

	public void setIsNewOP(boolean isNewOP) {
		this.isNewOP = isNewOP;
	}
	
	public boolean getChildCategoryExist() {
		return childCategoryExist;
	}

	public void setchildCategoryExist(boolean childCategoryExist) {
		this.childCategoryExist = childCategoryExist;
	}
	
	public String getSearchTerm_1(){
		return searchTerm_1 ;
	}
	
	public String getSearchTerm_2(){
		return searchTerm_2 ;
	}
	
	public String getSearchTerm_3(){
		return searchTerm_3 ;
	}
	
	public String getIndexField_1(){
		return indexField_1 ;
	}
	public String getIndexField_2(){
		return indexField_2 ;
	}
	public String getIndexField_3(){
		return indexField_3 ;
	}
	public String getpriceRange_From(){
		return priceRange_From ;
	}
	public String getpriceRange_To(){
		return priceRange_To ;
	}
	public String getPath(){
		return path ;
	}
	public String getProductFeature_3(){
		return productFeature_3 ;
	}
	public String getProductFeature_2(){
		return productFeature_2 ;
	}
	public String getProductFeature_1(){
		return productFeature_1 ;
	}
	public String getIsSupersededIncluded(){
		return isSupersededIncluded ;
	}
	public String getcategoryPath(){
		return this.categoryPath;
	}
	
	public void setcategoryPath(String categoryPath){
		this.categoryPath = categoryPath;
	}
	
	public String getCategoryPath(){
		return this.categoryPath;
	}
	
	public String getOne_More_ProductFeature_Value() {
		return one_More_ProductFeature_Value;
	}
	
	public void setProductFeature_value_1(String value) {
		one_More_ProductFeature_Value = value ;
	}

	public String getAll_ProductFeature_Value() {
		return all_ProductFeature_Value;
	}

	public void setAll_ProductFeature_Value(String value) {
		all_ProductFeature_Value = value;
	}
	
	public String getNone_ProductFeature_Value() {
		return none_ProductFeature_Value;
	}
	
	public void setNone_ProductFeature_Value(String value) {
		none_ProductFeature_Value = value;
	}
	
	/**
	 * Turns each non-void productFeature_n into a lookup map whose keys and values are its
	 * ';'-separated tokens, e.g. "red;blue" gives {red=red, blue=blue}; duplicate tokens collapse
	 * to one entry. A void feature leaves its map as it was, null unless set earlier.
	 */
	public void setFeatureMap() {
		String str_1 = getProductFeature_1();
		String str_2 = getProductFeature_2();
		String str_3 = getProductFeature_3();

		if (!YFCCommon.isVoid(str_1)) {
			List<String> featureList = replaceAll(str_1);
			featureMap_1 = new HashMap<String, String>();

			String s;

			if (null != featureList) {
				if (featureList.size() > 0) {
					Iterator itr = featureList.iterator();
					while (itr.hasNext()) {
						s = (String) itr.next();
						featureMap_1.put(s, s);

					}
				}
			}
		}
		if (!YFCCommon.isVoid(str_2)) {
			List<String> featureList = replaceAll(str_2);
			featureMap_2 = new HashMap<String, String>();

			String s;

			if (null != featureList) {
				if (featureList.size() > 0) {
					Iterator itr = featureList.iterator();
					while (itr.hasNext()) {
						s = (String) itr.next();
						featureMap_2.put(s, s);

					}
				}
			}
		}
		if (!YFCCommon.isVoid(str_3)) {
			List<String> featureList = replaceAll(str_3);
			featureMap_3 = new HashMap<String, String>();

			String s;

			if (null != featureList) {
				if (featureList.size() > 0) {
					Iterator itr = featureList.iterator();
					while (itr.hasNext()) {
						s = (String) itr.next();
						featureMap_3.put(s, s);

					}
				}
			}
		}
	}

	public Map<String, String> getFeatureMap_1() {
		return featureMap_1;
	}

	public Map<String, String> getFeatureMap_3() {
		return featureMap_3;
	}

	public Map<String, String> getFeatureMap_2() {
		return featureMap_2;
	}


	
	/**
	 * Splits input on ';' into a new list that is stored in feature and returned. StringTokenizer
	 * skips empty tokens, so "a;;b" gives [a, b]. A null input throws NullPointerException;
	 * setFeatureMap passes only values that passed isVoid.
	 */
	public List replaceAll(String input) {
		String token = "";
		feature = new ArrayList();
		StringTokenizer st = new StringTokenizer(input, ";");
		while (st.hasMoreTokens()) {
			token = st.nextToken();
			feature.add(token);
		}
		return feature;
	}

	/**
	 * Stay null until setFeatureMap sees a non-void value for the matching productFeature field.
	 */
	Map<String, String> featureMap_1 = null;
	Map<String, String> featureMap_2 = null;
	Map<String, String> featureMap_3 = null;
	private List feature;

}
