/*
 * Validates a breadcrumb string. Each '&' is masked, then the rule name and the value are decoded
 * by a shared percent-and-JavaScript encoder. The decoded value goes to the application's web
 * validation helper, which checks it against the whitelist regex stored under the rule name plus a
 * fixed suffix. When validation passes, the original input is returned unchanged. Canonicalization
 * problems surface as SCValidationException.
 */
package com.obbenor.webchannel.core.security.xss.rules;

import com.obbenor.security.dv.SCCodecsManager;
import com.obbenor.security.dv.SCJavaValidationRule;
import com.obbenor.security.dv.SCValidationException;
import com.obbenor.security.dv.web.SCUIWebValidationContext;
import com.obbenor.security.dv.web.SCUIWebValidationHelper;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.owasp.esapi.Encoder;
import org.owasp.esapi.codecs.Codec;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.reference.DefaultEncoder;

/**
 * SWCBreadCrumbStringValidationRule validates legal inputs allowed for a breadcrumb string
 *
 */
public class SWCBreadCrumbStringValidationRule extends SCJavaValidationRule<SCUIWebValidationContext> {

    private static final Logger log = Logger.getLogger(SWCBreadCrumbStringValidationRule.class);

    /**
     * Suffix added to the rule name to form the whitelist property key; for a rule named _bcs_ the
     * key becomes _bcs_.W_LIST_REG_EXP.
     */
    private String whitelistRegex_propKey_extn = ".W_LIST_REG_EXP";

    public String getValidInput(String context, String input) throws SCValidationException {
        // Only the rule named _bcs_ logs here: at debug when that level is enabled, otherwise at
        // info.
        if (name.equals("_bcs_")) {
            if (log.isDebugEnabled()) {
                log.debug("Validating Bread-crumb string for context : " + context);
            } else {
                log.info("Validating Bread-crumb string for context : " + context);
            }
        }
        // Input that YFCCommon.isVoid accepts is returned as is, skipping canonicalization and
        // validation.
        if (YFCCommon.isVoid(input)) return input;

        String sanitizedInput = input;
        
        /**
         * Replace each '&' in the 'input' parameter with the 0x14 character
         * before canonicalizing.
         */
        if (input.contains("&")) {
            char[] cc = { (char) 20 };
            // The replacement affects only the copy that gets validated; the method still returns
            // the original input with its '&' characters.
            sanitizedInput = input.replaceAll("\\&", new String(cc));
        }

        //first, let's shred
        name = myCanonicalize(context, name);
        // The inherited name field was reassigned to its canonicalized form just above, so the
        // decoded name appears in both the message and the regex key.
        sanitizedInput = myCanonicalize(context, sanitizedInput);
        SCUIWebValidationContext validationContext = getValidationContext();
        // The helper is chosen by the application id of the current validation context.
        SCUIWebValidationHelper helper = SCUIWebValidationHelper.getInstanceFor(validationContext.getApplicationId());
        // the whitelist regex is looked up under the key <name>.W_LIST_REG_EXP

        helper.getValid("HTTP parameter value (Name:" + name + ")", sanitizedInput, name + whitelistRegex_propKey_extn,
                "HTTPParameterValue", validationContext.getRequest(), validationContext.getResponse());
        // Returns input rather than sanitizedInput, so callers keep the original text including
        // any percent or JavaScript escapes.
        return input;
    }

    public String getSafe(String context, String input) {
        return "";
    }

    /**
     * Returns the input unchanged; decoding happens only through myCanonicalize inside
     * getValidInput.
     */
    public String canonicalize(String context, String input) {
        return input;
    }

    /**
     * Canonicalizes the input with the percentage and javascript codecs.
     * @throws SCValidationException if the input cannot be canonicalized
     */
    private String myCanonicalize(String context, String input) throws SCValidationException {
        Encoder encoder = getQueryStringEncoder();
        try {
            return encoder.canonicalize(input);
        } catch (IntrusionException e) {
            // An IntrusionException from ESAPI canonicalization, such as one raised for multiple
            // or mixed encoding, is rethrown as SCValidationException carrying the caller's
            // context.
            throw new SCValidationException(context + ": Invalid query string. Encoding problem detected.",
                    "Error canonicalizing query string part", e, context);
        }
    }
    
    /**
     * Null until first use, then one encoder shared by every instance of this rule.
     */
    private static Encoder queryStringEncoder = null;
    private static Encoder getQueryStringEncoder() {
        // Returns without locking once the encoder exists; otherwise it defers to the synchronized
        // builder.
        if(queryStringEncoder != null) return queryStringEncoder;
        else
            return createAndReturnEncoder();
    }
     
    private static synchronized Encoder createAndReturnEncoder() {
        // Checked again under the class lock, so threads that both passed the unlocked check build
        // the encoder only once.
        if(queryStringEncoder != null) return queryStringEncoder;
        ArrayList<Codec> list = new ArrayList<Codec>();
        list.add(SCCodecsManager.getCodec("percentageCodec")); // percentage decoding
        list.add(SCCodecsManager.getCodec("javascriptCodec")); // javascript decoding
        // The percent codec is added first and the JavaScript codec second. DefaultEncoder
        // receives only their class names and creates its own codec instances from them.
        queryStringEncoder = new DefaultEncoder(list.stream().map(c -> c.getClass().getName()).collect(java.util.stream.Collectors.toList())); // ESAPI 2.2 takes codec class names
        return queryStringEncoder;
    }
    
}
