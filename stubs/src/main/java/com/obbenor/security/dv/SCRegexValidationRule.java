// Stand-in for the platform's regular-expression validation rule: canonicalizes the input, then checks null, length and patterns.
package com.obbenor.security.dv;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.owasp.esapi.errors.IntrusionException;

public class SCRegexValidationRule implements ISCValidationRule {

    private String name;
    private final List<Pattern> whitelist = new ArrayList<Pattern>();
    private final List<Pattern> blacklist = new ArrayList<Pattern>();
    private int minLength = 0;
    private int maxLength = Integer.MAX_VALUE;
    private boolean allowNull = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addWhitelistPattern(String regex) {
        whitelist.add(Pattern.compile(regex));
    }

    public void addBlacklistPattern(String regex) {
        blacklist.add(Pattern.compile(regex));
    }

    public void setMinimumLength(int minLength) {
        this.minLength = minLength;
    }

    public void setMaximumLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setAllowNull(boolean allowNull) {
        this.allowNull = allowNull;
    }

    /** Every whitelist pattern must match the whole canonical input, and no blacklist pattern may. */
    public String getValidInput(String context, String input) throws SCValidationException {
        if (input == null || input.length() == 0) {
            if (allowNull) {
                return input;
            }
            throw fail(context, "Input required", input);
        }
        String canonical;
        try {
            canonical = SCEncoder.getEncoder().canonicalize(input);
        } catch (IntrusionException e) {
            throw new SCValidationException(context + ": Invalid input. Encoding problem detected.", e.getLogMessage(), e, context);
        }
        if (canonical.length() < minLength || canonical.length() > maxLength) {
            throw fail(context, "Invalid length", input);
        }
        for (Pattern p : whitelist) {
            if (!p.matcher(canonical).matches()) {
                throw fail(context, "Invalid input, not matching " + p.pattern(), input);
            }
        }
        for (Pattern p : blacklist) {
            if (p.matcher(canonical).matches()) {
                throw fail(context, "Invalid input, matching " + p.pattern(), input);
            }
        }
        return canonical;
    }

    private SCValidationException fail(String context, String what, String input) {
        return new SCValidationException(context + ": " + what, "rule=" + name + ", input=" + input, context);
    }
}
