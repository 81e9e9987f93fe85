package com.obbenor.webchannel.order.email;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.validators.AbstractWCFormFieldValidation;
import com.obbenor.webchannel.core.validators.ValidationEntry;
import com.obbenor.webchannel.core.validators.ValidationInfo;
import com.obbenor.webchannel.core.validators.WCValidationUtils;
import com.yantra.yfc.util.YFCCommon;

import java.util.Map;

/**
 * Email order form validation
*/
public class EmailOrderValidation extends AbstractWCFormFieldValidation {

    public static final String ORDER_RESOURCE_PACKAGE_STRING = "com.obbenor.webchannel.order.package";

    public void validate(Map parameters, ValidationInfo jsonData, IWCContext wcContext) { 

        // check for "To" address
        validateRequired(parameters, jsonData, "toAddress", wcContext);

        // Validate the email addresses if entered
        String errorMessage = "";
        String toAddressValue = WCValidationUtils.getParameterValue("toAddress", parameters);
        String ccAddressValue = WCValidationUtils.getParameterValue("ccAddress", parameters);

        // Value for To field is a required value
        if(!YFCCommon.isVoid(toAddressValue)){
            // A nonempty return value is an error key, localized from the order resource package.
            errorMessage = WCValidationUtils.validateEmailAddress(toAddressValue, wcContext);
        }

        // Populate the error map with the appropriate field name and message
        //
        if(!YFCCommon.isVoid(errorMessage)){
            jsonData.add(new ValidationEntry("toAddress",  getLocalizedErrorMessage(errorMessage, ORDER_RESOURCE_PACKAGE_STRING, wcContext)));
        }

        // Value for CC field is optional  but when entered, validate
        //
        if(!YFCCommon.isVoid(ccAddressValue)){
            errorMessage = WCValidationUtils.validateEmailAddress(ccAddressValue, wcContext);
            if(!YFCCommon.isVoid(errorMessage)){
                jsonData.add(new ValidationEntry("ccAddress",  getLocalizedErrorMessage(errorMessage, ORDER_RESOURCE_PACKAGE_STRING, wcContext)));
            }
        }  
    }
}
