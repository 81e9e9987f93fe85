/*
 * Runs webchannel startup work in init rather than serving requests. It walks the mashup XML
 * directory with a servlet-context resource visitor, logs the interop security setting, the YIF
 * HTTP API URL and each JDBC pool's URL and user id, and finally loads XSS validation rules from
 * the servlet config. The static addStubbedApis is not called from init; it uses reflection to
 * register API names in DefaultApiRepository against a stub class.
 */
package com.obbenor.webchannel.servlet;

import com.obbenor.webchannel.core.security.xss.SWCValidationRulesInjector;
import com.obbenor.woodstock.util.frame.jdbc.JDBCProps;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.yantra.interop.client.ClientPropertiesNotFoundException;
import com.yantra.interop.client.YIFClientProperties;
import com.yantra.interop.services.api.DefaultApiRepository;
import com.yantra.yfc.util.YFCConfigurator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

public class WebChannelServletInitializer extends HttpServlet
{
  private static final Logger log = Logger.getLogger(WebChannelServletInitializer.class);
  @Override
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    
    config.getInitParameter("AddAPIStubs");
    
    loadMashupXmls("/mashupxmls/webchannel/", config.getServletContext());
    
    disableInteropSecurity();
    logYIFClientInfo();
    logJDBCServiceInfo();
    loadValidtionRules(config);
  }
  
  private void loadValidtionRules(ServletConfig config) {
    SWCValidationRulesInjector ruleInjector = new SWCValidationRulesInjector(config);
	ruleInjector.loadAll();
  }

/**
 * Logs the database type and, for each pool name JDBCService returns, that pool's url and userid.
 * The END marker is logged in finally, so it appears even if a lookup throws.
 */
private void logJDBCServiceInfo() {
    log.info("> START JDBC info");
    try {
      log.info("DBType="+JDBCService.getDBType());
      Enumeration poolNames = JDBCService.getPoolNames();
      if (poolNames != null) {
        while (poolNames.hasMoreElements()) {
          String poolName = (String)poolNames.nextElement();
          
          log.info("JDBCService.poolName=" + poolName);
          JDBCProps props = JDBCService.getProps(poolName);
          log.info("  url="+props.url);
          log.info("  userid="+props.userid);
        }
      }
    }
    finally {
      log.info("< END JDBC info");
    }
  }

  /**
   * Missing client properties only produce a warning, so servlet startup continues.
   */
  private void logYIFClientInfo() {
    try {
      YIFClientProperties props = YIFClientProperties.getInstance();
      if (props != null) {
        String httpApiUrl = props.getProperty("yif.httpapi.url");
        log.info("# yif.httpapi.url="+httpApiUrl);
      }
    } catch (ClientPropertiesNotFoundException e) {
      log.warn(e);
    }
  }

  /**
   * Reads interopservlet.security.enabled, using false when the property is unset, and logs the
   * result.
   */
  private void disableInteropSecurity() {
    YFCConfigurator configurator = YFCConfigurator.getInstance();
    log.info(" interopsecurity enabled? " + configurator.getBooleanProperty("interopservlet.security.enabled", false));
  }

  /**
   * Registers each String in list against the StubbedApis class by calling DefaultApiRepository's
   * declared addApiToMap(String, String, boolean). Names already present in the repository map are
   * skipped with a warning, so existing entries are never replaced. If that method does not exist,
   * an error is logged and nothing is added; a failure for one name is logged and the loop moves
   * on to the next.
   */
  public static void addStubbedApis(List list) {
    Class clz = DefaultApiRepository.class;
    HashMap currentMap = DefaultApiRepository.getApiMap();
    String name = "addApiToMap";
    Class[] parameterTypes = new Class[]{String.class, String.class, Boolean.TYPE };
    try
    {
      Method m = clz.getDeclaredMethod(name, parameterTypes);
      String className = "com.obbenor.webchannel.xapi.StubbedApis";
      String apiName;
      for (Iterator iter = list.iterator(); iter.hasNext();)
      {
        apiName = (String)iter.next();
        if (currentMap != null && currentMap.containsKey(apiName)) {
          log.warn("SKIP adding stubbed apiName="+apiName);
          continue;
        }
        try {
          addApiToMap(m, apiName, className);
          if (log.isDebugEnabled()) {
            log.debug("# add stubbed api: " + apiName + ", " + className);
          }
        } catch (IllegalAccessException e) {
          log.warn(e);
        } catch (InvocationTargetException e) {
          log.warn(e);
        }
      }
    } catch (NoSuchMethodException e) {
      log.error(e,e);
    }
  }
  
  /**
   * setAccessible allows the call whatever the method's access modifier; the null target means it
   * is invoked as a static method, with false as its boolean argument.
   */
  private static void addApiToMap(Method m, String apiName, String className) throws IllegalAccessException, InvocationTargetException {
    m.setAccessible(true);
    m.invoke(null, apiName, className, Boolean.FALSE);
  }

  /**
   * The visitor is built with recursive set to true, so subdirectories under dirPath are walked as
   * well.
   */
  private void loadMashupXmls(String dirPath, ServletContext context) {
    boolean recursive = true;
    AbstractResourceVisitor visitor = new ServletContextResourceVisitor(context, recursive);
    visitor.walkDir(dirPath);
  }

}
