/*
 * Works out which storefront each request belongs to, keeps that id in the context builder tied to
 * the session, and then passes the request down the filter chain. On first use, doFilter creates
 * the storefront and theme identifiers from servlet context init parameters and asks the
 * storefront identifier for an id. Only when neither the request nor the builder has an id does it
 * fall back to the StorefrontID cookie and then the defaultSfId filter parameter. A newly seen id
 * is stored and flagged for validation, and a later matching request clears that flag once the
 * builder reports it validated. A different id ends the session and redirects to the same URL;
 * whenever the builder changes, it is written back and persisted in a cookie.
 */
package com.obbenor.webchannel.servlet;

import com.obbenor.webchannel.core.IWCContextBuilder;
import com.obbenor.webchannel.core.context.WCContextHelper;
import com.obbenor.webchannel.core.storefront.IWCStorefrontIdentifier;
import com.obbenor.webchannel.core.storefront.IWCStorefrontThemeIdentifier;
import com.obbenor.webchannel.core.wcaas.WCCookieManager;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class WCStorefrontIdentificationFilter implements Filter {
    private static final Logger log = Logger.getLogger(WCStorefrontIdentificationFilter.class);

    private IWCStorefrontIdentifier sfIdentifier = null;
    private IWCStorefrontThemeIdentifier sfThemeIdentifier = null;

    /**
     * Trimmed value of the defaultSfId init parameter; an absent or blank value stays null, so the
     * last fallback in doFilter then yields no id.
     */
    private String defaultSfId;

    public void init(FilterConfig filterCfg) throws ServletException {
        defaultSfId = filterCfg.getInitParameter("defaultSfId");
        if (defaultSfId != null) {
            defaultSfId = defaultSfId.trim();
            if (defaultSfId.length()<=0)
                defaultSfId = null;
        }
        if (defaultSfId != null)
            log.info( "# defaultSfId="+defaultSfId );
    }

    public void destroy() {}

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
              throws IOException, ServletException  { 
      if (log.isDebugEnabled()) { 
        log.debug("******** > WCStorefrontIdentificationFilter.doFilter - requestURL="+((HttpServletRequest)request).getRequestURL()); 
      } 
      try  { 
        if (!(request instanceof HttpServletRequest)) { 
          chain.doFilter(request, response); 
        } 
        HttpServletRequest httpRequest = (HttpServletRequest)request; 
        HttpServletResponse httpResponse = (HttpServletResponse)response; 
        HttpSession session = httpRequest.getSession(); 
        // The identifier fields are instance state shared by every request this filter handles;
        // they are filled from context parameters the first time a request finds them null.
        if (sfIdentifier == null) { 
          initSfIdentifier(session.getServletContext()); 
        } 
        if (sfThemeIdentifier == null) { 
          initSfThemeIdentifier(session.getServletContext()); 
        } 
        String reqSfId = sfIdentifier.getStorefrontId(httpRequest);
        IWCContextBuilder builder = WCContextHelper.getBuilder(httpRequest, httpResponse);
        boolean updatebuilder = false; 
        String bldrSfId = builder.getStorefrontId(); //null if this is a new session
        String cookieSfId = null; 
         // The fallbacks apply only when neither the request nor the builder has an id: the cookie
         // wins over defaultSfId, and if both are missing reqSfId stays null and the check below
         // throws.
         if (reqSfId == null && bldrSfId == null) {
          //from cookie
          cookieSfId = WCCookieManager.getCookieValue(httpRequest, "StorefrontID");
          if (cookieSfId != null) {
            log.warn("Using cookie SfId="+cookieSfId);
            reqSfId = cookieSfId;
          }
          else {
            log.warn("Using default SfId="+defaultSfId);
            reqSfId = defaultSfId;
          }
        }
        // If the request has no id but the builder already holds one, nothing changes and the
        // session keeps its storefront.
        if (reqSfId == null) { 
          if (bldrSfId == null) {
            log.warn("Storefront Id not found in the request nor the session.");
            throw new IOException("Storefront Id not found in the request nor in the session");
          }
        }
        else {
          // A builder without an id means a fresh session, so the request id is adopted and marked
          // as still needing validation.
          if (bldrSfId == null) {
            //new session
            builder.setStorefrontId(reqSfId);
            builder.setValidateStorefront(true); //Need to validate storefront
            updatebuilder = true; 
          }
          else {
            // Same id on a later request: once validateStorefront() returns true the pending flag
            // is cleared and the builder is saved once; otherwise nothing is written.
            if (reqSfId.equals(bldrSfId)) { 
              if (builder.validateStorefront()) {   //Now the storefront is validated
                builder.setValidateStorefront(false);
                updatebuilder = true; 
              }      
            }
            else {
              // The request asks for a different storefront than the session holds, so the session
              // is dropped and the client is sent back to the same URL; the chain is not called
              // for this request.
              logoutAndRedirect(httpRequest, httpResponse, session);
              return;
            }
          }
        }
        // Only changed builders are written back; 31536000 seconds is 365 days, so the cookie
        // outlives the session and feeds the cookie fallback above on a later visit.
        if (updatebuilder) {  
          if (log.isDebugEnabled()) { 
              log.debug( "Found storefront id : "+ builder.getStorefrontId() ); 
          }
          httpRequest.setAttribute("WCC_STOREFRONT_ID", builder.getStorefrontId());
          WCContextHelper.setBuilder(httpRequest, builder);
          WCCookieManager.setCookie(  httpRequest, httpResponse,
                              "StorefrontID", builder.getStorefrontId(), 
                              31536000
                              ); 
        }
        chain.doFilter(request, response); 
      }
      catch (IOException ioe) {
        throw ioe;
      }
      catch (ServletException se) {
        throw se;
      }
      catch (Throwable t) {
        throw new ServletException( "Exception in storefront identification/processing",  t );
      } 
      if (log.isDebugEnabled()) { 
        log.debug("******** < WCStorefrontIdentificationFilter.doFilter"); 
      } 
    } 

    /**
     * Instantiates the class named by the wc-sf-identifier context parameter through its
     * no-argument constructor. A missing parameter returns quietly and leaves the field null,
     * while a load, instantiation or cast failure is logged and rethrown as a ServletException.
     */
    private void initSfIdentifier( ServletContext ctx )
              throws ServletException  { 
        try {
          if (log.isDebugEnabled()) { 
            log.debug("Trying to load the Storefront identifier class");
          }
          String sfIdenClassName = ctx.getInitParameter( "wc-sf-identifier" ); 
          if ( sfIdenClassName == null ) { 
            if (log.isDebugEnabled()) { 
              log.debug( "Storefront identifier class cannot be found");
            }
            return;
          }
          Class sfIdentifierClass = Class.forName( sfIdenClassName );
          sfIdentifier = (IWCStorefrontIdentifier)sfIdentifierClass.newInstance();
        }
        catch (Exception ex)  { 
            log.warn("Exception while initializing Storefront identifier", ex);
            throw new ServletException("Exception while initializing Storefront identifier", ex);
        } 
    } 
    /**
     * Same pattern as initSfIdentifier, driven by the wc-sf-theme-identifier context parameter.
     */
    private void initSfThemeIdentifier( ServletContext ctx )
              throws ServletException  { 
        try  { 
          if (log.isDebugEnabled()) { 
            log.debug("Trying to load the Storefront Theme identifier class");
          }
          String sfThemeIdenClassName = ctx.getInitParameter( "wc-sf-theme-identifier" ); 
          if ( sfThemeIdenClassName == null ) { 
            if (log.isDebugEnabled()) { 
              log.debug( "Storefront theme identifier class cannot be found");
            }
            return;
          }
          Class sfThemeIdentifierClass = Class.forName( sfThemeIdenClassName );
          sfThemeIdentifier = (IWCStorefrontThemeIdentifier)sfThemeIdentifierClass.newInstance();
        }
        catch (Exception ex) { 
            log.warn("Exception while initializing Storefront theme identifier", ex);
            
            throw new ServletException("Exception while initializing Storefront theme identifier", ex);
        } 
    } 
  
    /**
     * Rebuilds the full URL with its query string, e.g. /shop/cart plus item=5 gives
     * /shop/cart?item=5, so the client returns to the page it asked for. The session is
     * invalidated before the redirect, so the next request arrives with an empty builder and
     * adopts the new id.
     */
    private void logoutAndRedirect( HttpServletRequest request, 
                                    HttpServletResponse response, 
                                    HttpSession session
                                    ) throws IOException {  
    StringBuffer redirectUrl = request.getRequestURL(); 
    String qs = request.getQueryString(); 
    if (qs != null) { 
      redirectUrl.append( '?' );
      redirectUrl.append( qs );
    }
    
    if (log.isDebugEnabled()) { 
      log.debug( "Guest user switching storefronts. Redirecting to: " + redirectUrl.toString() );
    }
    session.invalidate();
    response.sendRedirect( redirectUrl.toString() ); 

  } 
}
