package com.obbenor.webchannel.common;

import com.opensymphony.xwork2.ActionProxy;
import com.opensymphony.xwork2.DefaultActionProxyFactory;
import com.opensymphony.xwork2.config.Configuration;
import com.opensymphony.xwork2.inject.Inject;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.context.WCContextHelper;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * {@code WCActionProxyFactory} determines if a namespace is good based on whether or not the actual
 * storefront or storefront theme directories contain an actual action configuration and if so,
 * returning a namespace value of "/" + [storefront id] or "/" + [storefront theme id].
 */
public class WCActionProxyFactory extends DefaultActionProxyFactory {
    private static final Logger LOGGER = Logger.getLogger(WCActionProxyFactory.class);
    protected Configuration configuration;

    public Configuration getConfiguration() {
		return configuration;
	}

    @Inject
	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	/**
     * Looks for configured action by prepending storefront or storefront theme id
     * to the namespace. If none found, returns the original namespace.
     */
    @Override
    public ActionProxy createActionProxy(String namespace, String actionName, Map extraContext,
            boolean executeResult, boolean cleanupContext) throws Exception {

        // Every call passes through here, so the debug check keeps the string concatenation off
        // the normal path.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("> WCActionProxyFactory.createActionProxy(" + namespace + ", " + actionName + ",...)");
        }

        // Resolution happens before the proxy is built, so the parent factory only ever sees the
        // amended namespace.
        String newNamespace = amendNamespace(namespace, actionName, extraContext);

        if (LOGGER.isDebugEnabled() && !newNamespace.equals(namespace)) {
            LOGGER.debug("redirecting action, \"" + actionName + "\" to custom namespace: " + newNamespace);
        }

        // When neither prefixed namespace has a matching action, the unchanged namespace is passed
        // on and lookup behaves as in the parent factory.
        ActionProxy proxy = super.createActionProxy(newNamespace, actionName, extraContext, executeResult, cleanupContext);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("< WCActionProxyFactory.createActionProxy(" + namespace + ", " + actionName + ",...)");
        }

        return proxy;
    }

    /**
     * Determines the storefront or storefront theme id (whichever is valid) and prepends
     * it to the original namespace.
     *  
     * @param extraContext the contents of this Map will include the HttpServletRequest
     */
    private String amendNamespace(String namespace, String actionName, Map extraContext) {
        String newNamespace = namespace;

        // Without a request in extraContext (for example outside a servlet dispatch) no prefixing
        // is attempted and the namespace is returned as given.
        HttpServletRequest request = (HttpServletRequest) extraContext.get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
        if (request != null) {
            LOGGER.debug("found request in extraContext");
            IWCContext wcContext = WCContextHelper.getWCContext(request);
            String sfId = wcContext.getStorefrontId();
            String themeId = wcContext.getStorefrontThemeId();
            String storefrontNamespace = prependNamespace(sfId, namespace);
    
            // The storefront id is tried before the theme id, so a storefront-level action
            // overrides a theme-level action of the same name.
            if (actionExists(storefrontNamespace, actionName)) {
                newNamespace = storefrontNamespace;
            } else {
                // With an empty or null theme id this is the original namespace, so the check then
                // just tests the unprefixed action and leaves newNamespace unchanged either way.
                String themeNamespace = prependNamespace(themeId, namespace);
                if (actionExists(themeNamespace, actionName)) {
                    newNamespace = themeNamespace;
                }
            }
        }

                return newNamespace;
    }

    /**
     * Prepends the value of prefix to the namespace, adding a leading slash to
     * the prefix if it has none. It assumes that the original namespace contains
     * a leading slash.
     * 
     * @param prefix value to prepend to the namespace
     * @param namespace namespace in URL (e.g. "/store")
     * 
     * @return value of "/[prefix]" + namespace, or the namespace if prefix is empty
     */
    private String prependNamespace(String prefix, String namespace) {
        String result = namespace;
        
        // A null or empty prefix leaves the namespace as is; e.g. prefix "acme" and namespace
        // "/store" give "/acme/store", and "/acme" gives the same.
        if (prefix != null && prefix.length() > 0) {
            if (prefix.charAt(0) != '/')
                result = '/' + prefix + namespace;
            else {
                result = prefix + namespace;
            }
        }
        
        return result;
    }

    /**
     * Determines if an action configuration exists for the action name in the namespace.
     * 
     * @param namespace value of namespace to check
     * @param actionName name of the action, matches the "name" attribute of the "action" XML element.
     * 
     * @return {@code true} if an action matching the namespace and action name is found, {@code false} otherwise. 
     */
    private boolean actionExists(String namespace, String actionName) {
        boolean result = false;
        
        // Until the configuration has been injected, every lookup reports no action, so no
        // namespace is ever amended.
        if (configuration != null) {
            result = configuration.getRuntimeConfiguration().getActionConfig(namespace, actionName) != null;
        }
        
        return result;
    }
}
