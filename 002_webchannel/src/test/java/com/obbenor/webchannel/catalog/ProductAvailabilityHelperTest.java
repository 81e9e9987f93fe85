/*
 * Checks how ProductAvailabilityHelper.calculateProductAvailablilityAcrossNodes sets a
 * ProductAvailability's status and expected date from a promise document. In that document PEN has
 * 4 available today and 10 in three days, while another item's 99 must not count.
 */
package com.obbenor.webchannel.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obbenor.framework.utils.SCXmlUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class ProductAvailabilityHelperTest {

    /**
     * Both dates come from the clock when the class loads; 3 × 86400000 ms is three days.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private static final String IN_3_DAYS = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 3 * 86400000L));

    /**
     * extraAssignment is appended as one more Assignment of PEN.
     */
    private static ProductAvailability check(String requestedQty, String extraAssignment) {
        String xml = "<Promise><SuggestedOption><Option><PromiseLines>"
                + "<PromiseLine ItemID='OTHER'><Assignments><Assignment ProductAvailDate='" + TODAY + "' Quantity='99'/></Assignments></PromiseLine>"
                + "<PromiseLine ItemID='PEN'><Assignments>"
                + "<Assignment ProductAvailDate='" + TODAY + "' Quantity='4'/>"
                + "<Assignment ProductAvailDate='" + IN_3_DAYS + "' Quantity='10'/>" + extraAssignment
                + "</Assignments></PromiseLine></PromiseLines></Option></SuggestedOption></Promise>";
        ProductAvailability pa = new ProductAvailability();
        pa.setItemID("PEN");
        pa.setRequestedQty(requestedQty);
        ProductAvailabilityHelper.calculateProductAvailablilityAcrossNodes(SCXmlUtils.createFromString(xml), pa);
        return pa;
    }

    @Test
    public void inStockWhenTodaysQuantityCoversTheRequest() {
        // A request of 4 is exactly today's 4, so there is no expected date.
        ProductAvailability pa = check("4", "");
        assertEquals("In_Stock", pa.getAvailabilityStatus());
        assertNull(pa.getExpectedAvailDt());
    }

    @Test
    public void outOfStockWithTheDateFutureSupplyCoversTheShortfall() {
        // Today's 4 leaves 8 short, and the 10 arriving in three days cover them, at midnight of
        // that day.
        ProductAvailability pa = check("12", "");
        assertEquals("Out_Of_Stock", pa.getAvailabilityStatus());
        assertEquals(IN_3_DAYS + "T00:00:00", pa.getExpectedAvailDt());
    }

    @Test
    public void unavailableWhenSupplyNeverCoversItOrAnAssignmentIsEmpty() {
        // 15 exceeds 4 + 10 = 14; an assignment with EmptyAssignmentReason makes even 1
        // unavailable.
        assertEquals("Unavailable", check("15", "").getAvailabilityStatus());
        assertEquals("Unavailable", check("1", "<Assignment EmptyAssignmentReason='NO_NODE'/>").getAvailabilityStatus());
    }
}
