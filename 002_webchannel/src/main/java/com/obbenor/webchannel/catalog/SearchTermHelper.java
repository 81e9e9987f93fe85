/*
 * Builds an ordered map from XPath strings to values that describes a catalog index search: a
 * category path, numbered search terms with conditions, numbered filters, and item flags.
 * createTerms walks the breadcrumb list from its last element to its first and branches on each
 * breadcrumb's action name. It numbers terms and filters with two counters that are shared across
 * all breadcrumbs. Advanced-search breadcrumbs are expanded with parseString, which splits free
 * text, and getAttributeAndValueList, which splits product-feature strings. The constants supply
 * the action names, the parameter keys and the XPath pieces, which are joined as prefix + index +
 * suffix.
 */
package com.obbenor.webchannel.catalog;

import com.obbenor.webchannel.common.Breadcrumb;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.utilities.WCDataDeFormatHelper;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This helper class provides common operations related to search terms
 */

public class SearchTermHelper {

	/**
	 * Action names that createTerms compares with Breadcrumb.getAction() to choose a branch.
	 */
	public static final String CATALOG_ACTION_STRING_SEARCH = "search";
	public static final String CATALOG_ACTION_STRING_NEW_SEARCH = "newSearch";
	public static final String CATALOG_ACTION_STRING_NAVIGATE = "navigate";
	public static final String CATALOG_ACTION_STRING_FILTER = "filter";
	public static final String CATALOG_ACTION_STRING_ADVANCED_SEARCH = "advancedSearch";
	public static final String CATALOG_ACTION_STRING_HANDLE_ADVANCED_SEARCH = "handleAdvancedSearchRequest";
	public static final String CATALOG_ACTION_STRING_SORT = "sortResultBy";
	public static final String CATALOG_ACTION_STRING_GOTO_PAGE = "goToPage";
	/**
	 * Keys into Breadcrumb.getParams(); createTerms builds the numbered _1 to _3 keys itself by
	 * appending "_" and its loop index.
	 */
	public static final String CATALOG_ACTION_PARAM_SEARCH_TERM = "searchTerm";
	public static final String CATALOG_ACTION_PARAM_PATH = "path";
	public static final String CATALOG_ACTION_PARAM_FACET = "facet";
	public static final String CATALOG_ACTION_PARAM_INDEX_FIELD = "indexField";

	public static final String CATALOG_ACTION_PARAM_PRODUCT_FEATURE = "productFeature";
	public static final String CATALOG_ACTION_PARAM_PRICE_RANGE_FROM = "priceRange_From";
	public static final String CATALOG_ACTION_PARAM_PRICE_RANGE_TO = "priceRange_To";
	public static final String CATALOG_ACTION_PARAM_PRICE_DATAFIELD = "UnitPrice";
	public static final String CATALOG_ACTION_PARAM_INDEX_FIELD_1 = "indexField_1";
	public static final String CATALOG_ACTION_PARAM_INDEX_FIELD_2 = "indexField_2";
	public static final String CATALOG_ACTION_PARAM_INDEX_FIELD_3 = "indexField_3";
	public static final String CATALOG_ACTION_PARAM_SEARCH_TERM_1 = "searchTerm_1";
	public static final String CATALOG_ACTION_PARAM_SEARCH_TERM_2 = "searchTerm_2";
	public static final String CATALOG_ACTION_PARAM_SEARCH_TERM_3 = "searchTerm_3";
	public static final String CATALOG_ACTION_IS_ITEM_SUPERSEDED = "isSupersededIncluded";
	/**
	 * Condition written for terms that come from parameter slot 1, 2 or 3, for free text and
	 * product features alike.
	 */
	public static final String CATALOG_ACTION_PARAM_SEARCH_TERM_1_CONDITION = "SHOULD";    	
	public static final String CATALOG_ACTION_PARAM_SEARCH_TERM_2_CONDITION = "MUST";    	
	public static final String CATALOG_ACTION_PARAM_SEARCH_TERM_3_CONDITION = "MUST_NOT";    	
	public static final String CATALOG_ACTION_PARAM_PRODUCT_FEATURE_1 = "productFeature_1";
	public static final String CATALOG_ACTION_PARAM_PRODUCT_FEATURE_2 = "productFeature_2";
	public static final String CATALOG_ACTION_PARAM_PRODUCT_FEATURE_3 = "productFeature_3";
	/**
	 * Separators for getAttributeAndValueList: ";" between attributes and ":" between a name and
	 * its values; the values themselves are split on ",".
	 */
	public static final String CATALOG_ACTION_PARAM_PRODUCT_FEATURE_SEPARATOR = ";";
	public static final String CATALOG_ACTION_PARAM_PRODUCT_FEATURE_ID_AND_VALUE_SEPARATOR = ":";
	/**
	 * Index field name put on every term built from a product feature.
	 */
	public static final String SEARCH_TERM_INDEX_FIELD_NAME_FOR_ATTRIBUTE = "AdditionalAttributes";


	public static final String XPATH_PATH = "/SearchCatalogIndex/@CategoryPath";

	public static final String XPATH_SEARCH = "/SearchCatalogIndex/Terms/Term[";
	public static final String XPATH_SEARCH_CONDITION = "]/@Condition";
	public static final String XPATH_SEARCH_FIELD_NAME = "]/@IndexFieldName";
	public static final String XPATH_SEARCH_VALUE = "]/@Value";
	public static final String XPATH_SEARCH_WEIGHT = "]/@Weight";

	public static final String XPATH_FILTER = "/SearchCatalogIndex/Filters/Filter[";
	public static final String XPATH_FILTER_FROM = "]/@From";
	public static final String XPATH_FILTER_TO = "]/@To";
	public static final String XPATH_FILTER_FIELD_NAME = "]/@IndexFieldName";
	public static final String XPATH_FILTER_TYPE = "]/@Type";
	public static final String XPATH_FILTER_VALUE = "]/@Value";
	
	public static final String FILTER_TYPE_NORMAL = "Normal";
	public static final String FILTER_TYPE_PRICE_RANGE = "PriceRange";

	/**
	 * "/" as a path means all categories, so no path is written; "/" as an index field means all
	 * fields, so no IndexFieldName is written.
	 */
	public static final String SEARCH_ALL_CATEGORY = "/";
	public static final String SEARCH_ALL_FIELDS = "/";


	/**
	 * createTerms writes these item attributes only at index 1.
	 */
	public static final String XPATH_ITEM = "/SearchCatalogIndex/Item[";
	public static final String XPATH_ITEM_CURRENCY = "]/@Currency";
	public static final String XPATH_ITEM_IGNORE_INVALID_ITEMS = "]/@IgnoreInvalidItems";
	public static final String XPATH_ITEM_IS_ITEM_SUPERSEDED = "]/@IsItemSuperseded";
	
	/**
	 * create map for the search terms
	 * @param breadcrumbs
	 * @return map of search terms
	 */
	public static final Map<String, String> createTerms(final List<Breadcrumb> breadcrumbs, IWCContext wcContext) {
		// LinkedHashMap keeps keys in the order breadcrumbs are processed; a repeated key gets the
		// new value but keeps its first position.
		Map<String, String> toReturn = new LinkedHashMap<String, String>();
		// A null list gives an empty map.
		if (breadcrumbs != null) {
			// Becomes true once a category path is written; every path branch checks it, so only
			// the first real path found on this backward walk is kept.
			boolean navigate = false;
			// Both counters are 1-based and never reset, so each term or filter across all
			// breadcrumbs gets its own index.
			int searchCount = 1;
			int filterCount = 1;
			// Runs from the end of the list to the start.
			for (int i = breadcrumbs.size() - 1; i >= 0; i--) {
				Breadcrumb bc = breadcrumbs.get(i);
				if (SearchTermHelper.CATALOG_ACTION_STRING_SEARCH.equals(bc.getAction())||SearchTermHelper.CATALOG_ACTION_STRING_NEW_SEARCH.equals(bc.getAction())) {
					String term = (String) bc.getParams().get(SearchTermHelper.CATALOG_ACTION_PARAM_SEARCH_TERM);
					String xpath = SearchTermHelper.XPATH_SEARCH + searchCount + "]/@Value";
					// A null or empty term writes nothing, but searchCount still advances below,
					// so with an empty term at 1 the next term lands at Term[2].
					if (term != null && term.length()>0) {
						toReturn.put(xpath, term);
						xpath = SearchTermHelper.XPATH_SEARCH + searchCount + SearchTermHelper.XPATH_SEARCH_CONDITION;
						// Simple search terms are always MUST and carry no IndexFieldName.
						toReturn.put(xpath, "MUST");
					}
					//Add path of previous navigate action
					if(!navigate) {
						String path = (String) bc.getParams().get(SearchTermHelper.CATALOG_ACTION_PARAM_PATH);
						if (!SearchTermHelper.SEARCH_ALL_CATEGORY.equals(path) && path != null) {
							navigate = true;
							xpath = SearchTermHelper.XPATH_PATH;
							toReturn.put(xpath, path);
						}
					}
					searchCount++;
				} else if (SearchTermHelper.CATALOG_ACTION_STRING_NAVIGATE.equals(bc.getAction()) && !navigate) {
					navigate = true;
					String path = (String) bc.getParams().get(SearchTermHelper.CATALOG_ACTION_PARAM_PATH);
					String xpath = SearchTermHelper.XPATH_PATH;

					toReturn.put(xpath, path);
				} else if (CATALOG_ACTION_STRING_FILTER.equals(bc.getAction())) {
					String facet = (String) bc.getParams().get(SearchTermHelper.CATALOG_ACTION_PARAM_FACET);
					String xpath = SearchTermHelper.XPATH_FILTER + filterCount + "]/@Value";
					toReturn.put(xpath, facet);
					
					xpath = SearchTermHelper.XPATH_FILTER + filterCount + SearchTermHelper.XPATH_FILTER_TYPE;
					toReturn.put(xpath, FILTER_TYPE_NORMAL);
					
					String indexField = (String) bc.getParams().get(SearchTermHelper.CATALOG_ACTION_PARAM_INDEX_FIELD);
					 xpath = SearchTermHelper.XPATH_FILTER + filterCount + SearchTermHelper.XPATH_FILTER_FIELD_NAME;
					toReturn.put(xpath, indexField);
					filterCount++;
				} else if (CATALOG_ACTION_STRING_ADVANCED_SEARCH.equals(bc.getAction())
						|| CATALOG_ACTION_STRING_HANDLE_ADVANCED_SEARCH.equals(bc.getAction())) {
					String xPath = "";
					
					//Add path of navigate action
					String categoryPath = (String) bc.getParams().get(SearchTermHelper.CATALOG_ACTION_PARAM_PATH);
					if (categoryPath != null && !SEARCH_ALL_CATEGORY.equals(categoryPath) && !navigate) {
						navigate = true;
						xPath = XPATH_PATH;
						toReturn.put(xPath, categoryPath);
					}
					
					//Add search parameters
					for(int j=1;j<4;j++) {
						String search_Term_Value =(String) bc.getParams().get(SearchTermHelper.CATALOG_ACTION_PARAM_SEARCH_TERM+"_"+j);
						if(!YFCCommon.isVoid(search_Term_Value)) {
							String index_Field_Name = (String)bc.getParams().get(SearchTermHelper.CATALOG_ACTION_PARAM_INDEX_FIELD+"_"+j);
							// Slot 1 stays one term; slots 2 and 3 become one term per word. For
							// example, searchTerm_2 = "red shoe" with indexField_2 = "Name" at
							// searchCount 3 gives Term[3] with Value red, IndexFieldName Name and
							// Condition MUST, then Term[4] with shoe.
							ArrayList<String> searchTermList = parseString(search_Term_Value,j);
							for(int k=0;k<searchTermList.size();k++) {
								String parsedSearchTerm = searchTermList.get(k);
								// A null index field takes the else branch and stores null as the
								// IndexFieldName.
								if (SEARCH_ALL_FIELDS.equals(index_Field_Name)) {
									xPath = XPATH_SEARCH + searchCount + SearchTermHelper.XPATH_SEARCH_VALUE;
									toReturn.put(xPath, parsedSearchTerm);
								} else {
									xPath = XPATH_SEARCH + searchCount + SearchTermHelper.XPATH_SEARCH_VALUE;
									toReturn.put(xPath, parsedSearchTerm);
									xPath = XPATH_SEARCH + searchCount + SearchTermHelper.XPATH_SEARCH_FIELD_NAME;
									toReturn.put(xPath, index_Field_Name);
								}
								// j is 1 to 3 here, so exactly one case runs.
								switch(j){
									case 1:
										xPath = XPATH_SEARCH + searchCount + SearchTermHelper.XPATH_SEARCH_CONDITION;
										String tokenValue =CATALOG_ACTION_PARAM_SEARCH_TERM_1_CONDITION;
										toReturn.put(xPath,tokenValue);
										break;	
									case 2:
										xPath = XPATH_SEARCH + searchCount + SearchTermHelper.XPATH_SEARCH_CONDITION;
										tokenValue =CATALOG_ACTION_PARAM_SEARCH_TERM_2_CONDITION;
										toReturn.put(xPath,tokenValue);
										break;
									case 3:
										xPath = XPATH_SEARCH + searchCount + SearchTermHelper.XPATH_SEARCH_CONDITION;
										tokenValue =CATALOG_ACTION_PARAM_SEARCH_TERM_3_CONDITION;
										toReturn.put(xPath,tokenValue);
										break;
								}
								searchCount++;
							}
						}
					}
					
					//Add product features
					for(int j=1;j<4;j++) {
						String product_feature =(String) bc.getParams().get(SearchTermHelper.CATALOG_ACTION_PARAM_PRODUCT_FEATURE+"_"+j);
						if(!YFCCommon.isVoid(product_feature)) {
							HashMap<String, ArrayList<String>> attributeAndValueList = getAttributeAndValueList(product_feature);
							Set<String> attribute_Name_List = attributeAndValueList.keySet(); 
							Iterator<String>attributeNames = attribute_Name_List.iterator();
							while(attributeNames.hasNext()) {
								String attrName = attributeNames.next();
								ArrayList<String> attrValues = attributeAndValueList.get(attrName);
								Iterator<String> valueIterator = attrValues.iterator();
								while(valueIterator.hasNext()) {
									xPath = XPATH_SEARCH + searchCount + SearchTermHelper.XPATH_SEARCH_FIELD_NAME;
									toReturn.put(xPath,SearchTermHelper.SEARCH_TERM_INDEX_FIELD_NAME_FOR_ATTRIBUTE);
									xPath = XPATH_SEARCH + searchCount + SearchTermHelper.XPATH_SEARCH_VALUE;
									String attributeValue = (String)valueIterator.next();
									toReturn.put(xPath, attributeValue);

									switch(j){
										case 1:
											xPath = XPATH_SEARCH + searchCount + SearchTermHelper.XPATH_SEARCH_CONDITION;
											toReturn.put(xPath, CATALOG_ACTION_PARAM_SEARCH_TERM_1_CONDITION);
											break;	
										case 2:
											xPath = XPATH_SEARCH + searchCount + SearchTermHelper.XPATH_SEARCH_CONDITION;
											toReturn.put(xPath, CATALOG_ACTION_PARAM_SEARCH_TERM_2_CONDITION);
											break;
										case 3:
											xPath = XPATH_SEARCH + searchCount + SearchTermHelper.XPATH_SEARCH_CONDITION;
											toReturn.put(xPath, CATALOG_ACTION_PARAM_SEARCH_TERM_3_CONDITION);
											break;
									}
									searchCount++;		
								}					 
							}
						}
					}

					//Add price range filter
					String priceFrom = (String) bc.getParams().get(SearchTermHelper.CATALOG_ACTION_PARAM_PRICE_RANGE_FROM);
					String priceTo = (String) bc.getParams().get(SearchTermHelper.CATALOG_ACTION_PARAM_PRICE_RANGE_TO);

					// The price filter uses the current filterCount and does not advance it; Type
					// is written if either bound is set, and each bound only if present.
					if (!YFCCommon.isVoid(priceTo) ||  !YFCCommon.isVoid(priceFrom)) {
						xPath = SearchTermHelper.XPATH_FILTER + filterCount + SearchTermHelper.XPATH_FILTER_TYPE;
						toReturn.put(xPath, FILTER_TYPE_PRICE_RANGE);
						if (!YFCCommon.isVoid(priceFrom)) {
							xPath = SearchTermHelper.XPATH_FILTER + filterCount + SearchTermHelper.XPATH_FILTER_FROM;
							// The bound is deformatted for the UnitPrice data field through the
							// context's UI context; wcContext is used only here, so it may be null
							// when no price is given.
							priceFrom = WCDataDeFormatHelper.getDeformattedString(SearchTermHelper.CATALOG_ACTION_PARAM_PRICE_DATAFIELD,priceFrom,wcContext.getSCUIContext());
							toReturn.put(xPath, priceFrom);
						}
						if (!YFCCommon.isVoid(priceTo)) {
							xPath = SearchTermHelper.XPATH_FILTER + filterCount + SearchTermHelper.XPATH_FILTER_TO;
							priceTo = WCDataDeFormatHelper.getDeformattedString(SearchTermHelper.CATALOG_ACTION_PARAM_PRICE_DATAFIELD, priceTo, wcContext.getSCUIContext());
							toReturn.put(xPath, priceTo);
						}
					}
					
					// Any non-null value sets IgnoreInvalidItems to Y; IsItemSuperseded is set to
					// Y only for "true", in any letter case.
					String isSupersededIncluded=(String) bc.getParams().get(CATALOG_ACTION_IS_ITEM_SUPERSEDED);
					if (isSupersededIncluded != null) {
						xPath=SearchTermHelper.XPATH_ITEM+"1"+SearchTermHelper.XPATH_ITEM_IGNORE_INVALID_ITEMS;
						toReturn.put(xPath, "Y");
						if (isSupersededIncluded.equalsIgnoreCase("true")) {
							xPath=SearchTermHelper.XPATH_ITEM+"1"+SearchTermHelper.XPATH_ITEM_IS_ITEM_SUPERSEDED;
							toReturn.put(xPath, "Y");
						}
						
					}
					
					
				}

			}
		}
		return toReturn;
	}

	/**
	 * parses stringValue string based on the condition and returns list
	 * @param stringValue search string
	 * @param condition
	 * @return List of parsed search string values
	 */
	private static ArrayList<String> parseString(String stringValue,int condition) {
		// Condition 1 keeps the string whole; any other condition splits on StringTokenizer's
		// default whitespace delimiters, so input of only spaces yields an empty list and no
		// terms.
		ArrayList<String> stringValueList = new ArrayList<String>();
		if(condition==1) {
			stringValueList.add(stringValue);
		} else {
			StringTokenizer tokens= new StringTokenizer(stringValue);
			while(tokens.hasMoreTokens()) {
				stringValueList.add(tokens.nextToken());
			}
		}
		return stringValueList;
	}

	/**
	 * parses selected attributes string returns the list of attributeName and 
	 * its respective values
	 * @param selectedAttributeString attributes string
	 * @return list of attributeName and its respective values
	 */
	private static HashMap<String,ArrayList<String>> getAttributeAndValueList(String selectedAttributeString) {
		// For example, "Color:red,blue;Waterproof:true;Color:green" gives Color → [red, blue,
		// green] and Waterproof → [Y].
		HashMap<String,ArrayList<String>> attributeMap = new HashMap<String,ArrayList<String>>();
		ArrayList<String> attributeValueList = new ArrayList<String>();
		// StringTokenizer skips empty tokens, so ";;" or a leading ";" adds nothing.
		StringTokenizer semicolonTokens=new StringTokenizer(selectedAttributeString,SearchTermHelper.CATALOG_ACTION_PARAM_PRODUCT_FEATURE_SEPARATOR);
		StringTokenizer colonTokens = null;
		StringTokenizer commaTokens = null;
		String token = "";
		while (semicolonTokens.hasMoreTokens()) {
			// A fresh list for each attribute; reusing one would share values between names.
			attributeValueList = new ArrayList<String>();
			 token = semicolonTokens.nextToken();
			colonTokens = new StringTokenizer(token,SearchTermHelper.CATALOG_ACTION_PARAM_PRODUCT_FEATURE_ID_AND_VALUE_SEPARATOR);
			String attributeName = "";
			String values = "";
			// A token without ":" becomes a name with no values; ":x" yields the name "x" because
			// leading delimiters are skipped; in "a:b:c" only "b" is read as values.
			if(colonTokens.hasMoreTokens()) {
				attributeName = colonTokens.nextToken();
				if(colonTokens.hasMoreTokens()) {
					values = colonTokens.nextToken();
				}	
			}
			commaTokens = new StringTokenizer(values, ",");
			while(commaTokens.hasMoreElements()) {
				String attrValue = commaTokens.nextToken();
				
				// Only exact lowercase "true" and "false" are turned into the Y and N flags; other
				// values pass through unchanged.
				if("true".equals(attrValue)) {
					attributeValueList.add("Y");
					                                                   
				} else if("false".equals(attrValue)) {
					attributeValueList.add("N");
				} else {
					attributeValueList.add(attrValue);
				}
				
			}
			// A repeated attribute name has its values appended to the existing list, so
			// duplicates are merged rather than replaced.
			if((ArrayList<String>)attributeMap.get(attributeName)!=null) {
				ArrayList<String> existingValues = (ArrayList<String>)attributeMap.get(attributeName);
				existingValues.addAll(attributeValueList);
				attributeMap.put(attributeName, existingValues);
			} else {
				attributeMap.put(attributeName, attributeValueList);
			}
		}
		
		return attributeMap;
	}


}
