package com.obbenor.webchannel.catalog;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.webchannel.catalog.helper.CatalogContextHelper;
import com.obbenor.webchannel.catalog.utils.CatalogUtils;
import com.obbenor.webchannel.common.Breadcrumb;
import com.obbenor.webchannel.common.BreadcrumbHelper;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This action handles the Add To Compare call - this would be called when the user adds and removes items
 * to the list of items that he would like to compare. Therefore this class handles both the additon and removal
 * of items from the compare list.
 * 
 */
public class ProductComparisonAction extends WCMashupAction {

	public Document prodComparisonOutputDoc = null;
	public Document prodComparisonExclOutputDoc = null;
	
	private static final String PRODUCT_COMPARISON_MASHUP_ID = "ProductComparison";
	private static final String PRODUCT_COMPARISON_EXCL_MASHUP_ID = "ProductComparisonExcluded";
	private static final String PRODUCT_COMPARISON_INCLUDE_SET = "includedComparisonSet";
	private static final String PRODUCT_COMPARISON_EXCLUDE_SET = "excludedComparisonSet";

    private static final Logger log = Logger.getLogger(ProductComparisonAction.class);
	
    public SCUIContext uiContext = null;
    
    public String showAttributesWithDifferentValuesOnly = null;
    
    public String prodCompareAction = null;
    
    //List of items selected to add to compare
    public List<String> itemKeys = new ArrayList<String>();
    
    //Items included in the comparison
    public List includedComparisonSet = new ArrayList();

    //Attribute names used for the included items in the mashup input
    public List<String> includedComparisonSetName = new ArrayList<String>();

    //Items excluded from the comparison
    public List excludedComparisonSet = new ArrayList();
    
    //Attribute names used for the excluded items in the mashup input
    public List<String> excludedComparisonSetName = new ArrayList<String>();
    
    //Indicator to let the ProductCompare page know that the insert template must be shown
    public String hasExcludedComparisonSetFlag = "false"; 
    
	//Holds the included and excluded comparison sets
    public Map comparisonSet = new HashMap();
    
    /**
     * Builds the comparison page data. Returns "error" if the comparison set cannot be read, if
     * the included-items call returns no output while included items exist, or if the
     * excluded-items call returns no output. An empty included set with no output still gives
     * "success".
     */
    public String execute(){
    	//Get the SCUIContext from the Request's WCContext
    	SCUIContext uictx = getWCContext().getSCUIContext();
		// Breadcrumbs are processed before the set is read, so a failure in the helper still
		// leaves _bcl_ set.
		try{
			handleBreadCrumbStrings();
			
			//Check whether the action is for removing content from the set
			//If action is for removing, then pass the appropriate flag to helper fn
			if(getProdCompareAction() != null && (getProdCompareAction().equals("RemoveIncl") || getProdCompareAction().equals("RemoveExcl"))){
				//Invoke the core java method that manages the additon and removal of content
				//to and from the comparison set
				comparisonSet = CatalogContextHelper.manageProductComparisonSet(getWCContext(), itemKeys, getProdCompareAction());
				// The helper's map may lack either key. When a key is missing, the list keeps its
				// previous value, which is an empty list unless a setter was called.
				if(comparisonSet.containsKey(PRODUCT_COMPARISON_INCLUDE_SET)){
					includedComparisonSet = (List)comparisonSet.get(PRODUCT_COMPARISON_INCLUDE_SET);		
				}
				if(comparisonSet.containsKey(PRODUCT_COMPARISON_EXCLUDE_SET)){
					excludedComparisonSet = (List)comparisonSet.get(PRODUCT_COMPARISON_EXCLUDE_SET);		
				}
			}else{
				//Invoke the core java method that manages the additon and removal of content
				//to and from the comparison set
				comparisonSet = CatalogContextHelper.manageProductComparisonSet(getWCContext(), itemKeys, null);
				if(comparisonSet.containsKey(PRODUCT_COMPARISON_INCLUDE_SET)){
					includedComparisonSet = (List)comparisonSet.get(PRODUCT_COMPARISON_INCLUDE_SET);		
				}
				if(comparisonSet.containsKey(PRODUCT_COMPARISON_EXCLUDE_SET)){
					excludedComparisonSet = (List)comparisonSet.get(PRODUCT_COMPARISON_EXCLUDE_SET);		
				}
			}
		}catch (Exception e) {
			log.error("Exception in reading the Comparison Set:Failure Message", e);
			return "error";
		}
    	
		// uiContext is assigned after the set is read, so the mashup calls below run with the
		// current request's context.
		log.debug("::::::Calling product comparison service::::::");
    	
    	//Send context to SCUI call
    	uiContext = uictx;
		
    	//Call the mashup and return the document from the call the the prod comparison service with the 
    	//List of included items
		Map comparisonOutput = callMashup(mashupIds, "ForInclList");
		// Only the excluded mashup id is placed in this set. The included call uses the inherited
		// mashupIds instead.
		Set mashupList = new HashSet();
		mashupList.add(PRODUCT_COMPARISON_EXCL_MASHUP_ID);
		//If the service has returned any output
		if(comparisonOutput != null && comparisonOutput.size() > 0){
			
			//Set the first mashup's output to prodComparisonOutputDoc
			prodComparisonOutputDoc = ((Element) comparisonOutput.get(PRODUCT_COMPARISON_MASHUP_ID)).getOwnerDocument();
			
			// The excluded call runs only when the included call returned output. Excluded items
			// with no included output are never fetched, and the flag stays "false".
			if(getExcludedComparisonSet().size() > 0){
				//Set the hasExcludedComparisonSetFlag
				setHasExcludedComparisonSetFlag("true");
				
				Map comparisonOutputExcluded = callMashup(mashupList,"ForExclList");
				
				if(comparisonOutputExcluded != null && comparisonOutputExcluded.size() > 0){
					//Set the first mashup's output to prodComparisonExclOutputDoc
					prodComparisonExclOutputDoc = ((Element) comparisonOutputExcluded.get(PRODUCT_COMPARISON_EXCL_MASHUP_ID)).getOwnerDocument();
				}else{ //If there is an error in the prod comparison service call, return error
					// An excluded call with no output fails the whole action, even though the
					// included output was already loaded.
					return "error";
				}
			}
		}else{
			// No output is expected when the included set is empty, because callMashup then skips
			// the call. Only a non-empty set turns missing output into an error.
			if(includedComparisonSet.size()>0){
				return "error";
			}

		}
		return "success";
	}
	
    /**
     * Passes the current prodCompareAction to the helper, which can be null, and stores the
     * resulting map. The map is not split into included and excluded lists here.
     */
    public String addCompare(){
    	try{
    		//Invoke the core java method that manages the additon and removal of content
    		//to and from the comparison set
    		comparisonSet = CatalogContextHelper.manageProductComparisonSet(getWCContext(), itemKeys, getProdCompareAction());
		}catch (Exception e) {
			log.error("Exception in adding items to the Comparison Set:Failure Message", e);
			return "error";
		}
    	return "success";
    }

	/**
	 * Collapses repeated compare links. For example, with five links where the fourth is
	 * "prodCompare", the fourth is removed and the new last link becomes the compare link. This
	 * stops the trail from growing with every compare request.
	 */
	public void handleBreadCrumbStrings() {
    	//Generate jsp bcl from list of breadcrumbs stored in session
    	List<Breadcrumb> bcl = null;
    
        // bcl is dereferenced without a null check, so preprocessBreadcrumb must return a list
        // even when _bcs_ is null.
        bcl = BreadcrumbHelper.preprocessBreadcrumb(get_bcs_());
        //if there are more than 2 breadcrumb links in the session
        if (bcl.size() > 2) {
        	//get the second last breadcrumb
    		Breadcrumb secondLastBreadcrumb = bcl.get(bcl.size()-2);  
    		//if the second last link is a compare link then remove it from the bc links list
        	if (secondLastBreadcrumb.getAction().equals("prodCompare")) {
	            //remove the earlier compare link and turn the last link into the compare link
	            bcl.remove(bcl.size()-2);
	            // These three steps run after the removal, so bcl.size()-1 refers to the link that
	            // came after the removed one.
	            bcl.get(bcl.size()-1).setAction("prodCompare");
	            bcl.get(bcl.size()-1).removeParam("action:handleprodCompareRequest");
	            bcl.get(bcl.size()-1).setDisplayName("Compare");
        	}
        }
        _bcl_ = bcl;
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

    /**
     * Returns null when the list for the requested side is empty, when mashupCallFor is neither
     * value, or when either caught exception occurs. Exceptions are logged only at debug level, so
     * callers see a failure only as null output.
     */
    private Map callMashup(Set mashupIdset, String mashupCallFor) {
		Map mashupOutput = null;
		try {
			//Check whether Mashups need to be executed for the Inclusion list
			if(mashupCallFor != null && mashupCallFor.equals("ForInclList")){
				//If include list has atleast one item in it
				if(includedComparisonSet != null && includedComparisonSet.size() > 0){
					//Populate input object with correct values 
			    	for(int i=0; i<includedComparisonSet.size(); i++){
			    		// Adds one "ItemKey" name per item, keeping the name list parallel to the
			    		// item list for building the input. The names accumulate, so calling this
			    		// twice on the same instance doubles the list.
			    		includedComparisonSetName.add("ItemKey");
			    	}
			    			    	
					mashupOutput = prepareAndInvokeMashups(mashupIdset);
				}
			//Check whether Mashups need to be executed for the Exclusion list
			}else if(mashupCallFor != null && mashupCallFor.equals("ForExclList")){
				//If exclude list has atleast one item in it
				if(excludedComparisonSet != null && excludedComparisonSet.size() > 0){
		
					//Populate input object with correct values 
			    	for(int i=0; i<excludedComparisonSet.size(); i++){
			    		// Same one-name-per-item rule as the included list, for the excluded
			    		// input.
			    		excludedComparisonSetName.add("ItemKey");
			    	}
			    			    	
					mashupOutput = prepareAndInvokeMashups(mashupIdset);
				}		
			}
		} catch (APIManager.XMLExceptionWrapper e) {
			log.debug(e);
		} catch (WCMashupHelper.CannotBuildInputException e) {
			log.debug(e);
		}
		return mashupOutput;
	}
	
    public Document getProdComparisonOutputDoc() {
		return prodComparisonOutputDoc;
	}

	public void setShowAttributesWithDifferentValuesOnly(String showDiffFlag) {
		this.showAttributesWithDifferentValuesOnly = showDiffFlag;
	}
	
	public String getShowAttributesWithDifferentValuesOnly() {
		return showAttributesWithDifferentValuesOnly;
	}

	public List<String> getItemKeys() {
		return itemKeys;
	}

	public void setItemKeys(List<String> itemKeys) {
		this.itemKeys = itemKeys;
	}

	public String getProdCompareAction() {
		return prodCompareAction;
	}

	public void setProdCompareAction(String prodCompareAction) {
		this.prodCompareAction = prodCompareAction;
	}

	public Map getComparisonSet() {
		return comparisonSet;
	}

	public void setComparisonSet(Map comparisonSet) {
		this.comparisonSet = comparisonSet;
	}

	public List getExcludedComparisonSet() {
		return excludedComparisonSet;
	}

	public void setExcludedComparisonSet(List excludedComparisonSet) {
		this.excludedComparisonSet = excludedComparisonSet;
	}

	public List getIncludedComparisonSet() {
		return includedComparisonSet;
	}

	public void setIncludedComparisonSet(List includedComparisonSet) {
		this.includedComparisonSet = includedComparisonSet;
	}
	public List<String> getIncludedComparisonSetName() {
		return includedComparisonSetName;
	}

	public void setIncludedComparisonSetName(List<String> includedComparisonSetName) {
		this.includedComparisonSetName = includedComparisonSetName;
	}

	public String getHasExcludedComparisonSetFlag() {
		return hasExcludedComparisonSetFlag;
	}

	public void setHasExcludedComparisonSetFlag(String hasExcludedComparisonSetFlag) {
		this.hasExcludedComparisonSetFlag = hasExcludedComparisonSetFlag;
	}

	public List<String> getExcludedComparisonSetName() {
		return excludedComparisonSetName;
	}

	public void setExcludedComparisonSetName(List<String> excludedComparisonSetName) {
		this.excludedComparisonSetName = excludedComparisonSetName;
	}

	public Document getProdComparisonExclOutputDoc() {
		return prodComparisonExclOutputDoc;
	}

	public void setProdComparisonExclOutputDoc(Document prodComparisonExclOutputDoc) {
		this.prodComparisonExclOutputDoc = prodComparisonExclOutputDoc;
	}

	protected String _bcs_ = null;
    protected List<Breadcrumb> _bcl_ = null;
    
    public String getEffectiveCurrency(){
    	return CatalogUtils.getEffectiveCurrency(getWCContext());
    }
}
