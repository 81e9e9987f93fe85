/*
 * Validates the quantity typed into the item details form before an add-to-cart. The qtyBox
 * parameter is checked against the platform MinOrderQuantity rule. A localized addToCartError
 * entry is added to the ValidationInfo when the quantity is missing, rejected by the platform or
 * zero.
 */
package com.obbenor.webchannel.catalog;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.validators.AbstractWCFormFieldValidation;
import com.obbenor.webchannel.core.validators.ValidationEntry;
import com.obbenor.webchannel.core.validators.ValidationInfo;
import com.obbenor.webchannel.core.validators.WCValidationUtils;
import com.yantra.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Map;

public class ItemDetailsValidation extends AbstractWCFormFieldValidation
{
  Map parameters = new HashMap();
  IWCContext wcContext = null;
  public static final String CATALOG_RESOURCE_PACKAGE_STRING = "com.obbenor.webchannel.catalog.package";
  public static final String DEFAULT_RESOURCE_PACKAGE_STRING = "com.obbenor.webchannel.package";

  public void validate(Map parameters, ValidationInfo jsonData, IWCContext wcContext)
  {
    this.parameters = parameters;
    this.wcContext = wcContext;

    String enteredQtyStr = WCValidationUtils.getParameterValue("qtyBox", parameters);

    // A null or empty quantity skips the checks and gets the same message as a zero quantity.
    if (!YFCCommon.isVoid(enteredQtyStr)) {
      String platformValidationErrorMessage = WCValidationUtils.validateFieldValue("qtyBox", enteredQtyStr, "MinOrderQuantity", wcContext);
      String[] errorStringArgs = new String[1];

      // The platform message is localized from the default package and passed as the argument of
      // the catalog CatalogInvalidQuantity message.
      if (platformValidationErrorMessage != null) {
        errorStringArgs[0] = getLocalizedErrorMessage(platformValidationErrorMessage, "com.obbenor.webchannel.package", wcContext);
        jsonData.add(new ValidationEntry("addToCartError", getLocalizedErrorMessage("CatalogInvalidQuantity", errorStringArgs, "com.obbenor.webchannel.catalog.package", wcContext)));
      } else if (Double.parseDouble(enteredQtyStr) == 0.0) {
        jsonData.add(new ValidationEntry("addToCartError", getLocalizedErrorMessage("select.positive.numeric.value", "com.obbenor.webchannel.catalog.package", wcContext)));
      }

    }
    else
    {
      jsonData.add(new ValidationEntry("addToCartError", 
        getLocalizedErrorMessage("select.positive.numeric.value", "com.obbenor.webchannel.catalog.package", wcContext)));
    }
  }
}
