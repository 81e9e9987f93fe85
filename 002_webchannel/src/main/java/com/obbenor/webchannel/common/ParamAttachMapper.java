/*
 * Builds Struts action URLs with extra query parameters, and picks storefront- or theme-specific
 * namespaces for incoming requests. For outgoing URLs, the default parameters (by default the
 * storefront id) are joined with the persistent parameters found in the PERSISTENT_PARAMS request
 * attribute. Those persistent keys are then removed from the mapping's own params, and the result
 * is appended to the URI the parent mapper builds. For incoming requests, getMapping resolves the
 * mapping normally, then adjustCustomMapping may swap the namespace when the configuration holds
 * an action of the same name under a storefront or theme prefix. allowCustomizedMapping turns that
 * second step on or off.
 */
package com.obbenor.webchannel.common;

import com.opensymphony.xwork2.config.ConfigurationManager;
import com.opensymphony.xwork2.config.RuntimeConfiguration;
import com.opensymphony.xwork2.config.entities.ActionConfig;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.context.WCContextHelper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.mapper.ActionMapping;
import org.apache.struts2.dispatcher.mapper.DefaultActionMapper;

/**
 * Description: ParamAttachMapper
 * Handle action name, default action param and persistent param when constructing
 * the url String.<br><br>
 *
 * Default parameters are supplied by getDefaultParams, which subclasses may override.
 * Persistent parameters are taken from the request attribute PERSISTENT_PARAMS.
 */
public class ParamAttachMapper extends DefaultActionMapper {
	
	private static final Logger log = Logger.getLogger(ParamAttachMapper.class);
	/**
	 * Request attribute key whose value must be a Map with String keys; its entries become
	 * name=value pairs on every generated URL.
	 */
	public static final String PERSISTENT_PARAMS = "_pparam_";
	/**
	 * Starts as true, so namespace customization runs unless a caller turns it off through the
	 * setter.
	 */
	private boolean allowCustomizedMapping = true;  
	
	
	@Override
	public String getUriFromActionMapping(ActionMapping mapping) {
		// A null from an overriding subclass is treated as no default parameters.
		String _WC_Params_ = getDefaultParams();
		if (_WC_Params_ == null) 
			_WC_Params_ = "";
		if (log.isDebugEnabled())
			log.debug("*******DefaultParam=[" + _WC_Params_ + "]");
		
		// Returns an empty string rather than null when the request has no persistent map, so the
		// append below adds nothing.
		String pparam = getPersistentParamString();
		if (log.isDebugEnabled()) 
			log.info("*******PersistentParam=[" + pparam + "]");

		if (pparam != null) {
			// The two strings are joined with '&' only when both are non-empty, e.g. "sf=store1"
			// and "x=1" give "sf=store1&x=1", while "" and "x=1" give "x=1".
			if (_WC_Params_.length() > 0 && pparam.length() > 0)
				_WC_Params_ += "&" + pparam;
			else
				_WC_Params_ += pparam;
		}
		
		if (log.isDebugEnabled()) 
			log.info("*******WCParam=[" + _WC_Params_ + "]");
		
		// Must run before the parent builds the URI, so that a persistent key appears once, from
		// the persistent map, rather than also from the mapping's params.
		trimPersistentParams(mapping);
		
		String toReturn = super.getUriFromActionMapping(mapping);
		if (_WC_Params_.length() > 0) {
			// A '?' already in the base URI means it has a query, so the extra pairs go after '&',
			// e.g. "/ns/act.action?id=5" becomes "/ns/act.action?id=5&sf=store1".
			if (toReturn.indexOf("?") > 0)
				toReturn += "&";
			else
				toReturn += "?";
			toReturn += _WC_Params_;
		}
		return toReturn;
	}
	
	/**
	 * Remove any action params that are in the persistent parameters.
	 * 
	 * @param mapping The action mapping
	 */
	protected void trimPersistentParams(ActionMapping mapping) {
		// Only keys are used here; each one is removed from the mapping's params whatever its
		// value. Keys must be Strings, or the cast throws ClassCastException.
		HttpServletRequest req = ServletActionContext.getRequest();
		Map pparam = (Map)req.getAttribute(PERSISTENT_PARAMS);
		if (pparam != null) {
			Map params = mapping.getParams();
			Iterator it = pparam.keySet().iterator();
			while (it.hasNext()) {
				String key = (String)it.next();
				params.remove(key);
			}		
		}
	}

	/**
	 * Joins each entry of the persistent map as key=value, in the map's iteration order, e.g.
	 * {a=1, b=2} gives "a=1&b=2". A null value is concatenated as the text "null".
	 */
	protected String getPersistentParamString() {
		String toReturn = null;

		StringBuffer sb = new StringBuffer();
		HttpServletRequest req = ServletActionContext.getRequest();
		Map pparam = (Map)req.getAttribute(PERSISTENT_PARAMS);
		if (pparam != null) {
			Iterator it = pparam.keySet().iterator();
			int cc = 0;
			while (it.hasNext()) {
				// The post-increment puts '&' before every entry except the first.
				if (cc++ != 0) {
					sb.append('&');
				}
				String key = (String)it.next();		
				key += "=" + pparam.get(key);
				sb.append(key);
			}
		}
		toReturn = sb.toString();
		return toReturn;		
	}
	
	/**
	 * append default param to the url.<br><br>
	 *
	 * this method can be override in the subclasses
	 *
	 * @return String the default param string
	 */
	protected String getDefaultParams() {
		// LinkedHashMap keeps insertion order, so pairs are emitted in the order they are put.
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		
		// Add storefront id to parameter list
		IWCContext context = WCContextHelper.getWCContext(ServletActionContext.getRequest());
		// With no context or no storefront id, the map stays empty and the method returns "".
		if (context != null) {
			String sfId = context.getStorefrontId();
			if (sfId != null)
				paramMap.put(getSfIdParamName(), sfId);
		}
		
		StringBuffer sb = new StringBuffer();
		for (Iterator<String> it = paramMap.keySet().iterator(); it.hasNext(); ) {
			String key = it.next();
			String value = paramMap.get(key);
			if (sb.length() > 0)
				sb.append('&');
			sb.append(key).append('=').append(value);
		}
		return sb.toString();
	}
	
    protected String getSfIdParamName() { 
        // The parameter name comes from the servlet context init parameter
        // "queryString-sfid-name". getInitParameter returns null when it is not configured.
        String sfIdParamName =
            ServletActionContext.getServletContext().getInitParameter("queryString-sfid-name");
        return sfIdParamName;
    }
    

	@Override
	public ActionMapping getMapping(HttpServletRequest request, 
			ConfigurationManager configManager) {
		ActionMapping actionMapping = null;
		try {
		    actionMapping = super.getMapping(request, configManager);
		    
		    // adjust the action mapping if a "customized" action is found
		    if (isAllowCustomizedMapping() && actionMapping != null) {
		      adjustCustomMapping(actionMapping, request, configManager);
		    }		        
		}
		finally {
  		    // Runs in finally, so the outcome is logged at debug level even when the parent or the
  		    // adjustment throws.
  		    if (log.isDebugEnabled()) {
                String uri = request.getRequestURI();
		        if (actionMapping != null) {
		            log.debug("> getMapping, uri="
		                      + uri
		                      + "->"
		                      + "actionMapping: namespace="
		                      + actionMapping.getNamespace()
		                      + ", name="
		                      + actionMapping.getName()
		                      + ", method="
		                      + actionMapping.getMethod());
		        }
		        else {
		            log.debug("> getMapping, uri=" + uri + "->" + "actionMapping: null");
		        }		        
		    }		    
		}
		
	    return actionMapping;
	}
	
    /**
     * Helper method used from getMapping. Adjusts the namespace for customized mapping.
     */
    protected void adjustCustomMapping(ActionMapping actionMapping, 
            HttpServletRequest request,
            ConfigurationManager configManager) {
        if (log.isDebugEnabled()) {
            log.debug("> adjustCustomMapping");   
        }

        // The storefront id is read from the context first, then from the "sfId" request
        // parameter. The theme id comes only from the context.
        String sfId = null;
        IWCContext context = WCContextHelper.getWCContext(request);
        if (context != null) {            
            sfId = context.getStorefrontId();
        }   
        if (sfId == null) {
            // Fall back to the query string for the storefront id.
            sfId = request.getParameter("sfId");
        }
        
        String themeId = context != null ? context.getStorefrontThemeId() : null;
        if (log.isDebugEnabled()) {
            log.debug("    sfId=" + sfId + " themeId=" + themeId);
        }
        
        // If both are empty, the namespace is kept as resolved.
        if (isEmptyString(sfId) && isEmptyString(themeId)) {
            // neither storefront id nor theme id is set, bail out early
            return;
        }

        // prependNamespace returns null for an empty id, and actionExists reports false for a null
        // namespace, so a missing id just skips that candidate.
        String storefrontNamespace = prependNamespace(sfId, actionMapping.getNamespace());
        String themeNamespace = prependNamespace(themeId, actionMapping.getNamespace());
        
        String name = actionMapping.getName();                               
        RuntimeConfiguration runtimeConfiguration = configManager.getConfiguration()
            .getRuntimeConfiguration();

        // The storefront namespace is tried before the theme namespace. For example, with sfId
        // "store1" and namespace "/order", a configured "/store1/order" action with the same name
        // wins over the theme one.
        if (actionExists(storefrontNamespace, name, runtimeConfiguration)) {
            actionMapping.setNamespace(storefrontNamespace);
            log.info("Found customized action: namespace=" + actionMapping.getNamespace() + ", name=" + actionMapping.getName() + ", method=" + actionMapping.getMethod());
        }
        else if (actionExists(themeNamespace, name, runtimeConfiguration)) {
            actionMapping.setNamespace(themeNamespace);
            log.info("Found customized action: namespace=" + actionMapping.getNamespace() + ", name=" + actionMapping.getName() + ", method=" + actionMapping.getMethod());
        }
        else if (log.isDebugEnabled()) {
            log.debug("No customized action for sfId=" + sfId + ", namespace=" + storefrontNamespace + ", name=" + name);
        }

        if (log.isDebugEnabled()) {
            log.debug("< adjustCustomMapping");   
        }
    }
    
    private boolean isEmptyString(String value) {
        return !isNonEmptyString(value);
    }

    private boolean isNonEmptyString(String value) {
        return value != null && value.length() > 0;
    }    
    
    public boolean isAllowCustomizedMapping() {
        return allowCustomizedMapping;
    }
    
    public void setAllowCustomizedMapping(boolean allowCustomizedMapping) {
        this.allowCustomizedMapping = allowCustomizedMapping;
    }
    
    /**
     * Adds a leading slash when the prefix lacks one, so "store1" and "/store1" with "/order" both
     * give "/store1/order".
     */
    private String prependNamespace(String prefix, String namespace) {
        String result = null;
        if (prefix != null && prefix.length() > 0) 
        {
            if (prefix.charAt(0) != '/') 
            {
                result = '/' + prefix + namespace;
            } 
            else 
            {
                result = prefix + namespace;
            }
        }
        return result;
    }
    
    private boolean actionExists(String namespace, String actionName, RuntimeConfiguration configuration) {
        boolean result = false;
        // Any null argument counts as no such action. Otherwise the action's presence in the
        // runtime configuration for that namespace decides.
        if (configuration != null && namespace != null && actionName != null) {
    	    ActionConfig actionConfig = configuration.getActionConfig(namespace, actionName);
            result = actionConfig != null;
        }

        return result;
    }    
}
