/*
 * Checks that SWCValidationRulesInjector loads the rule properties files named by servlet
 * context-params, and that the validation helper for the context path "/grammar" then applies
 * those rules. The servlet context and config are JDK dynamic proxies. load() runs once before all
 * tests. Each test then validates inputs as HTTP parameter values under a given parameter name,
 * through the shared helper.
 */
package com.obbenor.webchannel.core.security.xss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obbenor.security.dv.SCJavaValidationRule;
import com.obbenor.security.dv.SCValidationException;
import com.obbenor.security.dv.web.SCUIWebValidationContext;
import com.obbenor.security.dv.web.SCUIWebValidationHelper;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.BeforeClass;
import org.junit.Test;

public class SWCValidationRulesInjectorTest {

    /** A JAVA_IMPL target: tags the input with the name it was registered under. */
    public static class NamingRule extends SCJavaValidationRule<SCUIWebValidationContext> {
        /**
         * Prefixes the input with the inherited name field and a colon, so a rule registered as
         * Flag turns input on into Flag:on.
         */
        public String getValidInput(String context, String input) {
            return name + ":" + input;
        }
    }

    /** Servlet context double: the context path and the context-params, nothing else. */
    public static ServletContext context(final String path, String... params) {
        // params is read as alternating key, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        final Map<String, String> init = new HashMap<String, String>();
        for (int i = 0; i < params.length; i += 2) {
            init.put(params[i], params[i + 1]);
        }
        // Apart from getContextPath, every call is answered with init.get(args[0]), so
        // getInitParameter(name) returns the mapped file or null.
        return (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(), new Class[] { ServletContext.class },
                (proxy, m, args) -> m.getName().equals("getContextPath") ? path : init.get(args[0]));
    }

    /**
     * Uses the same path, /grammar, that load() gives the context double; the tests depend on the
     * two matching.
     */
    private static final SCUIWebValidationHelper helper = SCUIWebValidationHelper.getInstanceFor("/grammar");

    @BeforeClass
    public static void load() {
        // Base and extension files for input-type rules and for parameter-value rules.
        final ServletContext ctx = context("/grammar", "wc-input-type-validation-rule-properties", "xss/input-rules.properties",
                "wc-input-type-validation-rule-properties-extn", "xss/input-rules-extn.properties",
                "wc-param-value-validation-rule-properties", "xss/param-rules.properties",
                "wc-param-value-validation-rule-properties-extn", "xss/param-rules-extn.properties");
        // Every ServletConfig method returns ctx, so getServletContext yields the double above.
        ServletConfig config = (ServletConfig) Proxy.newProxyInstance(ServletConfig.class.getClassLoader(),
                new Class[] { ServletConfig.class }, (proxy, m, args) -> ctx);
        new SWCValidationRulesInjector(config).loadAll();
    }

    /**
     * Validates input as an HTTPParameterValue named name and returns the accepted value; a
     * rejection throws SCValidationException.
     */
    private static String value(String name, String input) throws SCValidationException {
        return helper.getValid("test", input, name, "HTTPParameterValue", null, null);
    }

    /**
     * Succeeds only when validation throws; a returned value fails the test with name=input.
     */
    private static void refused(String name, String input) {
        try {
            value(name, input);
            fail(name + "=" + input + " passed");
        } catch (SCValidationException expected) {
        }
    }

    @Test
    public void namedRuleChecksEveryPatternAndTheLengths() throws Exception {
        assertEquals("Y1234", value("OrderNo", "Y1234"));
        refused("OrderNo", "A1234");   // second whitelist
        refused("OrderNo", "Y12b");    // first whitelist
        refused("OrderNo", "Y1");      // MIN_LENGTH
        refused("OrderNo", "Y123456"); // lower-case max_length key; MAX_LENGTH-1 ignored
        refused("OrderNo", "");        // ALLOW_NULL not set
    }

    @Test
    public void defaultRuleServesUnnamedInputsAndGlobalRuleServesAll() throws Exception {
        // Unknown has no rule of its own, so the default rule decides: lower-case and empty input
        // pass, while upper-case and script are refused.
        assertEquals("abc", value("Unknown", "abc"));
        assertEquals("", value("Unknown", ""));
        refused("Unknown", "ABC");
        refused("Unknown", "script");
        refused("Note", "a script");
        // A null name validated as an HTTPParameterName accepts Y, while the same null name as a
        // value refuses !.
        assertEquals("Y", helper.getValid("test", "Y", null, "HTTPParameterName", null, null));
        refused(null, "!");
    }

    @Test
    public void extensionReplacesBaseRulesAndJavaImplIsNamed() throws Exception {
        assertEquals("two words", value("Note", "two words"));
        assertEquals("Flag:on", value("Flag", "on"));
    }

    @Test
    public void paramValueRulesAllowNullAndTheExtensionWins() throws Exception {
        // CustomerID accepts the empty string but refuses abc.
        assertEquals("", value("CustomerID", ""));
        refused("CustomerID", "abc");
        assertEquals("AB1", value("ItemID", "AB1"));
    }
}
