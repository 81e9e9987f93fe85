/*
 * Servlet filter that puts an Expires header on HTTP responses before passing the request down the
 * chain. init reads the TimeToLive parameter in seconds and keeps it in milliseconds, defaulting
 * to one day. Each request then gets an expiry of the current time plus that span. A response that
 * already carries Expires is left alone, and a failure while setting the header is logged without
 * stopping the chain.
 */
package com.obbenor.webchannel.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class WCExpiresFilter implements Filter {

	private static final Logger log = Logger.getLogger(WCExpiresFilter.class);
	
	protected static final String HEADER_EXPIRES = "Expires";
	protected static final String TIME_TO_LIVE = "TimeToLive"; //Configured in seconds
	protected static final long ONE_DAY_SECONDS = 24*60*60; //expressed in seconds
	protected static final long DEFAULT_DAYS_TO_LIVE = 1l;
	protected static final long DEFAULT_TIME_TO_LIVE = DEFAULT_DAYS_TO_LIVE*ONE_DAY_SECONDS;
	
	/**
	 * Default is 86,400 s × 1000 = 86,400,000 ms, kept as is if init gets a null config.
	 */
	protected long timeToLive = (DEFAULT_TIME_TO_LIVE*1000); //Held in ms

	@Override
	public void destroy() {
		if(log.isDebugEnabled()) 
		{
			log.debug("> destroy");
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		try
		{
			if(canSetExpiresHeaders(request, response))
			{
				addExpiresHeader((HttpServletRequest)request,(HttpServletResponse)response);
			}
		}
		catch(Throwable t)
		{
			// Catching Throwable means no failure in the header step stops the request.
			log.error("Error setting expires headers...");
			log.error(t);
		}
		
		// Reached whether or not a header was added.
		chain.doFilter(request, response);
	}
	
	private boolean canSetExpiresHeaders(ServletRequest request, ServletResponse response)
	{
		//If the request or response is not an HTTP operation, skip
		if ((request!=null && !(request instanceof HttpServletRequest)) && (response!=null&&!(response instanceof HttpServletResponse)))
		{
			if(log.isDebugEnabled())
				log.debug("No HTTP Request/Response - skipping...");
			return false;
		}
		else if(((HttpServletResponse)response).containsHeader(HEADER_EXPIRES))
		{
			if(log.isDebugEnabled())
				log.debug("Expires header already exits - skipping...");
			return false;
		}
		
		return true;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		if(log.isDebugEnabled()) 
		{
			log.debug("> init");
		}
		
		if(filterConfig==null)
		{
			log.warn("No filter config!");
			return;
		}
		
		// Example: TimeToLive=3600 gives 3,600,000 ms; an empty value uses the one-day default; a
		// non-number such as 1h prints the stack trace and also falls back to the default.
		String ttlParam = filterConfig.getInitParameter(TIME_TO_LIVE);
		if(ttlParam==null||ttlParam.length()==0)
		{
			//No param set, use default time to live
			timeToLive = DEFAULT_TIME_TO_LIVE;
			timeToLive = timeToLive * 1000;
		}
		else
		{
			//Param set - set the time to live
			long parsedTtl = -1l;
			try
			{
				parsedTtl = Long.parseLong(ttlParam);
				// Zero or negative values are accepted, giving an expiry at or before the moment
				// of the request.
				timeToLive = parsedTtl * 1000;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				timeToLive = DEFAULT_TIME_TO_LIVE*1000;
			}
		}
		
		log.info("EpriesHeader - timeToLive: " + timeToLive);
	}
	
	protected long addExpiresHeader(HttpServletRequest request, HttpServletResponse response)
	{
		long expiration = calculateExpiresValue();
		// setDateHeader takes epoch milliseconds and writes them as an HTTP date.
		response.setDateHeader(HEADER_EXPIRES, expiration);
		
		if(log.isDebugEnabled())
		{
			log.debug("Expires header added: URL="+request.getRequestURL() + " expiration=" + expiration);
		}
		
		return expiration;
	}
	
	protected long calculateExpiresValue()
	{
		long expiration = System.currentTimeMillis() + timeToLive;
		return expiration;
	}

}
