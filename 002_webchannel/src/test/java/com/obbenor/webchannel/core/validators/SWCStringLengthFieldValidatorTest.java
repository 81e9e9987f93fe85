/*
 * Checks how SWCStringLengthFieldValidator derives its maximum length from swcAttr, and when an
 * earlier setting takes precedence.
 */
package com.obbenor.webchannel.core.validators;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SWCStringLengthFieldValidatorTest {

    @Test
    public void maxLengthComesFromTheAttributesDataType() {
        SWCStringLengthFieldValidator v = new SWCStringLengthFieldValidator();
        // With nothing else set, ZipCode yields type Text-35 and a maximum length of 35.
        v.setSwcAttr("ZipCode");
        assertEquals(35, v.getMaxLength());
        assertEquals("Text-35", v.getSwcType());
    }

    @Test
    public void aConfiguredMaxLengthOrTypeWins() {
        SWCStringLengthFieldValidator v = new SWCStringLengthFieldValidator();
        // A type set before the attribute wins: Text-64 gives 64, not ZipCode's 35.
        v.setSwcType("Text-64");
        v.setSwcAttr("ZipCode");
        assertEquals(64, v.getMaxLength());

        v = new SWCStringLengthFieldValidator();
        v.setMaxLength(10);
        v.setSwcAttr("EMailID");
        assertEquals(10, v.getMaxLength());
    }

    @Test
    public void unknownAttributeLeavesNoLimit() {
        SWCStringLengthFieldValidator v = new SWCStringLengthFieldValidator();
        v.setSwcAttr("NoSuchAttribute");
        // An unknown attribute leaves the maximum length at -1.
        assertEquals(-1, v.getMaxLength());
    }
}
