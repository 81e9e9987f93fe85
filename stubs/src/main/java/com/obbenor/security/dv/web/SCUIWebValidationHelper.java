// Stand-in for the platform's web validation helper: validates a request input with an application's registered rules.
package com.obbenor.security.dv.web;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCJavaValidationRule;
import com.obbenor.security.dv.SCValidationException;
import com.obbenor.security.dv.SCValidator;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SCUIWebValidationHelper {

    private final String applicationId;

    private SCUIWebValidationHelper(String applicationId) {
        this.applicationId = applicationId;
    }

    public static SCUIWebValidationHelper getInstanceFor(String applicationId) {
        return new SCUIWebValidationHelper(applicationId);
    }

    /**
     * Runs the rules of ruleName and inputType (the type's default rules where ruleName has none or is null),
     * then the type's global rules, each on the previous one's output; returns the last output.
     */
    public String getValid(String context, String input, String ruleName, String inputType, HttpServletRequest request,
            HttpServletResponse response) throws SCValidationException {
        SCValidator validator = SCValidator.getInstanceFor(applicationId);
        ArrayList<ISCValidationRule> rules = ruleName == null ? new ArrayList<ISCValidationRule>() : validator.getRules(ruleName, inputType);
        if (rules.isEmpty()) {
            rules = validator.getRules(SCValidator.DEFAULT, inputType);
        }
        rules.addAll(validator.getRules(SCValidator.GLOBAL, inputType));
        String valid = input;
        for (ISCValidationRule rule : rules) {
            if (rule instanceof SCJavaValidationRule) {
                ((SCJavaValidationRule<SCUIWebValidationContext>) rule).setValidationContext(
                        new SCUIWebValidationContext(applicationId, request, response));
            }
            valid = rule.getValidInput(context, valid);
        }
        return valid;
    }
}
