package com.obbenor.webchannel.core.context;

import com.obbenor.webchannel.core.IWCContextBuilder;

import javax.servlet.http.HttpSession;

/**
 *
 *         WCContextFactory is used to create and return the Builder for the WC context.
 */
public class WCContextFactory {

    /**
     * Retrieves an instance of the builder for the wC context. If none exists in the session, a new instance is created.
     *
     * @param session
     *            the session
     * @return the builder
     */
    public static IWCContextBuilder getBuilder(HttpSession session) {
        // check if the builder already exists in the context. If yes, return that
        Object obj = session.getAttribute("WC_CONTEXT_BUILDER");

        // If present, then use the existing one. So perform synchronization only if none was found.
        if (obj != null) {
            // Fast path without locking; only a missing builder needs the synchronized double
            // check below.
            return (IWCContextBuilder) obj;
        }

        // Re-reads under the session lock so two concurrent requests cannot each create and store
        // a different builder.
        synchronized (session) {
            // now check if another thread has added it when the current thread was waiting on this lock.
            obj = session.getAttribute("WC_CONTEXT_BUILDER");

            if (obj == null) {
                // The builder created here has no SCUI context, and its accessors fail until one
                // is set.
                IWCContextBuilder builder = new WCContext();

                session.setAttribute("WC_CONTEXT_BUILDER", builder);

                return builder;
            } else {
                return (IWCContextBuilder) obj;
            }
        }
    }

    /**
     * Store the WC Context builder instance in the session. If one exists, it replaces with this one.
     *
     * @param session
     *            the session instance to store in
     * @param builder
     *            the builder instance to store in
     */
    public static void setBuilderInSession(HttpSession session, IWCContextBuilder builder) {
        // Locks the same session monitor as getBuilder so a replacement cannot interleave with the
        // check-then-create there.
        synchronized (session) {
            session.setAttribute("WC_CONTEXT_BUILDER", builder);
        }
    }

}
