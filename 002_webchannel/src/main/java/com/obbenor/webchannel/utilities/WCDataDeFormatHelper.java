/*
 * Turns locale-formatted input back into a locale-neutral form, using the data type registered for
 * the attribute name. Numbers are parsed with the user's locale and re-formatted without one.
 * Dates the platform validator rejects are re-parsed with the user's date format into ISO form.
 * Phone fields go through UtilBean. If no data type is found, the value comes back unchanged.
 */
package com.obbenor.webchannel.utilities;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.datatype.SCUIValidationResponse;
import com.obbenor.ui.web.framework.extensions.ISCUIDataType;
import com.obbenor.ui.web.framework.extensions.ISCUIDataTypeProvider;
import com.obbenor.ui.web.framework.extensions.ISCUILocale;
import com.obbenor.ui.web.framework.helpers.SCUIDataTypeHelper;
import com.obbenor.ui.web.platform.datatype.SCUIPlatformValidation;
import com.obbenor.webchannel.core.validators.WCValidationUtils;
import com.yantra.yfc.date.YDate;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCI18NUtils;
import com.yantra.yfc.util.YFCLocale;

import java.util.Map;

import org.apache.log4j.Logger;

public class WCDataDeFormatHelper {
	
	private static final Logger log = Logger.getLogger(WCDataDeFormatHelper.class);
	
	/**
	 * The steps run in this order: numeric, then date, then phone. Each step reads the value left
	 * by the one before, and the caller receives the final value.
	 */
	public static String getDeformattedString(String attributeName,String attributeValue, SCUIContext uiContext){

		ISCUIDataTypeProvider dataTypeProvider = SCUIDataTypeHelper.getDataTypeProvider(uiContext);
		ISCUIDataType dataType = dataTypeProvider.getDataType(attributeName);
		
		// An unknown attribute name skips every conversion, including the phone step. At debug
		// level, every registered data type name is listed to help find the mismatch.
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
			ISCUILocale locale = uiContext.getUserPreferences().getLocale();

			// Empty or locale-invalid numeric text is not converted and passes through as typed.
			// For example, in a locale using "." for grouping and "," for decimals, "1.234,5"
			// parses to 1234.5.
			if(dataType.isNumeric() && !YFCCommon.isVoid(attributeValue) && dataTypeProvider.isValid(dataType.getName(), attributeValue, locale)) {
			
				// A data type with decimal digits is treated as a double, and any other numeric
				// type as a long.
				if(dataType.getDecimalDigits() > 0) { // double value	
					double doubleVal = YFCI18NUtils.getDeFormattedDouble(YFCLocale.getYFCLocale(locale.getLocaleCode()), attributeValue);
					attributeValue = YFCI18NUtils.getFormattedDouble(null, doubleVal);
					
				} else { // long value
					long longVal = YFCI18NUtils.getDeFormattedLong(YFCLocale.getYFCLocale(locale.getLocaleCode()), attributeValue);
					attributeValue = YFCI18NUtils.getFormattedLong(null, longVal);
				}
			}
			// Only a non-empty DATE value that fails platform date validation is re-parsed. A
			// value that already validates is returned untouched.
			if("DATE".equals(dataType.getType()) && !YFCCommon.isVoid(attributeValue)){
				SCUIValidationResponse res = SCUIPlatformValidation.validateDate(attributeValue, null);
				if(!res.isValid()){
					attributeValue = getDeformattedDate(uiContext, attributeValue);
				}
			}
			// Phone handling is chosen by the attribute name, not the data type, so it also runs
			// on empty values.
			if(WCValidationUtils.isPhoneNumberType(attributeName)){
				attributeValue = getDeformattedPhone(uiContext, attributeValue);
			}
		}
		
		return attributeValue;
	}
	
	private static String getDeformattedPhone(SCUIContext uiContext, String attributeValue){
		return UtilBean.getDeformattedPhone(attributeValue, uiContext);
	}
	
	/**
	 * Parses the value with the user's locale date format, or the ISO datetime format if the
	 * locale has none. The result is always written in the ISO datetime format.
	 */
	public static String getDeformattedDate(SCUIContext uiContext, String attributeValue){
		String inputFormat = uiContext.getUserPreferences().getLocale().getDateFormat();
		if(YFCCommon.isVoid(inputFormat)){
			inputFormat = YDate.ISO_DATETIME_FORMAT;
		}
		YDate yDate = new YDate(attributeValue, inputFormat, true);
		return yDate.getString(YDate.ISO_DATETIME_FORMAT, uiContext.getUserPreferences().getLocale().getJLocale());
	}
}
