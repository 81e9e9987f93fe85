/*
 * Does the reverse of the deformat helper: it renders stored attribute values for display in the
 * user's locale. The data type registered for the attribute name decides between double and long
 * number formatting, and phone fields are formatted through UtilBean. Unknown attributes are
 * returned unchanged.
 */
package com.obbenor.webchannel.utilities;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIDataType;
import com.obbenor.ui.web.framework.extensions.ISCUIDataTypeProvider;
import com.obbenor.ui.web.framework.extensions.ISCUILocale;
import com.obbenor.ui.web.framework.helpers.SCUIDataTypeHelper;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.validators.WCValidationUtils;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCI18NUtils;
import com.yantra.yfc.util.YFCLocale;

import java.util.Map;

import org.apache.log4j.Logger;

public class WCDataFormatHelper {
	
	/**
	 * This logger is created with the WCDataDeFormatHelper class, so messages from here are filed
	 * under that category and follow its log level.
	 */
	private static final Logger log = Logger.getLogger(WCDataDeFormatHelper.class);
	
	public static String getFormattedString(String attributeName,String attributeValue,IWCContext wcContext){
	
		ISCUIDataTypeProvider dataTypeProvider = SCUIDataTypeHelper.getDataTypeProvider(wcContext.getSCUIContext());
		ISCUIDataType dataType = dataTypeProvider.getDataType(attributeName);
		
		if(dataType == null) {
			if (log.isDebugEnabled()) {
				log.debug("Cannot find dataType for attributeName=" + attributeName);
				Map<String,ISCUIDataType> map = dataTypeProvider.getDataTypes();
				for(String dataTypeName : map.keySet()) {
					dataType = dataTypeProvider.getDataType(dataTypeName);
					log.debug("dataTypeName=" + dataTypeName + ", type=" + dataType.getType());
				}
			}
			
		} else {
			ISCUILocale locale = wcContext.getSCUIContext().getUserPreferences().getLocale();

			// Unlike the deformat path, there is no validity check here, so the value must already
			// be in plain numeric form.
			if(dataType.isNumeric() && !YFCCommon.isVoid(attributeValue)) {

				// The formatting call receives the raw string, and the user's locale controls the
				// separators.
				if(dataType.getDecimalDigits() >0){
					
					attributeValue = YFCI18NUtils.getFormattedDouble(YFCLocale.getYFCLocale(locale.getLocaleCode()), attributeValue);
				}
				else
				{
					// This throws NumberFormatException for text that is not a whole number, such
					// as "12.5" or "1,000", and the exception reaches the caller.
					Long attributeLong = new Long(attributeValue);
					attributeValue = YFCI18NUtils.getFormattedLong(YFCLocale.getYFCLocale(locale.getLocaleCode()), attributeLong);
					
				}
			}
			// The phone step depends on the attribute name and runs after any numeric formatting.
			if(WCValidationUtils.isPhoneNumberType(attributeName)){
				attributeValue = getformattedPhone(wcContext.getSCUIContext(), attributeValue);
			}
		}
		
		return attributeValue;
	}
	
	private static String getformattedPhone(SCUIContext uiContext, String attributeValue){
		return UtilBean.getFormattedPhone(attributeValue, uiContext);
	}

}
