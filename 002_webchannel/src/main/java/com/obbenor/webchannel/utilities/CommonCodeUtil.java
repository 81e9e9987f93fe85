package com.obbenor.webchannel.utilities;

import com.obbenor.webchannel.core.CommonCodeDescriptionType;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.WCAttributeScope;
import com.obbenor.webchannel.core.context.WCContext;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCI18NDBUtils;
import com.yantra.yfc.util.YFCLocale;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class CommonCodeUtil {
	private static final Logger log = Logger.getLogger(CommonCodeUtil.class);

	/**
	 * Fixed common code types.
	 */
	public static final String CUSTOMER_STATUS_CCT="CUSTOMER_STATUS";

	/**
	 * Common code type for Country.
	 */
	public static final String COUNTRY_CCT="COUNTRY";
	
	public static final String DATE_FORMAT_CCT="DATE_FORMAT";
	
	public static final String DELIVERY_METHOD_CCT="DELIVERY_METHOD";
	
	public static final String PAYMENT_TYPE_GROUP_CCT="PAYMENT_TYPE_GROUP";
	
	public static final String CREDIT_CARD_TYPE_CCT="YCD_CREDIT_CARD_TYPE";
	
	public static final String TITLE_CCT="YCD_TITLE";
	
	
	private static final String CALLING_ORGCODE_XPATH = "/CommonCode/@CallingOrganizationCode";
	
	private static final String CODE_TYPE_XPATH = "/CommonCode/@CodeType";
	
	private static final String COMMON_CODE_ELEM_XPATH = "//CommonCode";
	
	private static final String COMMON_CODE_MASHUP_ID = "getCommonCodes";
	
	private static final String CODEVALUE_ATTRIBUTE_NAME = "CodeValue";
	
	/**
	 * This method returns a map of all the CommonCodes mapped against the specified codeType. Key
	 * for this map would be the <code>CodeValue</code> and the value in the map would be the
	 * <code>CodeShortDescription</code>.
	 * 
	 * @param codeType
	 * @param wcCtx
	 * 
	 * @deprecated Use {@link #getCommonCodes(String, CommonCodeDescriptionType, IWCContext)} instead.
	 * 
	 * @return map of <code>CodeValue</code> keys to <code>CodeShortDescription</code> values
	 * @throws XPathExpressionException 
	 * @throws CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	@Deprecated
	public static Map<String, String> getCommonCodes(String codeType, IWCContext wcCtx) 
	throws XPathExpressionException, WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {
		return getCommonCodes(codeType, CommonCodeDescriptionType.SHORT, wcCtx);
	}
	
	/**
	 * This method returns a map of all the CommonCodes mapped against the specified codeType. Key
	 * for this map would be the <code>CodeValue</code> and the value in the map would be the passed description
	 * type. This method caches the data obtained from the mashup. If mashup needs to be called on
	 * every invocation then {@link #getCommonCodesCore(String, CommonCodeDescriptionType, IWCContext)} should be called.
	 * 
	 * @param codeType
	 * @param descType
	 * @param wcCtx
	 * 
	 * @return map of <code>CodeValue</code> keys to description values
	 * @throws XPathExpressionException 
	 * @throws CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	public static Map<String, String> getCommonCodes(String codeType, CommonCodeDescriptionType descType, IWCContext wcCtx) 
	throws XPathExpressionException, WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {
		return getCommonCodes(codeType, descType, wcCtx, true);
	}
	
	/**
	 * Calls the common code mashup on every invocation, without caching or localization, and returns
	 * a map of <code>CodeValue</code> keys to the values of the passed description type, in mashup order.
	 * 
	 * @param codeType
	 * @param descType
	 * @param wcCtx
	 * 
	 * @return map of <code>CodeValue</code> keys to description values
	 * @throws XPathExpressionException 
	 * @throws CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	public static Map<String, String> getCommonCodesCore(String codeType, CommonCodeDescriptionType descType, IWCContext wcCtx) 
	throws XPathExpressionException, WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {
		
		// A LinkedHashMap keeps the mashup's order of codes; a repeated CodeValue keeps its first
		// position but takes the last description.
		Map<String, String> ccMap = new LinkedHashMap<String, String>();
		
		Map<String, String> valueMap = new HashMap<String, String>();

		valueMap.put(CODE_TYPE_XPATH, codeType);
		// The storefront id is sent as the calling organization code, so results are scoped to the
		// current storefront.
		valueMap.put(CALLING_ORGCODE_XPATH, wcCtx.getStorefrontId());
		
		Element mashupInput = WCMashupHelper.getMashupInput(COMMON_CODE_MASHUP_ID, valueMap, wcCtx);
		
		Element output = (Element)WCMashupHelper.invokeMashup(COMMON_CODE_MASHUP_ID, mashupInput, wcCtx.getSCUIContext());
		
		// The XPath matches CommonCode elements at any depth in the output.
		List<Element> ccNodes = XMLUtilities.getElements(output, COMMON_CODE_ELEM_XPATH);
		
		for (Element ccNode : ccNodes) {
			String ccValue = ccNode.getAttribute(CODEVALUE_ATTRIBUTE_NAME);
			// A missing description attribute yields an empty string from getAttribute, not null.
			String ccDesc = ccNode.getAttribute(descType.getAttributeName());
			
			ccMap.put(ccValue, ccDesc);
		}
		
		return ccMap;
	}
	
	/**
	 * This method returns a map of all the CommonCodes mapped against the specified codeType. Key
	 * for this map would be the <code>CodeValue</code> and the value in the map would be the passed description
	 * type. This method caches the data obtained from the mashup. Errors are logged and an empty map is returned.
	 * 
	 * @param codeType
	 * @param descType
	 * @param wcCtx
	 * @param useLocaleCodeFrmUserPreference whether the descriptions are localized with the user's preferred locale
	 * 
	 * @return map of <code>CodeValue</code> keys to description values
	 * @throws XPathExpressionException 
	 * @throws CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	public static Map<String, String> getCommonCodes(String codeType, CommonCodeDescriptionType descType, IWCContext wcCtx,
			boolean useLocaleCodeFrmUserPreference)
            throws XPathExpressionException, WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {
		Map<String, String> ccMap = new HashMap<String, String>();
		try {
			// The cache key joins the code type, the description type and, when localized, the
			// locale code, so each locale gets its own session entry.
			String cacheKey = codeType + "_" + descType;
			if (useLocaleCodeFrmUserPreference)
				cacheKey = cacheKey + wcCtx.getSCUIContext().getUserPreferences().getLocale().getLocaleCode();
			Object cacheObj = wcCtx.getWCAttribute(cacheKey, WCAttributeScope.LOCAL_SESSION);
			if (null != cacheObj) {
				// A cached map is returned as stored, with no copy, so callers that modify it
				// change the session's copy.
				ccMap = (Map<String, String>) cacheObj;
			} else {
				log.debug("Commoncodes Not found in cache. calling mashup for codeType: " + codeType
						+ " descType: " + descType);
				ccMap = getCommonCodesCore(codeType, descType, wcCtx);
				// Localization rewrites the map values in place before caching, so the cache holds
				// localized descriptions.
				if (useLocaleCodeFrmUserPreference) {
					String localeCode = wcCtx.getSCUIContext().getUserPreferences().getLocale().getLocaleCode();
					YFCLocale locale = YFCLocale.getYFCLocale(localeCode);
					updateMapValueWithLocalization(ccMap, locale);
				}
				if (null != ccMap)
					wcCtx.setWCAttribute(cacheKey, ccMap, WCAttributeScope.LOCAL_SESSION);
			}
		} catch (Throwable t) {
			log.error("Error while obtaining common code information for type: " + codeType, t);
		}
		if (log.isDebugEnabled()) {
			log.debug("Localized common code map is : ");
			log.debug(ccMap.toString());
		}
		return ccMap;
	}
	
	/**
	 * Same as {@link #getCommonCodesCore(String, CommonCodeDescriptionType, IWCContext)} but can be called with specific locale code.
	 * 
	 * @param codeType
	 * @param descType
	 * @param wcCtx
	 * @param localeCode locale used to localize the descriptions; if void, no localization is done
	 * 
	 * @return map of <code>CodeValue</code> keys to description values
	 * @throws XPathExpressionException 
	 * @throws CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	public static Map<String, String> getCommonCodes(String codeType, CommonCodeDescriptionType descType, WCContext wcCtx, String localeCode) 
	throws XPathExpressionException, WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {
		
		Map<String,String> ccMap = getCommonCodesCore(codeType, descType, wcCtx);
		
		// A void locale code skips localization and returns descriptions as the mashup gave them;
		// this path never caches.
		if(!YFCObject.isVoid(localeCode))
		{
			YFCLocale locale = YFCLocale.getYFCLocale(localeCode);
			updateMapValueWithLocalization(ccMap, locale);
		}
		
		
		if (log.isDebugEnabled())
		{
			log.debug("Localized common code map is : ");
			log.debug(ccMap.toString());
		}
	return ccMap;
	}
	
	/**
	 * Replaces each description in place with its translation for the locale, so the passed map
	 * must allow setValue on its entries.
	 */
	public static void updateMapValueWithLocalization(
			Map<String, String> map, YFCLocale locale) {
		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()){
			Map.Entry<String, String> anEntry = iter.next();
			String codeDesc = anEntry.getValue();
			String localizedDesc = YFCI18NDBUtils.getString(codeDesc, locale);
			if (log.isDebugEnabled())
			{
				log.debug("code Value = " + anEntry.getKey() + " : Original Desc = " + codeDesc + " : Localized Desc = " + localizedDesc);
			}
			anEntry.setValue(localizedDesc);
		}
	}
}
