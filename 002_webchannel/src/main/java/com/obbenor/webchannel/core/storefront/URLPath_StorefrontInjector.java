package com.obbenor.webchannel.core.storefront;

import com.obbenor.webchannel.core.context.WCContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Inserts the storefront-id into the URL after the pattern defined by 
 * urlPath-sfid-locator. For e.g. if the pattern is "^http(s)?://[^\\?]+/storefront/"
 * then "acuSF" will be inserted into http://localhost:9081/mytriniti/wcc/en/storefront/catalog.jsp
 * as http://localhost:9081/mytriniti/wcc/en/storefront/acuSF/catalog.jsp
 *
 */
public class URLPath_StorefrontInjector implements IWCStorefrontInjector {

	@Override
	public String setStorefrontId(String oldURL, String sfId, WCContext ctx) throws CannotInjectStorefrontException {
		int insrtStartIx = 0;
		// A null storefront-id leaves the URL untouched instead of inserting "null/".
		if(sfId == null) {
			return oldURL;
		}
		try {
			StringBuilder newURL = new StringBuilder();
			String urlPathRegex = ctx.getSCUIContext().getServletContext().getInitParameter("urlPath-sfid-locator");
			
			Pattern p = Pattern.compile(urlPathRegex);
		    Matcher m = p.matcher(oldURL);
		    if(m.find()) {
		    	// The id goes right after the matched prefix with a trailing slash, so
		    	// ".../storefront/catalog.jsp" becomes ".../storefront/acuSF/catalog.jsp".
		    	insrtStartIx = m.end();
		    	newURL.append(oldURL.substring(0, insrtStartIx));
		    	newURL.append(sfId + "/");
		    	newURL.append(oldURL.substring(insrtStartIx));//like fileName.extn
		    	
		    	return newURL.toString();
		    }else {
		    	//could not locate the pattern, so just return the same
		    	return oldURL;
		    }
		    
		}catch (Throwable t) {
			throw new CannotInjectStorefrontException("Exception while attempting to inject storefront", t);
		}
	}

}
