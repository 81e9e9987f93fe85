package com.obbenor.webchannel.core.security.xss.rules;

import com.obbenor.security.dv.SCCodecsManager;
import com.obbenor.security.dv.SCJavaValidationRule;
import com.obbenor.security.dv.SCValidationException;
import com.obbenor.security.dv.web.SCUIWebValidationContext;
import com.obbenor.security.dv.web.SCUIWebValidationHelper;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;

import org.owasp.esapi.Encoder;
import org.owasp.esapi.codecs.Codec;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.reference.DefaultEncoder;

/**
 * SWCUrlPatternValidationRule validates URLs, including the parameters of an optional query string.
 */
public class SWCUrlPatternValidationRule extends SCJavaValidationRule<SCUIWebValidationContext> {

    /**
     * Validates the URI and each name/value pair of the query string.
     * @throws SCValidationException if the URI or a parameter is not valid
     */
    public String getValidInput(String context, String uriWithQueryString) throws SCValidationException {
        // Null or empty input is returned unchanged without any validation.
        if (YFCCommon.isVoid(uriWithQueryString)) return uriWithQueryString;
        SCUIWebValidationContext validationContext = getValidationContext();
        SCUIWebValidationHelper helper = SCUIWebValidationHelper.getInstanceFor(validationContext.getApplicationId());

        if (uriWithQueryString.contains("?")) {
            // Only the first '?' splits the URI from the query, so any later '?' stays part of the
            // query. For example, "a?b=1?c" gives the URI "a" and the query "b=1?c".
            int paramStartIndex = uriWithQueryString.indexOf('?');
            String uri = uriWithQueryString.substring(0, paramStartIndex);
            String input = uriWithQueryString.substring(paramStartIndex + 1, uriWithQueryString.length());
            // A URL that ends in '?' has an empty query, so only its URI part is validated below.
            String temp = input;
            // Splitting on "&" leaves empty pieces between consecutive separators, and those are
            // skipped below.
            String[] pairs = temp.split("&");
            for (int i = 0; i < pairs.length; i++) {
                String pair = pairs[i];
                //Escaping pattern 1: Escape string similar to 'abc=abc&&'
                if ("".equals(pair)) {
                    continue;
                }
                // A pair with no '=' is treated as a name whose value is empty.
                String name = pair;
                String value = "";
                if (pair.contains("=")) {
                    // The limit of 2 keeps any later '=' inside the value. For example, "a=b=c"
                    // gives the name "a" and the value "b=c".
                    String[] param = pair.split("=", 2);
                    name = param[0];
                    value = param[1];
                }
                // if name begins with amp;, then it is escaped pattern part 2.
                //Escaping pattern 2: Escape string similar to 'abc&amp;abc=abc'
                if (name.startsWith("amp;"))
                    name = name.substring(
                            4,
                            name.length()); // string was of the form &amp;param. variable "name" is now just left with "param"
                // shred
                name = myCanonicalize(context, name);
                // Name and value are decoded before validation, so encoded forms are checked in
                // their decoded shape.
                value = myCanonicalize(context, value);

                // for each param instance, validate <name> as <value>
                helper.getValid("HTTP parameter value (Name:" + name + ")", value, name, "HTTPParameterValue",
                        validationContext.getRequest(), validationContext.getResponse());
                // Each value is validated under the rule keyed by its own parameter name, and the
                // name itself is then checked as a generic parameter name.
                helper.getValid("HTTP parameter name", name, null, "HTTPParameterName", validationContext.getRequest(),
                        validationContext.getResponse());
            }
            // The URI is validated only after every query parameter has passed.
            helper.getValid("HTTP URI", uri, null, "HTTPURI", validationContext.getRequest(), validationContext.getResponse());
        } else {
            helper.getValid("HTTP URI", uriWithQueryString, null, "HTTPURI", validationContext.getRequest(),
                    validationContext.getResponse());
        }
        return uriWithQueryString;
    }

    /**
     * This rule never produces a sanitized value; it always returns an empty string.
     */
    public String getSafe(String context, String input) {
        return "";
    }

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
            throw new SCValidationException(context + ": Invalid query string. Encoding problem detected.",
                    "Error canonicalizing query string part", e, context);
        }
    }

    /**
     * The encoder is built lazily and shared across instances, using a double check with the build
     * inside the synchronized method.
     */
    private static Encoder queryStringEncoder = null;

    private static Encoder getQueryStringEncoder() {
        if (queryStringEncoder != null) return queryStringEncoder;
        else
            return createAndReturnEncoder();
    }

    private static synchronized Encoder createAndReturnEncoder() {
        if (queryStringEncoder != null) return queryStringEncoder;
        ArrayList<Codec> list = new ArrayList<Codec>();
        // The codec order is percent decoding first, then JavaScript decoding.
        list.add(SCCodecsManager.getCodec("percentageCodec")); // percentage decoding
        list.add(SCCodecsManager.getCodec("javascriptCodec")); // javascript decoding
        queryStringEncoder = new DefaultEncoder(list.stream().map(c -> c.getClass().getName()).collect(java.util.stream.Collectors.toList())); // ESAPI 2.2 takes codec class names
        return queryStringEncoder;
    }

}
