/*
 * Loads an item with its child variants through the configured mashup and turns the returned item
 * XML into lookup maps for picking a variant. process() invokes the mashups and keeps the single
 * mashup output in m_itemListElem. setAttributeMap then walks each child's distinct-attribute
 * groups, filling the name, description, value, asset and per-value child bit maps.
 * generateAbsentAttributeValueMap then derives, for each value, which other attribute values never
 * appear with it. These steps share instance state and must run in that order, as
 * processVariantion runs them. Attribute and value pairs are keyed throughout as "name||value"
 * strings.
 */
package com.obbenor.webchannel.catalog;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.webchannel.catalog.utils.CatalogUtils;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class ItemDetailsAction extends WCMashupAction {
	
	private static final Logger LOG = Logger.getLogger(ItemDetailsAction.class);

	private final String UNIT_OF_MEASURE_QRYTYPE_VOID = "VOID";

	private final String ITEM_ATTRIBUTE_VALUE = "Value";

	private final String ITEM_ATTRIBUTE_VALUE_SHORT_DESC = "ShortDescription";

	/**
	 * Order matters: setAttributeMap reads m_itemListElem set by process, and
	 * generateAbsentAttributeValueMap reads m_attributeValueMap and m_itemAttrValueList filled by
	 * setAttributeMap. Any exception along the way returns "error" instead of propagating.
	 */
	public String processVariantion() { 
		try {
			process();
			setAttributeMap();
			generateAbsentAttributeValueMap();
			setChildVariantOutputElem();
			return "success";
		} catch(Exception e) {
			e.printStackTrace();
			LOG.error("failed in process variantion: ",e) ;
			return "error";
		}
	}

	public String execute() {
		// The parameter map is reset to an empty map on every request before the mashups run.
		inputParameterValueMap = new HashMap();
		try {
			Element outElem = process();
		    if(outElem == null)
		     return "error"; 
		    checkForBusinessRules();
		    // The print-page outcome returns before the breadcrumb check, so isRootNull is never
		    // set on that path.
		    if(YFCCommon.equals(isPrintPage,"true"))
		        return goToPrintPage;
		    if((get_bcs_() == null) || ("".equals(get_bcs_())))
		     setIsRootNull(true);
		    return "success";
		} catch(Exception e) {
			LOG.error("failed in process variantion: ",e) ;
			return "error";
		}
	}
	protected Element m_itemListElem = null;
	/**
	 * Attribute name mapped to its distinct values in first-seen order.
	 */
	protected Map m_attributeMap = new HashMap();
	/**
	 * Attribute name mapped to value and its short description; a later child with the same value
	 * overwrites the description.
	 */
	protected HashMap<String,HashMap<String,String>> m_attributeValueDescMap = new HashMap();
	/**
	 * Attribute name mapped to the Attribute element's short description from its first occurrence
	 * only.
	 */
	protected Map m_attributeDescMap = new HashMap();
	protected List m_itemAttrList = new ArrayList();
	/**
	 * Value mapped to other attribute names and the values seen beside it in the same attribute
	 * list. It is keyed by value alone, so equal values of different attributes share one entry.
	 */
	protected Map m_attributeValueMap = new HashMap();
	protected Map m_absentAttributeValueMap = new HashMap();
	/**
	 * Distinct "name||value" pairs in first-seen order, used to resolve values back to attribute
	 * names.
	 */
	private List m_itemAttrValueList = new ArrayList();
	protected Element m_childItemOutputElem = null;
	/**
	 * Value mapped to a 0/1 list with one slot per declared child, marking which children carry
	 * that value.
	 */
	protected Map m_valueProductbitMapArray = new HashMap();
	protected int m_totalChildItem = 0;
	protected Map<String, String> inputParameterValueMap = null;
	/**
	 * LinkedHashMap keeps insertion order for whatever iterates getQuantityList.
	 */
	protected Map m_quantity = new LinkedHashMap();
	/**
	 * Keyed by "name||value", holding the image asset element found for that allowed value.
	 */
	protected Map m_attributeValueAssetMap = new HashMap();

	protected boolean displayAvailability = false;
	
	protected String isPrintPage = "false";
	private String goToPrintPage = "goToPrintPage";
	protected int numOfItemsPerPromotion;
	protected String itemID = "";
	protected String unitOfMeasure = "";
	protected List unusedAttributes = null;
	protected String unitOfMeasureQryType = "";
	
	protected String defaultTab = "";

   
protected String _bcs_ = null;

	protected boolean isRootNull = false;

	protected Element process() throws APIManager.XMLExceptionWrapper,WCMashupHelper.CannotBuildInputException {
		Element outElem = null;
		// An empty unit of measure is replaced by the "VOID" query type before the mashups run, so
		// their input can be built from it.
		if( YFCCommon.isVoid(getUnitOfMeasure() ) ) {
			setUnitOfMeasureQryType(UNIT_OF_MEASURE_QRYTYPE_VOID);
		}
		Map<String, Element> returnedMashupOutputMap =  prepareAndInvokeMashups();
		Set<String> mashupIds = getMashupIds();
		// Output is taken only when exactly one mashup is configured; otherwise outElem stays null
		// and m_itemListElem keeps its earlier value.
		if(!mashupIds.isEmpty() && mashupIds.size() == 1) {
			String mashupID = (String) mashupIds.iterator().next();
			outElem = (Element)returnedMashupOutputMap.get(mashupID);
		}
		if( outElem != null)
			m_itemListElem = outElem;
		return outElem;
	}
	public void setAttributeMap()
	{
		Element itemElement = null;
		// Navigation starts at the owner document's root element, not at m_itemListElem itself.
		// Without an Item child the method returns early, leaving unusedAttributes null.
		Element itemElementList = m_itemListElem.getOwnerDocument().getDocumentElement();

		itemElement = SCXmlUtils.getChildElement(itemElementList, "Item");
		if (itemElement == null) {
			return;
		}
		Element childItemListElement = SCXmlUtils.getChildElement(itemElement, "ChildItemList");

		if (childItemListElement != null) {
			// The declared total, not the number of children iterated, sizes every bit list. For
			// example, with a total of 3, the child at index 1 with Color=Red yields Red ->
			// [0,1,0].
			int iTotalChildItem = SCXmlUtils.getIntAttribute(childItemListElement, "TotalNumberOfRecords");
			m_totalChildItem = iTotalChildItem;
			Iterator childItemIterator = SCXmlUtils.getChildren(childItemListElement);
			int iChildItemIndex = 0;

			while (childItemIterator.hasNext()) {
				Element childElement = (Element)childItemIterator.next();
				String sItemID = SCXmlUtils.getAttribute(childElement, "ItemID");
				List itemAttributeListElementList = null;

				itemAttributeListElementList = getItemAttributeList(childElement);
				if (itemAttributeListElementList.size() > 0)
				{
					Iterator itemAttributeListElementListitr = itemAttributeListElementList.iterator();
					while (itemAttributeListElementListitr.hasNext()) {
						Element itemAttributeListElement = (Element)itemAttributeListElementListitr.next();

						Iterator itemAttributeIterator = SCXmlUtils.getChildren(itemAttributeListElement);
						while (itemAttributeIterator.hasNext()) {
							Element itemAttributeElement = (Element)itemAttributeIterator.next();

							String sItemAttributeName = SCXmlUtils.getAttribute(itemAttributeElement, "ItemAttributeName");
							Element attributeElement = SCXmlUtils.getChildElement(itemAttributeElement, "Attribute");

							String sItemAttributeDesc = SCXmlUtils.getAttribute(attributeElement, "ShortDescription");
                             
                              String  sValue = getAttributeAssignedValue(itemAttributeElement,ITEM_ATTRIBUTE_VALUE);
							 String  sAttrShortDesc = getAttributeAssignedValue(itemAttributeElement,ITEM_ATTRIBUTE_VALUE_SHORT_DESC);

							if (!m_attributeMap.containsKey(sItemAttributeName)) {
								m_attributeMap.put(sItemAttributeName, new ArrayList());
								m_attributeDescMap.put(sItemAttributeName, sItemAttributeDesc);
							}
							if (!m_attributeValueDescMap.containsKey(sItemAttributeName)) {
								m_attributeValueDescMap.put(sItemAttributeName,new HashMap());
							}								
							if (!isValuePresentInList(m_itemAttrList, sItemAttributeName)) {
								m_itemAttrList.add(sItemAttributeName);
							}
							
							// The asset lookup runs only the first time a name and value pair is
							// seen, so each pair's asset is searched once.
							if(!isValuePresentInList(m_itemAttrValueList, sItemAttributeName + "||" + sValue)){
								m_itemAttrValueList.add(sItemAttributeName + "||" + sValue);
								Element assetElement = getAssetForAttrValue(itemAttributeElement,sItemAttributeName,sValue);		
								if(assetElement!=null)
									m_attributeValueAssetMap.put(sItemAttributeName + "||" + sValue,assetElement);
							}
								
							List lValue = (List)m_attributeMap.get(sItemAttributeName);
							// Duplicate values are skipped so each attribute lists each value
							// once.
							if (!(isValuePresentInList(lValue, sValue)))
								lValue.add(sValue);
							HashMap lValueDescMap = (HashMap)m_attributeValueDescMap.get(sItemAttributeName);
									lValueDescMap.put(sValue, sAttrShortDesc);

							// The whole attribute list is passed so every sibling attribute of the
							// same child group is recorded against this value.
							generateAttributeValueMap(sValue, sItemAttributeName, itemAttributeListElement);

							generateValueProductbitMapArray(sValue, iChildItemIndex, iTotalChildItem);
						}
					}
				}

				// The index advances for every child, including ones without attributes, so bit
				// positions follow child order.
				iChildItemIndex++;
			}
		}

		generateQuantityList(itemElement);

		/* collect attributes that have no non-empty value */
		Iterator it=m_attributeMap.keySet().iterator();
		// An attribute counts as unused when all its values are null or empty. For example, Size
		// with only [""] is added. isUnusedAttribute depends on this list existing.
		unusedAttributes = new ArrayList();
		while ( it!=null && it.hasNext() )
		{
			String key = (String)it.next();
			List v = (List)m_attributeMap.get(key);
			boolean f=true;
			for(int i=0;i<v.size();i++)
			{
				String s = (String)v.get(i);
				if ( s!=null && s.length()>0 )
				{
					f =false;
					break;
				}
			}
			if ( f )
				unusedAttributes.add(key);
		}
	}
	
	/**
	 * Reads only the first AssignedValue and returns "" when none exists. For INTEGER and DECIMAL
	 * attributes, the Value or ShortDescription attribute is read only when allowed values are
	 * defined and multiple values are allowed, or when the attribute is derived. Otherwise
	 * IntegerValue or DoubleValue is returned whichever of the two was requested. For example, an
	 * INTEGER attribute with IsAllowedValueDefined=Y, AllowMultipleValues=N and no
	 * DerivedFromAttributeKey yields IntegerValue.
	 */
	private String getAttributeAssignedValue(Element itemAttributeElement,String valueOrDesc) {
		Element attributeElement = SCXmlUtils.getChildElement(itemAttributeElement, "Attribute");
		Element assignedValueListElement = SCXmlUtils.getChildElement(  itemAttributeElement,"AssignedValueList");
		List assignedValuesElement = SCXmlUtils.getChildren( assignedValueListElement, "AssignedValue" );
		Iterator assignedValueItr = assignedValuesElement.iterator();
		String sValue = "";
		if (assignedValueItr.hasNext()) { 
			Element assignedValueElement = (Element)assignedValueItr.next();
			if( YFCCommon.equals(ITEM_ATTRIBUTE_VALUE, valueOrDesc ) ) {
				sValue = SCXmlUtils.getAttribute(assignedValueElement, ITEM_ATTRIBUTE_VALUE);
			} else if (YFCCommon.equals( ITEM_ATTRIBUTE_VALUE_SHORT_DESC, valueOrDesc ) ) { 
				sValue = SCXmlUtils.getAttribute(assignedValueElement, ITEM_ATTRIBUTE_VALUE_SHORT_DESC);
			}
            String allowMultiVals= SCXmlUtils.getAttribute(attributeElement,"AllowMultipleValues");  
            String valueDefined = SCXmlUtils.getAttribute(attributeElement,"IsAllowedValueDefined");
            String derivedFrom =  SCXmlUtils.getAttribute(attributeElement,"DerivedFromAttributeKey");
            String dataType = SCXmlUtils.getAttribute(attributeElement,"DataType");
            
            if ("INTEGER".equals(dataType)){
				if (("Y".equals(valueDefined) && "Y".equals(allowMultiVals)) 
						 || !YFCCommon.isVoid(derivedFrom)){
					if( YFCCommon.equals(ITEM_ATTRIBUTE_VALUE, valueOrDesc ) ) {
						sValue = SCXmlUtils.getAttribute(assignedValueElement, ITEM_ATTRIBUTE_VALUE);
					} else if (YFCCommon.equals( ITEM_ATTRIBUTE_VALUE_SHORT_DESC, valueOrDesc ) ) { 
						sValue = SCXmlUtils.getAttribute(assignedValueElement, ITEM_ATTRIBUTE_VALUE_SHORT_DESC);
					}
				}
				else {
					sValue = SCXmlUtils.getAttribute(assignedValueElement, "IntegerValue");
				}
			}else if ("DECIMAL".equals(dataType)){
				if (("Y".equals(valueDefined) && "Y".equals(allowMultiVals)) 
						 || !YFCCommon.isVoid(derivedFrom)){
					if( YFCCommon.equals(ITEM_ATTRIBUTE_VALUE, valueOrDesc ) ) {
						sValue = SCXmlUtils.getAttribute(assignedValueElement, ITEM_ATTRIBUTE_VALUE);
					} else if (YFCCommon.equals( ITEM_ATTRIBUTE_VALUE_SHORT_DESC, valueOrDesc ) ) { 
						sValue = SCXmlUtils.getAttribute(assignedValueElement, ITEM_ATTRIBUTE_VALUE_SHORT_DESC);
					}
				}
				else {
					sValue = SCXmlUtils.getAttribute(assignedValueElement, "DoubleValue");
				}
			}
		}
		return sValue;
	}
	
	private void generateQuantityList(Element itemElement){
		}
	

	/**
	 * Builds a per-value list of 0s, one per declared child. It then sets the entry at the child
	 * index to 1.
	 */
	private void generateValueProductbitMapArray(String sValue, int iChildItemIndex, int iTotalChildItem) {
		List productList = (List)m_valueProductbitMapArray.get(sValue);
		if ((productList == null) || (productList.size() == 0)) {
			productList = new ArrayList();
			for (int i = 0; i < iTotalChildItem; )
			{
				productList.add(Integer.valueOf(0));
				i++;
			}
			m_valueProductbitMapArray.put(sValue, productList);
		}
		// set(index, ...) throws IndexOutOfBoundsException if the index is not below the current size.
		// That happens when more children are present than TotalNumberOfRecords declares.
		productList.set(iChildItemIndex, Integer.valueOf(1));
	}

	/**
	 * Collects the ItemAttributeList element of every group under group types whose purpose code
	 * is DISTINCT_ATTRIBUTES. It returns an empty list when no such type exists, which makes
	 * setAttributeMap skip that child.
	 */
	public List getItemAttributeList(Element childItemElement)
	{
		Element itemAttributeListElement = null;
		Iterator itr;
		List	itemAttrGroupList = new ArrayList();
		Element itemAttributeGroupTypeListElem = SCXmlUtils.getChildElement(childItemElement, "ItemAttributeGroupTypeList");

		itr = SCXmlUtils.getChildren(itemAttributeGroupTypeListElem);
		while(itr.hasNext()){
			Element itemAttributeGroupTypeElem = (Element)itr.next();
			String sClassificationPurposeCode = SCXmlUtils.getAttribute(itemAttributeGroupTypeElem, "ClassificationPurposeCode");


			if (YFCCommon.equals(sClassificationPurposeCode, "DISTINCT_ATTRIBUTES"))
			{
				Element itemAttributeGroupListElem = SCXmlUtils.getChildElement(itemAttributeGroupTypeElem, "ItemAttributeGroupList");
				Iterator itrAG = SCXmlUtils.getChildren(itemAttributeGroupListElem, "ItemAttributeGroup").iterator();
				while (itrAG.hasNext()) {
					Element ItemAttributeGroupElem = (Element) itrAG.next();
					itemAttributeListElement = SCXmlUtils.getChildElement(ItemAttributeGroupElem,
							"ItemAttributeList");
					itemAttrGroupList.add(itemAttributeListElement);
				}
			}

		}

		return itemAttrGroupList;
	}
	
	/**
	 * Linear scan comparing with YFCCommon.equals, so lookups grow with list length.
	 */
	public boolean isValuePresentInList(List lValue, String sValue) {
		Iterator iter = lValue.iterator();
		while (iter.hasNext()) {
			String sKey = (String)iter.next();
			if (YFCCommon.equals(sKey, sValue))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * For a value of one attribute, records every other attribute in the same list with its value.
	 * Values are appended without a duplicate check. For example, a child with Color=Red and
	 * Size=M gives Red -> {Size:[M]}, and a second child Red/L extends it to {Size:[M,L]}.
	 */
	public void generateAttributeValueMap(String sValue, String sItemAttributeName, Element itemAttributeListElement)
	{
		if (!(m_attributeValueMap.keySet().contains(sValue))) {
			m_attributeValueMap.put(sValue, new HashMap());
		}
		Map mAtrMap = (Map)m_attributeValueMap.get(sValue);
		Iterator itemAttributeIterator = SCXmlUtils.getChildren(itemAttributeListElement);
		while (itemAttributeIterator.hasNext()) {
			Element itemAttributeElement = (Element)itemAttributeIterator.next();
			String sAttributeName = SCXmlUtils.getAttribute(itemAttributeElement, "ItemAttributeName");
			String sAttrValue = getAttributeAssignedValue(itemAttributeElement, ITEM_ATTRIBUTE_VALUE);
			if (!YFCCommon.equals(sAttributeName, sItemAttributeName)) {
				if (mAtrMap.keySet().contains(sAttributeName)) {
					List lAttrValueList = (List)mAtrMap.get(sAttributeName);
					lAttrValueList.add(sAttrValue);
				} else {
					List lValue = new ArrayList();
					lValue.add(sAttrValue);
					mAtrMap.put(sAttributeName, lValue);
				}
			}
		}
	}

	/**
	 * For each value, lists the values of other attributes it never appears with. For example,
	 * with children Red/M, Red/L and Blue/M, Blue's map holds Size:[M], so Blue's absent list is
	 * [L] and Red's is empty.
	 */
	public void generateAbsentAttributeValueMap()
	{
		Iterator iter = m_attributeValueMap.keySet().iterator();
		while (iter.hasNext())
		{
			String sValue = (String)iter.next();

			List lFinalValueList = new ArrayList();
			m_absentAttributeValueMap.put(sValue, lFinalValueList);
			// Resolves the value back to its attribute name from the first "name||value" entry
			// whose value part equals it. When several attributes share the value, the first
			// match in insertion order decides.
			String sAttrName = getAttributeName(sValue, 0);

			Map attrMap = (Map)m_attributeValueMap.get(sValue);
			Iterator itr = m_itemAttrValueList.iterator();
			while (itr.hasNext()) {
				String sAbsentAttrNameAndValue = (String)itr.next();

				String sAbsentAttr = getAttributeName(sAbsentAttrNameAndValue);
				// Pairs of the value's own attribute are skipped, so Blue is not reported as
				// absent beside Red.
				if (YFCCommon.equals(sAbsentAttr, sAttrName)) {	//do nothing
				} else if (!isValuePresentInMap(attrMap, sAbsentAttrNameAndValue)) {
					String sAttrValue = getAttributeValue(sAbsentAttrNameAndValue);
					lFinalValueList.add(sAttrValue);
				}
			}
		}
	}

	/**
	 * Index 0 returns the name and 1 returns the value of the first pair ending in "||" plus the
	 * value; null when none matches. StringTokenizer treats each '|' as a separate delimiter
	 * character, so a '|' inside a name or value splits it further.
	 */
	public String getAttributeName(String sValue, int index)
	{
		Iterator itr = m_itemAttrValueList.iterator();
		while (itr.hasNext()) {
			String sAttrNameAndValue = (String)itr.next();
			if (sAttrNameAndValue.endsWith("||" + sValue)) {
				StringTokenizer st = new StringTokenizer(sAttrNameAndValue, "||", false);
				int i = 0;
				while (st.hasMoreTokens()) {
					String s1 = st.nextToken();
					if (i == index) {
						return s1;
					}
					i++;
				}
			}
		}
		return null;
	}

	public String getAttributeName(String sAttrNameAndValue)
	{
		// Returns null for a string made only of '|' characters or an empty string.
		StringTokenizer st = new StringTokenizer(sAttrNameAndValue, "||", false);
		int i = st.countTokens();
		if (i == 0) {
			return null;
		}

		return st.nextToken();
	}

	public String getAttributeValue(String sAttrNameAndValue)
	{
		// The value is returned only when exactly two tokens exist. A pair with an empty value
		// such as "Color||" yields one token, so null is returned and ends up in the absent lists.
		int index = 0;
		StringTokenizer st = new StringTokenizer(sAttrNameAndValue, "||", false);
		int i = st.countTokens();

		if (i == 2) {
			while (st.hasMoreTokens()) {
				String s1 = st.nextToken();
				if (index == 1) {
					return s1;
				}
				index++;
			}
		}

		return null;
	}

	/**
	 * Rebuilds each key and listed value into "key||value" form to compare against a stored pair
	 * string.
	 */
	public boolean isValuePresentInMap(Map mValue, String sValue)
	{
		Iterator iter = mValue.keySet().iterator();

		while (iter.hasNext())
		{
			String sKey = (String)iter.next();

			Iterator itr = ((List)mValue.get(sKey)).iterator();
			while (itr.hasNext())
			{
				String sPresentValue = (String)itr.next();
				if (YFCCommon.equals(sKey + "||" + sPresentValue, sValue)) {
					return true;
				}
			}
		}
		return false;
	}

	public void setChildVariantOutputElem() throws InstantiationException, IllegalAccessException
	{
		// Unlike setAttributeMap, this looks for Item directly under m_itemListElem rather than
		// under the document root.
		Element itemElem = SCXmlUtils.getChildElement(m_itemListElem, "Item");
		Element childItemListElem = SCXmlUtils.getChildElement(itemElem, "ChildItemList");

		m_childItemOutputElem = childItemListElem;
	}

	public Map getAbsentAttributeValueMap()
	{
		return m_absentAttributeValueMap;
	}

	public Element getChildItemOutputElem()
	{
		return m_childItemOutputElem;
	}

	public List getItemAttrList()
	{
		return m_itemAttrList;
	}

	public Map getAttributeMap()
	{
		return m_attributeMap;
	}

	public Map getAttributeDescMap()
	{
		return m_attributeDescMap;
	}

	public Map getAttributeValueDescMap()
	{
		return m_attributeValueDescMap;
	}
	public Map getAttributeValueMap()
	{
		return m_attributeValueMap;
	}
	public Map getValueProductBitMapArray()
	{
		return m_valueProductbitMapArray;
	}

	public Element getItemListElem()
	{
		return m_itemListElem;
	}

	public int getTotalChildItem()
	{
		return m_totalChildItem;
	}

	public SCUIContext getUiContext()
	{
		return getWCContext().getSCUIContext();
	}
	public Map getQuantityList(){
		return m_quantity;
	}
	public Map getAttributeValueAssetMap() {
		return m_attributeValueAssetMap;
	}
	public void setAttributeValueAssetMap(Map  valueAssetMap){
		m_attributeValueAssetMap = valueAssetMap;
	}
	/**
	 * Looks up, in turn, the Attribute whose AttributeID matches the attribute name, its allowed
	 * value whose Value matches, and that value's asset of Type ATTR_VAL_IMAGE. The result is null
	 * when any step finds nothing or any argument is null.
	 */
	public Element getAssetForAttrValue(Element itemAttributeElement,String sItemAttributeName,String sValue) {		
		Element assetElement = null;
		if((itemAttributeElement!=null) & (sItemAttributeName!=null) & (sValue!=null)){ 
			Element attrElement = SCXmlUtils.getElementByAttribute(
					itemAttributeElement,"/Attribute","AttributeID", sItemAttributeName);
			if(attrElement!=null){
				Element attrElementValue = SCXmlUtils.getElementByAttribute( 
						attrElement,"/AttributeAllowedValueList/AttributeAllowedValue","Value", sValue);
				if(attrElementValue!=null){
					Element asset = SCXmlUtils.getElementByAttribute(
							attrElementValue,"/AssetList/Asset","Type","ATTR_VAL_IMAGE");
					if(asset!=null)
						assetElement = asset;
				}
			}
		}
		return assetElement;
	}
	
	public boolean isDisplayAvailability() {
		return displayAvailability;
	}

	public void setDisplayAvailability(boolean displayAvailability) {
		this.displayAvailability = displayAvailability;
	}

	public void checkForBusinessRules() {
		// Availability display is switched on unconditionally on every execute.
		setDisplayAvailability(true);
	}

	public int getNumOfItemsPerPromotion() {
		return numOfItemsPerPromotion;
	}

	public void setNumOfItemsPerPromotion(int numOfItemsPerPromotion) {
		this.numOfItemsPerPromotion = numOfItemsPerPromotion;
	}

	public String getIsPrintPage() {
		return isPrintPage;
	}

	public void setIsPrintPage(String isPrintPage) {
		this.isPrintPage = isPrintPage;
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public String getUnitOfMeasure() {
		return unitOfMeasure;
	}

	public void setUnitOfMeasure(String unitOfMeasure) {
		this.unitOfMeasure = unitOfMeasure;
	}
	public String getEffectiveCurrency() {
		return CatalogUtils.getEffectiveCurrency(getWCContext());
	}
	
	public String getDefaultTab() {
		return defaultTab;
	}

	public void setDefaultTab(String defaultTab) {
		this.defaultTab = defaultTab;
	}
	
    public String get_bcs_() {
		return _bcs_;
	}

	public void set_bcs_(String _bcs_) {
		this._bcs_ = _bcs_;
	}

	public boolean getIsRootNull() {
		return isRootNull;
	}

	public void setIsRootNull(boolean isRootNull) {
		this.isRootNull = isRootNull;
	}

	public String getUnitOfMeasureQryType() {
		return unitOfMeasureQryType;
	}

	public void setUnitOfMeasureQryType(String unitOfMeasureQryType) {
		this.unitOfMeasureQryType = unitOfMeasureQryType;
	}
	/**
	 * Requires setAttributeMap to have run past its early return, since unusedAttributes is
	 * created there.
	 */
	public boolean isUnusedAttribute(String name)
	{
		if ( unusedAttributes.contains(name) )
			return true;
		return false;
	}
}
