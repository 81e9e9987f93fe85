package com.obbenor.webchannel.core.storefront;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Locate the URL Pattern (Matcher.find) defined by the configuration, "urlPath-sfid-locator"
 * The characters immediately following the Pattern term(s), and until the next slash (/), is the storefront identifier
 * Example: http://localhost:9081/mytriniti/wcc/en/storefront/acuSF/store/cart.jsp
 * The param value = "^http(s)?://[^\\?]+/storefront/", the storefront-id = acuSF
 *
 */
public class URLPath_StorefrontIdentifier implements IWCStorefrontIdentifier {

	private static final Logger log = Logger.getLogger(URLPath_StorefrontIdentifier.class);
	
	@Override
	public String getStorefrontId(HttpServletRequest req) {
		String sfId = null;
		
		try {
			
			String url = req.getRequestURL().toString();
			String urlPathRegex = req.getSession().getServletContext().getInitParameter("urlPath-sfid-locator");
			int sf_strtIndex = -1;
			int sf_endIndex = -1;
			
			// A missing urlPath-sfid-locator makes compile throw, which the catch below turns into
			// a null storefront-id.
			Pattern p = Pattern.compile(urlPathRegex);
		    Matcher m = p.matcher(url);
		    if(m.find()) {
		    	//storefront-id should be available after the end location
		    	//for the pattern matched
		    	sf_strtIndex = m.end();
		    	//search for "/" after the end location of matched pattern, 
		    	//next string between positions "sf_strtIndex" and "sf_endIndex"
		    	//represent our storefront-id
		    	sf_endIndex = url.indexOf("/", sf_strtIndex);
		    	// When no slash follows the match, indexOf gives -1 and substring throws, so a URL
		    	// ending in the id itself yields null. Example:
		    	// ".../storefront/acuSF/store/cart.jsp" gives start after "storefront/" and end at
		    	// the slash before "store", so the id is "acuSF".
		    	sfId = url.substring(sf_strtIndex, sf_endIndex);
		    }else {
		    	log.info("Cannot identify storefront in the incoming request");
		    }
			
		}catch (Throwable t) {
			log.warn("Exception while trying to identify the storefront", t);
		}
		
		return sfId;
	}

}
