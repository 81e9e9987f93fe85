// Stand-in for the platform's validation-rule registry: per application, rules by (input name, input type).
package com.obbenor.security.dv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SCValidator {

    // Rules named "_default_" check inputs of a type that have no rules of their own; "_global_" ones check every input of the type.
    public static final String DEFAULT = "_default_";
    public static final String GLOBAL = "_global_";

    private static final Map<String, SCValidator> instances = new HashMap<String, SCValidator>();

    // input type -> input name -> rules
    private final Map<String, Map<String, ArrayList<ISCValidationRule>>> rules = new HashMap<String, Map<String, ArrayList<ISCValidationRule>>>();

    public static synchronized SCValidator getInstanceFor(String applicationId) {
        SCValidator validator = instances.get(applicationId);
        if (validator == null) {
            validator = new SCValidator();
            instances.put(applicationId, validator);
        }
        return validator;
    }

    public synchronized void addRule(ISCValidationRule rule, String inputType) {
        Map<String, ArrayList<ISCValidationRule>> byName = rules.get(inputType);
        if (byName == null) {
            byName = new HashMap<String, ArrayList<ISCValidationRule>>();
            rules.put(inputType, byName);
        }
        ArrayList<ISCValidationRule> list = byName.get(rule.getName());
        if (list == null) {
            list = new ArrayList<ISCValidationRule>();
            byName.put(rule.getName(), list);
        }
        list.add(rule);
    }

    /** A copy of the rules for that name and type, empty when there are none. */
    public synchronized ArrayList<ISCValidationRule> getRules(String inputName, String inputType) {
        Map<String, ArrayList<ISCValidationRule>> byName = rules.get(inputType);
        ArrayList<ISCValidationRule> list = byName == null ? null : byName.get(inputName);
        return list == null ? new ArrayList<ISCValidationRule>() : new ArrayList<ISCValidationRule>(list);
    }

    public synchronized void removeRules(String inputName, String inputType) {
        Map<String, ArrayList<ISCValidationRule>> byName = rules.get(inputType);
        if (byName != null) {
            byName.remove(inputName);
        }
    }

    public void removeDefaultRules(String inputType) {
        removeRules(DEFAULT, inputType);
    }

    public void removeGlobalRules(String inputType) {
        removeRules(GLOBAL, inputType);
    }
}
