package com.obbenor.webchannel.core.validators;

/**
 * 
 * This represents a field name together with its error message(s) and reset value(s).
 * 
 */
public class ValidationEntry {

	private String fieldName;
	private String errorMesage = null;
	private String[] errorStrings = null;
	private String resetValue = null;
	private String[] resetValueStrings = null;

	/**
	 * The single-string and array forms are separate; each constructor leaves the fields of the
	 * other form null.
	 */
	public ValidationEntry(String fieldName, String errorMesage) {
		this.fieldName = fieldName;
		this.errorMesage = errorMesage;
	}

	public ValidationEntry(String fieldName, String errorMesage, String resetValue) {
		this.fieldName = fieldName;
		this.errorMesage = errorMesage;
		this.resetValue = resetValue;
	}

	/**
	 * The arrays are stored as given, so later changes by the caller show through the getters.
	 */
	public ValidationEntry(String fieldName, String[] errorStrings) {
		this.fieldName = fieldName;
		this.errorStrings = errorStrings;

	}

	/**
	 * Nothing ties resetValueStrings to errorStrings in length or order here.
	 */
	public ValidationEntry(String fieldName, String[] errorStrings, String[] resetValueStrings) {
		this.fieldName = fieldName;
		this.errorStrings = errorStrings;
		this.resetValueStrings = resetValueStrings;

	} 

	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * @param fieldName
	 *            the fieldName to set
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * @return the errorMesage
	 */
	public String getErrorMesage() {
		return errorMesage;
	}

	/**
	 * @param errorMesage
	 *            the errorMesage to set
	 */
	public void setErrorMesage(String errorMesage) {
		this.errorMesage = errorMesage;
	}

	/**
	 * @return the errorStrings
	 */
	public String[] getErrorStrings() {
		return errorStrings;
	}

	/**
	 * @param errorStrings
	 *            the errorStrings to set
	 */
	public void setErrorStrings(String[] errorStrings) {
		this.errorStrings = errorStrings;
	}

	/**
	 * @return the resetValue
	 */
	public String getResetValue() {
		return resetValue;
	}

	/**
	 * @param resetValue
	 *            the resetValue to set
	 */
	public void setResetValue(String resetValue) {
		this.resetValue = resetValue;
	}

	/**
	 * @return the resetValueStrings
	 */
	public String[] getResetValueStrings() {
		return resetValueStrings;
	}

	/**
	 * @param resetValueStrings
	 *            the resetValueStrings to set
	 */
	public void setResetValueStrings(String[] resetValueStrings) {
		this.resetValueStrings = resetValueStrings;
	}
}
