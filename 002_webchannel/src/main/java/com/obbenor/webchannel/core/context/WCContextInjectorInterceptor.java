/*
 * Struts2 interceptor that gives each action implementing IWCContextAware the per-request web
 * channel context before the action runs. The context comes from WCContextHelper, which reuses the
 * instance cached on the request or builds one over the UI context. Other actions pass through
 * untouched, and any exception raised during lookup, injection or the rest of the chain is logged
 * and rethrown.
 */
package com.obbenor.webchannel.core.context;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.IWCContextAware;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

/**
 *
 *         WCContextInjectorInterceptor
 */

public class WCContextInjectorInterceptor extends AbstractInterceptor {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -5878430987256504735L;

    /** The Constant log. */
    private final Logger log = Logger.getLogger(WCContextInjectorInterceptor.class);

    /**
     * Inject wC context into the action invocation's value stack.
     *
     * @param invocation
     *            the invocation
     * @return the string
     * @throws Exception
     *             the exception
     * @see com.opensymphony.xwork2.interceptor.AbstractInterceptor#intercept(com.opensymphony.xwork2.ActionInvocation)
     */
    @Override
    public String intercept(ActionInvocation invocation) throws Exception {

        // Actions that are not context-aware return early, so no context is created or cached in
        // the request for them.
        if (!(invocation.getAction() instanceof IWCContextAware)) {
            if (log.isDebugEnabled()) {
                log.debug("Action is not an instance of IWCContextAware");
            }
            return invocation.invoke();
        }

        IWCContextAware action = (IWCContextAware) invocation.getAction();

        try {

            HttpServletRequest request = ServletActionContext.getRequest();

            HttpServletResponse response = ServletActionContext.getResponse();

            // The first call in a request creates a WCContext and stores it under
            // "WC_CONTEXT_BUILDER"; later calls in the same request return that same instance.
            IWCContext builder = WCContextHelper.getBuilder(request, response);

            if (!(builder instanceof IWCContext)) {
                if (log.isDebugEnabled()) {
                    log.debug("Builder is not an instance of IWCContext :  " + builder);
                }
                return invocation.invoke();
            }

            // This must happen before invoke so the action already holds the context when it
            // executes.
            action.setWCContext(builder);

            return invocation.invoke();

        } catch (Exception ex) {
            // Because invoke sits inside the try, failures from later interceptors or the action
            // are logged here as well.
            log.error("Exception while trying to inject IWCContext into the action's value stack", ex);
            throw ex;
        }
    }
}
