/*
 * Handles catalog browsing. Each public entry point reshapes the breadcrumb list parsed from the
 * _bcs_ string and passes it to process. process reloads sort, page size and view settings from
 * the HTTP session, builds search terms from the breadcrumbs and merges them with the mashup's
 * bindings. It then invokes the mashup and keeps the output plus a map of sort choices for the
 * page. The sort, page-size and view handlers write their new setting into the session before
 * calling process, and put the old value back when it does not return "success".
 */
package com.obbenor.webchannel.catalog;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.catalog.utils.CatalogUtils;
import com.obbenor.webchannel.common.Breadcrumb;
import com.obbenor.webchannel.common.BreadcrumbHelper;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.obbenor.webchannel.utilities.WCUtils;
import com.obbenor.webchannel.utilities.XMLUtilities;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.SessionAware;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Struts calls setServletRequest and setSession before the action method runs, so req and session
 * are available to every handler.
 */
public class CatalogAction extends WCMashupAction implements ServletRequestAware, SessionAware {

	/**
	 * The default action re-runs the current search.
	 */
	public String execute() {
		return search();
	}

	/**
	 * Start a new search
	 */
	public String newSearch() {

		// Keep only the root and the latest search node, then run the search
		List<Breadcrumb> bcl = null;
		bcl = BreadcrumbHelper.preprocessBreadcrumb(get_bcs_());
		if (YFCCommon.isVoid(searchTerm)) {
			// empty search term, only keep the root if there is any
			if (bcl != null && bcl.size() > 0) {
				Breadcrumb root = bcl.get(0);
				bcl.clear();
				// The root survives only when it equals Breadcrumb.NULL; any other root is
				// dropped, which leaves an empty list.
				if (root.equals(Breadcrumb.NULL)) {
					bcl.add(root);
				} 
			}
		} else {
			// new search term
			if (bcl.size() > 1) {
				Breadcrumb root = bcl.get(0);
				Breadcrumb search = bcl.get(bcl.size() - 1);
				bcl.clear();
				bcl.add(root);
				bcl.add(search);
			}
		}

		return process(bcl);
	}

	/**
	 * Start a new search with the current search term
	 */
	public String search() {
		// Re-run the last search
		List<Breadcrumb> bcl = null;

		// A list stored as "_bcl_" by an earlier process call in the same request takes
		// precedence; _bcs_ is parsed again only when none exists.
		if ((bcl = (List<Breadcrumb>) req.getAttribute("_bcl_")) == null) {
			bcl = BreadcrumbHelper.preprocessBreadcrumb(get_bcs_());
			// A blank or whitespace-only term drops the last breadcrumb, so [root, cat, term]
			// re-runs as [root, cat].
			if ((searchTerm == null || searchTerm.trim().length() == 0)
					&& bcl.size() > 0) {
				bcl.remove(bcl.size() - 1);
			}			
		}
		return process(bcl);
	}

	/**
	 * Filter the current search based on dynamic terms
	 */
	public String filter() {
		List<Breadcrumb> bcl = BreadcrumbHelper.preprocessBreadcrumb(get_bcs_());
		return process(bcl);
	}

	public String viewAllAssignedValues() {
		// The flag must be set before process, which reads it both to add the show-all term and to
		// fill expandAttribute after the mashup.
		setHasMoreAssignedValues();
		List<Breadcrumb> bcl = BreadcrumbHelper
				.preprocessBreadcrumb(get_bcs_());
		return process(bcl);
	}

	/**
	 * User navigates by clicking through hierarchical categories
	 */
	public String navigate() {
		List<Breadcrumb> bcl = BreadcrumbHelper
				.preprocessBreadcrumb(get_bcs_());
		// if user enters through a new link, remove the previous search path
		if (isNewOP()) {
			if (bcl != null && bcl.size() > 1) {
				Breadcrumb root = bcl.get(0);
				Breadcrumb nav = bcl.get(bcl.size() - 1);
				bcl.clear();
				bcl.add(root);
				bcl.add(nav);
			}			
		}
		// With no path, only a Breadcrumb.NULL root survives; when a new entry also has no path,
		// both trims apply in turn.
		if (getPath() == null) {
			if (bcl != null && bcl.size() > 0) {
				Breadcrumb root = bcl.get(0);
				bcl.clear();
				if (root.equals(Breadcrumb.NULL)) {
					bcl.add(root);
				} 
			}
		}
		return process(bcl);
	}

	/**
	 * User sort the results
	 */
	public String sortResultBy() {
		String status = null;
		List<Breadcrumb> bcl = BreadcrumbHelper
				.preprocessBreadcrumb(get_bcs_());
		// pop last node
		bcl.remove(bcl.size() - 1);

		String tmp = getSortField();
		if (tmp == null || tmp.length() <= 0) {
			log.error("corrupted sort field information... Cannot apply sort logic");
			return "error";
		}

		// Splitting "Price_USD--D" on "--" gives orderByAttribute "Price_USD" and orderDesc "Y";
		// any second part other than A, ignoring case, means descending. A value without the
		// delimiter, or "X--" whose trailing empty part split discards, clears the attribute and
		// sorts ascending. Three or more parts only log a warning and leave the current order as
		// it was.
		String[] fields = tmp.split(SORT_FIELD_DESCENDENT_DELIMITER);
		if (fields.length == 1) {
			setOrderByAttribute("");
			setOrderDesc("N");
		} else if (fields.length == 2) {
			setOrderByAttribute(fields[0]);
			if ("A".equalsIgnoreCase(fields[1])) {
				setOrderDesc("N");
			} else {
				setOrderDesc("Y");
			}
		} else {
			log.warn("corrupted sort field information... Cannot apply sort logic");
		}

		// Store the current search attr incase we need to roll back
		String f = (String) session.put(SORT_FIELD, getOrderByAttribute());
		String d = (String) session.put(SORT_DESCENDING, getOrderDesc());
		String p = (String) session.put(SORT_FIELD_PARAM, getSortField());
		status = process(bcl);
		// On failure the previous settings are written back, so later requests keep the last order
		// that worked.
		if (!status.equals("success")) {
			session.put(SORT_FIELD, f);
			session.put(SORT_DESCENDING, d);
			session.put(SORT_FIELD_PARAM, p);
		}
		return status;
	}

	/**
	 * User go to page number
	 */
	public String goToPage() {
		List<Breadcrumb> bcl = BreadcrumbHelper
				.preprocessBreadcrumb(get_bcs_());
		// pop last node
		if (bcl != null && bcl.size() > 0) {
			bcl.remove(bcl.size() - 1);
		}
		// The requested page number is written into the params of the breadcrumb that is now last,
		// so it reaches process along with the search path; a null params map leaves the page
		// unchanged.
		if (bcl != null && bcl.size() > 0) {
			Breadcrumb bc = bcl.get(bcl.size() - 1);
			Map<String, String> pMap = bc.getParams();
			if (pMap != null) {
				pMap.put(PAGE_NUMBER, getPageNumber());
			}
		}
		return process(bcl);
	}

	/**
	 * User select page size
	 */
	public String selectPageSize() {
		// pop last node
		List<Breadcrumb> bcl = BreadcrumbHelper
				.preprocessBreadcrumb(get_bcs_());
		if (bcl != null && bcl.size() > 0) {
			bcl.remove(bcl.size() - 1);
		}
		// This uses the same save-then-rollback order as sortResultBy: the session holds the new
		// size while process reads it.
		String p = (String) session.put(PAGE_SIZE, getPageSize());
		String status = process(bcl);
		if (!status.equals("success")) {
			session.put(PAGE_SIZE, p);
		}
		return status;
	}

	/**
	 * User select display view
	 */
	public String setSelectedView() {
		String p = (String) session.put(SELECTED_VIEW_PARAM, getSelectedView());
		// No breadcrumbs are passed, so no "_bcl_" request attribute is set. The method returns
		// "success" whatever process returned, after restoring the previous view on failure.
		String status = process(null);
		if (!status.equals("success")) {
			session.put(SELECTED_VIEW_PARAM, p);
		}
		return "success";
	}

	/**
	 * Process the catalog browsing request
	 */
	protected String process(List<Breadcrumb> bcl) {
		try {
			// Restore sort, paging and view settings from session.
			if (session.get(SORT_FIELD) != null) {
				setOrderByAttribute((String) session.get(SORT_FIELD));
			}
			if (session.get(SORT_DESCENDING) != null) {
				setOrderDesc((String) session.get(SORT_DESCENDING));
			}
			if (session.get(SORT_FIELD_PARAM) != null) {
				setSortField((String) session.get(SORT_FIELD_PARAM));
			}
			if (session.get(PAGE_SIZE) != null) {
				setPageSize((String) session.get(PAGE_SIZE));
			}
			if (session.get(SELECTED_VIEW_PARAM) != null) {
				setSelectedView((String) session.get(SELECTED_VIEW_PARAM));
			}

			Map<String, String> terms = SearchTermHelper.createTerms(bcl, wcContext);

			if ("Y".equals(hasMoreAssignedValues)) {
				terms = appendShowAllAssignedValuesElementToInput(terms);
			}
			// Without a mashup id no search runs: outDoc and the sort choices stay as they were,
			// and the method still goes on to return "success".
			if (!YFCCommon.isVoid(getMashupID())) {
				Element mashupInput = WCMashupHelper
						.getMashupInput(getMashupID(), wcContext);
				Map<String, String> contextInfo = evaluateBindingsForMashup(
						getMashupID(), mashupInput);

				// Terms are added after the bindings, so a term replaces any binding with the same
				// key.
				contextInfo.putAll(terms);
				populateMashupInput(getMashupID(), contextInfo, mashupInput);
				if (log.isDebugEnabled()) {
					log.debug("Input document for searchCatalogIndex: "
							+ XMLUtilities
									.getXMLDocString(mashupInput
											.getOwnerDocument()));
				}
				// invokeMashup returns an element; its owner document is kept as outDoc for the
				// view and for setExpandAttribute.
				Document output = invokeMashup(getMashupID(), mashupInput)
						.getOwnerDocument();
				setOutDoc(output);
				if (log.isDebugEnabled()) {
					log.debug("Output document for searchCatalogIndex: "
							+ XMLUtilities.getXMLDocString(output));
				}
				setSortFieldList(output);
			}

			if ("Y".equals(hasMoreAssignedValues)) {
				setExpandAttribute();
			}
			if (null != bcl) {
				// Storing the list lets search, when it runs later in the same request, reuse it
				// instead of parsing _bcs_ again.
				req.setAttribute("_bcl_", bcl);
			}
			checkForBusinessRules();			
			return "success";
		} catch (APIManager.XMLExceptionWrapper e) {
			log.error("Cannot process action: " + e.toString());
			String errorCode = WCUtils.getErrorCodeFromErrorXML(e.getXML().getDOMNode());
       	 	// Only these three codes put a localized Invalid_Search_Term message, in the user's
       	 	// locale, on the context; other API errors are only logged before "error" is returned.
       	 	if (errorCode.equals(CATALOG_SEARCH_ERROR_CODE_YCP85_0002) ||
       	 			errorCode.equals(CATALOG_SEARCH_ERROR_CODE_YCP85_0003) || 
       	 			errorCode.equals(CANNOT_PARSE_TERM)) {
				Locale locale = this.wcContext.getSCUIContext().getUserPreferences().getLocale().getJLocale();
				ResourceBundle rb = ResourceBundle.getBundle("com.obbenor.webchannel.catalog.package", locale);
				String errMsg = rb.getString("Invalid_Search_Term");
				WCUtils.setErrorInContext(wcContext, errMsg, e);
       	 	}			
			return "error";
		} catch (Exception e) {
			// Any other failure is logged and falls through to "error".
			log.error("Cannot process action: " + e.toString());
		}
		return "error";
	}

	public Map<String, String> appendShowAllAssignedValuesElementToInput(
			Map<String, String> terms) {

		// The key is an XPath into the search input; the passed map is changed in place and
		// returned.
		terms.put(XPATH_PATH_SHOWALLASSIGNEDVALUES, getViewAllIndexFieldName());
		return terms;
	}

	public void setExpandAttribute() {

		Document outdoc = getOutDoc();
		Element outdocEle = outdoc.getDocumentElement();

		// Finds the FacetList ItemAttribute whose IndexFieldName matches viewAllIndexFieldName and
		// takes the ShortDescription of its Attribute child as the label of the expanded facet.
		Element itemAttribute = SCXmlUtils.getElementByAttribute(outdocEle,
				"/FacetList/ItemAttribute", "IndexFieldName",
				getViewAllIndexFieldName());
		Element attribute = SCXmlUtils.getChildElement(itemAttribute,
				"Attribute");
		expandAttribute = SCXmlUtils.getAttribute(attribute, "ShortDescription");
	}

	public String getExpandAttribute() {
		return expandAttribute;
	}

	public boolean isNewOP() {
		return newOP;
	}

	public void setNewOP(boolean newOP) {
		this.newOP = newOP;
	}

	public void setViewAllIndexFieldName(String viewAllIndexFieldName) {
		this.viewAllIndexFieldName = viewAllIndexFieldName;
	}

	public String getViewAllIndexFieldName() {
		return viewAllIndexFieldName;
	}
	
    protected void setSortFieldList(Document doc) throws InstantiationException, IllegalAccessException {
		// Builds the sort choices: "relevancy" comes first, then an ascending and a descending
		// entry for each SortField, keyed field--A and field--D and kept in document order by the
		// LinkedHashMap. Labels come from text keys, and any field containing "Price_" uses the
		// keys "Price_--A" and "Price_--D", so "Price_USD" and "Price_EUR" get the same labels.
		// Entries are added and never removed across calls.
		List l = this.getXMLUtils().getElements(doc.getDocumentElement(), "//SortFieldList/SortField");
		Map fl = this.getSortFieldList();
		fl.put("relevancy",this.getText("relevancy"));
		for (int i=0; i<l.size(); i++) {
			String field = ((Element)l.get(i)).getAttribute("IndexFieldName");
			String dispText = field;
			if (field.contains("Price_")) {
				dispText = "Price_";
			}
			fl.put(field+"--"+"A", this.getText(dispText+"--"+"A"));
			fl.put(field+"--"+"D", this.getText(dispText+"--"+"D"));
		}
	}

	public String get_bcs_() {
		return _bcs_;
	}

	public void set_bcs_(String _bcs_) {
		this._bcs_ = _bcs_;
	}

	public void setHasMoreAssignedValues() {
		hasMoreAssignedValues = "Y";
	}

	public List<Breadcrumb> get_bcl_() {
		return _bcl_;
	}

	public void set_bcl_(List<Breadcrumb> _bcl_) {
		this._bcl_ = _bcl_;
	}

	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setServletRequest(HttpServletRequest arg0) {
		this.req = arg0;
	}

	public String getMashupID() {
		return mashupID;
	}

	public void setMashupID(String mashupID) {
		this.mashupID = mashupID;
	}

	public Document getOutDoc() {
		return outDoc;
	}

	public void setOutDoc(Document outDoc) {
		this.outDoc = outDoc;
	}
	public String getCategoryDepth() {
		return categoryDepth;
	}

	public void setCategoryDepth(String categoryDepth) {
		this.categoryDepth = categoryDepth;
	}

	public String getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(String pageNumber) {
		this.pageNumber = pageNumber;
	}

	public String getOrderByAttribute() {
		return orderByAttribute;
	}

	public void setOrderByAttribute(String orderByAttribute) {
		this.orderByAttribute = orderByAttribute;
	}

	public String getOrderDesc() {
		return orderDesc;
	}

	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}

	public void setSession(Map arg0) {
		session = arg0;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getSortField() {
		return sortField;
	}

	public void setSortField(String sortField) {
		this.sortField = sortField;
	}
	
	   public Map<String, String> getSortFieldList() {
		   return sortFieldList;
	   }
	   
	   public String getCurrencyInContext() {
			String toReturn = null;
			// Returns null, after logging, if the context cannot supply the currency.
			try {
				toReturn = wcContext.getEffectiveCurrency();
			} catch (Exception e) {
				log.error("Cannot load currency from context");
			}		
			return toReturn;	   		   
	   }
	   
	   public boolean isDisplayAvailability() {
		      return displayAvailability;
	   }
	   
	   public void setDisplayAvailability(boolean displayAvailability) {
	    	this.displayAvailability = displayAvailability;
	   }
	   
	   public String getEffectiveCurrency() {
			return CatalogUtils.getEffectiveCurrency(getWCContext());
		}
		
	   /**
	    * Runs at the end of each successful process call and only turns availability display on.
	    */
	   protected void checkForBusinessRules() {
			setDisplayAvailability(true);
		}

	protected boolean newOP = false;

	public static final String CANNOT_PARSE_TERM = "Failure parsing term";
	/**
	 * Separates the field name from the direction, both when parsing sortField and when building
	 * sort choice keys.
	 */
	public static final String SORT_FIELD_DESCENDENT_DELIMITER = "--";
	/**
	 * These session keys match the names of the fields that process restores from them.
	 */
	public static final String SORT_DESCENDING = "orderDesc";
	public static final String SORT_FIELD = "orderByAttribute";
	public static final String PAGE_NUMBER = "pageNumber";
	public static final String PAGE_SIZE = "pageSize";
	public static final String SORT_FIELD_PARAM = "sortField";
	public static final String SELECTED_VIEW_PARAM = "selectedView";

	public static final String CATALOG_SEARCH_ERROR_CODE_YCP85_0002 = "YCP85_0002"; //Invalid Search term
	public static final String CATALOG_SEARCH_ERROR_CODE_YCP85_0003 = "YCP85_0003"; //Invalid Search term

	
	protected String mashupID = null;
	protected String searchTerm = null;
	protected String path = null;
	protected String categoryDepth = "";
	/**
	 * These defaults hold only until a request value or a session value replaces them.
	 */
	protected String pageNumber = "1";

	protected String orderByAttribute = "";
	protected String orderDesc = "";
	protected String pageSize = "5";
	protected String sortField = "";
	/**
	 * Only setHasMoreAssignedValues sets this to "Y"; process checks it both before and after the
	 * mashup.
	 */
	protected String hasMoreAssignedValues = "N";
	protected String viewAllIndexFieldName = "";
	protected String expandAttribute = "None";
	protected String selectedView = "normal-view";

	protected String _bcs_ = null;
	
	protected String displayName = null;

	/**
	 * This field is separate from the "_bcl_" request attribute that process sets; only its setter
	 * assigns it.
	 */
	protected List<Breadcrumb> _bcl_ = null;

	public static final String XPATH_PATH_SHOWALLASSIGNEDVALUES = "/SearchCatalogIndex/ShowAllAssignedValues/ItemAttribute/@IndexFieldName";

	protected HttpServletRequest req = null;
	protected Document outDoc = null;

	/**
	 * Raw session map injected by Struts; its values are cast to String when read.
	 */
	protected Map session = null;
	protected Map<String, String> sortFieldList = new LinkedHashMap<String, String>();
	protected boolean displayAvailability = false;
	
    public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public String getSelectedView() {
		return selectedView;
	}

	public void setSelectedView(String selectedView) {
		this.selectedView = selectedView;
	}

	private static final Logger log = Logger.getLogger(CatalogAction.class);

}
