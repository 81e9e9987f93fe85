/*
 * Runs WCXmlBindingEntryEvaluator over one plain entry and two repeating entries against an order
 * that has only OrderLines. It checks the values, keyed by concrete XPaths, and that the missing
 * elements are built in the input.
 */
package com.obbenor.webchannel.core.binding;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.junit.Test;
import org.w3c.dom.Element;

import com.obbenor.webchannel.utilities.XMLUtilities;

public class WCXmlBindingEntryEvaluatorTest {

    private static IWCXmlBindingSource source() {
        // orderKey gives one value; items[] and notes[] give lists, and the first note is null.
        return new IWCXmlBindingSource() {
            public String getVariable(String name) {
                return "orderKey".equals(name) ? "K1" : null;
            }

            public List<String> getVariableValues(String name) {
                return "items[]".equals(name) ? Arrays.asList("ITEM-A", "ITEM-B")
                        : "notes[]".equals(name) ? Arrays.asList(null, "N2") : null;
            }

            public String getSourceName() {
                return "test";
            }
        };
    }

    @Test
    public void expandsRepeatingStepsAndBuildsTheMissingElements() throws Exception {
        Stack<IWCXmlBindingSource> stack = new Stack<IWCXmlBindingSource>();
        stack.push(source());
        Element input = XMLUtilities.getElementFromString("<Order><OrderLines/></Order>");
        List<WCXmlBindingEntry> entries = Arrays.asList(
                new WCXmlBindingEntry("orderKey", "/Order/@OrderHeaderKey", false),
                new WCXmlBindingEntry("items[]", "/Order/OrderLines/OrderLine[]/Item/@ItemID", true),
                new WCXmlBindingEntry("notes[]", "/Order/OrderLines/OrderLine[]/@Note", true));

        Map<String, String> values = new WCXmlBindingEntryEvaluator(stack).evaluate(entries, input);

        // Each "[]" step becomes a position, one for each list value: ITEM-A goes to OrderLine[1]
        // and ITEM-B to OrderLine[2].
        assertEquals("K1", values.get("/Order/@OrderHeaderKey"));
        assertEquals("ITEM-A", values.get("/Order/OrderLines/OrderLine[1]/Item/@ItemID"));
        assertEquals("ITEM-B", values.get("/Order/OrderLines/OrderLine[2]/Item/@ItemID"));
        assertEquals("N2", values.get("/Order/OrderLines/OrderLine[2]/@Note"));
        // The null first note adds no entry, so there are 1 + 2 + 1 = 4 values.
        assertEquals(4, values.size());
        // Both order lines gained an Item whose ItemID is empty, so values are returned, not
        // written into the input.
        assertEquals(2, XMLUtilities.getElements(input, "/Order/OrderLines/OrderLine/Item[@ItemID='']").size());
    }
}
