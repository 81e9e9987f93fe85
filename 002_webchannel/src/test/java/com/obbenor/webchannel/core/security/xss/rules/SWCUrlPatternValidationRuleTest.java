/*
 * Loads a single input-type rules file for the context path "/url" and validates whole URLs as the
 * parameter named url. The test accepts a URL whose path, parameter names and values all pass. It
 * expects a refusal for encoded or invalid content and for paths the rules do not list.
 */
package com.obbenor.webchannel.core.security.xss.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obbenor.security.dv.SCValidationException;
import com.obbenor.security.dv.web.SCUIWebValidationHelper;
import com.obbenor.webchannel.core.security.xss.SWCValidationRulesInjector;
import com.obbenor.webchannel.core.security.xss.SWCValidationRulesInjectorTest;

import org.junit.BeforeClass;
import org.junit.Test;

public class SWCUrlPatternValidationRuleTest {

    private static final SCUIWebValidationHelper helper = SCUIWebValidationHelper.getInstanceFor("/url");

    @BeforeClass
    public static void load() {
        // Reuses the context double from SWCValidationRulesInjectorTest; only the input-type
        // properties param is set.
        new SWCValidationRulesInjector(SWCValidationRulesInjectorTest.context("/url",
                "wc-input-type-validation-rule-properties", "xss/url-rules.properties")).loadAll();
    }

    private static String url(String input) throws SCValidationException {
        return helper.getValid("test", input, "url", "HTTPParameterValue", null, null);
    }

    @Test
    public void checksUriNamesAndDecodedValues() throws Exception {
        // Parameters separated by &amp; are accepted and the URL comes back unchanged.
        assertEquals("/swc/order/details?OrderNo=Y1234&amp;Note=ab", url("/swc/order/details?OrderNo=Y1234&amp;Note=ab"));
        // Refused in turn: percent-encoded markup in a value, the same encoded twice, a bad
        // character in OrderNo, a hyphenated parameter name, the unlisted path order2, and order2
        // with an empty query.
        for (String bad : new String[] { "/swc/order?Note=%3Cscript%3Ealert(1)%3C%2Fscript%3E", "/swc/order?Note=%253Cscript%253E",
                "/swc/order?OrderNo=Y12%3C", "/swc/order?Bad-Name=ab", "/swc/order2?Note=ab", "/swc/order2?" }) {
            try {
                url(bad);
                fail(bad + " passed");
            } catch (SCValidationException expected) {
            }
        }
    }
}
