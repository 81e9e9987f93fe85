/*
 * Checks that CommerceContextHelper caches the cart in context per HTTP session. A cart override
 * is seen by later contexts on the same session until the cache is flushed. A guest context starts
 * with no cart.
 */
package com.obbenor.webchannel.order.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.TestContexts;
import com.obbenor.webchannel.core.IWCContext;
import com.yantra.interop.japi.YIFClientFactory;

import javax.servlet.http.HttpSession;

import org.junit.Test;

public class CommerceContextHelperTest {

    @Test
    public void theCartInContextIsKeptInTheSessionUntilFlushed() throws Exception {
        // buyer1's cart OH100003 becomes the one changed last
        YIFClientFactory.getInstance().invoke("changeOrder", SCXmlUtils.createFromString("<Order OrderHeaderKey='OH100003'/>"));
        // One session is shared by every context built below, which is what lets the cached cart
        // key outlive a single context.
        HttpSession session = TestContexts.session();
        IWCContext ctx = TestContexts.buyer(session);

        assertEquals("OH100003", CommerceContextHelper.getCartInContextOrderHeaderKey(ctx));
        CommerceContext cart = new CommerceContextHelper().getCartInContext(ctx);
        assertEquals(2, cart.getMajorLineCount());
        assertEquals("USD", ctx.getEffectiveCurrency());

        // Overriding with _NONE_ makes a fresh context on the same session report no cart key.
        CommerceContextHelper.overrideCartInContext(ctx, "_NONE_");
        assertNull(CommerceContextHelper.getCartInContextOrderHeaderKey(TestContexts.buyer(session)));

        // Flushing drops the cached value, so the next lookup finds OH100003 again.
        CommerceContextHelper.flushCartInContextCache(ctx);
        assertEquals("OH100003", CommerceContextHelper.getCartInContextOrderHeaderKey(TestContexts.buyer(session)));
    }

    @Test
    public void aGuestHasNoCartUntilOneIsPutInContext() {
        IWCContext guest = TestContexts.context(TestContexts.session());
        assertNull(CommerceContextHelper.getCartInContextOrderHeaderKey(guest));
    }
}
