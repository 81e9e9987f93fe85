package com.obbenor.webchannel.core.validators;

import com.opensymphony.xwork2.ActionContext;

import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Fallback lookup of a field value from the raw ActionContext parameters, used by the SWC field
 * validators when the normal lookup gives null.
 */
public class SWCFieldValidatorUtil {
	private static final Logger log = Logger.getLogger(SWCFieldValidatorUtil.class);

	/**
	 * Static global flag shared by every request and thread, with no synchronization.
	 */
	private static boolean disableFallbackFieldValue= false;

	/*
	 * Return flag to disable fallback field value.
	 * 
	 * @return value of disableFallbackFieldValue
	 */
	public static boolean isDisableFallbackFieldValue() {
		if (log.isDebugEnabled()) {
			log.debug("> isDisableFallbackFieldValue, disableFallbackFieldValue=" + disableFallbackFieldValue);
		}

		return disableFallbackFieldValue;
	}

	/*
	 * Set the flag to disable fallback field value getter.
	 * default is false.
	 * 
	 * @param disableFallbackFieldValue
	 */
	public static void setDisableFallbackFieldValue(boolean disableFallbackFieldValue) {
		if (log.isDebugEnabled()) {
			log.debug("> setDisableFallbackFieldValue, disableFallbackFieldValue=" + disableFallbackFieldValue);
		}
		SWCFieldValidatorUtil.disableFallbackFieldValue = disableFallbackFieldValue;
	}

	/**
	 * Get Object fieldValue from ActionContext parameters.
	 * 
	 * @param name
	 * @param object
	 * @param type - validator type of the calling validator
	 * @return Object value
	 */
	public static Object getFallbackFieldValue(String name, Object object, String type)
	{
		if (log.isDebugEnabled()) {
			log.debug("> getFallbackFieldValue, name=" + name);
		}

		if (isDisableFallbackFieldValue()) {
			log.warn("SKIP, SWCFieldValidatorUtil.isDisableFallbackFieldValue() is true.");
			return null;
		}


		// Get value from ActionContext
		Object value = null;

		ActionContext context = ActionContext.getContext();
		Map parameters = context.getParameters();

		Object paramValue = parameters.get(name);
		if (paramValue == null) {
			return null;
		}

		value = convertParamValue(paramValue, type);

		if (log.isDebugEnabled()) {
			log.debug("< getFallbackFieldValue, value=" + value);
		}
		return value;
	}


	/**
	 * A multi-valued parameter is joined with ", " after conversion. Example: {"1","2"} with type
	 * "int" becomes "1, 2", a String and not an Integer.
	 */
	private static Object convertParamValue(Object paramValue, String type) {
		if (log.isDebugEnabled()) {
			log.debug("> convertParamValue, paramValue=" + paramValue + ", type=" + type);
		}

		Object converted= paramValue;
		if (paramValue instanceof Object[]) {
			Object[] arrayData= Arrays.copyOf((Object[])paramValue, ((Object[])paramValue).length, Object[].class);
			log.debug("arrayData.length=" + arrayData.length);

			for (int i=0;  i<arrayData.length;  i++) {
				// Conversion writes into a copy of the parameter array.
				arrayData[i]= convertValue(arrayData[i], type);
			}

			if (arrayData.length > 1) {
				StringBuffer sb= new StringBuffer();
				for (int i=0; i<arrayData.length; i++) {
					if (i > 0) {
						sb.append(", ");
					}
					sb.append(arrayData[i].toString());
				}
				converted= sb.toString();
			} else {
				// An empty array would throw ArrayIndexOutOfBoundsException here.
				converted= arrayData[0];
			}
		} else {
			paramValue= convertValue(paramValue, type);
			converted= paramValue;
		}

		return converted;
	}


	/**
	 * Only the types "int" and "double" are converted. Any other type returns the value unchanged,
	 * and an empty or non-numeric string becomes null for those two types.
	 */
	private static Object convertValue(Object value, String type) {
		if (log.isDebugEnabled()) {
			log.debug("> convertValue, value=" + value + ", type=" + type);
		}

		if (type.equals("int")) {
			String strValue= value.toString();
			if (strValue != null && strValue.length() > 0) {
				try {
					value= Integer.valueOf(strValue);
				} catch (NumberFormatException e) {
					value= null;
				}
			} else {
				value= null;
			}
		}

		else if (type.equals("double")) {
			String strValue= value.toString();
			if (strValue != null && strValue.length() > 0) {
				try {
					value= Double.valueOf(strValue);
				} catch (NumberFormatException e) {
					value= null;
				}
			} else {
				value= null;
			}
		}

		return value;
	}
}
