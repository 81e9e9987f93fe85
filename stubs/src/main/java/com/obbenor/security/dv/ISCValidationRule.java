// Stand-in for the platform's data-validation rule contract: a named check of one input.
package com.obbenor.security.dv;

public interface ISCValidationRule {

    String getName();

    void setName(String name);

    /** Returns the valid (canonical) input, or throws when the input breaks the rule. */
    String getValidInput(String context, String input) throws SCValidationException;
}
