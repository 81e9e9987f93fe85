/*
 * Servlet filter that, when SSL switching is on, logs out a signed-in, non-guest user who reaches
 * the site over plain http. Such a request has its session invalidated and is forwarded to the
 * home redirector page instead of going down the chain. Other requests, including non-HTTP ones
 * and those without a web-channel context, pass through unchanged.
 */
package com.obbenor.webchannel.servlet;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.context.WCContextHelper;
import com.obbenor.webchannel.utilities.SSLSwitchingHelper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class WCSecureFilter implements Filter {

	private static final Logger log = Logger.getLogger(WCSecureFilter.class);
	
	@Override
	public void destroy() {}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		
		if(log.isDebugEnabled())
		{
			log.debug("******** > WCSecureFilter.doFilter");
		}
		
		if(!(request instanceof HttpServletRequest))
		{
			chain.doFilter(request, response);
		}
		else
		{
			if(log.isDebugEnabled())
			{
				log.debug("requestURL="+((HttpServletRequest)request).getRequestURL());
			}

			//Looking for credentials here to force the logout of
			//a user who accessed the site using https and have started
			//accessing using http.
			if(SSLSwitchingHelper.isSSLSwitchingEnabled())
			{
				// The context is looked up only when switching is enabled; a missing context is
				// logged and the request continues.
				IWCContext ctx = WCContextHelper.getWCContext((HttpServletRequest)request);
				if(ctx!=null)
				{
					if((ctx.isThereAUser()) && !ctx.isGuestUser()){ //Look out for guests
						String scheme = request.getScheme();
						// Only the scheme http, in any letter case, triggers the logout; https
						// passes.
						if("http".equalsIgnoreCase(scheme))
						{
							log.warn("logged in user http access detected URI="+((HttpServletRequest)request).getRequestURI());
							log.warn("... logging out...");
							
							// Set on the request before the forward, so the forwarded request
							// carries it to homeRedirector.jsp.
							request.setAttribute("SCUI_SKIP_ADDING_ADDITIONAL_PARAMETERS", "Y");
							
							//Invalidate the session
							((HttpServletRequest)request).getSession().invalidate();
							
							//Forward to the home redirector
							RequestDispatcher dispatcher = request.getRequestDispatcher("/swc/jsp/home/homeRedirector.jsp");
					    	dispatcher.forward(request,response);
					    	// Returning here skips chain.doFilter, so the originally requested
					    	// resource is never reached.
					    	return;
						}
					}
				}
				else
				{
					log.warn("no WCContext - skipping SSL validation");
				}
			}
			
			chain.doFilter(request, response);
		}
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {}

}
