/*
 * Checks that SpendingLimitCurrency and ApproverUserId are supplied when the SpendingLimit field
 * is, using the base class's conditional required check. Call arguments are also kept in instance
 * fields. The field names are added to conditllyReqdFieldsForSpendLimit on every validate call.
 */
package com.obbenor.webchannel.profile.user;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.validators.AbstractWCFormFieldValidation;
import com.obbenor.webchannel.core.validators.ValidationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 *Server side validation of the spending limit fields.
 */
public class ManageSpendingLimitValidation extends AbstractWCFormFieldValidation{


        /**
         * Resource package for this profile area's localized messages.
         */
        public static final String USER_RESOURCE_PACKAGE_STRING = "com.obbenor.webchannel.profile.user.package";


        Map parameters = new HashMap();

        IWCContext wcContext = null;
        List<String> reqdFields = new ArrayList<String>();
        List<String> conditllyReqdFieldsForSpendLimit = new ArrayList<String>();
        List<String> conditllyReqdFieldsForSpendProxyApprover = new ArrayList<String>();

        @Override
        public void validate(Map parameters, ValidationInfo jsonData, IWCContext wcContext) {

                this.parameters = parameters;
                this.wcContext = wcContext;

                // Names of the fields that become required once SpendingLimit has a value.
                this.conditllyReqdFieldsForSpendLimit.add("SpendingLimitCurrency");
                this.conditllyReqdFieldsForSpendLimit.add("ApproverUserId");

                //validate the required fields which need to be provided only if SpendingLimit is provided.
                for(String fieldName :this.conditllyReqdFieldsForSpendLimit) {
                        // SpendingLimit is the condition field each time, and any resulting error
                        // goes into jsonData.
                        validateRequiredFieldOnCondition(parameters, jsonData, "SpendingLimit", fieldName, wcContext);
                }

        }

}
