/*
 * Extends the XWork string length field validator so that, when no maximum length is configured,
 * the limit comes from the size of a database data type in YFCDataTypeRepository. The type is
 * either set directly through swcType or resolved from the attribute name in swcAttr. Each setter
 * re-runs checkMaxLength, which only fills in a length while the inherited one is negative. Field
 * values that the standard lookup cannot find fall back to SWCFieldValidatorUtil.
 */
package com.obbenor.webchannel.core.validators;

import com.opensymphony.xwork2.validator.ValidationException;
import com.opensymphony.xwork2.validator.validators.StringLengthFieldValidator;
import com.yantra.yfc.util.YFCDataTypeRepository;

import org.apache.log4j.Logger;

public class SWCStringLengthFieldValidator extends StringLengthFieldValidator {

	private static final Logger log = Logger.getLogger(SWCStringLengthFieldValidator.class);

	private String swcAttr;
	private String swcType;

	/**
	 * Returns the data type's size, or -1 when there is no type name, no matching data type, or a
	 * negative size.
	 */
	private int lookupMaxLength() {
		int len = -1;

		if(log.isDebugEnabled()) {
			log.debug("> lookupMaxLength");
		}

		// Stores the resolved type in the field, so later calls skip the attribute lookup; a
		// swcType that was set explicitly is never replaced by one derived from swcAttr.
		if (swcType == null && swcAttr != null) {
			swcType = lookupSwcType(swcAttr);
		}
		if(log.isDebugEnabled()) {
			log.debug("  swcType=" + swcType);
		}

		if (swcType != null) {

			YFCDataTypeRepository.DataType dataType = YFCDataTypeRepository.getInstance().getDBDataType(swcType);
			if(log.isDebugEnabled()) {
				log.debug("  dataType=" + dataType);
			}

			if (dataType != null) {
				int dataTypeLen = dataType.getSize();
				// A negative size counts as unknown and leaves len at -1, so checkMaxLength
				// changes nothing.
				if (dataTypeLen > -1) {
					len = dataTypeLen;
				}
			}
		}
		return len;
	}

	/**
	 * Looks up the data type name registered for the given attribute.
	 * 
	 * @param attributeName
	 * @return the data type name, or null if none is registered
	 */
	private String lookupSwcType(String attributeName) {
		if(log.isDebugEnabled()) {
			log.debug("> lookupSwcType, attributeName=" + attributeName);
		}
		String dataTypeName = YFCDataTypeRepository.getInstance().getDataTypeForAttribute(attributeName);
		if(log.isDebugEnabled()) {
			log.debug("< lookupSwcType, dataTypeName=" + dataTypeName);
		}		
		return dataTypeName;
	}

	/**
	 * An explicit non-negative maxLength wins in either order. If it is set first, this check
	 * skips; if it is set later, it overwrites the looked-up value.
	 */
	private void checkMaxLength() {
		int maxLength = super.getMaxLength();
		if(maxLength < 0) {
			if(log.isDebugEnabled()) {
				log.debug("maxLength is not set, try to look up");
			}
			
			// A result of -1 leaves the configured negative length in place.
			int lookupMaxLength = lookupMaxLength();
			if(lookupMaxLength > -1) {
				if(log.isDebugEnabled()) {
					log.debug("use lookupMaxLength=" + lookupMaxLength);
				}
				setMaxLength(lookupMaxLength);
			}
		}
	}

	public String getSwcAttr() {
		return swcAttr;
	}

	public void setSwcAttr(String swcAttr) {
		if(log.isDebugEnabled()) {
			log.debug("> setSwcAttr, swcAttr=" + swcAttr);
		}
		this.swcAttr = swcAttr;
		// Once a length has been applied, a later setSwcType finds maxLength non-negative and has
		// no effect. For example, with swcAttr resolving to a size of 40, setting a different
		// swcType afterwards keeps 40.
		checkMaxLength();
	}

	public String getSwcType() {
		return swcType;
	}

	public void setSwcType(String swcType) {
		if(log.isDebugEnabled()) {
			log.debug("> setSwcType, swcType=" + swcType);
		}
		this.swcType = swcType;
		checkMaxLength();
	}

	@Override
	protected Object getFieldValue(String name, Object object) throws ValidationException {

		Object value = super.getFieldValue(name, object);
		
		// The fallback only runs when the standard value stack lookup yields null, and it passes
		// this validator's type to the helper.
		if (value == null) {
			String type = getValidatorType();
			value = SWCFieldValidatorUtil.getFallbackFieldValue(name, object, type);
		}

		return value;
	}

}
