/*
 * Struts action whose execute resolves the storefront logo URL for the header; it also exposes a
 * secure login URL. A logo already cached in the local-session attribute SF_THEME_LOGO is used as
 * is. Otherwise the URL is built from the context path and storefront id, using a theme-specific
 * image when the servlet context can find one, and the result is cached in that attribute. The
 * request must be injected through setServletRequest before execute runs.
 */
package com.obbenor.webchannel.common;

import com.obbenor.webchannel.core.WCAction;
import com.obbenor.webchannel.core.WCAttributeScope;
import com.obbenor.webchannel.utilities.SSLSwitchingHelper;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.interceptor.ServletRequestAware;

public class Header extends WCAction implements ServletRequestAware {

  private static final Logger log = Logger.getLogger(Header.class);

  private static final String SF_LOGO = "SF_THEME_LOGO";

  String logoURL = null;

  private HttpServletRequest request = null;
  private static final long serialVersionUID = 1L;

  public String getLogoURL() {
    return logoURL;
  }

  public void setLogoURL(String logoURL) {
    this.logoURL = logoURL;
  }

  public String getSecureLoginURL() {
    return SSLSwitchingHelper.generateURL(wcContext, "https", "home", "loginFullPage", null);
  }

  @Override
  public void setServletRequest(HttpServletRequest request) {
    this.request = request;
  }

  
  private String getSFLogoDir() {
    String sfDir = "";
    if (wcContext != null) {
      sfDir = wcContext.getStorefrontId();
    }
    return sfDir;
  }
  
  private String getSFTheme() {
    String sfTheme = "";
    if (wcContext != null) {
      sfTheme = wcContext.getStorefrontThemeId();
    }
    return sfTheme;
  }
  
  private void setupLogoURL() {
    String logo = (String) this.wcContext.getWCAttribute(SF_LOGO,  WCAttributeScope.LOCAL_SESSION);
    if (logo != null && logo.length() > 0) {
      log.info("Found Logo URL in the context=" + logo);
      setLogoURL(logo);
      return;
    }
    
    ServletContext servletCtx = ServletActionContext.getServletContext();
    
    // The page URL includes the context path, while the resource check below uses a path from the
    // web application root. With context "/app", storefront "sf1" and theme "blue", the default is
    // /app/swc/images/logo/sf1/logo.gif and the theme logo is
    // /app/swc/images/logo/sf1/logo-blue.gif.
    String baseLogoURL = this.request.getContextPath() + "/swc/images/logo/" + getSFLogoDir();
    logo = baseLogoURL + "/logo.gif";
    String theme = getSFTheme();
    if(servletCtx != null && theme != null && theme.length() > 0) {
      String themeLogoURL = "/swc/images/logo/" + getSFLogoDir() + "/logo-" + theme + ".gif";
      log.info("Checking for theme specific logo [" + themeLogoURL + "]");
      try {
        URL url = servletCtx.getResource(themeLogoURL);
        log.info("URL from servletContext=" + url);
        if (url != null) {
          log.info("Using theme based LogoURL [" + url + "]");
          logo = baseLogoURL + "/logo-" + theme + ".gif";
        }
      } catch (MalformedURLException e) {
        // A malformed path leaves the default logo in place.
        e.printStackTrace();
      }
    }
    
    log.info("Logo URL =[" + logo + "]");
    
    this.setLogoURL(logo);
    this.wcContext.setWCAttribute(SF_LOGO, logo, WCAttributeScope.LOCAL_SESSION);
  }
  
  public String execute() {
    setupLogoURL();

    return "success";
  }
}
