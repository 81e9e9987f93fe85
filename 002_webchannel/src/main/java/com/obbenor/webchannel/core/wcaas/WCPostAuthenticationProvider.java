/*
 * Chains several post-authentication providers behind one. On first use, the static loader scans
 * the servlet context for init parameters whose names start with
 * wc.scui-post-authentication-provider, then creates and initializes each named class. It caches
 * them in a name-ordered set that every instance shares. postAuthenticate calls each cached
 * provider in that order and returns the first failed response. If none fails, it returns the last
 * response, or the request's SCUI_SECURITY_RESPONSE attribute when no provider ran.
 */
package com.obbenor.webchannel.core.wcaas;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIPostAuthenticationProvider;
import com.obbenor.ui.web.framework.security.SCUISecurityResponse;
import com.obbenor.webchannel.core.WCException;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionEvent;

import org.apache.log4j.Logger;

public class WCPostAuthenticationProvider implements ISCUIPostAuthenticationProvider {

	private static final Logger log = Logger.getLogger(WCPostAuthenticationProvider.class);
	/**
	 * Prefix matched against init parameter names. Each matching parameter's value is a provider
	 * class name, and the full parameter name is its sort key.
	 */
	public static final String WC_POST_AUTHENTICATION_PROVIDER_CONTEXTPARAM_NAME = "wc.scui-post-authentication-provider";
	/**
	 * Lazily filled cache shared by all instances. It stays null until a load succeeds, so a
	 * failed load is tried again on the next call.
	 */
	private static Set<WCPostAuthenticationProviderInfo>  WCPostAuthenticationProviderMap = null;

	/**
	 * Invoked during initialization.
	 */
	public void init() {
	}

	/**
	 * 
	 * This is called after the login method. Runs each configured post authentication provider in name order
	 * and stops at the first one that reports a failed status.
	 * 
	 * @param scuicontext The SCUIContext object 
	 * @return The SCUISecurityResponse object representing the state of authentication post login  
	 */
	public SCUISecurityResponse postAuthenticate(SCUIContext scuicontext) {
		if (log.isDebugEnabled())
			log.debug("******** > WCPostAuthenticationProvider.postAuthentiate");
		
		Set<WCPostAuthenticationProviderInfo> postAuthenticationSet = getPostAuthenticationProviders(scuicontext);		
		SCUISecurityResponse securityResponse = null;
		
		// Iteration follows the TreeSet order, which is plain string order of the parameter names.
		// For example, a name ending .10 sorts before one ending .2, so equal-width suffixes are
		// needed to keep ten or more providers in numeric order.
		for (Iterator<WCPostAuthenticationProviderInfo> it = postAuthenticationSet.iterator(); it.hasNext();) {
			WCPostAuthenticationProviderInfo providerInfo = it.next();
			if(providerInfo != null && providerInfo.getPostAuthProvider() != null){
				if (log.isDebugEnabled())
					log.debug("*** post authenticating - "+providerInfo.getName()+":"+providerInfo.getPostAuthProvider().getClass().getName());
				ISCUIPostAuthenticationProvider postAuthenticationProvider = providerInfo.getPostAuthProvider();
				securityResponse = postAuthenticationProvider.postAuthenticate(scuicontext);
				// A failing provider ends the chain at once, and the providers after it are not
				// called.
				if(!securityResponse.getReturnStatus()){
					return securityResponse;
				}
			}
		}
		
		// Null here means the set was empty or held no usable provider, so the response the
		// framework already placed on the request is returned unchanged.
		if(securityResponse==null){
			 securityResponse = (SCUISecurityResponse)scuicontext.getRequest().getAttribute("SCUI_SECURITY_RESPONSE");
		}
		return securityResponse;
	}

	/**
	 * Invoked when the session is destroyed.
	 */
	public void sessionDestroyed(HttpSessionEvent httpsessionevent) {
	}

	/**
	 * @param scuicontext WCC UI Context is the parameter
	 * 
	 * @return WCPostAuthenticationProviderMap Set of post authentication providers, ordered by name
	 */
	public synchronized static Set<WCPostAuthenticationProviderInfo> getPostAuthenticationProviders(SCUIContext scuicontext) {
		// The method is synchronized on the class, so concurrent first requests load the providers
		// only once. Later calls just return the cached set.
		if (WCPostAuthenticationProviderMap == null) {
			WCPostAuthenticationProviderMap = loadPostAuthenticationProvider(scuicontext.getServletContext());			
		}
		
		return WCPostAuthenticationProviderMap;
	}
	
	/** 
	 * @param servletContext ServletContext object is the parameter
	 * 
	 * @return Set of post authentication providers, ordered by name
	 */
	private static Set<WCPostAuthenticationProviderInfo> loadPostAuthenticationProvider(ServletContext servletContext) {

		try {
			Set<WCPostAuthenticationProviderInfo> postAuthProvidersSet = new TreeSet<WCPostAuthenticationProviderInfo>();

			for (Enumeration e = servletContext.getInitParameterNames(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				// startsWith also matches the bare prefix, so a parameter named exactly
				// wc.scui-post-authentication-provider is loaded too.
				if (name.startsWith(WC_POST_AUTHENTICATION_PROVIDER_CONTEXTPARAM_NAME)) {
					String postAuthProviderClassName = servletContext.getInitParameter(name);
					if (log.isDebugEnabled())
						log.debug("Found WCPostAuthenticationProvider - name=" + name + " class=" + postAuthProviderClassName);
					if (postAuthProviderClassName != null) {
						Class postAuthProviderClass = Class.forName(postAuthProviderClassName);
						// newInstance needs an accessible no-argument constructor. A class that
						// does not implement the interface fails here with ClassCastException.
						ISCUIPostAuthenticationProvider wcPostAuthenticationProvider = (ISCUIPostAuthenticationProvider) postAuthProviderClass.newInstance();
						// Each provider is initialized once, at load time, before any request can
						// use it.
						wcPostAuthenticationProvider.init();
						postAuthProvidersSet.add(new WCPostAuthenticationProviderInfo(name, wcPostAuthenticationProvider));
					}
				}
			}
			return postAuthProvidersSet;
		}
		catch (ClassNotFoundException e) {
			// One bad class aborts the whole load. Providers already created in this attempt are
			// dropped along with the partial set.
			WCException ex = new WCException("Class not Found Exception while initializing WCPostAuthenticationProvider");
			log.error("Class not Found Exception while initializing WC PostAuthentication Provider");
			log.error(e);
			throw ex;
		}
		catch (InstantiationException e) {
			WCException ex = new WCException("Instantiation Exception while initializing WCPostAuthenticationProvider");
			log.error("Instantiation Exception while initializing WC PostAuthentication Provider");
			log.error(e);
			throw ex;
		} 
		catch (IllegalAccessException e) {
			WCException ex = new WCException("Illegal Access Exception while initializing WCPostAuthenticationProvider");
			log.error("Illegal Access Exception while initializing postAuthentication provider");
			log.error(e);
			throw ex;
		}
		catch (ClassCastException e) {
			WCException ex = new WCException("Class Cast Exception while initializing WCPostAuthenticationProvider");
			log.error("Class Cast Exception while initializing postAuthentication provider");
			log.error(e);
			throw ex;
		}
	}
	
}
